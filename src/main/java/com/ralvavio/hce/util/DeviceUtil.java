package com.ralvavio.hce.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.sylatix.mcbp.api.RegistrationRequestParameters;
import com.ralvavio.hce.screens.registration.RegisterScreen;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Facts about the device (screen, ids, locale, notification and root state) and the registration
 * parameters made from the backend certificate and a pin.
 */
public class DeviceUtil {

    /**
     * Converts dp to whole pixels with the display density, e.g. 302 dp at density 3 gives 906.
     */
    public static int getDensityPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int fromDp(int dp) {
        return getDensityPixels(dp);
    }

    public static int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int generateUniqueId() {
        return View.generateViewId();
    }

    /**
     * The Android id of this device and user, read with the activity or, without one, the
     * secondary context.
     */
    public static String getDeviceID() {
        Context context = Manager.getActivity() != null ? Manager.getActivity() : Manager.getSecondaryContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * SHA-256 of the device id as lowercase hex.
     */
    public static String getDeviceIDHashed() {
        try {
            return Manager.bytesToHexString(MessageDigest.getInstance("SHA-256").digest(getDeviceID().getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Language of the default locale, e.g. "sv".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The default locale as language and country, e.g. "sv_SE".
     */
    public static String getLocaleDefault() {
        return Locale.getDefault().toString();
    }

    public static boolean isNotificationEnabled() {
        Context context = Manager.getActivity() != null ? Manager.getActivity() : Manager.getSecondaryContext();
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * A build signed with test keys or an su binary in a usual place counts as rooted.
     */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The registration parameters for a new pin, made from the backend certificate as
     * RegisterScreen makes them at sign-up (null after the certificate dialog).
     */
    public static RegistrationRequestParameters createRegisterParams(String certString, String pin) {
        return RegisterScreen.createRegisterParams(certString, pin);
    }
}
