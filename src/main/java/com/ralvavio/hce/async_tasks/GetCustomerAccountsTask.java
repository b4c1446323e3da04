package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseGetAccounts;

/**
 * AsyncTask class for getting all the customers accounts from the server. Two options can be
 * listened to in listener interface {@link Listener}. We can have response success
 * and we can have fail.
 */

public class GetCustomerAccountsTask extends AsyncTask<Void, Void, Void> {

    private Listener listener;
    private ResponseGetAccounts response;

    public interface Listener {
        void onSuccess(ResponseGetAccounts response);
        void onFail(Integer statusCode);
    }

    public GetCustomerAccountsTask(Listener listener) {
        this.listener = listener;
    }

    /**
     * No refresh indicator is shown for this call.
     */
    @Override
    protected Void doInBackground(Void... params) {
        response = Communication.getAccounts();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A successful response that has no account list is treated as a failure.
        if (response != null && response.isSuccessfull() && response.getAccounts() != null) {
            listener.onSuccess(response);
        } else {
            // 0 is passed when no response came back.
            listener.onFail(response != null ? response.getStatusCode() : 0);
        }
    }
}
