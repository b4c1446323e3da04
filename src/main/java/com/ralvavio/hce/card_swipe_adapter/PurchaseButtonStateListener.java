/*
 * Callback told which pager position was selected, so the purchase button can change its state.
 */
package com.ralvavio.hce.card_swipe_adapter;

public interface PurchaseButtonStateListener {
    void changeButtonState(int position);
}
