package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseGeneralTerms;

/**
 * AsyncTask that makes call to server in order to get general terms.
 * Url id of the terms is passed to constructor.
 */

public class GetGeneralTermsTask extends AsyncTask<Void, Void, Void>{

    private Listener listener;
    private ResponseGeneralTerms response;
    private String urlId;

    public interface Listener {
        void onGeneralTermsResponse(ResponseGeneralTerms response);
    }

    public GetGeneralTermsTask(String urlId, Listener listener) {
        this.urlId = urlId;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // urlId is passed through as given.
        response = Communication.getGeneralTerms(urlId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The response goes to the listener unchecked. It may be null or unsuccessful, and the
        // listener must handle both.
        listener.onGeneralTermsResponse(response);
    }
}
