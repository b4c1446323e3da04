/* Stand-in for the payment SDK (not served by any registry): the amount and currency of a remote payment. */
package com.sylatix.mcbp.card.mobilekernel;

public class DsrpInputData {

    private final long transactionAmount;
    private final int currencyCode;

    public DsrpInputData(long transactionAmount, int currencyCode) {
        this.transactionAmount = transactionAmount;
        this.currencyCode = currencyCode;
    }

    public long getTransactionAmount() {
        return transactionAmount;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }
}
