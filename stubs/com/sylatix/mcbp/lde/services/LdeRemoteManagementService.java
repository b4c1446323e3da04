/* Stand-in for the payment SDK (not served by any registry): the card store's lookups between token unique reference and digitized card id. */
package com.sylatix.mcbp.lde.services;

import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;

public class LdeRemoteManagementService {

    public String getCardIdFromTokenUniqueReference(String tokenUniqueReference) throws InvalidInput {
        McbpCard card = McbpInitializer.getInstance().getCardByTokenUniqueReference(tokenUniqueReference);
        if (card != null) {
            return card.getDigitizedCardId();
        }
        throw new InvalidInput("No card with token unique reference " + tokenUniqueReference);
    }

    public String getTokenUniqueReferenceFromCardId(String digitizedCardId) throws InvalidInput {
        McbpCard card = McbpInitializer.getInstance().getCard(digitizedCardId);
        if (card == null) {
            throw new InvalidInput("No card with id " + digitizedCardId);
        }
        return card.getTokenUniqueReference();
    }
}
