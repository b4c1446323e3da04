package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

import java.util.List;

/**
 * Reply of authenticate: the user id (decimal text), the signing key kd, and the profile data
 * still missing (e.g. NEED_SIGN).
 */
public class ResponseVerifyLoginOrRegister extends JsonResponse {

    private String userId;
    private String kd;
    private List<String> missingInfo;

    public String getUserId() {
        return userId;
    }

    public String getKd() {
        return kd;
    }

    public List<String> getMissingInfo() {
        return missingInfo;
    }
}
