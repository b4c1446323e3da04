/*
 * Declares the crypto operations used here: random data, SHA-1 and SHA-256 hashes, AES, triple DES
 * and DES ciphers, MACs, an RSA operation and initRsaPrivateKey. Most operations come as a String
 * overload and a byte[] overload. Every method except the two random ones declares
 * CryptoException.
 */
package com.sylatix.mcbp.provisioning.simulator.core.crypto;

public interface CryptoService {

    /**
     * getRandomString and getRandom are the only members that declare no checked exception.
     */
    String getRandomString(final int length);

    byte[] getRandom(final int length);

    /**
     * Hashing
     */

    String sha1(final String input) throws CryptoException;

    byte[] sha1(final byte[] input) throws CryptoException;

    String sha256(final String input) throws CryptoException;

    byte[] sha256(final byte[] input) throws CryptoException;

    String aesCbcMac(final String input, final String key) throws CryptoException;

    byte[] aesCbcMac(final byte[] input, final byte[] key) throws CryptoException;

    String aesWithPadding(final String input, final String key, boolean isEnc) throws CryptoException;

    byte[] aesWithPadding(final byte[] input, final byte[] key, boolean isEnc) throws CryptoException;

    /**
     * The key parameters here and in the DES methods are named as masked keys, and the interface
     * does not define that masking.
     */
    String aes(final String dataBlock, final String maskedMasterKeyString, final boolean isEnc) throws CryptoException;

    byte[] aes(final byte[] dataBlock, final byte[] maskedMasterKey, final boolean isEnc) throws CryptoException;

    String des3(final String dataBlock, final String maskedDesKey, final boolean isEnc) throws CryptoException;

    byte[] des3(final byte[] dataBlock, final byte[] maskedDesKey, final boolean isEnc) throws CryptoException;

    String desCbc(final String dataBlock, final String maskedDesKey, final boolean isEnc) throws CryptoException;

    byte[] desCbc(final byte[] dataBlock, final byte[] maskedDesKey, final boolean isEnc) throws CryptoException;

    String des(final String dataBlock, final String maskedDesKey, boolean isEnc) throws CryptoException;

    byte[] des(final byte[] dataBlock, final byte[] maskedDesKey, boolean isEnc) throws CryptoException;

    /**
     * MAC
     */
    String mac(final String dataToMac, final String key) throws CryptoException;

    byte[] mac(final byte[] dataToMac, final byte[] key) throws CryptoException;

    /**
     * MAC SHA-256
     */
    String macSha256(final String dataToMac, final String key) throws CryptoException;

    byte[] macSha256(final byte[] dataToMac, final byte[] key) throws CryptoException;

    /**
     * RSA cert related
     */
    String rsa(String dataToSign) throws CryptoException;

    byte[] rsa(byte[] dataToSign) throws CryptoException;

    /**
     * Takes the five CRT components in the same order as CertificateWrapper's first constructor,
     * and returns an int the interface does not describe.
     */
    int initRsaPrivateKey(String p /*Prime P*/,
                          String q /*Prime Q*/,
                          String dp /*PrimeExponentP*/,
                          String dq /*PrimeExponentQ*/,
                          String qinv /*CrtCoefficient*/) throws CryptoException;
}
