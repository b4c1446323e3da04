/* Stand-in for the payment SDK (not served by any registry): a card profile as received from remote management, ready to be provisioned. */
package com.sylatix.mcbp.card.profile;

public class DigitizedCardProfile {

    private final String cardId;
    private final String pan;
    /** MMYY. */
    private final String expiry;
    private final String cardMetadata;

    public DigitizedCardProfile(String cardId, String pan, String expiry, String cardMetadata) {
        this.cardId = cardId;
        this.pan = pan;
        this.expiry = expiry;
        this.cardMetadata = cardMetadata;
    }

    public String getCardId() {
        return cardId;
    }

    public String getPan() {
        return pan;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getCardMetadata() {
        return cardMetadata;
    }
}
