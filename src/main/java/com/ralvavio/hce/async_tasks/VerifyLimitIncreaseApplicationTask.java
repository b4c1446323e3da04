/*
 * Checks a limit-increase application by its id on a background thread and passes the
 * ResponseIncreaseLimit, unchecked, to the Listener on the UI thread.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseIncreaseLimit;

public class VerifyLimitIncreaseApplicationTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onVerifyLimitIncreaseApplicationTaskResponse(ResponseIncreaseLimit response);
    }

    private Listener listener;
    private int applicationId;

    private ResponseIncreaseLimit response;

    public VerifyLimitIncreaseApplicationTask(Listener listener, int applicationId) {
        this.applicationId = applicationId;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The result is stored in a field because doInBackground returns Void.
        response = Communication.verifyIncreaseLimit(applicationId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The listener receives whatever Communication returned and handles null or failure
        // itself.
        listener.onVerifyLimitIncreaseApplicationTaskResponse(response);
    }

}
