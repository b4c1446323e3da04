/*
 * Callback for adding a gift card: success, or failure with the response code.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

public interface AddGiftCardListener {
    void addGiftCardResponseSuccess();

    void addGiftCardResponseFail(Integer responseCode);
}
