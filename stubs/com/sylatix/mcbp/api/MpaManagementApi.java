/*
 * Stand-in for the payment SDK (not served by any registry): wallet registration. The random generated key (RGK) is 16 random bytes, sent as is;
 * the PIN is AES-encrypted with it (no use is made of the CMS certificate's public key). The PIN
 * of the latest request waits until register() (or a wallet PIN change notification) makes it
 * the mobile PIN that payments check.
 */
package com.sylatix.mcbp.api;

import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mobile_api.bytes.ByteArray;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MpaManagementApi {

    public static RegistrationRequestParameters getRegistrationRequestParameters(byte[] cmsPublicKey, byte[] mobilePin, String deviceId) {
        byte[] rgk = new byte[16];
        new SecureRandom().nextBytes(rgk);
        byte[] encryptedPin;
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rgk, "AES"));
            encryptedPin = aes.doFinal(mobilePin);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        McbpInitializer.getInstance().getPreferences().edit()
                .putString("pendingPin", ByteArray.of(mobilePin).toHexString())
                .putString("paymentAppInstanceId", deviceId)
                .apply();
        return new RegistrationRequestParameters(ByteArray.of(rgk), ByteArray.of(encryptedPin));
    }

    public static void register(String mobileKeysetId, String transportKey, String macKey, String dataEncryptionKey, String remoteManagementUrl) {
        McbpInitializer sdk = McbpInitializer.getInstance();
        sdk.getPreferences().edit()
                .putString("mobileKeysetId", mobileKeysetId)
                .putString("transportKey", transportKey)
                .putString("macKey", macKey)
                .putString("dataEncryptionKey", dataEncryptionKey)
                .putString("remoteManagementUrl", remoteManagementUrl)
                .putString("mobilePin", sdk.getPreferences().getString("pendingPin", null))
                .apply();
        sdk.notifyWallet(l -> l.onRegistrationCompleted());
    }
}
