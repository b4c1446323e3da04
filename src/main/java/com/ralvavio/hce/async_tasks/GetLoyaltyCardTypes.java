package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.async_tasks.response_listeners.LoyaltyCardTypesListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseLoyaltyCardTypes;

/**
 * Fetches loyalty card types in the background and reports success or failure to the listener on
 * the UI thread.
 */
public class GetLoyaltyCardTypes extends AsyncTask<Void, Void, Boolean> {

    private LoyaltyCardTypesListener listener;
    private ResponseLoyaltyCardTypes response;

    public GetLoyaltyCardTypes(LoyaltyCardTypesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stored so that onPostExecute can pass the same response to the listener.
        response = Communication.getTypesLoyaltyCards();
        // The result is true only for a non-null, successful response.
        if (response != null && response.isSuccessfull()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            listener.loyaltyCardTypesResponseSuccess(response);
        } else {
            // On failure the listener gets only the status code, or 0 when no response came back.
            listener.loyaltyCardTypesResponseFail(response != null ? response.getStatusCode() : 0);
        }
    }
}
