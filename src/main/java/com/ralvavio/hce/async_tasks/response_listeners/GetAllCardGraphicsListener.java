/*
 * Callback with a single success signal for getting all card graphics.
 */
package com.ralvavio.hce.async_tasks.response_listeners;

public interface GetAllCardGraphicsListener {
    void getAllCardGraphicsSuccess();
}
