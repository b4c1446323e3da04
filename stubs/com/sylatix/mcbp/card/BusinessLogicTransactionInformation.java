/* Stand-in for the payment SDK (not served by any registry): what the wallet knows of a payment before the tap (amount and currency, if any). */
package com.sylatix.mcbp.card;

public class BusinessLogicTransactionInformation {
    private final long amount;
    private final int currencyCode;
    private final boolean exactAmount;

    /** Amount and currency unknown: the terminal gives them. */
    public BusinessLogicTransactionInformation() {
        this(0, 0, false);
    }

    public BusinessLogicTransactionInformation(long amount, int currencyCode, boolean exactAmount) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.exactAmount = exactAmount;
    }
}
