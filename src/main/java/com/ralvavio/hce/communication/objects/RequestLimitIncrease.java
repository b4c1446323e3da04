/*
 * JsonRequest holding a list of ResursFormKeyPair entries, supplied at construction and
 * replaceable through the setter; the list reference is stored as given, not copied.
 */
package com.ralvavio.hce.communication.objects;

import android.text.TextUtils;

import com.ralvavio.hce.communication.JsonRequest;
import com.ralvavio.hce.communication.model.ResursFormKeyPair;

import java.util.List;

public class RequestLimitIncrease extends JsonRequest {

    private List<ResursFormKeyPair> resursFormKeyPairList;

    public RequestLimitIncrease(List<ResursFormKeyPair> resursFormKeyPairList) {
        this.resursFormKeyPairList = resursFormKeyPairList;
    }

    public List<ResursFormKeyPair> getResursFormKeyPairList() {
        return resursFormKeyPairList;
    }

    public void setResursFormKeyPairList(List<ResursFormKeyPair> resursFormKeyPairList) {
        this.resursFormKeyPairList = resursFormKeyPairList;
    }

    @Override
    public String toString() {
        // TextUtils.join joins each pair's toString with a comma and a space, so two pairs print
        // as a, b.
        return "RequestSubmitApplication{" +
                "resursFormKeyPairList=" + TextUtils.join(", ", resursFormKeyPairList) +
                '}';
    }
}
