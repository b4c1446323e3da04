/*
 * Rebuilds an RSA private key from its five CRT parts given as hex strings, derives the modulus, a
 * public exponent and the private exponent, and signs hex payloads with raw RSA using that key.
 * Both constructors fill the five hex fields, then call createPrivateKeyCert to build the key spec
 * and then initializePrivateKey to turn that spec into a key; the second reads the first's spec,
 * so their order matters. Getters return the inputs, and return the public parts as upper-case hex
 * padded to whole bytes.
 */
package com.sylatix.mcbp.provisioning.simulator.core.crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public final class CertificateWrapper {
    /**
     * Full CRT spec built by createPrivateKeyCert; getPublicKeyModulus and getPublicKeyExponent
     * read from it.
     */
    private RSAPrivateCrtKeySpec mRsaPrivateCrtKeySpec;
    /**
     * Key generated from the spec and used by sign; stays null if key generation failed.
     */
    private RSAPrivateKey mRsaPrivateKey;

    private String mPrimeP;
    private String mPrimeQ;
    private String mPrimeExponentP;
    private String mPrimeExponentQ;
    private String mCrtCoefficient;

    private String mCertificateSerialNumber;
    private String mIndex;

    int mPublicKeyLengthBytes;

    public CertificateWrapper(String primeP,
                              String primeQ,
                              String primeExponentP,
                              String primeExponentQ,
                              String crtCoefficient,
                              String serialNumber,
                              String index) {
        mPrimeP = primeP;
        mPrimeQ = primeQ;
        mPrimeExponentP = primeExponentP;
        mPrimeExponentQ = primeExponentQ;
        mCrtCoefficient = crtCoefficient;

        // Malformed hex throws NumberFormatException and a non-invertible DP throws
        // ArithmeticException, either of which aborts construction.
        createPrivateKeyCert();
        initializePrivateKey();

        mCertificateSerialNumber = serialNumber;
        mIndex = index;
    }

    public CertificateWrapper(RSAPrivateCrtKey rsaPrivateCrtKey) {
        // toString(16) gives lower-case hex without leading zeros, so these fields can differ in
        // case and padding from strings passed to the other constructor.
        mPrimeP = rsaPrivateCrtKey.getPrimeP().toString(16);
        mPrimeQ = rsaPrivateCrtKey.getPrimeQ().toString(16);
        mPrimeExponentP = rsaPrivateCrtKey.getPrimeExponentP().toString(16);
        mPrimeExponentQ = rsaPrivateCrtKey.getPrimeExponentQ().toString(16);
        mCrtCoefficient = rsaPrivateCrtKey.getCrtCoefficient().toString(16);

        createPrivateKeyCert();
        initializePrivateKey();

        mCertificateSerialNumber = "000001";
        mIndex = "GENERATED";
    }

    /**
     * Returns the byte count of a hex string, written in hex and left-padded to an even digit
     * count; e.g. "010001" has 6 digits, so 3 bytes, giving "03", and a 512-digit modulus gives
     * 256 = "100", padded to "0100".
     */
    private static String getHexLength(String str) {
        String hexResultString = Integer.toHexString(str.length() / 2);

        if ((hexResultString.length() % 2) == 1) {
            hexResultString = "0" + hexResultString;
        }

        return hexResultString;
    }

    private void createPrivateKeyCert() {
        BigInteger P = new BigInteger(mPrimeP, 16);
        BigInteger Q = new BigInteger(mPrimeQ, 16);
        BigInteger DP = new BigInteger(mPrimeExponentP, 16);
        BigInteger DQ = new BigInteger(mPrimeExponentQ, 16);
        BigInteger QINV = new BigInteger(mCrtCoefficient, 16);

        BigInteger modulus = P.multiply(Q);
        // Counts whole bytes only: a 2048-bit modulus gives 256, a 2047-bit one gives 255.
        mPublicKeyLengthBytes = modulus.bitLength() / 8;

        // The public exponent is the smallest positive e with e*DP ≡ 1 (mod P-1).
        BigInteger pubExp = DP.modInverse(P.subtract(BigInteger.ONE));
        // Carmichael lambda as lcm(P-1, Q-1) = (P-1)(Q-1)/gcd(P-1, Q-1); e.g. P=11, Q=7 gives 60/2
        // = 30.
        BigInteger lambda =
                P.subtract(BigInteger.ONE)
                        .multiply(Q.subtract(BigInteger.ONE))
                        .divide(P.subtract(BigInteger.ONE).gcd(Q
                                .subtract(BigInteger.ONE)));
        // The private exponent is e's inverse modulo lambda, not modulo (P-1)(Q-1).
        BigInteger privExp = pubExp.modInverse(lambda);

        mRsaPrivateCrtKeySpec = new RSAPrivateCrtKeySpec(modulus,
                pubExp,
                privExp,
                P,
                Q,
                DP,
                DQ,
                QINV);
    }

    private void initializePrivateKey() {
        KeyFactory kf = null;
        try {
            // Failures here and below are only printed, and mRsaPrivateKey then stays null.
            kf = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
        }
        try {
            assert kf != null;
            mRsaPrivateKey = (RSAPrivateKey) kf.generatePrivate(mRsaPrivateCrtKeySpec);
        } catch (InvalidKeySpecException invalidKeySpecException) {
            invalidKeySpecException.printStackTrace();
        }
    }

    public int getPublicKeyLengthBytes() {
        return mPublicKeyLengthBytes;
    }

    public String getCertificateSerialNumber() {
        return mCertificateSerialNumber;
    }

    public String getPublicKeyModulus() {
        String hexResultString = mRsaPrivateCrtKeySpec.getModulus()
                .toString(16)
                .toUpperCase();
        // Left-pads an odd-length hex string with one zero so it encodes whole bytes.
        if (hexResultString.length() % 2 == 1) {
            hexResultString = "0" + hexResultString;
        }
        return hexResultString;
    }

    public String getPublicKeyExponentLength() {
        return getHexLength(getPublicKeyExponent());
    }

    public String getPublicKeyExponent() {
        String hexResultString = mRsaPrivateCrtKeySpec.getPublicExponent()
                .toString(16)
                .toUpperCase();
        // E.g. exponent 65537 is "10001", returned as "010001".
        if (hexResultString.length() % 2 == 1) {
            hexResultString = "0" + hexResultString;
        }
        return hexResultString;
    }

    public String getIndex() {
        return mIndex;
    }

    public String getPrimeP() {
        return mPrimeP;
    }

    public String getPrimeQ() {
        return mPrimeQ;
    }

    public String getPrimeExponentP() {
        return mPrimeExponentP;
    }

    public String getPrimeExponentQ() {
        return mPrimeExponentQ;
    }

    public String getCrtCoefficient() {
        return mCrtCoefficient;
    }

    /**
     * Hex-decodes the payload and applies the private key with no padding, so the payload is the
     * whole block to exponentiate. Invalid hex, a payload longer than the modulus or a failed
     * cipher setup prints the stack trace and returns null. The result is lower-case hex, unlike
     * the upper-case getters.
     */
    public final String sign(String payload) {
        byte[] inputBytes = null;
        try {
            inputBytes = Hex.decodeHex(payload.toCharArray());
        } catch (DecoderException decoderException) {
            decoderException.printStackTrace();
            return null;
        }

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, mRsaPrivateKey);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException exception) {
            exception.printStackTrace();
            return null;
        }

        byte[] resultBytes = null;
        try {
            resultBytes = cipher.doFinal(inputBytes);
        } catch (IllegalBlockSizeException | BadPaddingException badPadding) {
            badPadding.printStackTrace();
            return null;
        }
        return new String(Hex.encodeHex(resultBytes));
    }
}
