package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * A pre-approved credit offer: whether there is one, and its amount.
 */
public class ResponseGetOffer extends JsonResponse {

    private boolean offer;
    private int amount;

    public boolean isOffer() {
        return offer;
    }

    public int getAmount() {
        return amount;
    }
}
