/*
 * Response wrapper around a single WalletCard, extending JsonResponse; toString embeds the card
 * through the card's own toString, and a missing card prints as null.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.vo.WalletCard;

public class RedigitalizeResponseWs extends JsonResponse {
    private WalletCard card;

    public WalletCard getCard() {
        return card;
    }

    public void setCard(WalletCard card) {
        this.card = card;
    }

    @Override
    public String toString() {
        return "RedigitalizeResponseWs{" +
                "card=" + card +
                '}';
    }
}
