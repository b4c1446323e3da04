/*
 * Registers the application with the given id on a background thread and hands the response,
 * unchecked, to the Listener on the UI thread.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseRegisterApplication;

public class RegisterApplicationTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onRegisterApplicationTaskResponse(ResponseRegisterApplication response);
    }

    private Listener listener;
    private int applicationId;

    private ResponseRegisterApplication response;

    public RegisterApplicationTask(Listener listener, int applicationId) {
        this.applicationId = applicationId;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The result is stored in a field because doInBackground returns Void.
        response = Communication.registerApplication(applicationId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The listener gets whatever Communication returned, with no success or null check, so it
        // must interpret the result itself.
        listener.onRegisterApplicationTaskResponse(response);
    }

}
