/*
 * Turns a list of name/value Pairs into ResursFormKeyPair objects, drops the entries whose value
 * is empty, and wraps the rest in a RequestSubmitApplication. The request is submitted for urlId
 * on a background thread. The Listener then gets the ResponseSubmitApplication on the UI thread.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.model.ResursFormKeyPair;
import com.ralvavio.hce.communication.objects.RequestSubmitApplication;
import com.ralvavio.hce.communication.objects.ResponseSubmitApplication;

import java.util.ArrayList;
import java.util.List;

public class SubmitApplicationTask extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onSubmitApplicationTaskResponse(ResponseSubmitApplication response);
    }

    private Listener listener;
    private String urlId;
    /**
     * Both first and second of each Pair must be Strings, because doInBackground casts both of
     * them.
     */
    private List<Pair> nameValuePairs;

    private List<ResursFormKeyPair> resursFormKeyPairList;
    private ResponseSubmitApplication response;

    public SubmitApplicationTask(String urlId, List<Pair> nameValuePairs, Listener listener) {
        this.urlId = urlId;
        this.listener = listener;
        this.nameValuePairs = nameValuePairs;

        // The list is built once per task; an AsyncTask can be executed only once, so entries
        // never carry over between runs.
        resursFormKeyPairList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The pairs are converted in input order, and the request keeps that order.
        for (int i = 0; i < nameValuePairs.size(); i++) {
            ResursFormKeyPair resursFormKeyPair = new ResursFormKeyPair();
            resursFormKeyPair.setName((String) nameValuePairs.get(i).first);
            resursFormKeyPair.setValue((String) nameValuePairs.get(i).second);

            // An empty value drops the entry; for example, (name,"A"),(phone,"") sends only name.
            // The value must not be null, since isEmpty() is called on it.
            if (!((String) nameValuePairs.get(i).second).isEmpty()) {
                resursFormKeyPairList.add(resursFormKeyPair);
            }
        }
        RequestSubmitApplication request = new RequestSubmitApplication(resursFormKeyPairList);

        // The request is submitted even when filtering left the list empty.
        response = Communication.submitApplication(urlId, request);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The response is passed on with no null or success check.
        listener.onSubmitApplicationTaskResponse(response);
    }

}
