/* Stand-in for the payment SDK (not served by any registry): one single use key (payment credential) of a card, with its transaction counter. */
package com.sylatix.mcbp.card.credentials;

import com.sylatix.mcbp.lde.data.SessionKey;

public class SingleUseKey {

    public enum Type {
        CONTACTLESS
    }

    private final String digitizedCardId;
    private final int atc;

    public SingleUseKey(String digitizedCardId, int atc) {
        this.digitizedCardId = digitizedCardId;
        this.atc = atc;
    }

    public String getDigitizedCardId() {
        return digitizedCardId;
    }

    /** The session key this single use key gives for a payment of the given type. */
    public SessionKey getSessionKey(Type type) {
        return new SessionKey(atc);
    }
}
