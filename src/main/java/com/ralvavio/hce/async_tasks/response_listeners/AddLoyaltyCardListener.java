/*
 * Callback for adding a loyalty card: success, or failure with the response code.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

public interface AddLoyaltyCardListener {
    void addLoyaltyCardResponseSuccess();

    void addLoyaltyCardResponseFail(Integer responseCode);
}
