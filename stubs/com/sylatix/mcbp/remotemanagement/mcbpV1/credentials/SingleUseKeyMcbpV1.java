/* Stand-in for the payment SDK (not served by any registry): a single use key in MCBP v1 JSON (digitizedCardId, content.atc in hex). */
package com.sylatix.mcbp.remotemanagement.mcbpV1.credentials;

import com.sylatix.mcbp.card.credentials.SingleUseKey;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleUseKeyMcbpV1 {

    private final String digitizedCardId;
    private final int atc;

    private SingleUseKeyMcbpV1(String digitizedCardId, int atc) {
        this.digitizedCardId = digitizedCardId;
        this.atc = atc;
    }

    public static SingleUseKeyMcbpV1 valueOf(byte[] json) {
        try {
            JSONObject key = new JSONObject(new String(json));
            return new SingleUseKeyMcbpV1(key.getString("digitizedCardId"),
                    Integer.parseInt(key.getJSONObject("content").getString("atc"), 16));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid MCBP v1 single use key", e);
        }
    }

    public SingleUseKey toSingleUseKey() {
        return new SingleUseKey(digitizedCardId, atc);
    }
}
