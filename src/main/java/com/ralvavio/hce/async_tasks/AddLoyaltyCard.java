/*
 * Sends an add-loyalty-card request off the UI thread and reports the outcome to an
 * AddLoyaltyCardListener. onPreExecute turns on Manager's refreshing indicator and doInBackground
 * keeps the server response in a field. onPostExecute turns the indicator off and calls either the
 * success or the failure callback. That field carries the response from the background step to the
 * UI-thread step.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.async_tasks.response_listeners.AddLoyaltyCardListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.RequestAddLoyaltyCard;
import com.ralvavio.hce.util.Manager;

/**
 * AsyncTask class that makes call to add loyalty card.
 */

public class AddLoyaltyCard extends AsyncTask<Void, Void, Boolean> {

    private AddLoyaltyCardListener listener;
    private RequestAddLoyaltyCard body;
    private JsonResponse response;

    public AddLoyaltyCard(RequestAddLoyaltyCard body, AddLoyaltyCardListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        Manager.setRefreshing(true);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        response = Communication.addLoyaltyCards(body);
        // A null response counts as failure, just like a response that reports itself
        // unsuccessful.
        return response != null && response.isSuccessfull();
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        Manager.setRefreshing(false);
        if (isSuccess) {
            listener.addLoyaltyCardResponseSuccess();
        } else {
            listener.addLoyaltyCardResponseFail(getStatusCode());
        }
    }

    /**
     * Get status code from server response. If we can't get status code,
     * statusCode will be null and will be assigned to zero.
     */
    private Integer getStatusCode() {
        // A missing response and a null server status both become 0, so the listener always gets a
        // number. For example, a null response yields 0.
        Integer statusCode;
        statusCode = response != null ? response.getStatusCodeFromServer() : null;
        if (statusCode == null) statusCode = 0;
        return statusCode;
    }
}
