package com.ralvavio.hce.communication.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Key material for the request signature: the PIN-derived key Ks (SHA-256 of the PIN, as
 * lowercase hex text, whose UTF-8 bytes are the HMAC key), random salt, and SHA-256 of a string.
 */
public class SecurityGenerator {

    private static String ks;

    /**
     * Derives Ks from the PIN and keeps it for getKsString.
     */
    public static String generateKsSHA256(String pin) {
        ks = getSHA256(pin);
        return ks;
    }

    public static String getKsString() {
        return ks;
    }

    public static byte[] generateSalt() {
        byte[] salt = new byte[32];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    /**
     * Lowercase hex of the SHA-256 digest of the UTF-8 bytes of text.
     */
    public static String getSHA256(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android platform provides SHA-256.
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
