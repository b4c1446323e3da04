package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.async_tasks.response_listeners.LoyaltyCardsListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseLoyaltyCards;

/**
 * Loads the user's loyalty cards in the background and reports the outcome to the listener on the
 * UI thread.
 */
public class GetLoyaltyCards extends AsyncTask<Void, Void, Boolean> {

    private ResponseLoyaltyCards response;
    private LoyaltyCardsListener listener;

    public GetLoyaltyCards(LoyaltyCardsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected Boolean doInBackground(Void... params) {
        // Kept in a field because onPostExecute runs later, on the UI thread.
        response = Communication.getLoyaltyCards();
        // True only when a response exists and reports success.
        if (response != null && response.isSuccessfull()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            listener.loyaltyCardsResponseSuccess(response);
        } else {
            listener.loyaltyCardsResponseFail(response != null ? response.getStatusCode() : 0);
        }
    }

}
