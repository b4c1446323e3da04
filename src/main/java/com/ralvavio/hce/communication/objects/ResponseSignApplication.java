/*
 * Carries the reply to a signing request as three string fields (agreement, sign URL and
 * auto-start token) on top of JsonResponse, set and read through plain accessors.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

public class ResponseSignApplication extends JsonResponse{
    private String agreement;
    /**
     * Held as a plain string; nothing here checks that it is a well-formed URL.
     */
    private String signURL;
    private String autoStartToken;

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getSignURL() {
        return signURL;
    }

    public void setSignURL(String signURL) {
        this.signURL = signURL;
    }

    public String getAutoStartToken() {
        return autoStartToken;
    }

    public void setAutoStartToken(String autoStartToken) {
        this.autoStartToken = autoStartToken;
    }

    @Override
    public String toString() {
        // Prints all three fields unquoted, so an unset field shows as null.
        return "ResponseSignApplication{" +
                "agreement=" + agreement +
                ", signURL=" + signURL +
                ", autoStartToken=" + autoStartToken +
                '}';
    }
}
