/*
 * One test walks through a fresh launch. It waits for the StartScreen and checks that the
 * create-account button is visible. It then fakes the loss of every network through Robolectric's
 * ConnectivityManager shadow and checks that the missing-internet banner appears. The @After step
 * waits for the background tasks, so a task from this test cannot answer into the next one.
 */
package com.ralvavio.hce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ralvavio.hce.screens.registration.StartScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** On a fresh install: the app starts on the tutorial start screen with its create-account button, and tells when it has no network. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void settle() {
        WalletTestSupport.settle();
    }

    @Test
    public void freshInstallStartsOnTheTutorialWithCreateAccount() {
        MainActivity activity = WalletTestSupport.launch().get();

        WalletTestSupport.waitForScreen(StartScreen.class);
        View createAccount = activity.findViewById(R.id.create_account_button);
        assertEquals(View.VISIBLE, createAccount.getVisibility());

        // A Wi-Fi-only tablet loses its Wi-Fi: the missing-internet banner shows
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as disconnected but still available; with mobile set to null, no
        // connection is left.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The broadcast tells the app of the change, and idle runs the main looper so the receiver
        // acts before the check.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WalletTestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_missing_internet_tv_container).getVisibility());
    }
}
