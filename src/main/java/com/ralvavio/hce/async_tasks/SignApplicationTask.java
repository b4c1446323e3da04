/*
 * Signs the application identified by urlId and applicationId on a background thread and passes
 * the response, unchanged, to the Listener on the UI thread.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseSignApplication;

public class SignApplicationTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onSignApplicationTaskResponse(ResponseSignApplication response);
    }

    private Listener listener;
    private String urlId;
    private int applicationId;

    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
     * only after doInBackground has finished.
     */
    private ResponseSignApplication responseSignApplication;

    public SignApplicationTask(Listener listener, String urlId, int applicationId) {
        this.listener = listener;
        this.urlId = urlId;
        this.applicationId = applicationId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        responseSignApplication = Communication.signApplication(urlId, applicationId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // No null or success check happens here; the listener decides what the response means.
        listener.onSignApplicationTaskResponse(responseSignApplication);
    }

}
