/*
 * Stand-in for the payment SDK (not served by any registry): the remote-management push. Its
 * "payload" is a JSON object of this stand-in's own format:
 *   {"op":"ADD_CARD", "tokenUniqueReference":"...", "digitizedCardId":"...", "pan":"5413330000001234",
 *    "expiry":"MMYY", "payments":N, "name":"...", "metadata":"name;MM;YY;background", "cvmLimit":40000}
 *   adds a card (op may be left out; payments, name, metadata and cvmLimit are optional: 0, "",
 *   none, 40000 minor units) as INACTIVE, then reports onCardAdded; a missing field reports
 *   onCardAddedFailure with 400, a token reference already in the wallet with 409.
 *   {"op":"DELETE_CARD", "tokenUniqueReference":"..."} removes the card: onCardDelete, or
 *   onCardDeleteFailure with 404.
 *   {"op":"WALLET_PIN_CHANGE"} makes the PIN of the latest registration parameters the mobile
 *   PIN: onWalletPinChange(SUCCESS).
 * Events reach the wallet listeners registered when the push is handled, on the main thread.
 */
package com.sylatix.mcbp.api;

import android.util.Log;

import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedPinChangeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class McbpNotificationApi {

    public static void handleNotification(String payload) {
        final McbpInitializer sdk = McbpInitializer.getInstance();
        final JSONObject json;
        try {
            json = new JSONObject(payload);
        } catch (JSONException e) {
            Log.w("McbpNotificationApi", "Not a notification: " + payload);
            return;
        }
        final String tur = json.optString("tokenUniqueReference", null);
        switch (json.optString("op", "ADD_CARD")) {
            case "ADD_CARD":
                if (tur == null || !json.has("digitizedCardId") || !json.has("pan") || !json.has("expiry")) {
                    sdk.notifyWallet(l -> l.onCardAddedFailure(tur, 0, 400));
                } else if (sdk.getCardByTokenUniqueReference(tur) != null) {
                    sdk.notifyWallet(l -> l.onCardAddedFailure(tur, 0, 409));
                } else {
                    McbpCard card = new McbpCard(tur, json.optString("digitizedCardId"), json.optString("pan"),
                            json.optString("expiry"), json.optString("name", ""), json.optString("metadata", null),
                            json.optInt("payments", 0), json.optLong("cvmLimit", 40000));
                    synchronized (sdk.cards) {
                        sdk.cards.put(card.getDigitizedCardId(), card);
                    }
                    sdk.saveCards();
                    sdk.notifyWallet(l -> l.onCardAdded(tur));
                }
                break;
            case "DELETE_CARD":
                McbpCard card = sdk.getCardByTokenUniqueReference(tur);
                if (card == null) {
                    sdk.notifyWallet(l -> l.onCardDeleteFailure(tur, 0, 404));
                    break;
                }
                synchronized (sdk.cards) {
                    sdk.cards.remove(card.getDigitizedCardId());
                }
                if (sdk.currentCard == card) {
                    sdk.currentCard = null;
                }
                if (sdk.preparedCard == card) {
                    sdk.preparedCard = null;
                }
                sdk.saveCards();
                sdk.notifyWallet(l -> l.onCardDelete(tur));
                break;
            case "WALLET_PIN_CHANGE":
                sdk.getPreferences().edit().putString("mobilePin", sdk.getPreferences().getString("pendingPin", null)).apply();
                sdk.notifyWallet(l -> l.onWalletPinChange(MdesCmsDedicatedPinChangeResult.SUCCESS, 0));
                break;
            default:
                Log.w("McbpNotificationApi", "Unknown notification: " + payload);
        }
    }
}
