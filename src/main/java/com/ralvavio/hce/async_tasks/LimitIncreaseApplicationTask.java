/*
 * Turns a list of name/value Pairs into ResursFormKeyPair objects, drops the entries whose value
 * is empty, and wraps the rest in a RequestLimitIncrease. The request is sent for urlId on a
 * background thread. The Listener then gets the ResponseIncreaseLimit on the UI thread.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.model.ResursFormKeyPair;
import com.ralvavio.hce.communication.objects.RequestLimitIncrease;
import com.ralvavio.hce.communication.objects.ResponseIncreaseLimit;

import java.util.ArrayList;
import java.util.List;

public class LimitIncreaseApplicationTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onLimitIncreaseApplicationTaskResponse(ResponseIncreaseLimit response);
    }

    private Listener listener;
    private String urlId;
    /**
     * Both first and second of each Pair must be Strings, because doInBackground casts both of
     * them.
     */
    private List<Pair> nameValuePairs;

    private List<ResursFormKeyPair> resursFormKeyPairList;
    private ResponseIncreaseLimit response;

    public LimitIncreaseApplicationTask(String urlId, List<Pair> nameValuePairs, Listener listener) {
        this.urlId = urlId;
        this.listener = listener;
        this.nameValuePairs = nameValuePairs;

        // The list is built fresh for each task; since an AsyncTask can be executed only once,
        // entries never pile up across runs.
        resursFormKeyPairList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Input order is kept, so the request lists the fields in the order the pairs were given.
        for (int i = 0; i < nameValuePairs.size(); i++) {
            ResursFormKeyPair resursFormKeyPair = new ResursFormKeyPair();
            resursFormKeyPair.setName((String) nameValuePairs.get(i).first);
            resursFormKeyPair.setValue((String) nameValuePairs.get(i).second);

           // Entries with an empty value are left out; for example, pairs (a,"1") and (b,"")
           // produce a request holding only a. The value must not be null, because isEmpty() is
           // called on it.
           if (!((String) nameValuePairs.get(i).second).isEmpty()) {
                resursFormKeyPairList.add(resursFormKeyPair);
            }
        }
        RequestLimitIncrease request = new RequestLimitIncrease(resursFormKeyPairList);

        // The request is sent even when every entry was filtered out.
        response = Communication.increaseLimit(urlId, request);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The response is passed to the listener unchecked.
        listener.onLimitIncreaseApplicationTaskResponse(response);
    }

}
