/*
 * Callback that receives the spinner adapter once it has been built.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

import com.ralvavio.hce.adapters.CustomSpinnerAdapter;

public interface CreateSpinnerListener {
    void onCreateSpinnerFinish(CustomSpinnerAdapter customSpinnerAdapter);
}
