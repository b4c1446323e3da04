package com.ralvavio.hce.vo;

/*
    Enum for use with card.isPaymentSupported
    Just contains NONE, CONTACTLESS and REMOTE for now.
 */

public enum PaymentContext {
    NONE,
    CONTACTLESS,
    REMOTE;

    /**
     * The ordinal ties ints to declaration order, so reordering or inserting constants changes the
     * meaning of existing ints.
     */
    public int toInt() {
        return ordinal();
    }

    public static PaymentContext fromInt(int x) {
        // Any x outside 0..2 throws ArrayIndexOutOfBoundsException.
        return PaymentContext.values()[x];
    }
}
