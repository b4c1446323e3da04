/*
 * JsonRequest carrying a loyalty card number and an int card type id, both set once in the
 * constructor, with no setters to change them afterwards.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonRequest;

public class RequestAddLoyaltyCard extends JsonRequest {

    private String cardNr;
    private int appCardTypeId;

    public RequestAddLoyaltyCard(String cardNr, int appCardTypeId) {
        this.cardNr = cardNr;
        this.appCardTypeId = appCardTypeId;
    }

    @Override
    public String toString() {
        return "RequestAddCard{" +
                "cardNr=" + cardNr + "" +
                "appCardTypeId=" + appCardTypeId;
    }
}
