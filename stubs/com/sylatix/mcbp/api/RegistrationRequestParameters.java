/* Stand-in for the payment SDK (not served by any registry): what the wallet sends to register: the random generated key and the PIN encrypted with it. */
package com.sylatix.mcbp.api;

import com.sylatix.mobile_api.bytes.ByteArray;

public class RegistrationRequestParameters {
    private final ByteArray randomGeneratedKey;
    private final ByteArray newMobilePin;

    RegistrationRequestParameters(ByteArray randomGeneratedKey, ByteArray newMobilePin) {
        this.randomGeneratedKey = randomGeneratedKey;
        this.newMobilePin = newMobilePin;
    }

    public ByteArray getRandomGeneratedKey() {
        return randomGeneratedKey;
    }

    public ByteArray getNewMobilePin() {
        return newMobilePin;
    }
}
