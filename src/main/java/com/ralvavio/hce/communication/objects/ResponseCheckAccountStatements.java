/*
 * JsonResponse with one flag telling whether the account has statements; as a primitive boolean,
 * it reads false until setHasStatements sets it, and toString prints it plainly.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

public class ResponseCheckAccountStatements extends JsonResponse {

    private boolean hasStatements;

    public boolean isHasStatements() {
        return hasStatements;
    }

    public void setHasStatements(boolean hasStatements) {
        this.hasStatements = hasStatements;
    }

    @Override
    public String toString() {
        return "ResponseCheckAccountStatements{" +
                "hasStatements=" + hasStatements +
                '}';
    }
}
