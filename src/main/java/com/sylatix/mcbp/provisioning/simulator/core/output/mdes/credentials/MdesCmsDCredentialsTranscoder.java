/*
 * Turns an array of single-use keys into a JSON array of MDES CMS-D transaction credentials. For
 * each key, the ATC is parsed from hex into an int, and the IDN and the four session or single-use
 * keys are each AES-encrypted under the key given to usingDek. usingDek is the only way to create
 * an instance. The results are serialised with flexjson in input order, one credential per key.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.credentials;

import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoException;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoService;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoServiceFactory;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.credentials.SingleUseKey;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.credentials.SingleUseKeyContent;
import com.sylatix.mcbp.provisioning.simulator.core.output.CredentialsTranscoder;

import flexjson.JSONSerializer;

public class MdesCmsDCredentialsTranscoder implements CredentialsTranscoder {

    private String mDateEncryptionKey;

    private MdesCmsDCredentialsTranscoder() {
    }

    private MdesCmsDCredentialsTranscoder(String dek) {
        mDateEncryptionKey = dek;
    }

    public static MdesCmsDCredentialsTranscoder usingDek(String dataEncryptionKey) {
        return new MdesCmsDCredentialsTranscoder(dataEncryptionKey);
    }

    @Override
    public String toJson(SingleUseKey[] singleUseKeys) {
        // The output keeps the input order and length, and an empty input array serialises to an
        // empty JSON array.
        final MdesCmsDTransactionCredential[] mdesCmsDTransactionCredentials = new MdesCmsDTransactionCredential[singleUseKeys.length];
        for (int i = 0; i < singleUseKeys.length; i++) {
                final MdesCmsDTransactionCredential mdesCmsDTransactionCredential = new MdesCmsDTransactionCredential();
                final SingleUseKeyContent content = singleUseKeys[i].getContent();
                // The ATC arrives as a hex string and is stored as a number, so "001A" becomes 26;
                // a non-hex value throws NumberFormatException.
                mdesCmsDTransactionCredential.atc = Integer.parseInt(content.getAtc(), 16);
                mdesCmsDTransactionCredential.idn = encryptSessionKeys(content.getIdn());
                mdesCmsDTransactionCredential.contactlessMdSessionKey = encryptSessionKeys(content.getSessionKeyContactlessMd());
                mdesCmsDTransactionCredential.dsrpMdSessionKey = encryptSessionKeys(content.getSessionKeyRemotePaymentMd());
                mdesCmsDTransactionCredential.dsrpUmdSingleUseKey = encryptSessionKeys(content.getSukRemotePaymentUmd());
                mdesCmsDTransactionCredential.contactlessUmdSingleUseKey = encryptSessionKeys(content.getSukContactlessUmd());
                mdesCmsDTransactionCredentials[i] = mdesCmsDTransactionCredential;
        }
        final JSONSerializer serializer = new JSONSerializer();
        // Excluding every class property stops flexjson from writing the Java class name into each
        // credential.
        serializer.exclude("*.class");
        return serializer.serialize(mdesCmsDTransactionCredentials);

    }

    private String encryptSessionKeys(String inputData) {
        final CryptoService cryptoService = CryptoServiceFactory.getDefaultCryptoService();

        String result;

        // A CryptoException is rethrown unchecked, so no credentials are produced with a missing
        // key.
        try {
            // Unlike the card profile transcoder, this calls the non-padding aes variant, using
            // the key stored by usingDek.
            result = cryptoService.aes(inputData, mDateEncryptionKey, true);
        } catch (CryptoException e) {
            throw new IllegalStateException("Session key encryption failed", e);
        }

        // The encrypted text is upper-cased before it goes into the credential.
        return result.toUpperCase();
    }
}
