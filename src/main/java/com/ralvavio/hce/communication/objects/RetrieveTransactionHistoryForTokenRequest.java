package com.ralvavio.hce.communication.objects;

import java.util.ArrayList;

/**
 * Asks for the transactions of the given token unique references since fromTimestamp
 * (yyyy-MM-dd'T'HH:mm:ss'Z').
 */
public class RetrieveTransactionHistoryForTokenRequest {

    private ArrayList<String> tokens;
    private String fromTimestamp;

    public RetrieveTransactionHistoryForTokenRequest(ArrayList<String> tokens, String fromTimestamp) {
        this.tokens = tokens;
        this.fromTimestamp = fromTimestamp;
    }
}
