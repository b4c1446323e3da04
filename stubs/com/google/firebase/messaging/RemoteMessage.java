/*
 * Stand-in for Firebase's push message (the Firebase SDK is not served by a registry): the
 * data map of one push, as FirebaseMessagingService builds it from an Intent's extras.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
