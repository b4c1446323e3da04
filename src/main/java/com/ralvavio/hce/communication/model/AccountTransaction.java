package com.ralvavio.hce.communication.model;

/**
 * One transaction of a sub-account. formattedAmount is display text from the server;
 * transactionDate is epoch milliseconds.
 */
public class AccountTransaction {

    private String type;
    private String name;
    private String formattedAmount;
    private long transactionDate;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFormattedAmount() {
        return formattedAmount;
    }

    public long getTransactionDate() {
        return transactionDate;
    }
}
