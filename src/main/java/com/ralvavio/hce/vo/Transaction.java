/*
 * Mutable data holder for one transaction: eleven String fields, each with a plain getter and
 * setter and no validation. Every field is null until set, and toString lists all eleven.
 */
package com.ralvavio.hce.vo;

public class Transaction {
    private String currencyCode;
    private String transactionType;
    /**
     * Kept as raw text; no date format is parsed or enforced here.
     */
    private String transactionTimestamp;
    private String tokenUniqueReference;
    /**
     * Held as a String, so no numeric parsing, rounding or currency handling happens in this
     * class.
     */
    private String amount;
    private String authorizationStatus;
    private String merchantName;
    private String merchantPostalCode;
    private String merchantType;
    private String recordId;
    private String transactionIdentifier;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setTransactionTimestamp(String transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    public String getTokenUniqueReference() {
        return tokenUniqueReference;
    }

    public void setTokenUniqueReference(String tokenUniqueReference) {
        this.tokenUniqueReference = tokenUniqueReference;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAuthorizationStatus() {
        return authorizationStatus;
    }

    public void setAuthorizationStatus(String authorizationStatus) {
        this.authorizationStatus = authorizationStatus;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantPostalCode() {
        return merchantPostalCode;
    }

    public void setMerchantPostalCode(String merchantPostalCode) {
        this.merchantPostalCode = merchantPostalCode;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    @Override
    public String toString() {
        // Fields are quoted but not escaped. An unset field prints as amount='null', which cannot
        // be told apart from a stored "null" string.
        return "Transaction{" +
                "currencyCode='" + currencyCode + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", transactionTimestamp='" + transactionTimestamp + '\'' +
                ", tokenUniqueReference='" + tokenUniqueReference + '\'' +
                ", amount='" + amount + '\'' +
                ", authorizationStatus='" + authorizationStatus + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", merchantPostalCode='" + merchantPostalCode + '\'' +
                ", merchantType='" + merchantType + '\'' +
                ", recordId='" + recordId + '\'' +
                ", transactionIdentifier='" + transactionIdentifier + '\'' +
                '}';
    }
}
