/* Stand-in for the payment SDK (not served by any registry): the input of a remote (in-app) payment. */
package com.sylatix.mcbp.utils;

public class RemotePaymentInput {
    private int amount;
    private int otherAmount;
    private int currency;
    private int countryCode;
    private int transactionType;
    private int unpredictableNumber;
    private int transactionDay;
    private int transactionMonth;
    private int transactionYear;
    private String merchant;
    private String merchantLogo;
    private String callback;
    private String cryptogramType;
    private boolean inApp;

    /** A payment needs a positive amount and an ISO 4217 currency code. */
    public boolean isValidInput() {
        return amount > 0 && currency > 0 && currency < 1000;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setOtherAmount(int otherAmount) {
        this.otherAmount = otherAmount;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public void setUnpredictableNumber(int unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public void setTransactionDay(int transactionDay) {
        this.transactionDay = transactionDay;
    }

    public void setTransactionMonth(int transactionMonth) {
        this.transactionMonth = transactionMonth;
    }

    public void setTransactionYear(int transactionYear) {
        this.transactionYear = transactionYear;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setCryptogramType(String cryptogramType) {
        this.cryptogramType = cryptogramType;
    }

    public boolean isInApp() {
        return inApp;
    }

    public void setInApp(boolean inApp) {
        this.inApp = inApp;
    }
}
