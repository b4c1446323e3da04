/* Stand-in for the payment SDK (not served by any registry): what the wallet shows about a finished contactless transaction. */
package com.sylatix.mcbp.userinterface;

public class DisplayTransactionInfo {
    private final DisplayStatus status;

    public DisplayTransactionInfo(DisplayStatus status) {
        this.status = status;
    }

    public DisplayStatus getStatus() {
        return status;
    }
}
