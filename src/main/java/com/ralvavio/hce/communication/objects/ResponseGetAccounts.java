/*
 * Reply listing Account entries. getAccounts returns the stored list itself, not a copy of it.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.Account;

import java.util.List;

public class ResponseGetAccounts extends JsonResponse {

    private List<Account> accounts;

    public List<Account> getAccounts() {
        return accounts;
    }
}
