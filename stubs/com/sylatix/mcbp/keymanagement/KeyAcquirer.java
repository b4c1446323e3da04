/* Stand-in for the payment SDK (not served by any registry): supplies a card's payment keys when it needs them. */
package com.sylatix.mcbp.keymanagement;

import com.sylatix.mcbp.card.McbpCard;

public interface KeyAcquirer {
    boolean acquireKeysForCard(McbpCard card);
}
