package com.ralvavio.hce.communication.objects;

/**
 * The new push token for PUT user/hce/updateRnsInfo; the same body as RegisterPushTokenRequestWs.
 */
public class RequestUpdateRNSInfo extends RegisterPushTokenRequestWs {

    public RequestUpdateRNSInfo(String token) {
        setPushToken(token);
    }
}
