/*
 * Stand-in for the payment SDK (not served by any registry): the key acquirer that gets payment keys from the CMS, which here is a replenish of the
 * card's payments.
 */
package com.sylatix.mcbp.keymanagement;

import com.sylatix.mcbp.api.McbpCardApi;
import com.sylatix.mcbp.card.McbpCard;

public class CmsKeyAcquirer implements KeyAcquirer {
    @Override
    public boolean acquireKeysForCard(McbpCard card) {
        try {
            McbpCardApi.replenishForCard(card.getTokenUniqueReference());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
