/*
 * Callback for a gift cards request, passing the response on success or the response code on
 * failure.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

import com.ralvavio.hce.communication.objects.ResponseGiftCards;

public interface GiftCardsListener {
    void giftCardsResponseSuccess(ResponseGiftCards giftCardsResponse);

    void giftCardsResponseFail(Integer responseCode);
}
