package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * A terms, policy or FAQ text as HTML.
 */
public class RetrieveLicenseResponse extends JsonResponse {

    private String text;

    public String getText() {
        return text;
    }
}
