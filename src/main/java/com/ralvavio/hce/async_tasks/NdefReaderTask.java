package com.ralvavio.hce.async_tasks;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavio.hce.util.Manager;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the first NDEF text record of a tag off the main thread, then hands the tag to the current
 * screen's nfcTagAction. A tag without a text record is only logged.
 */
public class NdefReaderTask extends AsyncTask<Tag, Void, String> {

    private static final String TAG = NdefReaderTask.class.getSimpleName();

    @Override
    protected String doInBackground(Tag... params) {
        Ndef ndef = Ndef.get(params[0]);
        if (ndef == null) {
            return null;
        }
        NdefMessage ndefMessage = ndef.getCachedNdefMessage();
        if (ndefMessage == null) {
            return null;
        }
        for (NdefRecord ndefRecord : ndefMessage.getRecords()) {
            if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                return readText(ndefRecord);
            }
        }
        return null;
    }

    /**
     * Text record payload: a status byte (bit 7 set for UTF-16, bits 0-5 the length of the
     * language code), the language code, then the text.
     */
    private String readText(NdefRecord record) {
        byte[] payload = record.getPayload();
        Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
        int languageCodeLength = payload[0] & 0x3F;
        return new String(payload, 1 + languageCodeLength, payload.length - 1 - languageCodeLength, charset);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            Log.i(TAG, "No text record on the tag");
            return;
        }
        Log.i(TAG, "Read content: " + result);
        if (Manager.getCurrentScreen() != null) {
            Manager.getCurrentScreen().nfcTagAction();
        }
    }
}
