/*
 * Reply to RetrieveTransactionHistoryForTokenRequest, listing the Transaction entries for the
 * requested token references. The list is returned exactly as stored.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.vo.Transaction;

import java.util.List;

public class RetrieveTransactionHistoryForTokenResponse extends JsonResponse {

    private List<Transaction> transactions;

    public List<Transaction> getTransactions() {
        return transactions;
    }
}
