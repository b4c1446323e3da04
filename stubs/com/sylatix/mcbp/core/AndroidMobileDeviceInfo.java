/* Stand-in for the payment SDK (not served by any registry): the device's fingerprint, SHA-256 of its Android id, maker and model. */
package com.sylatix.mcbp.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.sylatix.mobile_api.bytes.ByteArray;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidMobileDeviceInfo {

    private final Context context;

    public AndroidMobileDeviceInfo(Context context) {
        this.context = context;
    }

    public ByteArray calculateDeviceFingerPrint() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + Build.MANUFACTURER + Build.MODEL;
        try {
            return ByteArray.of(MessageDigest.getInstance("SHA-256").digest(id.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
