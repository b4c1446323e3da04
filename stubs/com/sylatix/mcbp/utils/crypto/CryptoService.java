/*
 * Stand-in for the payment SDK's crypto service interface (not served by any registry): the
 * simulator's CryptoService, every operation done by the simulator's Java implementation.
 */
package com.sylatix.mcbp.utils.crypto;

import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoException;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoServiceFactory;

public interface CryptoService extends com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoService {

    com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoService SIM =
            CryptoServiceFactory.getDefaultCryptoService();

    default String getRandomString(int length) {
        return SIM.getRandomString(length);
    }

    default byte[] getRandom(int length) {
        return SIM.getRandom(length);
    }

    default String sha1(String input) throws CryptoException {
        return SIM.sha1(input);
    }

    default byte[] sha1(byte[] input) throws CryptoException {
        return SIM.sha1(input);
    }

    default String sha256(String input) throws CryptoException {
        return SIM.sha256(input);
    }

    default byte[] sha256(byte[] input) throws CryptoException {
        return SIM.sha256(input);
    }

    default String aesCbcMac(String input, String key) throws CryptoException {
        return SIM.aesCbcMac(input, key);
    }

    default byte[] aesCbcMac(byte[] input, byte[] key) throws CryptoException {
        return SIM.aesCbcMac(input, key);
    }

    default String aesWithPadding(String input, String key, boolean isEnc) throws CryptoException {
        return SIM.aesWithPadding(input, key, isEnc);
    }

    default byte[] aesWithPadding(byte[] input, byte[] key, boolean isEnc) throws CryptoException {
        return SIM.aesWithPadding(input, key, isEnc);
    }

    default String aes(String dataBlock, String maskedMasterKeyString, boolean isEnc) throws CryptoException {
        return SIM.aes(dataBlock, maskedMasterKeyString, isEnc);
    }

    default byte[] aes(byte[] dataBlock, byte[] maskedMasterKey, boolean isEnc) throws CryptoException {
        return SIM.aes(dataBlock, maskedMasterKey, isEnc);
    }

    default String des3(String dataBlock, String maskedDesKey, boolean isEnc) throws CryptoException {
        return SIM.des3(dataBlock, maskedDesKey, isEnc);
    }

    default byte[] des3(byte[] dataBlock, byte[] maskedDesKey, boolean isEnc) throws CryptoException {
        return SIM.des3(dataBlock, maskedDesKey, isEnc);
    }

    default String desCbc(String dataBlock, String maskedDesKey, boolean isEnc) throws CryptoException {
        return SIM.desCbc(dataBlock, maskedDesKey, isEnc);
    }

    default byte[] desCbc(byte[] dataBlock, byte[] maskedDesKey, boolean isEnc) throws CryptoException {
        return SIM.desCbc(dataBlock, maskedDesKey, isEnc);
    }

    default String des(String dataBlock, String maskedDesKey, boolean isEnc) throws CryptoException {
        return SIM.des(dataBlock, maskedDesKey, isEnc);
    }

    default byte[] des(byte[] dataBlock, byte[] maskedDesKey, boolean isEnc) throws CryptoException {
        return SIM.des(dataBlock, maskedDesKey, isEnc);
    }

    default String mac(String dataToMac, String key) throws CryptoException {
        return SIM.mac(dataToMac, key);
    }

    default byte[] mac(byte[] dataToMac, byte[] key) throws CryptoException {
        return SIM.mac(dataToMac, key);
    }

    default String macSha256(String dataToMac, String key) throws CryptoException {
        return SIM.macSha256(dataToMac, key);
    }

    default byte[] macSha256(byte[] dataToMac, byte[] key) throws CryptoException {
        return SIM.macSha256(dataToMac, key);
    }

    default String rsa(String dataToSign) throws CryptoException {
        return SIM.rsa(dataToSign);
    }

    default byte[] rsa(byte[] dataToSign) throws CryptoException {
        return SIM.rsa(dataToSign);
    }

    default int initRsaPrivateKey(String p , String q , String dp , String dq , String qinv ) throws CryptoException {
        return SIM.initRsaPrivateKey(p, q, dp, dq, qinv);
    }
}
