/*
 * Deletes one gift card on the server off the UI thread, with Manager's refreshing indicator shown
 * meanwhile. On success it marks GiftCardsScreen as needing a refresh and opens a new instance of
 * it. On failure it shows a toast naming the card.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.AppGiftCard;
import com.ralvavio.hce.screens.giftCards.GiftCardsScreen;
import com.ralvavio.hce.util.Manager;

public class DeleteGiftCard extends AsyncTask<Void, Void, Boolean> {

    private AppGiftCard choosenCard;

    public DeleteGiftCard(AppGiftCard choosenCard) {
        this.choosenCard = choosenCard;
    }

    @Override
    protected void onPreExecute() {
        Manager.setRefreshing(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        int cardId = choosenCard.getId();
        JsonResponse response = Communication.deleteGiftCard(cardId);
        return response != null && response.isSuccessfull();
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        Manager.setRefreshing(false);

        if (isSuccess) {
            // The static flag is set before the screen is started, so the new screen finds it
            // already set.
            GiftCardsScreen.isRefreshNeeded = true;
            Manager.startScreen(new GiftCardsScreen());
        } else {
            String cardName = choosenCard.getName();
            // The card's name fills the placeholder of the gift_cards_delete_error string.
            String errorMessage = Manager.getText(R.string.gift_cards_delete_error, cardName);
            Manager.showToast(errorMessage);
        }
    }
}
