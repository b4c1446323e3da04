package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonRequest;

/**
 * cardNr is set only by the constructor. There is no setter.
 */
public class RequestUpdateLoyaltyCard extends JsonRequest {

    private String cardNr;

    public RequestUpdateLoyaltyCard(String cardNr) {
        this.cardNr = cardNr;
    }

    @Override
    public String toString() {
        return "RequestUpdateLoyaltyCard{" +
                "cardNr=" + cardNr;
    }
}
