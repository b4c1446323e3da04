/*
 * Deletes one loyalty card on the server off the UI thread while Manager's refreshing indicator is
 * shown. Success sets LoyaltyCardsScreen's static refresh flag and opens a new LoyaltyCardsScreen.
 * Failure shows a toast naming the card's type.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.AppLoyaltyCard;
import com.ralvavio.hce.screens.loyaltyCards.LoyaltyCardsScreen;
import com.ralvavio.hce.util.Manager;

/**
 * AsyncTask class that makes call that deletes a loyalty card. Card that is seeked to be deleted
 * is passed into constructor of this class.
 */

public class DeleteLoyaltyCard extends AsyncTask<Void, Void, Boolean> {

    private AppLoyaltyCard choosenCard;

    public DeleteLoyaltyCard(AppLoyaltyCard choosenCard) {
        this.choosenCard = choosenCard;
    }

    @Override
    protected void onPreExecute() {
        Manager.setRefreshing(true);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        int cardId = choosenCard.getId();
        // Only the card's id is sent; the rest of the card is kept for the error message.
        JsonResponse response = Communication.deleteLoyaltyCards(cardId);
        return response != null && response.isSuccessfull();
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        Manager.setRefreshing(false);
        if (isSuccess) {
            // The flag is set before the screen starts, so the new screen sees that its cards must
            // be reloaded.
            LoyaltyCardsScreen.isRefreshCardsNeeded = true;
            Manager.startScreen(new LoyaltyCardsScreen());
        } else {
            // The name comes from the card's type, not from the card itself as in the gift card
            // case.
            String cardName = choosenCard.getLoyaltyCardType().getName();
            String errorMessage = Manager.getText(R.string.loyalty_cards_delete_error, cardName);
            Manager.showToast(errorMessage);
        }
    }
}
