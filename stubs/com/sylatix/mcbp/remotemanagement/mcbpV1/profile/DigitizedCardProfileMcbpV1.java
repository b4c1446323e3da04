/*
 * Stand-in for the payment SDK (not served by any registry): a card profile in MCBP v1 JSON (DC_ID, DC_CP_MPP).
 * The PAN and expiry come from its remote payment data, else from the card id and the records.
 */
package com.sylatix.mcbp.remotemanagement.mcbpV1.profile;

import com.sylatix.mcbp.card.profile.DigitizedCardProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitizedCardProfileMcbpV1 {

    private final JSONObject json;

    private DigitizedCardProfileMcbpV1(JSONObject json) {
        this.json = json;
    }

    public static DigitizedCardProfileMcbpV1 valueOf(byte[] json) {
        try {
            return new DigitizedCardProfileMcbpV1(new JSONObject(new String(json)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid MCBP v1 card profile", e);
        }
    }

    public DigitizedCardProfile toDigitizedCardProfile() {
        String id = json.optString("DC_ID");
        JSONObject mpp = json.optJSONObject("DC_CP_MPP");
        JSONObject remote = mpp == null ? null : mpp.optJSONObject("remotePaymentData");
        String pan = remote == null ? "" : remote.optString("pan");
        pan = pan.isEmpty() ? id.substring(0, 20).replace("F", "") : pan;
        return new DigitizedCardProfile(id, pan, DigitizedCardProfile.expiryOf(pan,
                remote == null ? "" : remote.optString("applicationExpiryDate"), json.toString()), "");
    }
}
