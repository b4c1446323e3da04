/* Stand-in for the payment SDK (not served by any registry): a checked SDK exception. */
package com.sylatix.mcbp.utils.exceptions.datamanagement;

import com.sylatix.mcbp.utils.exceptions.McbpCheckedException;

public class InvalidInput extends McbpCheckedException {
    public InvalidInput(String message) {
        super(message);
    }
}
