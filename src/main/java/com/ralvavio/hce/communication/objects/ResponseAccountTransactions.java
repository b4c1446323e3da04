/*
 * Reply listing sub-accounts, each carrying its own transactions. getSubAccount returns the stored
 * list itself, not a copy.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.SubAccount;

import java.util.List;

public class ResponseAccountTransactions extends JsonResponse {

    private List<SubAccount> subAccount;

    public List<SubAccount> getSubAccount() {
        return subAccount;
    }
}
