/*
 * Callback for a loyalty card types request: success delivers the ResponseLoyaltyCardTypes, and
 * failure delivers the response code.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

import com.ralvavio.hce.communication.objects.ResponseLoyaltyCardTypes;

public interface LoyaltyCardTypesListener {
    void loyaltyCardTypesResponseSuccess(ResponseLoyaltyCardTypes loyaltyCardTypesResponse);

    void loyaltyCardTypesResponseFail(Integer responseCode);
}
