package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * The address of the add-card web page.
 */
public class CardUrlResponse extends JsonResponse {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
