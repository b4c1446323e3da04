package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.async_tasks.response_listeners.GiftCardsChainsListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseGiftCardsChains;

/**
 * Fetches gift card chains off the UI thread and reports the result to the listener on the UI
 * thread.
 */
public class GetGiftCardsChains extends AsyncTask<Void, Void, Boolean> {

    private GiftCardsChainsListener listener;
    private ResponseGiftCardsChains response;
    private boolean isChooseGiftCardScreen;

    public GetGiftCardsChains(GiftCardsChainsListener listener, boolean isChooseGiftCardScreen) {
        this.listener = listener;
        this.isChooseGiftCardScreen = isChooseGiftCardScreen;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected Boolean doInBackground(Void... params) {
        // The response is kept in a field so that onPostExecute can hand it to the listener.
        response = Communication.getGiftCardsChains();
        // Success means a non-null response that reports itself successful. Anything else takes
        // the failure path.
        if (response != null && response.isSuccessfull()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            listener.giftCardsChainsResponseSuccess(response);
        } else {
            // On failure the listener gets only the response's status code, or 0 when no response
            // came back, never the response itself.
            listener.giftCardsChainsResponseFail(response != null ? response.getStatusCode() : 0);
        }
    }
}
