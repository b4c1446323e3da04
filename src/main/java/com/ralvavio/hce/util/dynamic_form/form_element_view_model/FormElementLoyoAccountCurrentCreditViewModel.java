/*
 * Holds read-only credit figures for a wallet card. The constructor reads the card's total and
 * available credit and its currency code once, and formats granted, used and remaining amounts as
 * display strings through CurrencyConverter. Nothing here reads a FormElement, and validate sets
 * no status, so isValid reports whatever validationStatus the base class holds.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.vo.WalletCard;

public class FormElementLoyoAccountCurrentCreditViewModel extends BaseFormElementViewModel {

    private WalletCard loyoCard;

    private String unit;
    private String creditGranted;
    private String creditUsed;
    private String creditRemaining;

    /**
     * The card must be non-null, since its getters are called right away. The setters later
     * replace one formatted string without recomputing the others.
     */
    public FormElementLoyoAccountCurrentCreditViewModel(String unit, WalletCard loyoCard) {
        this.unit = unit;
        this.loyoCard = loyoCard;
        this.creditGranted = CurrencyConverter.amountWithCurrency(loyoCard.getCreditTotal(),loyoCard.getCreditCurrencyCode());
        long calculatedCreditUsed = calculateCreditUsed(loyoCard.getCreditTotal(),loyoCard.getCreditAvailable());
        this.creditUsed = CurrencyConverter.amountWithCurrency(calculatedCreditUsed,loyoCard.getCreditCurrencyCode());
        this.creditRemaining = CurrencyConverter.amountWithCurrency(loyoCard.getCreditAvailable(),loyoCard.getCreditCurrencyCode());
    }

    /**
     * Used credit is total minus available, so a total of 5000 with 1200 available gives 3800. A
     * zero total gives 0 whatever the available amount.
     */
    private long calculateCreditUsed(long totalCredit, long creditAvailable) {
        return (totalCredit == 0) ? 0 : totalCredit - creditAvailable;
    }

    @Override
    public void initiateWith(FormElement formElement) {
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.INTEGER;
    }


    @Override
    public boolean isValid() { return validationStatus.isValid(); }

    @Override
    public void validate() {
    }

    public String getCreditGranted() {
        return creditGranted;
    }

    public void setCreditGranted(String creditGranted) {
        this.creditGranted = creditGranted;
    }

    public String getCreditUsed() {
        return creditUsed;
    }

    public void setCreditUsed(String creditUsed) {
        this.creditUsed = creditUsed;
    }

    public String getCreditRemaining() {
        return creditRemaining;
    }

    public void setCreditRemaining(String creditRemaining) {
        this.creditRemaining = creditRemaining;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
