/*
 * JsonResponse carrying an ArrayList of AppLoyaltyCardType entries; the getter and setter share
 * the stored list reference rather than copying it.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.AppLoyaltyCardType;

import java.util.ArrayList;

public class ResponseLoyaltyCardTypes extends JsonResponse {

    private ArrayList<AppLoyaltyCardType> loyaltyCardTypes;

    public ArrayList<AppLoyaltyCardType> getLoyaltyCardTypes() {
        return loyaltyCardTypes;
    }

    public void setLoyaltyCardTypes(ArrayList<AppLoyaltyCardType> loyaltyCardTypes) {
        this.loyaltyCardTypes = loyaltyCardTypes;
    }

    @Override
    public String toString() {
        // A null list prints ResponseLoyaltyCardTypes = null; a list of two entries prints them
        // inside brackets, separated by a comma.
        return loyaltyCardTypes == null ? "ResponseLoyaltyCardTypes = null" : "ResponseLoyaltyCardTypes{AppLoyaltyCardType=" + loyaltyCardTypes.toString() + "}";
    }
}
