/* Stand-in for the payment SDK (not served by any registry): a checked SDK exception. */
package com.sylatix.mcbp.utils.exceptions.lde;

import com.sylatix.mcbp.utils.exceptions.McbpCheckedException;

public class TransactionLoggingError extends McbpCheckedException {
    public TransactionLoggingError(String message) {
        super(message);
    }
}
