package com.ralvavio.hce.util;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvavio.hce.async_tasks.response_listeners.GetAllCardGraphicsListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RetrieveAllGraphicsResponseWs;
import com.ralvavio.hce.vo.CardGraphic;

import java.util.List;

/**
 * Fetches the card graphics, stores them in the local database and makes the stored set the one
 * the cards are drawn with. Then the listener, if any, hears of the success. After a registration
 * or a new sign-in the end-of-registration sync follows, whatever the result.
 */
public class GetAllCardGraphics extends AsyncTask<String, Void, List<CardGraphic>> {

    private static final String TAG = GetAllCardGraphics.class.getSimpleName();

    private boolean afterRegistration;

    private GetAllCardGraphicsListener listener;

    public GetAllCardGraphics() {
    }

    public GetAllCardGraphics(boolean afterRegistration) {
        this.afterRegistration = afterRegistration;
    }

    public GetAllCardGraphics(GetAllCardGraphicsListener listener) {
        this.listener = listener;
    }

    /**
     * Returns every stored graphic, or null when the server gave none.
     */
    @Override
    protected List<CardGraphic> doInBackground(String... params) {
        RetrieveAllGraphicsResponseWs response = Communication.retrieveAllGraphicsResponseWs();
        if (response == null || response.getGraphics() == null) {
            Log.i(TAG, "No card graphics received");
            return null;
        }
        CardDatabaseHelper cardDatabaseHelper = new CardDatabaseHelper(Manager.getActivity());
        for (CardGraphic cardGraphic : response.getGraphics()) {
            cardDatabaseHelper.addCardGraphic(cardGraphic);
        }
        return cardDatabaseHelper.getAllCardGraphics();
    }

    @Override
    protected void onPostExecute(List<CardGraphic> cardGraphics) {
        if (cardGraphics != null) {
            Configuration.cardGraphicList = cardGraphics;
            CardUtil.isNeededToFetchNewGraphics = false;
            if (listener != null) {
                listener.getAllCardGraphicsSuccess();
            }
        }
        if (afterRegistration) {
            Manager.setUpAfterRegistrationSync();
        }
    }
}
