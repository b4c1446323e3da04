/*
 * Reply listing AccountStatement entries. getAccountStatements hands back the stored list
 * directly, so changes made through it affect this reply.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.AccountStatement;

import java.util.List;

public class ResponseGetAccountStatements extends JsonResponse {

    private List<AccountStatement> accountStatements;

    public List<AccountStatement> getAccountStatements() {
        return accountStatements;
    }
}
