/* Stand-in for the payment SDK (not served by any registry): the base of its checked exceptions. */
package com.sylatix.mcbp.utils.exceptions;

public class McbpCheckedException extends Exception {
    public McbpCheckedException(String message) {
        super(message);
    }
}
