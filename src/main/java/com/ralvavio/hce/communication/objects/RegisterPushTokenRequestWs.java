package com.ralvavio.hce.communication.objects;

/**
 * The push (FCM) token for the backend, sent on registration (POST user/push/token) and, as
 * RequestUpdateRNSInfo, when the token changes.
 */
public class RegisterPushTokenRequestWs {

    private String pushToken;

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{pushToken=" + (pushToken != null ? "present" : "none") + "}";
    }
}
