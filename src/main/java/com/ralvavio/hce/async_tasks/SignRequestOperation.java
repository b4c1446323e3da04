/*
 * Sends a sign request that carries a body hash on a background thread, picking either the
 * redirect or the plain variant from the configured authentication method. When the response has a
 * non-empty reference, the reference is stored and BankID is launched on the UI thread. The
 * reference stays null until then, unless setBankIdReference is called. Callers read it through
 * getBankIdReference.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseIdentify;
import com.ralvavio.hce.libs.BankID;
import com.ralvavio.hce.libs.Redirect;
import com.ralvavio.hce.util.Manager;

public class SignRequestOperation extends AsyncTask<String, Void, String> {

    private static final String TAG = SignRequestOperation.class.getSimpleName();

    ResponseIdentify response = null;
    /**
     * Supplied at construction and sent unchanged with whichever request variant is chosen.
     */
    private String bodyHash = null;
    private String bankIdReference;

    public SignRequestOperation(String bodyHash) {
        this.bodyHash = bodyHash;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String sin = "";
        // When the AUTHENTICATION_METHOD text resource equals "REDIRECT", the phone number and
        // provider from Redirect are sent too; any other value uses the plain request. Both
        // variants send "PIN" and the body hash.
        if (Manager.getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")) {
            response = Communication.signRequestRedirect(sin, "PIN", this.bodyHash, Redirect.getPhoneNr(), Redirect.getProvider());
        } else {
            response = Communication.signRequest(sin, "PIN", this.bodyHash);
        }
        Log.i(TAG, "Sending init login request");
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A missing response or an empty or null reference skips BankID and leaves bankIdReference
        // unchanged.
        if (response != null && response.getReference() != null && !response.getReference().equals("")) {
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
