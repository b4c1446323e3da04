/* Stand-in for the payment SDK (not served by any registry): an unchecked SDK exception (a card that is already in the wallet). */
package com.sylatix.mcbp.utils.exceptions.mcbpcard;

public class DuplicateMcbpCard extends RuntimeException {
    public DuplicateMcbpCard(String message) {
        super(message);
    }
}
