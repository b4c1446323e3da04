/*
 * Loads gift cards for one country code in the background and hands the result to a
 * GiftCardsListener. doInBackground keeps the response in a field. onPostExecute then passes the
 * whole response on success, or a status code on failure.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.async_tasks.response_listeners.GiftCardsListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseGiftCards;

/**
 * AsyncTask class that makes call to get gift cards.
 */

public class GetGiftCards extends AsyncTask<Void, Void, Boolean> {

    private GiftCardsListener listener;
    private String countryCode;
    private ResponseGiftCards response;

    public GetGiftCards(String countryCode, GiftCardsListener listener) {
        this.listener = listener;
        this.countryCode = countryCode;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected Boolean doInBackground(Void... params) {

        response = Communication.getGiftCards(countryCode);
        return response != null && response.isSuccessfull();
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if (isSuccess) {
            listener.giftCardsResponseSuccess(response);
        } else {
            // This reads getStatusCode rather than the server status used by the add tasks. A null
            // response yields 0.
            listener.giftCardsResponseFail(response != null ? response.getStatusCode() : 0);
        }
    }
}
