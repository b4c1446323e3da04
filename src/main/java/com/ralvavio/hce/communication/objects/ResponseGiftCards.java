/*
 * JsonResponse holding an ArrayList of AppGiftCard entries, with a getter and setter that pass the
 * list reference straight through.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.AppGiftCard;

import java.util.ArrayList;

public class ResponseGiftCards extends JsonResponse {

    private ArrayList<AppGiftCard> giftCards;

    public ArrayList<AppGiftCard> getGiftCards() {
        return giftCards;
    }

    public void setGiftCards(ArrayList<AppGiftCard> giftCards) {
        this.giftCards = giftCards;
    }

    @Override
    public String toString() {
        // A null list prints as ResponseGiftCards = null; otherwise the list's own toString
        // renders the cards inside brackets.
        return giftCards == null ?  "ResponseGiftCards = null" : "ResponseGiftCards{AppGiftCard=" + giftCards.toString() + "}";
    }
}
