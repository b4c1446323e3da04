/*
 * JsonResponse holding an ArrayList of AppGiftCardType chain entries; the getter and setter hand
 * the same list reference in and out, so edits to that list show in this response.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.AppGiftCardType;

import java.util.ArrayList;

public class ResponseGiftCardsChains extends JsonResponse {

    private ArrayList<AppGiftCardType> giftCardChains;

    public ArrayList<AppGiftCardType> getGiftCardChains() {
        return giftCardChains;
    }

    public void setGiftCardChains(ArrayList<AppGiftCardType> giftCardChains) {
        this.giftCardChains = giftCardChains;
    }

    @Override
    public String toString() {
        // Checks for null before calling toString, which would otherwise throw.
        return giftCardChains == null ? "ResponseGiftCardsChains = null" : "ResponseGiftCardsChains{AppGiftCardType=" + giftCardChains.toString() + "}";
    }
}
