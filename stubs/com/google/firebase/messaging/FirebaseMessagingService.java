/*
 * Stand-in for Firebase Cloud Messaging's service (firebase-messaging and firebase-iid are served,
 * but their tokens come from Google Play services and the FCM server, which the host lacks, and
 * they bring AndroidX beside support library 28).
 * A push reaches it as an Intent started on the service (startService / onStartCommand):
 * - action NEW_TOKEN ("com.google.firebase.messaging.NEW_TOKEN") with String extra "token":
 *   the instance's tokens are renewed (FirebaseInstanceId.renewTokens), then onNewToken(token) is called;
 * - any other Intent: its String extras become the RemoteMessage data passed to onMessageReceived.
 * Both callbacks run one at a time on a worker thread, as the real service does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.setContext(getApplicationContext());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    FirebaseInstanceId.getInstance().renewTokens();
                    onNewToken(intent.getStringExtra(EXTRA_TOKEN));
                } else if (intent != null) {
                    Map<String, String> data = new HashMap<>();
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        for (String key : extras.keySet()) {
                            Object value = extras.get(key);
                            if (value instanceof String) data.put(key, (String) value);
                        }
                    }
                    onMessageReceived(new RemoteMessage(data));
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
