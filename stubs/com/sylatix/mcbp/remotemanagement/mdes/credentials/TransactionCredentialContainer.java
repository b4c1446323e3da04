/* Stand-in for the payment SDK (not served by any registry): an MDES transaction credential for a card, with the data encryption key it came with. */
package com.sylatix.mcbp.remotemanagement.mdes.credentials;

import com.sylatix.mcbp.card.credentials.SingleUseKey;
import com.sylatix.mobile_api.bytes.ByteArray;

public class TransactionCredentialContainer {

    private final TransactionCredential credential;
    private final String digitizedCardId;

    /** The key encrypts the credential's session keys, which the stand-in card does not use. */
    public TransactionCredentialContainer(TransactionCredential credential, String digitizedCardId, ByteArray dataEncryptionKey) {
        this.credential = credential;
        this.digitizedCardId = digitizedCardId;
    }

    public SingleUseKey toSingleUseKey() {
        return new SingleUseKey(digitizedCardId, credential.atc);
    }
}
