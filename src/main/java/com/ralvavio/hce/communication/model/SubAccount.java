/*
 * Holds the transaction list of one sub-account, returned exactly as stored.
 */
package com.ralvavio.hce.communication.model;

import java.util.List;

public class SubAccount {

    private List<AccountTransaction> accountTransactions;

    public List<AccountTransaction> getAccountTransactions() {
        return accountTransactions;
    }
}
