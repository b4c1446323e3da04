/* Stand-in for the payment SDK (not served by any registry): a checked SDK exception. */
package com.sylatix.mcbp.utils.exceptions.crypto;

import com.sylatix.mcbp.utils.exceptions.McbpCheckedException;

public class McbpCryptoException extends McbpCheckedException {
    public McbpCryptoException(String message) {
        super(message);
    }
}
