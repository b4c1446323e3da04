/*
 * Sends an update for one loyalty card on a background thread and reports success or failure to an
 * UpdateLoyaltyCardListener, with no response details. Manager's refreshing flag is raised before
 * the request and lowered before the callback.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.async_tasks.response_listeners.UpdateLoyaltyCardListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.RequestUpdateLoyaltyCard;
import com.ralvavio.hce.util.Manager;

public class UpdateLoyaltyCard extends AsyncTask<Void, Void, Boolean> {

    private int cardId;
    private RequestUpdateLoyaltyCard body;
    private UpdateLoyaltyCardListener listener;

    public UpdateLoyaltyCard(UpdateLoyaltyCardListener listener, int cardId, RequestUpdateLoyaltyCard body) {
        this.cardId = cardId;
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the request starts, so the refresh indicator is on for the
        // whole request.
        Manager.setRefreshing(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JsonResponse response = Communication.updateLoyaltyCards(cardId, body);

        // A null response and an unsuccessful one both end in onFailUpdateLoyaltyCard.
        if (response != null && response.isSuccessfull()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The flag is cleared before either callback, so the listener already sees refreshing
        // switched off.
        Manager.setRefreshing(false);
        if (result) {
            listener.onSuccessUpdateLoyaltyCard();
        } else {
            listener.onFailUpdateLoyaltyCard();
        }
    }
}
