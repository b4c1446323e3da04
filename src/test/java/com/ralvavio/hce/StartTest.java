package com.ralvavio.hce;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralvavio.hce.screens.registration.StartScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 on a fresh install: the app starts on the tutorial start screen with its create-account button. */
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
    }
}
