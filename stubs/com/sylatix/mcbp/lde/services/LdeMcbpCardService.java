/* Stand-in for the payment SDK (not served by any registry): a card's next session key (one of its payments) and its transaction log. */
package com.sylatix.mcbp.lde.services;

import com.sylatix.mcbp.api.McbpApi;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.card.credentials.SingleUseKey;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.lde.TransactionLog;
import com.sylatix.mcbp.utils.exceptions.crypto.McbpCryptoException;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.sylatix.mcbp.utils.exceptions.lde.LdeNotInitialized;
import com.sylatix.mcbp.utils.exceptions.lde.SessionKeysNotAvailable;
import com.sylatix.mcbp.utils.exceptions.lde.TransactionLoggingError;
import com.sylatix.mcbp.utils.exceptions.lde.TransactionStorageLimitReach;

public class LdeMcbpCardService {

    /** Uses up one of the card's payments; its ATC follows the card's logged transactions. */
    public SingleUseKey getNextSessionKey(String digitizedCardId) throws SessionKeysNotAvailable, LdeNotInitialized, InvalidInput {
        McbpCard card = card(digitizedCardId);
        if (card.numberPaymentsLeft() == 0) {
            throw new SessionKeysNotAvailable("No payments left on card " + digitizedCardId);
        }
        card.addPayments(-1);
        McbpInitializer.getInstance().saveCards();
        return new SingleUseKey(digitizedCardId, card.getTransactionLogs().size() + 1);
    }

    public void addToLog(TransactionLog log) throws TransactionStorageLimitReach, TransactionLoggingError,
            McbpCryptoException, LdeNotInitialized, InvalidInput {
        card(log.getDigitizedCardId()).addTransactionLog(log);
        McbpInitializer.getInstance().saveCards();
    }

    private static McbpCard card(String digitizedCardId) throws LdeNotInitialized, InvalidInput {
        if (!McbpApi.isInitialized()) {
            throw new LdeNotInitialized("The wallet is not initialised");
        }
        McbpCard card = McbpInitializer.getInstance().getCard(digitizedCardId);
        if (card == null) {
            throw new InvalidInput("No card with id " + digitizedCardId);
        }
        return card;
    }
}
