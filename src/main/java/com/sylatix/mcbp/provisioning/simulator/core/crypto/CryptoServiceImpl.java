/*
 * Implements the crypto service as a single enum constant offering single DES in ECB and CBC,
 * two-key and three-key DES in CBC, AES, a DES-based MAC, an AES CBC-MAC, HMAC-SHA256, SHA
 * digests, raw RSA with a CRT private key, and random bytes. Each operation comes in two forms.
 * The hex-string wrapper decodes its arguments, calls the byte-array form and re-encodes the
 * result as hex, while the byte-array form does the work through JCA Cipher, Mac and
 * MessageDigest. Every cipher here is set to no padding, so callers must supply whole blocks; the
 * ISO 7816 helpers at the end pad and unpad for the AES padding variant. The only state shared
 * across calls is the static RSA cipher, which initRsaPrivateKey must set before rsa is used.
 */
package com.sylatix.mcbp.provisioning.simulator.core.crypto;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * This singleton crypto service does some basic cryptography operations on data and keys
 * both in hexa string and binary formats.
 */
enum CryptoServiceImpl implements CryptoService {
    /**
     * The single enum constant is the singleton through which callers reach the service; the JVM
     * creates it once when the enum class loads.
     */
    INSTANCE;

    /**
     * The definition of the block size.
     */
    public static int DEFAULT_BLOCK_SIZE = 16;

    /**
     * Holds the RSA private key cipher.
     */
    private static Cipher rsaCipher = null;

    /**
     * XOR between two byte arrays.
     * @param firstArray first byte array.
     * @param firstOffset first offset.
     * @param secondArray second byte array.
     * @param secondOffset second offset.
     * @param length length.
     * @return the result of the XOR operation.
     */
    private static byte[] doXor(byte[] firstArray, int firstOffset, byte[] secondArray, int secondOffset, int length) {
        // The result is a new array of exactly length bytes and neither input is changed; each
        // input must hold at least offset + length bytes.
        byte[] temp = new byte[length];
        for (int i = 0; i < length; i++) {
            temp[i] = (byte) (firstArray[i + firstOffset] ^ secondArray[i + secondOffset]);
        }
        return temp;
    }

    /**
     * size counts random bytes, so the hex string is twice as long; for example, size 8 gives 16
     * uppercase hex characters.
     */
    @Override
    public String getRandomString(int size) {
        return new String(Hex.encodeHex(getRandom(size))).toUpperCase();
    }

    /**
     * Tries a SHA1PRNG instance first and falls back to the platform default SecureRandom only
     * when that algorithm is unavailable; a size of 0 yields an empty array.
     */
    @Override
    public byte[] getRandom(int size) {
        byte[] randomVector = new byte[size];
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // One byte is drawn and discarded before the vector is filled, so the returned bytes
            // never come from the instance's first output call.
            random.nextBytes(new byte[1]);
            random.nextBytes(randomVector);

        } catch (NoSuchAlgorithmException e) {
            new SecureRandom().nextBytes(randomVector);
        }

