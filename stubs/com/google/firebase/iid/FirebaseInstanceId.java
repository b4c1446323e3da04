/*
 * Stand-in for Firebase's instance id (firebase-messaging and firebase-iid are served,
 * but their tokens come from Google Play services and the FCM server, which the host lacks, and
 * they bring AndroidX beside support library 28). A token is made once per instance for
 * each sender and scope (a random UUID) and kept in the app's SharedPreferences "firebase_iid";
 * renewTokens() drops them all, as when Firebase renews the instance. The app context comes from
 * the first FirebaseMessagingService created, else from the running Application.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static Context sContext;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Records the app context; called when a FirebaseMessagingService is created. */
    public static void setContext(Context context) {
        if (sContext == null) sContext = context.getApplicationContext();
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        Context context = appContext();
        if (context == null) throw new IOException("No application context for the instance id");
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String key = senderId + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }

    /** The instance's tokens are renewed: each sender and scope gets a new one when next asked. */
    public synchronized void renewTokens() {
        Context context = appContext();
        if (context != null) context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static Context appContext() {
        if (sContext != null) return sContext;
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
