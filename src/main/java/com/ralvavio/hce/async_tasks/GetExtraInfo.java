/*
 * Fetches extra info from the server in the background. On success it saves the card-type list as
 * JSON in Storage under CARD_TYPES, and on failure it shows a toast chosen from the server status
 * code. No listener is involved, so callers only see the result through the stored value or the
 * toast.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.communication.objects.ResponseExtraInfo;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;

import java.util.List;

public class GetExtraInfo extends AsyncTask<Void, Void, Boolean> {
    private ResponseExtraInfo response;

    @Override
    protected void onPreExecute() {}

    @Override
    protected Boolean doInBackground(Void... params) {
        response = Communication.getExtraInfo();
        return  response != null && response.isSuccessfull();
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        // isSuccess is true only when the response was non-null, so response can be read here.
        if (isSuccess) {
            List<CardType> cardTypes = response.getCardTypes();
            saveExtraInfoInSP(cardTypes);
        } else {
            showErrorExtraInfo(response != null ? response.getStatusCodeFromServer() : null);
        }
    }

    private void saveExtraInfoInSP(List<CardType> cardTypes) {
        // Gson turns the whole list into one JSON string, which is stored as a single value.
        String cardTypesJson = new Gson().toJson(cardTypes);
        Storage.setKey("CARD_TYPES", cardTypesJson);
    }

    private void showErrorExtraInfo(Integer statuscodeFromServer) {
        // A null status becomes 0 before the message lookup, so a missing response still maps to a
        // message.
        if (statuscodeFromServer == null) statuscodeFromServer = 0;
        String errorMessage = CommunicationHelper.getMessageFromStatusCode(statuscodeFromServer);
        Manager.showToast(errorMessage);
    }
}
