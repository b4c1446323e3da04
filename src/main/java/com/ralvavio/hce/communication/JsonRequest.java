package com.ralvavio.hce.communication;

/**
 * One request for Connection or ResursConnection: the URL suffix after the API base path, the
 * body object that Gson turns into the request body, whether the signed authorization header is
 * sent, and an optional order reference (X-ORDER-REF). The fields are transient so that a
 * subclass used as a body (RequestMobilePin, RequestAddCard, ...) serializes only its own fields.
 * Only the constructors taking a boolean turn the authorization header on.
 */
public class JsonRequest {

    private transient String specialRequestUrl;
    private transient Object jSONObject;
    private transient boolean sendAuthenticationHeader;
    private transient String orderRef;

    public JsonRequest() {
    }

    /**
     * The response argument only names the expected reply; the reply type that counts is the one
     * passed to sendRequest.
     */
    public JsonRequest(JsonResponse response, String specialRequestUrl) {
        this.specialRequestUrl = specialRequestUrl;
    }

    public JsonRequest(JsonResponse response, String specialRequestUrl, boolean sendAuthenticationHeader) {
        this(response, specialRequestUrl);
        this.sendAuthenticationHeader = sendAuthenticationHeader;
    }

    public JsonRequest(JsonResponse response, String specialRequestUrl, Object jSONObject) {
        this(response, specialRequestUrl);
        this.jSONObject = jSONObject;
    }

    public JsonRequest(JsonResponse response, String specialRequestUrl, boolean sendAuthenticationHeader, Object jSONObject) {
        this(response, specialRequestUrl, sendAuthenticationHeader);
        this.jSONObject = jSONObject;
    }

    public String getSpecialRequestUrl() {
        return specialRequestUrl;
    }

    public Object getjSONObject() {
        return jSONObject;
    }

    public boolean isSendAuthenticationHeader() {
        return sendAuthenticationHeader;
    }

    public String getOrderRef() {
        return orderRef;
    }

    public void setOrderRef(String orderRef) {
        this.orderRef = orderRef;
    }
}
