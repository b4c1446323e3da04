/*
 * Runs the app's startup sequence when the splash screen is initialised. It loads card assets and
 * prepares cards only when the device is registered and NFC is not flagged as missing. It then
 * routes to the signing, start or appropriate main screen from stored flags. Only after routing
 * does it set the MCBP protocol and the HTTPS connection, using a certificate read from the
 * assets, and finally set up the HCE library and its wallet event listener.
 */
package com.ralvavio.hce.screens;

import android.util.Log;
import android.view.LayoutInflater;

import com.sylatix.mcbp.init.McbpInitializer;
import com.ralvavio.hce.BuildConfig;
import com.ralvavio.hce.R;
import com.ralvavio.hce.libs.HCELibrary;
import com.ralvavio.hce.screens.registration.SigningScreen;
import com.ralvavio.hce.screens.registration.StartScreen;
import com.ralvavio.hce.util.AssetManager;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;

import java.io.IOException;
import java.io.InputStream;

public class SplashScreen extends Screen {

    private static int id;
    private LayoutInflater inflater;
    private static final String TAG = SplashScreen.class.getSimpleName();

    @Override
    public void init() {

        AssetManager.setupCardAssets();
        // Both flags gate card preparation; NO_NFC is negated so the second value is true when NFC
        // is present.
        boolean isRegistered = Storage.getFlag("REGISTERED") ? true : false;
        boolean isNFCAvailable = !Storage.getFlag("NO_NFC") ? true : false;
        if(isRegistered && isNFCAvailable) {
                HCE.prepareCards();
        }

        checkIfLoggedIn();

        McbpInitializer.getInstance().setProtocol(BuildConfig.remoteProtocolMode);
        Log.i(TAG,"setUpHttpsConnection");
        try {
            // If the certificate read failed, getStoredCertificate passes null here. Any exception
            // from this setup only shows the certificate error dialog, and init still goes on to
            // the library setup.
            McbpInitializer.getInstance().setUpHttpsConnection(HCELibrary.allowHostName, getStoredCertificate());
        } catch (Exception e) {
            Manager.showCertificateErrorDialog();
        }
        Log.i(TAG,"Setup HCELibrary");
        HCELibrary.setUp();
        HCELibrary.addWalletEventListener();
    }

    /**
     * Reads the bundled CA certificate asset into a byte array. On an IOException it prints the
     * trace and returns null. The stream is closed in finally whether or not the read succeeded.
     */
    private byte[] getStoredCertificate() {
        InputStream inputStream = null;
        byte[] file = null;
        try {
            inputStream = Manager.getActivity().getAssets().open("mastercard_ca.cer");
            file = HCELibrary.toByteArray(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    private void checkIfLoggedIn() {
        Log.i(TAG, "Registered: " + Storage.getFlag("REGISTERED"));
        // Registered users who have not finished the second tutorial go to SigningScreen. Other
        // registered users get the default status bar and the appropriate screen, and the push
        // token is sent if that flag is not yet set. Unregistered users get the loading indicator
        // hidden and then StartScreen.
        if(Storage.getFlag("REGISTERED")) {
            id = 0;
            if(!isTutorialFinished()) {
                Manager.startScreen(new SigningScreen());
            }
            else {
                Manager.showDefaultStatusBar();
                Manager.showAppropriateScreen();

                if (!Storage.getFlag("PUSH_TOKEN_SENT"))
                    Manager.sendStoreToken();
            }
        } else {
            Manager.hideLoading();
            Manager.startScreen(new StartScreen());
        }
    }

    private boolean isTutorialFinished() {
        return Storage.getFlag("SECOND_TUTORIAL");
    }

    private void continueToSignUp() {
        // With notifications disabled, sign-up is blocked by a dialog, whose text depends on
        // whether the device is rooted. Otherwise the connect screen chosen for authentication
        // opens.
        if(!DeviceUtil.isNotificationEnabled()) {
            if(!DeviceUtil.isRooted()) Manager.showDialog(Manager.getText(R.string.onboarding_notifications_disabled));
            else Manager.showDialog(Manager.getText(R.string.error_message_rooted_device));
        } else {
            Manager.startScreen(Manager.getConnectScreenBasedOnAuthentication(true));
        }
    }

    @Override
    public void destroy() {
        // Shows the action bar again when an activity and action bar exist, then clears the window
        // background drawable.
        if(Manager.getActivity() != null && Manager.getActivity().getSupportActionBar() != null) Manager.getActivity().getSupportActionBar().show();
        Manager.getActivity().getWindow().setBackgroundDrawable(null);
    }
}
