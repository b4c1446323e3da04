/* Stand-in for the payment SDK (not served by any registry): a checked SDK exception. */
package com.sylatix.mcbp.utils.exceptions.mcbpcard;

import com.sylatix.mcbp.utils.exceptions.McbpCheckedException;

public class InvalidCardStateException extends McbpCheckedException {
    public InvalidCardStateException(String message) {
        super(message);
    }
}
