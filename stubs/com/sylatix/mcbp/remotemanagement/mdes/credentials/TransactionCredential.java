/* Stand-in for the payment SDK (not served by any registry): one transaction credential in MDES CMS-D JSON; the stand-in keeps its ATC. */
package com.sylatix.mcbp.remotemanagement.mdes.credentials;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionCredential {

    final int atc;

    private TransactionCredential(int atc) {
        this.atc = atc;
    }

    public static TransactionCredential valueOf(byte[] json) {
        try {
            return new TransactionCredential(new JSONObject(new String(json)).getInt("atc"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid MDES transaction credential", e);
        }
    }
}
