/*
 * Builds records 1 to 3 of a short file as hex TLV strings, each wrapped under tag 70. Record 1
 * holds the card data, record 2 the issuer public key certificate signed with the CA certificate,
 * and record 3 the ICC public key certificate signed with the issuer certificate. The ICC
 * certificate hash covers the record 1 value, rebuilt from the current fields, plus the AIP, so no
 * field may change between building record 1 and record 3. Record 2 needs the CA and issuer
 * certificates and record 3 the issuer and ICC certificates. Both also need the certificate expiry
 * dates, which only withExpiryDate sets.
 */
package com.sylatix.mcbp.provisioning.simulator.core.profile;

import com.sylatix.mcbp.provisioning.simulator.core.crypto.CertificateWrapper;
import com.sylatix.mcbp.provisioning.simulator.core.utils.Tlv;
import com.sylatix.mcbp.provisioning.simulator.core.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * This class builds a card short file for sfi2
 */
class Sfi2Builder {

    private CertificateWrapper mIssuerCert;
    private CertificateWrapper mCaCert;
    private CertificateWrapper mIccCert;

    private String mCertificationAuthorithyPublicKeyIndex;
    private String mIccCertificateExpiryDate;
    private String mIssuerCertificateExpiryDate;

    private String mPan = "";
    private String mApplicationExpiryDate = "201231";
    private String mIssuerCountryCode = "0380";
    private String mPanSequenceNumber = "01";
    private String mApplicationUsageControl = "9F0702FF00";
    private String mApplicationCurrencyCode = "0978";
    private String mAip = "1B80";
    private String mCvmList = "8E0A00000000000000001F03";
    private String mDiscretionaryData = "0000000000000";
    private String mServiceCode = "226";

    private boolean mExendedRecordSet = false;

