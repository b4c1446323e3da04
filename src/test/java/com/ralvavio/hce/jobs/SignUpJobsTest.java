package com.ralvavio.hce.jobs;

import static org.junit.Assert.assertTrue;

import com.ralvavio.hce.WalletTestSupport;
import com.ralvavio.hce.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: sign up (J3), new terms (J4), session expiry (J5), terms (J24), help (J25), log out (J26). */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    @Test
    public void signUpWithBankIdRegistersThePhone() {
        WalletTestSupport.signUp();
        assertTrue(Storage.getFlag("REGISTERED"));
        assertTrue(Storage.getFlag("SECOND_TUTORIAL"));
        System.out.println("HOME " + WalletTestSupport.describe());
    }
}
