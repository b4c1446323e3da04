/*
 * Callback for a gift card chains request: success delivers the ResponseGiftCardsChains, and
 * failure delivers the response code.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

import com.ralvavio.hce.communication.objects.ResponseGiftCardsChains;

public interface GiftCardsChainsListener {

    void giftCardsChainsResponseSuccess(ResponseGiftCardsChains giftCardsChainsResponse);

    void giftCardsChainsResponseFail(Integer responseCode);
}
