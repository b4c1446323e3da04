/*
 * Fetches the offer for urlId on a background thread and passes the response to the Listener on
 * the UI thread, with no success check.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseGetOffer;

public class GetOfferTask extends AsyncTask<Void, Void, Void> {

    private String urlId;
    private Listener listener;

    private ResponseGetOffer response;

    public GetOfferTask(String urlId, Listener listener) {
        this.urlId = urlId;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The result is kept in a field because doInBackground returns Void; onPostExecute
        // forwards whatever was stored here.
        response = Communication.getOffer(urlId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        listener.onGetOfferTaskResponse(response);
    }

    /**
     * The callback gets the response just as Communication.getOffer returned it.
     */
    public interface Listener {
        void onGetOfferTaskResponse(ResponseGetOffer response);
    }
}
