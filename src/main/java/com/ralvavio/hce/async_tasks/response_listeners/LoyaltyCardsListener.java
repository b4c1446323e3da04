/*
 * Callback for a loyalty cards request, passing the ResponseLoyaltyCards on success or the
 * response code on failure.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

import com.ralvavio.hce.communication.objects.ResponseLoyaltyCards;

public interface LoyaltyCardsListener {

    void loyaltyCardsResponseSuccess(ResponseLoyaltyCards loyaltyCardsResponse);

    void loyaltyCardsResponseFail(Integer responseCode);
}
