/*
 * Builds a remote payment input from a JSON string by copying each recognised key into the
 * matching inherited setter. Keys missing from the JSON leave that field untouched by this
 * constructor.
 */
package com.sylatix.mcbp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android implementation of {@code RemotePaymentInput}
 */
public class AndroidRemotePaymentInput extends RemotePaymentInput {

    /**
     * Throws JSONException if jsonExtra is not a JSON object, or if a present key holds a value of
     * the wrong type, such as "transactionAmount":"abc". Setters for keys earlier in this order
     * will already have run by then.
     */
    public AndroidRemotePaymentInput(String jsonExtra) throws JSONException {
        JSONObject json = new JSONObject(jsonExtra);

        // Checking with has first means a missing key is skipped instead of making the get call
        // throw.
        if (json.has("transactionAmount")) {
            // getInt truncates a fractional number, so 12.7 becomes 12.
            this.setAmount(json.getInt("transactionAmount"));
        }

        if (json.has("merchantLogo")) {
            this.setMerchantLogo(json.getString("merchantLogo"));
        }

        if (json.has("currency")) {
            this.setCurrency(json.getInt("currency"));
        }

        if (json.has("merchant")) {
            this.setMerchant(json.getString("merchant"));
        }

        if (json.has("callback")) {
            this.setCallback(json.getString("callback"));
        }

        if (json.has("inApp")) {
            this.setInApp(json.getBoolean("inApp"));
        }

        if (json.has("countryCode")) {
            this.setCountryCode(json.getInt("countryCode"));
        }

        if (json.has("cryptogramType")) {
            this.setCryptogramType(json.getString("cryptogramType"));
        }

        if (json.has("otherAmount")) {
            this.setOtherAmount(json.getInt("otherAmount"));
        }

        if (json.has("transactionType")) {
            this.setTransactionType(json.getInt("transactionType"));
        }

        if (json.has("unpredictableNumber")) {
            this.setUnpredictableNumber(json.getInt("unpredictableNumber"));
        }

        if (json.has("transactionDay")) {
            this.setTransactionDay(json.getInt("transactionDay"));
        }

        if (json.has("transactionMonth")) {
            this.setTransactionMonth(json.getInt("transactionMonth"));
        }

        if (json.has("transactionYear")) {
            this.setTransactionYear(json.getInt("transactionYear"));
        }
    }

}
