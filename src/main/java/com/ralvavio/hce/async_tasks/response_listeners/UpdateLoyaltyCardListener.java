/*
 * Callback for updating a loyalty card, with success and failure signals that carry no data.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

public interface UpdateLoyaltyCardListener {

    void onSuccessUpdateLoyaltyCard();

    void onFailUpdateLoyaltyCard();
}
