package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.async_tasks.response_listeners.AddGiftCardListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.RequestAddCard;
import com.ralvavio.hce.util.Manager;

/**
 * AsyncTask class that makes call to add gift card.
 */

public class AddGiftCard extends AsyncTask<Void, Void, Boolean> {

    private String countryCode;
    private RequestAddCard body;
    private AddGiftCardListener listener;
    /**
     * Kept from the background call so onPostExecute can read its status code on failure.
     */
    private JsonResponse response;

    public AddGiftCard(String countryCode, RequestAddCard body, AddGiftCardListener listener) {
        this.countryCode = countryCode;
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // This is paired with setRefreshing(false) in onPostExecute, which a cancelled task skips.
        Manager.setRefreshing(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // add gift card for given country
        response = Communication.addGiftCard(countryCode, body);
        // This is false both when no response came back and when the server reported failure.
        return response != null && response.isSuccessfull();
    }

    @Override
    protected void onPostExecute(Boolean responsePassed) {
        Manager.setRefreshing(false);
        if (responsePassed) {
            listener.addGiftCardResponseSuccess();

        } else {
            listener.addGiftCardResponseFail(getStatusCode());
        }
    }

    /**
     * Get status code from server response. If we can't get status code,
     * statusCode will be null and will be assigned to zero.
     */
    private Integer getStatusCode() {
        Integer statusCode;
        statusCode = response != null ? response.getStatusCodeFromServer() : null;
        if (statusCode == null) {
            statusCode = 0;
        }
        return statusCode;
    }
}
