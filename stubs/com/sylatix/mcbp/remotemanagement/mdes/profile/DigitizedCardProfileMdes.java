/*
 * Stand-in for the payment SDK (not served by any registry): a card profile in MDES CMS-D JSON. The PAN and
 * expiry come from its remote payment data, else the PAN from the card id (PAN padded with F to 20)
 * and the expiry from the records.
 */
package com.sylatix.mcbp.remotemanagement.mdes.profile;

import com.sylatix.mcbp.card.profile.DigitizedCardProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitizedCardProfileMdes {

    final String digitizedCardId;
    final String pan;
    /** MMYY, or empty. */
    final String expiry;
    final String cardMetadata;

    private DigitizedCardProfileMdes(String digitizedCardId, String pan, String expiry, String cardMetadata) {
        this.digitizedCardId = digitizedCardId;
        this.pan = pan;
        this.expiry = expiry;
        this.cardMetadata = cardMetadata;
    }

    public static DigitizedCardProfileMdes valueOf(String json) {
        try {
            JSONObject profile = new JSONObject(json);
            String id = profile.getString("digitizedCardId");
            JSONObject remote = profile.getJSONObject("mppLiteModule").optJSONObject("remotePaymentData");
            String pan = remote == null ? "" : remote.optString("pan");
            pan = pan.isEmpty() ? id.substring(0, 20).replace("F", "") : pan;
            return new DigitizedCardProfileMdes(id, pan, DigitizedCardProfile.expiryOf(pan,
                    remote == null ? "" : remote.optString("applicationExpiryDate"), json),
                    profile.optString("cardMetadata"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid MDES card profile", e);
        }
    }
}
