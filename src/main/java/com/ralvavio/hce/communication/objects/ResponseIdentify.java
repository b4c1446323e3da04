package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * A started BankID identification or signing: its reference, and for the redirect flow the page
 * to open.
 */
public class ResponseIdentify extends JsonResponse {

    private String reference;
    private String redirectUrl;

    public String getReference() {
        return reference;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
