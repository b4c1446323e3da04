/* Stand-in for the payment SDK (not served by any registry): wallet initialisation and amount display. */
package com.sylatix.mcbp.api;

import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mobile_api.bytes.ByteArray;

import java.math.BigDecimal;
import java.util.Currency;

public class McbpApi {

    /** True once initialize() has run, in this or an earlier process. */
    public static boolean isInitialized() {
        return McbpInitializer.getInstance().getPreferences().getBoolean("initialized", false);
    }

    public static void initialize(String deviceId, String paymentAppProviderId, ByteArray deviceFingerprint) {
        McbpInitializer.getInstance().getPreferences().edit()
                .putString("deviceId", deviceId)
                .putString("paymentAppProviderId", paymentAppProviderId)
                .putString("deviceFingerprint", deviceFingerprint.toHexString())
                .putBoolean("initialized", true)
                .apply();
    }

    /** Amount in minor units and ISO 4217 numeric currency, e.g. "1000", "752" gives "10.00 SEK". */
    public static String getDisplayableAmountAndCurrency(String amount, String currency) {
        int numeric = Integer.parseInt(currency);
        for (Currency c : Currency.getAvailableCurrencies()) {
            if (c.getNumericCode() == numeric) {
                int digits = Math.max(c.getDefaultFractionDigits(), 0);
                return new BigDecimal(amount).movePointLeft(digits).toPlainString() + " " + c.getCurrencyCode();
            }
        }
        return amount + " " + currency;
    }
}
