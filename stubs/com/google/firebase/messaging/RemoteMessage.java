/*
 * Stand-in for Firebase's push message (firebase-messaging and firebase-iid are served,
 * but their tokens come from Google Play services and the FCM server, which the host lacks, and
 * they bring AndroidX beside support library 28): the data map of one push, as
 * FirebaseMessagingService builds it from an Intent's extras.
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
