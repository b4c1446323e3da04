/* Stand-in for the payment SDK (not served by any registry): the display data of a card (PAN, expiry, holder, metadata, payments left). */
package com.sylatix.mcbp.data;

import com.sylatix.mcbp.card.McbpCard;

public class McbpCardData {
    private final McbpCard card;
    private final String pan;

    public McbpCardData(McbpCard card) {
        this.card = card;
        this.pan = card.getPan();
    }

    /** A card still being digitized: only its PAN is known here. */
    public McbpCardData(String pan, String cvc) {
        this.card = null;
        this.pan = pan;
    }

    public String getPan() {
        return pan;
    }

    public String getMetadata() {
        return card == null ? null : card.getCardMetadata();
    }

    public String getCardHolderName() {
        return card == null ? "" : card.getCardholderName();
    }

    public String getExpiryMonth() {
        return card == null ? "" : card.getExpiry().substring(0, 2);
    }

    public String getExpiryYear() {
        return card == null ? "" : card.getExpiry().substring(2, 4);
    }

    public String getCardBackgroundName() {
        return "";
    }

    public int getPaymentTokensRemaining() {
        return card == null ? 0 : card.numberPaymentsLeft();
    }
}
