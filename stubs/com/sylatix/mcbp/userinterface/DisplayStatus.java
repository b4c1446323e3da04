/* Stand-in for the payment SDK (not served by any registry): the outcome of a contactless transaction as shown to the user. */
package com.sylatix.mcbp.userinterface;

public enum DisplayStatus {
    APPROVED(1),
    FAILED(2),
    ABORTED(3);

    private final int value;

    DisplayStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
