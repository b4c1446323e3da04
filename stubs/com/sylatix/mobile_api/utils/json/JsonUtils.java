/* Stand-in for the payment SDK (not served by any registry): JSON helpers. */
package com.sylatix.mobile_api.utils.json;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {

    public static String[] deserializeStringArray(String json) {
        try {
            JSONArray array = new JSONArray(json);
            String[] result = new String[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.getString(i);
            }
            return result;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JSON array of strings", e);
        }
    }
}
