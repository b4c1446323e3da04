/*
 * Requests a Sekki response for an id and an amount on a background thread and delivers it
 * unchanged to the Listener on the UI thread. The isLimitIncreasing flag decides which of two
 * Communication.getSekki overloads is called. Only one of those overloads takes the account
 * number.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.ResponseSekki;

public class GetSekkiTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onSekkiResponse(ResponseSekki response);
    }

    private Listener listener;

    private String urlId;
    private int amount;
    private String accountNumber;
    private boolean isLimitIncreasing;

    private ResponseSekki response;

    public GetSekkiTask(Listener listener, String urlId, int amount, String accountNumber, boolean isLimitIncreasing) {
        this.urlId = urlId;
        this.amount = amount;
        this.accountNumber = accountNumber;
        this.isLimitIncreasing = isLimitIncreasing;

        this.listener = listener;
    }

    /**
     * Fills accountNumber with an empty string and delegates to the full constructor;
     * accountNumber is sent only when isLimitIncreasing is true.
     */
    public GetSekkiTask(Listener listener, String urlId, int amount, boolean isLimitIncreasing) {
        this(listener, urlId, amount, "", isLimitIncreasing);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // In the limit-increasing case the account number is sent as well; otherwise the shorter
        // overload is used and accountNumber is ignored.
        if (isLimitIncreasing) {
            response = Communication.getSekki(urlId, amount, accountNumber, isLimitIncreasing);
        } else {
            response = Communication.getSekki(urlId, amount, isLimitIncreasing);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The response is forwarded without any null or success check, so the listener has to
        // handle both.
        listener.onSekkiResponse(response);
    }
}
