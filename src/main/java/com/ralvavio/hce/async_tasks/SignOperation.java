/*
 * Sends a sign request through Communication on a background thread. When the response carries a
 * non-empty reference, onPostExecute stores it and launches BankID on the UI thread. Callers read
 * the stored reference through getBankIdReference. It stays null until that happens or until
 * setBankIdReference is called.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseIdentify;
import com.ralvavio.hce.libs.BankID;

public class SignOperation extends AsyncTask<String, Void, String> {

    private static final String TAG = SignOperation.class.getSimpleName();

    /**
     * Package-private; written in doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background work has finished.
     */
    ResponseIdentify response = null;
    private String bankIdReference;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String sin = "";
        response = Communication.sign(sin);
        Log.i(TAG, "Sending init login request");
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null response, a null reference or an empty reference all skip BankID and leave
        // bankIdReference as it was.
        if (response != null && response.getReference() != null && !response.getReference().equals("")) {
            // The reference is saved before BankID starts, so getBankIdReference already returns
            // it once BankID is running.
            bankIdReference = response.getReference();
            Log.i(TAG, "Starting bankID");
            BankID.startBankID();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    public String getBankIdReference() {
        return bankIdReference;
    }

    public void setBankIdReference(String bankIdReference) {
        this.bankIdReference = bankIdReference;
    }
}
