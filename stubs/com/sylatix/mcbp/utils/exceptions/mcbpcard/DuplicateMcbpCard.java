/* Stand-in for the payment SDK (not served by any registry): an unchecked SDK exception (a card that is already in the wallet). */
package com.sylatix.mcbp.utils.exceptions.mcbpcard;

import com.sylatix.mcbp.utils.exceptions.McbpUncheckedException;

public class DuplicateMcbpCard extends McbpUncheckedException {
    public DuplicateMcbpCard(String message) {
        super(message);
    }
}
