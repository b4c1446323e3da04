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

    /**
     * MMYY from a YYMMDD date, else from the profile's records (tag 5F24, or track 2 data: PAN, D,
     * YYMM); empty when the profile has neither.
     */
    public static String expiryOf(String pan, String date, String profileJson) {
        int i = profileJson.indexOf("5F2403");
        if (date.length() < 4 && i >= 0) date = profileJson.substring(i + 6, i + 10);
        i = profileJson.indexOf(pan + "D");
        if (date.length() < 4 && i >= 0) date = profileJson.substring(i + pan.length() + 1, i + pan.length() + 5);
        return date.length() < 4 ? "" : date.substring(2, 4) + date.substring(0, 2);
    }
}
