/* Stand-in for the payment SDK (not served by any registry): builds DsrpInputData. */
package com.sylatix.mcbp.data;

import com.sylatix.mcbp.card.mobilekernel.DsrpInputData;

public class DsrpInputDataBuilder {

    private long amount;
    private int currencyCode;

    public DsrpInputDataBuilder forAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public DsrpInputDataBuilder usingCurrencyCode(int currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public DsrpInputData build() {
        return new DsrpInputData(amount, currencyCode);
    }
}
