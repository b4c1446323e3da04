/* Stand-in for the payment SDK (not served by any registry): the base of its unchecked exceptions. */
package com.sylatix.mcbp.utils.exceptions;

public class McbpUncheckedException extends RuntimeException {
    public McbpUncheckedException(String message) {
        super(message);
    }
}
