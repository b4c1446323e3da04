package com.ralvavio.hce.util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Amount formatting in the default locale. Amounts are whole units of the currency.
 */
public class CurrencyConverter {

    /**
     * The amount followed by the currency symbol, e.g. 12345 and "SEK" give "12 345 kr" in Swedish.
     * The code may be alphabetic ("SEK") or numeric ("752", as terminals send it).
     */
    public static String amountWithCurrency(long amount, String currencyCode) {
        Currency currency = toCurrency(currencyCode);
        return PurchaseUtil.getAmountAndCurrencyString(currency.getCurrencyCode(), amount) + " " + currency.getSymbol(Locale.getDefault());
    }

    /**
     * Formats a number given as text, e.g. "150.0" gives "150" and "10000" gives "10 000" in
     * Swedish. Text that is not a number is returned as it is.
     */
    public static String getFormattedMajorCurrency(String number) {
        try {
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            format.setMaximumFractionDigits(2);
            return format.format(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String GetFormattedValueWithoutDecimal(int value) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(value);
    }

    private static Currency toCurrency(String currencyCode) {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (String.valueOf(currency.getNumericCode()).equals(currencyCode)
                    || String.format(Locale.ROOT, "%03d", currency.getNumericCode()).equals(currencyCode)) {
                return currency;
            }
        }
        return Currency.getInstance(currencyCode);
    }
}
