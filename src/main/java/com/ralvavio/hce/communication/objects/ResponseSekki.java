package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * Where the SEKKI (standard consumer credit information) document is.
 */
public class ResponseSekki extends JsonResponse {

    private String documentUrl;

    public String getDocumentUrl() {
        return documentUrl;
    }
}
