/*
 * JsonRequest carrying a card number and a chain id, both fixed at construction, since the class
 * has no setters.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonRequest;

public class RequestAddCard extends JsonRequest {

    private String cardNr;
    private String chainId;

    public RequestAddCard(String cardNr, String chainId) {
        this.cardNr = cardNr;
        this.chainId = chainId;
    }

    @Override
    public String toString() {
        return "RequestAddCard{" +
                "cardNr=" + cardNr + "" +
                "chainId=" + chainId;
    }
}