    /**
     * Decodes the hex input to bytes and returns the SHA-1 digest as 40 lowercase hex characters.
     * Odd-length or non-hex input prints the stack trace and returns null.
     */
    private static String sha1(String dataToHash) {
        byte[] input = null;
        try {
            input = Hex.decodeHex(dataToHash.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
            return null;
        }

        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(input);
            result = new String(Hex.encodeHex(md.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Sfi2Builder withIssuerCertificate(CertificateWrapper certificate) {
        mIssuerCert = certificate;
        return this;
    }

    public Sfi2Builder withCaCertificate(CertificateWrapper certificate) {
        mCaCert = certificate;
        // The index is copied into its own field at this call and later emitted under tag 8F in
        // record 2.
        mCertificationAuthorithyPublicKeyIndex = certificate.getIndex();


        return this;
    }

    public Sfi2Builder usingOnlinePin() {
        // Replaces the AIP and the complete CVM list TLV. The CVM list is written into record 1,
        // while the AIP is used only as the last input of the ICC certificate hash.
        mAip = "1980";
        mCvmList = "8E0C000000000000000042031F03";
        return this;
    }

    public Sfi2Builder withIccCertificate(CertificateWrapper certificate) {
        mIccCert = certificate;
        return this;
    }

    public Sfi2Builder withPan(String pan) {
        mPan = pan;
        return this;
    }

    public Sfi2Builder withExpiryDate(String expiryDate) {
        mApplicationExpiryDate = expiryDate;
        // the certificate expiration date is built in MMYY format from the YYMMDD expiry date

        mIccCertificateExpiryDate = expiryDate.substring(2,4) + expiryDate.substring(0,2);
        mIssuerCertificateExpiryDate = mIccCertificateExpiryDate;

        return this;
    }

    public Sfi2Builder withCountryCode(String countryCode) {
        mIssuerCountryCode = countryCode;
        // A 3-character code gets a leading zero, e.g. "380" becomes "0380"; codes of any other
        // length are stored as given.
        if (countryCode.length() == 3) {
            mIssuerCountryCode = "0" + mIssuerCountryCode;
        }
        return this;
    }

    public Sfi2Builder withPanSequenceNumber(String panSequenceNumber) {
        mPanSequenceNumber = panSequenceNumber;
        return this;
    }

    public Sfi2Builder withCashBack() {
        // This field must hold a complete TLV because buildRecord1Value appends it without
        // wrapping.
        mApplicationUsageControl = Tlv.create("9F07", "FFC0");
        return this;
    }

    public Sfi2Builder withCurrencyCode(String currency) {
        mApplicationCurrencyCode = currency;
        // Same rule as for the country code: "978" becomes "0978", other lengths are kept.
        if (currency.length() == 3) {
            mApplicationCurrencyCode = "0" + mApplicationCurrencyCode;
        }
        return this;
    }

    public Sfi2Builder withDiscretionaryData(String discretionaryData) {
        mDiscretionaryData = discretionaryData;
        return this;
    }

    public Sfi2Builder withServiceCode(String serviceCode) {
        mServiceCode = serviceCode;
        return this;
    }

    public String build(int recordNumber) {
        String record = null;
        switch (recordNumber) {
            case 1:

                record = Tlv.create("70", buildRecord1Value());
                break;

            case 2:

                // Record 2 contains the CA key index (8F), the issuer exponent (9F32), the
                // remainder element (tag 92, present even when empty) and the certificate (90).
                String value = Tlv.create("8F", mCertificationAuthorithyPublicKeyIndex)
                        + Tlv.create("9F32", mIssuerCert.getPublicKeyExponent())
                        + buildIssuerPublicKeyReminder() + buildIssuerPublicKeyCertificate();

                record = Tlv.create("70", value);
                break;

            case 3:
                String iccPublicKeyReminder = buildIccPublicKeyReminder();
                // Unlike tag 92 in record 2, tag 9F48 is left out entirely when the ICC modulus
                // fits inside the certificate.
                if (!iccPublicKeyReminder.equals("")) {
                    iccPublicKeyReminder = Tlv.create("9F48", iccPublicKeyReminder);
                }

                value = Tlv.create("9F47", mIccCert.getPublicKeyExponent())
                        + iccPublicKeyReminder + buildIccPublicKeyCertificate();

                record = Tlv.create("70", value);
                break;

            case 4:
                if (mExendedRecordSet) {
                    throw new RuntimeException("not implemented yet");
                }
                throw new IllegalArgumentException("Record not supported: " + recordNumber);

            case 5:
                if (mExendedRecordSet) {
                    throw new RuntimeException("not implemented yet");
                }
                throw new IllegalArgumentException("Record not supported: " + recordNumber);

            default:
                throw new IllegalArgumentException("Record not supported: " + recordNumber);
        }
        return record;
    }

    /**
     * Wraps the track 2 equivalent data under tag 57; unlike Track2DataBuilder.build, no F padding
     * is added here.
     */
    private String buildTrack2EquivalentData() {
        return Tlv.create("57", Utils.buildTrack2EquivalentData(mPan, mApplicationExpiryDate, mServiceCode, mDiscretionaryData));
    }

    private String buildIssuerPublicKeyReminder() {
        int caPublicKeyLength = mCaCert.getPublicKeyLengthBytes();
        int issuerPublicKeyLength = mIssuerCert.getPublicKeyLengthBytes();
        StringBuilder pkReminder = new StringBuilder();
        // The issuer certificate has room for the CA key length minus 36 bytes of issuer modulus,
        // and any bytes beyond that form the remainder. Example: CA and issuer keys of 248 bytes
        // each leave room for 212 bytes, so the remainder is hex characters 424 to 496, i.e. 36
        // bytes. When the modulus fits, the empty element "9200" is returned.
        if (issuerPublicKeyLength <= caPublicKeyLength - 36) {  // if there is no reminder present, take the easy way out

            pkReminder.append("9200");  // "92" Tag and 0x00 length
        } else {

            int start = (caPublicKeyLength - 36) * 2;
            int end = mIssuerCert.getPublicKeyModulus().length();
            pkReminder.append(mIssuerCert.getPublicKeyModulus().substring(start, end));
            return Tlv.create("92", pkReminder.toString());
        }
        return pkReminder.toString();
    }

    private String buildIssuerPublicKeyCertificate() {

        // build the hash

        String commonInput = "02";                                             // 02 Certificate format
        // The PAN must have at least 6 characters or substring throws, so the default empty PAN
        // fails here.
        commonInput += mPan.substring(0,6);                                    // Issuer Identification Number (IIN)
        commonInput += "FF";                                                   // IIN padding
        commonInput += mIssuerCertificateExpiryDate;                           // Certificate Expiration Date
        commonInput += mIssuerCert.getCertificateSerialNumber();               // Certificate Serial Number
        commonInput += "01";                                                   // Hash algorithm indicator
        commonInput += "01";                                                   // Issuer public key algorithm indicator
        // toHexString gives lowercase hex without zero padding, e.g. 176 becomes "b0". Only
        // lengths from 16 to 255 produce exactly two digits.
        commonInput += Integer.toHexString(mIssuerCert.getPublicKeyLengthBytes());// Len(Issuer Public Key Modulus)
        commonInput += mIssuerCert.getPublicKeyExponentLength();               // Len(Issuer Public Key Exponent)

        //build the key

        String issuerPkKey = mIssuerCert.getPublicKeyModulus();
        int availableBytes = mCaCert.getPublicKeyLengthBytes() -36;
        int issuerPublicKeyLength = mIssuerCert.getPublicKeyLengthBytes();
        StringBuilder issuerPkString = new StringBuilder();

        // Example: a 176-byte CA key leaves room for 140 bytes, so a 128-byte issuer modulus (256
        // hex characters) is padded with 24 'B' characters to 280. When the modulus is at least as
        // long as the room, only its leading bytes are kept and the rest goes to the remainder.
        if (availableBytes > issuerPublicKeyLength) {
            issuerPkString.append(issuerPkKey);
            while (issuerPkString.length() < availableBytes * 2) {
                issuerPkString.append("B");
            }
        } else {
            issuerPkString.append(issuerPkKey.substring(0, availableBytes * 2));
        }

        String dataForHash = commonInput;
        dataForHash += issuerPkString;
        // The hash covers the full modulus: the part inside the certificate plus the remainder.
        // When padding was added, the key part is longer than the modulus, so nothing is appended.
        if (issuerPkKey.length() > issuerPkString.length()) {
            dataForHash += issuerPkKey.substring(issuerPkString.length());
        }
        dataForHash += mIssuerCert.getPublicKeyExponent();

        String hash = sha1(dataForHash);

        // The signed block holds the common fields and the key part. The remainder and exponent
        // enter only the hash.
        String dataForCertificate = "6A";    // certificate header
        dataForCertificate += commonInput;
        dataForCertificate += issuerPkString;
        dataForCertificate += hash;
        dataForCertificate += "BC";          // certificate trailer

        // The CA certificate signs the block, and tag 90 wraps the signature.
        String result = mCaCert.sign(dataForCertificate);
        return Tlv.create("90", result);
    }

    private String buildIccPublicKeyCertificate() {

        // pad the pan, the pan may be up to 19 char
        StringBuilder pan = new StringBuilder(mPan);
        // Pads with 'F' to 20 hex characters, e.g. a 16-digit PAN gets four F. A longer PAN is
        // left unchanged.
        while (pan.length() < 20) {
            pan.append("F");
        }

        //build the key

        String iccMod = mIccCert.getPublicKeyModulus();
        // The ICC certificate has room for the issuer key length minus 42 bytes of ICC modulus.
        // Example: a 176-byte issuer key leaves 134 bytes, so a 128-byte ICC modulus is padded
        // with 12 'B' characters to 268.
        int availableBytes = mIssuerCert.getPublicKeyLengthBytes() - 42;
        int iccPublicKeyLength = mIccCert.getPublicKeyLengthBytes();
        StringBuilder iccPkString = new StringBuilder();

        if (availableBytes > iccPublicKeyLength) {
            iccPkString.append(iccMod);
            while (iccPkString.length() < availableBytes * 2) { // we use nibbles so 2 of are required to make a byte
                iccPkString.append("B");
            }
        } else {
            iccPkString.append(iccMod.substring(0, availableBytes * 2));
        }

        // build the hash, the input to the hash must be in a very specific order

        String commonInput = "04";           // certificate format
        commonInput += pan;                  // PAN
        commonInput += mIccCertificateExpiryDate;
        commonInput += mIccCert.getCertificateSerialNumber();// certificate serial number
        commonInput += "01";                 // Hash algorithm indicator sha_1
        commonInput += "01";                 // ICC public key algorithm indicator
        commonInput += Integer.toHexString(mIccCert.getPublicKeyLengthBytes());
        commonInput += mIccCert.getPublicKeyExponentLength();
        // The key part is placed inside commonInput here, so it is both hashed and copied into the
        // certificate.
        commonInput += iccPkString;

        String dataForHash = commonInput;

        // After the common input, the hash takes the remainder, the exponent, the record 1 value
        // and the AIP. Record 1 is rebuilt here, so its fields must match those used for build(1).
        dataForHash += buildIccPublicKeyReminder();
        dataForHash += mIccCert.getPublicKeyExponent();
        dataForHash += buildRecord1Value();
        dataForHash += mAip;

        String hash = sha1(dataForHash);

        String dataForCertificate = "6A";  // certificate header
        dataForCertificate += commonInput;
        dataForCertificate += hash;
        dataForCertificate += "BC";        // certificate trailer

        // sign it

        String result = mIssuerCert.sign(dataForCertificate);
        return Tlv.create("9F46", result);
    }

    /**
     * Returns the ICC modulus bytes beyond the certificate room as bare hex, or an empty string
     * when the modulus fits. Example: a 176-byte issuer key and a 144-byte ICC key give start 268
     * and a 20-character (10-byte) remainder.
     */
    private String buildIccPublicKeyReminder() {
        int issuerPublicKeyLength = mIssuerCert.getPublicKeyLengthBytes();
        int iccPublicKeyLength = mIccCert.getPublicKeyLengthBytes();

        String result = "";
        if (iccPublicKeyLength > issuerPublicKeyLength - 42) {
            int start = (issuerPublicKeyLength - 42) * 2;
            int end = mIccCert.getPublicKeyModulus().length();
            result += mIccCert.getPublicKeyModulus().substring(start, end);
        }
        return result;
    }

    private String buildRecord1Value() {
        // Fields are joined in a fixed order. mCvmList and mApplicationUsageControl are appended
        // as ready TLVs, while the other values are wrapped here.
        String recordValue = Tlv.create("5A", Utils.padPan(mPan));
        recordValue += Tlv.create("5F24", mApplicationExpiryDate);
        recordValue += "5F2503491231";   // application effective date
        recordValue += Tlv.create("5F28", mIssuerCountryCode); // issuer country code
        recordValue += Tlv.create("5F34", mPanSequenceNumber);
        recordValue += "8C249F02069F03069F1A0295055F2A029A039C019F37049F35019F45029F4C089F34039F15028D0A9"
                + "10A95059F37049F4C08" + mCvmList;

        recordValue += mApplicationUsageControl + "9F080200029F0D0500600000009F0E05000000000"
                + "09F0F050060000000";

        recordValue += Tlv.create("9F42", mApplicationCurrencyCode);
        recordValue += "9F4A0182" + buildTrack2EquivalentData();

        return recordValue;
    }
}
