/* Stand-in for the payment SDK (not served by any registry): one contactless payment made with a card, as its transaction log keeps it. */
package com.sylatix.mcbp.lde;

public class TransactionLog {
    private final String digitizedCardId;
    private final long amount;
    private final int currencyCode;
    private final long date;
    private final int atc;

    public TransactionLog(String digitizedCardId, long amount, int currencyCode, long date, int atc) {
        this.digitizedCardId = digitizedCardId;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.date = date;
        this.atc = atc;
    }
}
