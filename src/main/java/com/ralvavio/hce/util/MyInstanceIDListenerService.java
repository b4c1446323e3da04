/*
 * Reacts to Firebase issuing a new token by fetching the current token for the sender id stored in
 * the app's resources and posting it to the backend through Communication.updateRNSInfo. The
 * outcome is only logged and the request is not retried.
 */
package com.ralvavio.hce.util;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.RequestUpdateRNSInfo;

import java.io.IOException;

public class MyInstanceIDListenerService extends FirebaseMessagingService {
    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        sendUpdateRNSInformation();
    }

    private void sendUpdateRNSInformation() {
        String token = null;
        try {
            // On IOException no request is sent.
            token = FirebaseInstanceId.getInstance().getToken(Manager.getText(R.string.GCM_PROD), "FCM");
        } catch (IOException e) {
            Log.e(TAG, "Exception in getGcmTokenForMDES: ", e);
            return;
        }
        RequestUpdateRNSInfo request = new RequestUpdateRNSInfo(token);
        Log.i(TAG, "Sending updateRNSInformation request, with this data: " + request.toString());
        JsonResponse response = Communication.updateRNSInfo(request);
        if (response != null) Log.i(TAG, "Got response from updateRNSInformation: " + response.toString());

        // A null response is logged as unsuccessful, just like one whose success flag is false; in
        // both cases nothing further happens.
        if (response != null && response.isSuccessfull()) {
            Log.i(TAG, "Successfully sent updateRNSInformation");
        } else {
            Log.i(TAG, "UpdateRNSInformation was unsuccessfull");
        }
    }

}
