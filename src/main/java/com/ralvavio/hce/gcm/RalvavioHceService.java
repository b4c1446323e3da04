package com.ralvavio.hce.gcm;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import com.sylatix.mcbp.api.McbpCardApi;

/**
 * The app's contactless payment service. Android's NFC stack hands it each command of a
 * terminal; the payment library answers for the card the app made current (or, when no payment
 * was prepared, starts the app with the terminal's amount).
 */
public class RalvavioHceService extends HostApduService {

    private static final String TAG = RalvavioHceService.class.getSimpleName();

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        return McbpCardApi.processCommandApdu(commandApdu);
    }

    @Override
    public void onDeactivated(int reason) {
        Log.i(TAG, "onDeactivated: " + reason);
        McbpCardApi.onDeactivated(reason);
    }
}
