/* Stand-in for the payment SDK (not served by any registry): the CMS activation data (JSON with cmsMPAId and notificationUrl). */
package com.sylatix.mcbp.remotemanagement.mcbpV1;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsActivationData {

    private final String cmsMpaId;
    private final String notificationUrl;

    private CmsActivationData(String cmsMpaId, String notificationUrl) {
        this.cmsMpaId = cmsMpaId;
        this.notificationUrl = notificationUrl;
    }

    public static CmsActivationData valueOf(byte[] json) {
        try {
            JSONObject data = new JSONObject(new String(json));
            return new CmsActivationData(data.getString("cmsMPAId"), data.getString("notificationUrl"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid CMS activation data", e);
        }
    }

    public String getCmsMpaId() {
        return cmsMpaId;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }
}
