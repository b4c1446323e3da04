/*
 * JsonResponse holding a CardType list, exposed through getCardTypes and setCardTypes despite the
 * singular field name.
 */
package com.ralvavio.hce.communication.objects;

import android.text.TextUtils;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.CardType;

import java.util.List;

public class ResponseExtraInfo extends JsonResponse {
    private List<CardType> cardType;

    public List<CardType> getCardTypes() {
        return cardType;
    }

    public void setCardTypes(List<CardType> cardType) {
        this.cardType = cardType;
    }

    @Override
    public String toString() {
        // A null list prints as an empty string; otherwise the entries are joined with a comma and
        // a space.
        return cardType == null ? "" : "ResponseExtraInfo{cardType='" + TextUtils.join(", ", cardType) + "}";
    }
}
