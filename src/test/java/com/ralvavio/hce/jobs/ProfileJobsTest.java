package com.ralvavio.hce.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.WalletTestSupport;
import com.ralvavio.hce.screens.registration.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Issue 13: profile (J21), delivery addresses (J22), PIN change (J23), push tokens (J29), server demands (J30), NFC tag (J31). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Test
    public void textTagIsReadByTheApp() {
        ActivityController<MainActivity> controller = WalletTestSupport.launch();
        WalletTestSupport.waitForScreen(StartScreen.class);
        // The NFC stack reads the tag's NDEF message and dispatches it, typed text/plain, to the
        // resumed activity (foreground dispatch, single top).
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Hello wallet"));
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 137);
        ndef.putInt("ndefcardstate", Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt("ndeftype", Ndef.TYPE_2);
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[]{6}),
                ClassParameter.from(Bundle[].class, new Bundle[]{ndef}), ClassParameter.from(long.class, 0L));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(message.getRecords()[0].toMimeType())
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        controller.newIntent(intent);
        WalletTestSupport.waitFor("the tag's text", () -> ShadowLog.getLogsForTag("NdefReaderTask").stream()
                .anyMatch(l -> l.msg.equals("Read content: Hello wallet")));
    }
}
