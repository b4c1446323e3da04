/*
 * Pairs a sign type with a body hash; the only constructor takes both, and the setters let either
 * be replaced afterwards.
 */
package com.ralvavio.hce.communication.objects;

public class SignRequest {
    private String signType;
    private String bodyHash;

    /**
     * Without a no-argument constructor, every SignRequest has to be built with both values given,
     * though either may still be null.
     */
    public SignRequest(final String signType, final String bodyHash) {
        this.signType = signType;
        this.bodyHash = bodyHash;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(final String signType) {
        this.signType = signType;
    }

    public String getBodyHash() {
        return bodyHash;
    }

    public void setBodyHash(final String bodyHash) {
        this.bodyHash = bodyHash;
    }

    @Override
    public String toString() {
        // Wraps both values in single quotes, so a null prints as 'null'.
        return "SignRequest{" +
                "signType='" + signType + '\'' +
                ", bodyHash='" + bodyHash + '\'' +
                '}';
    }
}
