/*
 * JsonRequest with no fields; its getjSONObject override returns null.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonRequest;

import org.json.JSONObject;

public class RequestIdentify extends JsonRequest{

    @Override
    public JSONObject getjSONObject() {
        return null;
    }
}