        return randomVector;
    }

    /**
     * Hex strings with an odd length or non-hex characters raise DecoderException, which is
     * rethrown as an unchecked RuntimeException carrying only its message; every hex wrapper below
     * repeats this pattern.
     */
    @Override
    public String mac(String dataToMac, String key) throws CryptoException {
        byte[] bData;
        byte[] bKey;
        try {
            bData = Hex.decodeHex(dataToMac.toCharArray());
            bKey = Hex.decodeHex(key.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }
        return new String(Hex.encodeHex(mac(bData, bKey))).toUpperCase();
    }

    /**
     * Pads the data, runs DES-CBC under the first key half, then decrypts the final block under
     * the second half and re-encrypts it under the first, giving an 8-byte MAC.
     */
    @Override
    public byte[] mac(byte[] dataToMac, byte[] key) throws CryptoException {
        // Room is always reserved for at least one padding byte: 7 bytes of data give ceil(8/8)*8
        // = 8, while 8 bytes give ceil(9/8)*8 = 16, a full extra block.
        int macSize = (int) Math.ceil((dataToMac.length + 1.0) / 8.0) * 8;
        byte[] mac = new byte[macSize];
        // copy the data to the MAC block.
        System.arraycopy(dataToMac, 0, mac, 0, dataToMac.length);
        // set the size but padding the MAC block with one as the most significant bit followed with zeros.
        mac[dataToMac.length] = (byte)0x80;

        // The key is split at length/2, so a 16-byte key gives K as bytes 0-7 and K' as bytes
        // 8-15.
        byte[] keyL = Arrays.copyOfRange(key, 0, key.length/2); // get the first half of the key (K)
        byte[] keyR = Arrays.copyOfRange(key, key.length/2, key.length); // get the second half of the key (K')
        byte[] desResult = new byte[8];

        // 1. Encrypt MAC data with DES CBC under K and keep the last block.
        System.arraycopy(desCbc(mac, keyL, true), macSize - 8, desResult, 0, 8);

        // 2. Decrypt the last block with DES ECB under K'.
        byte[] bMac = des(desResult, keyR, false);

        // 3. Encrypt result of 2 with DES ECB under K.
        return des(bMac, keyL, true);
    }

    /**
     * The HMAC result is 32 bytes, so the returned hex string has 64 characters, against 16 for
     * mac.
     */
    @Override
    public String macSha256(String dataToMac, String key) throws CryptoException {
        byte[] bData;
        byte[] bKey;
        try {
            bData = Hex.decodeHex(dataToMac.toCharArray());
            bKey = Hex.decodeHex(key.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }
        byte[] result = macSha256(bData, bKey);
        return new String(Hex.encodeHex(result)).toUpperCase();
    }

    @Override
    public byte[] macSha256(byte[] dataToMac, byte[] key) throws CryptoException {
        // The raw key bytes are wrapped as given and the MAC is computed over the whole input in
        // one doFinal call.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            sha256Hmac.init(secretKey);

            return sha256Hmac.doFinal(dataToMac);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            throw new CryptoException(e.toString());
        }
    }

    @Override
    public String desCbc(String data, String key, boolean encrypt) throws CryptoException {
        byte[] bData;
        byte[] bKey;
        try {
            bData = Hex.decodeHex(data.toCharArray());
            bKey = Hex.decodeHex(key.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] result = desCbc(bData, bKey, encrypt);
        return new String(Hex.encodeHex(result)).toUpperCase();
    }

    /**
     * DESKeySpec takes the first 8 bytes of bKey, so a longer key is cut to 8 bytes and a shorter
     * one is rejected as InvalidKeyException, surfaced as CryptoException.
     */
    @Override
    public byte[] desCbc(byte[] data, byte[] bKey, boolean encrypt) throws CryptoException {
        try {
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bKey));
            Cipher cipher = Cipher.getInstance("DES/CBC/noPadding");
            // Every call starts from a fresh all-zero IV, so no chaining state carries over
            // between calls, and data must be a multiple of 8 bytes.
            IvParameterSpec ips = new IvParameterSpec(new byte[8]);
            if (encrypt)
                cipher.init(Cipher.ENCRYPT_MODE, key, ips);
            else
                cipher.init(Cipher.DECRYPT_MODE, key, ips);
            // Each listed checked exception is converted to CryptoException holding its toString
            // text.
            return cipher.doFinal(data);
        } catch (InvalidKeySpecException e) {
            throw new CryptoException(e.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e.toString());
        } catch (InvalidKeyException e) {
            throw new CryptoException(e.toString());
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e.toString());
        } catch (BadPaddingException e) {
            throw new CryptoException(e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException(e.toString());
        } catch (NoSuchPaddingException e) {
            throw new CryptoException(e.toString());
        }
    }

    @Override
    public String des(String data, String key, boolean encrypt) throws CryptoException {
        byte[] bData;
        byte[] bKey;
        try {
            bData = Hex.decodeHex(data.toCharArray());
            bKey = Hex.decodeHex(key.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] result = des(bData, bKey, encrypt);
        return new String(Hex.encodeHex(result)).toUpperCase();
    }

    /**
     * ECB without padding processes each 8-byte block independently; input that is not a multiple
     * of 8 bytes fails with IllegalBlockSizeException, surfaced as CryptoException. The key goes
     * straight into a SecretKeySpec, so its length is checked only when the cipher is initialised.
     */
    @Override
    public byte[] des(byte[] data, byte[] bKey, boolean encrypt) throws CryptoException {
        SecretKey key = new SecretKeySpec(bKey, "DES");
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/noPadding");
            if (encrypt)
                cipher.init(Cipher.ENCRYPT_MODE, key);
            else
                cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | IllegalBlockSizeException | BadPaddingException
                | InvalidKeyException e) {
            throw new CryptoException(e.toString());
        }
    }

    @Override
    public String des3(String data, String key, boolean encrypt) throws CryptoException {
        byte[] bData;
        byte[] bKey;
        try {
            bData = Hex.decodeHex(data.toCharArray());
            bKey = Hex.decodeHex(key.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] result = des3(bData, bKey, encrypt);
        return new String(Hex.encodeHex(result)).toUpperCase();
    }

    @Override
    public byte[] des3(byte[] data, byte[] bKey, boolean encrypt) throws CryptoException {
        // Only 16-byte (two-key) and 24-byte (three-key) keys are accepted; any other length fails
        // before a cipher is created.
        if ((bKey.length != 24) && (bKey.length != 16))
            throw new CryptoException("Invalid 3DES key length: " + bKey.length);

        byte[] extendedKey;
        extendedKey = new byte[24];
        System.arraycopy(bKey, 0, extendedKey, 0, bKey.length);

        // A 16-byte key K1|K2 becomes K1|K2|K1 by copying bytes 0-7 into positions 16-23, the
        // three-key layout DESede expects.
        if (bKey.length == 16) {
            System.arraycopy(bKey, 0, extendedKey, 16, 8);
        }

        byte[] result;
        SecretKey key = new SecretKeySpec(extendedKey, "DESede");

        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/noPadding");
            // CBC starts from an all-zero IV on every call, and with no padding the data must be
            // whole 8-byte blocks.
            IvParameterSpec ips = new IvParameterSpec(new byte[8]);
            if (encrypt)
                cipher.init(Cipher.ENCRYPT_MODE, key, ips);
            else
                cipher.init(Cipher.DECRYPT_MODE, key, ips);
            result = cipher.doFinal(data);
            return result;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | IllegalBlockSizeException | BadPaddingException
                | InvalidAlgorithmParameterException | InvalidKeyException e) {
            throw new CryptoException(e.toString());
        } finally {
            // The expanded key copy is zeroed on every exit path, including exceptions; the
            // caller's bKey is left as it was.
            for (int i = 0; i < extendedKey.length; i++)
                extendedKey[i] = 0;
        }
    }

    @Override
    public String aes(String data, String key, boolean encrypt) throws CryptoException {
        byte[] bData;
        byte[] bKey;

        try {
            bData = Hex.decodeHex(data.toCharArray());
            bKey = Hex.decodeHex(key.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] result = aes(bData, bKey, encrypt);
        return new String(Hex.encodeHex(result)).toUpperCase();

    }

    /**
     * Each 16-byte block is processed independently, so data must be a multiple of 16 bytes, and
     * the key length must be one AES accepts, such as 16 bytes.
     */
    @Override
    public byte[] aes(byte[] data, byte[] bKey, boolean encrypt) throws CryptoException {
        SecretKey secretKey = new SecretKeySpec(bKey, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            if (encrypt) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
            }
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException e) {
            throw new CryptoException(e.toString());
        }
    }

    /**
     * Declares no checked exception: both DecoderException and CryptoException, including a
     * padding failure on decrypt, come out as RuntimeException.
     */
    @Override
    public String aesWithPadding(String data, String key, boolean encrypt) {
        byte[] result;
        try {
            byte[] bData = Hex.decodeHex(data.toCharArray());
            byte[] bKey = Hex.decodeHex(key.toCharArray());
            result = aesWithPadding(bData, bKey, encrypt);
        } catch (DecoderException | CryptoException e ) {
            throw new RuntimeException(e.getMessage());
        }

        return new String(Hex.encodeHex(result)).toUpperCase();

    }

    /**
     * Encryption appends ISO 7816 padding before AES-ECB, so 16 bytes of input become 32 bytes of
     * ciphertext. Decryption reverses the order, decrypting first and then stripping the padding
     * from the last block.
     */
    @Override
    public byte[] aesWithPadding(byte[] data, byte[] bKey, boolean encrypt) throws CryptoException {
        byte[] result;
        if (encrypt) {
            byte[] dataWithPadding = addIso7816Padding(data);
            result = aes(dataWithPadding, bKey, true);
        } else {
            // If the decrypted tail is not 80 followed only by zeros within the last block,
            // removeIso7816Padding throws CryptoException.
            result = removeIso7816Padding(aes(data, bKey, false));
        }


        return result;
    }

    /**
     * Returns lowercase hex, as do sha1, sha256 and rsa, while the other wrappers uppercase their
     * output.
     */
    @Override
    public String aesCbcMac(String data, String key) throws CryptoException {

        byte[] bData;
        byte[] bKey;
        try {
            bData = Hex.decodeHex(data.toCharArray());
            bKey = Hex.decodeHex(key.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] result = aesCbcMac(bData, bKey);
        return new String(Hex.encodeHex(result));
    }

    /**
     * Computes a CBC-MAC over padded data with AES and keeps the first 8 bytes of the final
     * chaining value as the MAC.
     */
    @Override
    public byte[] aesCbcMac(byte[] data, byte[] bKey) throws CryptoException {
        try {
            // add the ISO7816 padding (80 00 ...)
            int paddedLength = data.length + 16 - (data.length % 16);
            byte[] dataWithPadding = new byte[paddedLength];
            System.arraycopy(data, 0, dataWithPadding, 0, data.length);
            dataWithPadding[data.length] = (byte) 0x80;

            SecretKey secretKey = new SecretKeySpec(bKey, "AES");
            byte[] iv = new byte[16];
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Each doFinal restarts from this zero IV, so every call encrypts one block as a plain
            // block encryption.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

            // Chaining is done by hand: each block is XORed with the previous ciphertext held in
            // iv and then encrypted, and the first block is XORed with zeros.
            for (int i = 0; i < dataWithPadding.length / 16; i++) {
                int j = (i * 16);
                byte[] xorData = doXor(dataWithPadding, j, iv, 0, 16);
                iv = cipher.doFinal(xorData);
            }

            byte[] macBytes = new byte[8];
            System.arraycopy(iv, 0, macBytes, 0, 8);
            return macBytes;
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    @Override
    public String sha1(String data) throws CryptoException {
        byte[] bData;
        try {
            bData = Hex.decodeHex(data.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] result = sha1(bData);

        return new String(Hex.encodeHex(result));
    }

    /**
     * Returns the 20-byte SHA-1 digest of the whole input.
     */
    @Override
    public byte[] sha1(byte[] data) throws CryptoException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e.toString());
        }
    }

    @Override
    public String sha256(String data) throws CryptoException {
        byte[] bData;
        try {
            bData = Hex.decodeHex(data.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] result = sha256(bData);

        return new String(Hex.encodeHex(result));
    }

    /**
     * Returns the 32-byte SHA-256 digest of the whole input in a single digest call.
     */
    @Override
    public byte[] sha256(byte[] data) throws CryptoException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e.toString());
        }
    }

    @Override
    public String rsa(String data) throws CryptoException {
        byte[] bData;
        try {
            bData = Hex.decodeHex(data.toCharArray());
        } catch (DecoderException e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] result = rsa(bData);

        return new String(Hex.encodeHex(result));
    }

    /**
     * Applies the raw RSA private-key operation, with no padding, through the shared static
     * cipher. initRsaPrivateKey must have run first, since rsaCipher starts out null and holds
     * whichever key was set last.
     */
    @Override
    public byte[] rsa(byte[] data) throws CryptoException {
        try {
            return rsaCipher.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoException(e.toString());
        }
    }
    /**
     * Builds a full CRT private key from five hex components, installs it as the shared RSA cipher
     * and returns the modulus size in bytes. Malformed hex (NumberFormatException) and
     * non-invertible values (ArithmeticException from modInverse) are unchecked and pass through
     * uncaught.
     */
    @Override
    public int initRsaPrivateKey(String primeP, String primeQ, String primeExponentP, String primeExponentQ, String crtCoefficient) throws CryptoException {
        try {
            BigInteger p = new BigInteger(primeP, 16);
            BigInteger q = new BigInteger(primeQ, 16);
            BigInteger dp = new BigInteger(primeExponentP, 16);
            BigInteger dq = new BigInteger(primeExponentQ, 16);
            BigInteger coefficient = new BigInteger(crtCoefficient, 16);

            BigInteger n = p.multiply(q);

            // e is the inverse of dp modulo (p-1),
            // d is the inverse of e modulo lcm(p-1, q-1)
            BigInteger e = dp.modInverse(p.subtract(BigInteger.ONE));
            // lcm(p-1, q-1) is computed as (p-1)(q-1) / gcd. With p=11, q=13 and dp=3: e = 3^-1
            // mod 10 = 7, lcm = 10*12/2 = 60, and d = 7^-1 mod 60 = 43. The recovered e is the
            // public exponent reduced modulo p-1, which equals it whenever it is smaller than p-1.
            BigInteger d = e.modInverse(((p.subtract(BigInteger.ONE)).multiply((q.subtract(BigInteger.ONE))).divide((p.subtract(BigInteger.ONE)).gcd(q.subtract(BigInteger.ONE)))));

            RSAPrivateCrtKeySpec rsaKeySpec = new RSAPrivateCrtKeySpec(n, e, d, p, q, dp, dq, coefficient);
            // A spec the provider cannot turn into a key raises InvalidKeySpecException, reported
            // as CryptoException.
            RSAPrivateKey rsaKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(rsaKeySpec);

            initRsaPrivate(rsaKey);

            // Integer division floors: a 2048-bit modulus gives 256, but a 2047-bit one gives 255.
            return n.bitLength() / 8; // block length in bytes
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new CryptoException(e.toString());
        }
    }

    /**
     * Replaces the static rsaCipher with a new instance in encrypt mode under the private key, so
     * rsa computes data^d mod n; the previous key is dropped.
     */
    private void initRsaPrivate(RSAPrivateKey key) throws CryptoException {
        try {
            rsaCipher = Cipher.getInstance("RSA/ECB/NOPADDING");
            rsaCipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            throw new CryptoException(e.toString());
        }
    }


    /**
     * Add the ISO7816 padding (80 00 ...) to the input data, using a 16 byte block.
     *
     * @param input the data to process.
     * @return the padded data.
     */
    private byte[] addIso7816Padding(byte[] input) {
        // Uses a literal 16, while removeIso7816Padding(byte[]) reads DEFAULT_BLOCK_SIZE, so the
        // pair matches only while that public field holds 16.
        return addIso7816Padding(input, 16);
    }

    /**
     * Remove the ISO7816 padding (80 00 ...) from the input data and return the result.
     *
     * @param input the data to process.
     * @return the data without the ISO7816 padding.
     * @throws CryptoException if the padding is not found.
     */
    private byte[] removeIso7816Padding(byte[] input) throws CryptoException {
        return removeIso7816Padding(input, DEFAULT_BLOCK_SIZE);
    }

    /**
     * Add the ISO7816 padding (80 00 ...) to the input data.
     *
     * @param input     the data to process.
     * @param blockSize block size.
     * @return the padded data.
     */
    private byte[] addIso7816Padding(byte[] input, int blockSize) {
        // Always adds between 1 and blockSize bytes, so the output is a whole number of blocks:
        // with blockSize 16, 15 bytes become 16 (a single 80) and 16 bytes become 32.
        int paddedLength = input.length + blockSize - (input.length % blockSize);
        byte[] dataWithPadding = new byte[paddedLength];
        System.arraycopy(input, 0, dataWithPadding, 0, input.length);
        // The bytes after the marker are already zero from array creation.
        dataWithPadding[input.length] = (byte) 0x80;

        return dataWithPadding;
    }

    /**
     * Remove the ISO7816 padding (80 00 ...) from the input data.
     *
     * @param input     the data to process.
     * @param blockSize block size.
     * @return the data without the ISO7816 padding.
     * @throws CryptoException if the padding is not found in the last block.
     */
    private byte[] removeIso7816Padding(byte[] input, int blockSize) throws CryptoException {
        int paddingBytes = 0;
        boolean found = false;

        // Scans backward over at most the last blockSize bytes: zeros are counted and skipped, 80
        // ends the scan, and any other byte fails at once. For example, a tail of 41 80 00 00
        // gives paddingBytes 3, so three bytes are dropped.
        for (int i = input.length - 1; i >= input.length - blockSize; i--) {
            paddingBytes++;
            if (input[i] == 0) {
                continue;
            } else if (input[i] == (byte) 0x80) {
                found = true;
                break;
            } else {
                throw new CryptoException("Padding not found");
            }
        }

        // Reached when the whole last block is zeros with no 80 marker.
        if (!found) {
            throw new CryptoException("Padding not found");
        }
        // paddingBytes includes the 80 byte itself, so the result ends just before it.
        int resultLength = input.length - paddingBytes;
        byte[] result = new byte[resultLength];
        System.arraycopy(input, 0, result, 0, resultLength);

        return result;
    }
}
