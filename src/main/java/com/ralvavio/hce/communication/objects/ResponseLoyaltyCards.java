/*
 * JsonResponse carrying an ArrayList of AppLoyaltyCard entries; the setter stores the given
 * reference and the getter returns it unchanged, so a null stays null.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.AppLoyaltyCard;

import java.util.ArrayList;

public class ResponseLoyaltyCards extends JsonResponse {

    private ArrayList<AppLoyaltyCard> loyaltyCards;

    public ArrayList<AppLoyaltyCard> getLoyaltyCards() {
        return loyaltyCards;
    }

    public void setLoyaltyCards(ArrayList<AppLoyaltyCard> loyaltyCards) {
        this.loyaltyCards = loyaltyCards;
    }

    @Override
    public String toString() {
        // Checks for null first, so printing an unset response never calls toString on a missing
        // list.
        return loyaltyCards == null ?  "ResponseLoyaltyCards = null" :  "ResponseLoyaltyCards{AppLoyaltyCard=" + loyaltyCards.toString() + "}";
    }
}
