/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): builds single use
 * keys for a card, one per ATC, with random session keys; the user-mobile-dependent (UMD) keys
 * mix in the mobile PIN (hex), taking the first 16 bytes of SHA-256(session key || PIN).
 * The result is a JSON array of strings, each the JSON of one key in the chosen format
 * (MCBP v1: the key's own fields).
 */
package com.sylatix.mcbp.provisioning.simulator.core.credentials;

import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoException;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoService;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoServiceFactory;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.credentials.SingleUseKey;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.credentials.SingleUseKeyContent;
import com.sylatix.mcbp.provisioning.simulator.core.output.CredentialsTranscoder;

import org.json.JSONArray;
import org.json.JSONException;

import flexjson.JSONSerializer;

public class SingleUseKeysBuilder {

    private static final CredentialsTranscoder MCBP_V1 = new CredentialsTranscoder() {
        @Override
        public String toJson(SingleUseKey[] singleUseKeys) {
            return new JSONSerializer().exclude("*.class").deepSerialize(singleUseKeys);
        }
    };

    private String mDigitizedCardId;
    private String mMobilePin;
    private CredentialsTranscoder mTranscoder = MCBP_V1;

    public SingleUseKeysBuilder forDigitizedCardId(String digitizedCardId) {
        mDigitizedCardId = digitizedCardId;
        return this;
    }

    public SingleUseKeysBuilder forMobilePin(String mobilePin) {
        mMobilePin = mobilePin;
        return this;
    }

    public SingleUseKeysBuilder usingJsonFormat(CredentialsTranscoder transcoder) {
        mTranscoder = transcoder;
        return this;
    }

    public SingleUseKeysBuilder usingMcbpV1JsonOutput() {
        mTranscoder = MCBP_V1;
        return this;
    }

    /** Keys for ATC from (inclusive) to to (exclusive). */
    public String buildRangeAsJson(int from, int to) throws CryptoException {
        CryptoService crypto = CryptoServiceFactory.getDefaultCryptoService();
        JSONArray result = new JSONArray();
        try {
            for (int atc = from; atc < to; atc++) {
                String contactless = crypto.getRandomString(16);
                String remote = crypto.getRandomString(16);
                SingleUseKeyContent content = new SingleUseKeyContent(String.format("%04X", atc),
                        crypto.getRandomString(16), contactless, remote,
                        crypto.sha256(contactless + mMobilePin).substring(0, 32).toUpperCase(),
                        crypto.sha256(remote + mMobilePin).substring(0, 32).toUpperCase());
                SingleUseKey key = new SingleUseKey(mDigitizedCardId, content);
                result.put(new JSONArray(mTranscoder.toJson(new SingleUseKey[]{key})).get(0).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Invalid credentials JSON", e);
        }
        return result.toString();
    }
}
