/*
 * Builds records 1 and 2 of a short file as hex TLV strings wrapped under tag 70. Record 1 holds
 * the card data. Record 2 holds the ICC exponent, any modulus remainder, and the ICC public key
 * certificate signed with the issuer certificate. The certificate hash includes the record 1
 * value, rebuilt from the current fields, and the AIP, so the fields must stay unchanged between
 * building the two records. Record 2 needs the issuer and ICC certificates and the ICC expiry
 * date, which only withExpiryDate sets.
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
 * This class builds a card short file for sfi4
 */
class Sfi4Builder {

    private CertificateWrapper mIssuerCert;
    private CertificateWrapper mCaCert;
    private CertificateWrapper mIccCert;

    private String mCertificationAuthorithyPublicKeyIndex;
    private String mIccCertificateExpiryDate;
    private String mIssuerCertificateExpiryDate;

    private String mServiceCode = "226";
    private String mPan = "";
    private String mApplicationExpiryDate = "201231";
    private String mIssuerCountryCode = "0380";
    private String mPanSequenceNumber = "01";
    private String mApplicationUsageControl = "9F0702FF00";
    private String mApplicationCurrencyCode = "0978";
    private String mAip = "1980";
    private String mDiscretionaryData = "0000000000000";

    /**
     * Decodes the hex input and returns the SHA-1 digest as 40 lowercase hex characters, or null
     * after printing the stack trace when decoding fails.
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

    public Sfi4Builder withIssuerCertificate(CertificateWrapper certificate) {
        mIssuerCert = certificate;
        return this;
    }

    public Sfi4Builder withCaCertificate(CertificateWrapper certificate) {
        mCaCert = certificate;
        mCertificationAuthorithyPublicKeyIndex = certificate.getIndex();
        return this;
    }

    public Sfi4Builder withIccCertificate(CertificateWrapper certificate) {
        mIccCert = certificate;
        return this;
    }

    public Sfi4Builder withPan(String pan) {
        mPan = pan;
        return this;
    }

    public Sfi4Builder withExpiryDate(String expiryDate) {
        mApplicationExpiryDate = expiryDate;

        // the certificate expiration date is built in MMYY format from the YYMMDD expiry date

        mIccCertificateExpiryDate = expiryDate.substring(2,4) + expiryDate.substring(0,2);
        mIssuerCertificateExpiryDate = mIccCertificateExpiryDate;

        return this;
    }

    public Sfi4Builder withCountryCode(String countryCode) {
        mIssuerCountryCode = countryCode;
        // A 3-character code gets a leading zero, e.g. "380" becomes "0380".
        if (countryCode.length() == 3) {
            mIssuerCountryCode = "0" + mIssuerCountryCode;
        }
        return this;
    }

    public Sfi4Builder withPanSequenceNumber(String panSequenceNumber) {
        mPanSequenceNumber = panSequenceNumber;
        return this;
    }

    public Sfi4Builder withCashBack() {
        // This field must hold a complete TLV because record 1 appends it without wrapping.
        mApplicationUsageControl = Tlv.create("9F07", "FFC0");
        return this;
    }

    public Sfi4Builder withCurrencyCode(String currency) {
        mApplicationCurrencyCode = currency;
        // "978" becomes "0978"; other lengths are stored as given.
        if (currency.length() == 3) {
            mApplicationCurrencyCode = "0" + mApplicationCurrencyCode;
        }
        return this;
    }

    public Sfi4Builder withAip(String aip) {
        // The AIP is written to no record built here; it is only the last input of the ICC
        // certificate hash.
        mAip = aip;
        return this;
    }

    public Sfi4Builder withDiscretionaryData(String discretionaryData) {
        mDiscretionaryData = discretionaryData;
        return this;
    }

    public Sfi4Builder withServiceCode(String serviceCode) {
        mServiceCode = serviceCode;
        return this;
    }

    public String build(int recordNumber) {
        String record = null;
        // Only records 1 and 2 are built; any other number returns null.
        switch (recordNumber) {
            case 1:

                record = Tlv.create("70", buildRecord1Value());
                break;

            case 2:
                String iccPublicKeyReminder = buildIccPublicKeyReminder();
                // Tag 9F48 is omitted when the ICC modulus fits inside the certificate.
                if (!iccPublicKeyReminder.equals("")) {
                    iccPublicKeyReminder = Tlv.create("9F48", iccPublicKeyReminder);
                }

                String value = Tlv.create("9F47", mIccCert.getPublicKeyExponent())
                        + iccPublicKeyReminder + buildIccPublicKeyCertificate();

                record = Tlv.create("70", value);
                break;

            default:
        }
        return record;
    }

    private String buildTrack2EquivalentData() {
        return Tlv.create("57", Utils.buildTrack2EquivalentData(mPan, mApplicationExpiryDate, mServiceCode, mDiscretionaryData));
    }

    private String buildIccPublicKeyCertificate() {

        // pad the pan, the pan may be up to 19 char
        StringBuilder pan = new StringBuilder(mPan);
        // Pads with 'F' to 20 hex characters, e.g. a 16-digit PAN gets four F.
        while (pan.length() < 20) {
            pan.append("F");
        }

        //build the key

        String iccMod = mIccCert.getPublicKeyModulus();
        // The room is the issuer key length minus 42 bytes. Example: a 176-byte issuer key leaves
        // 134 bytes, so a 128-byte ICC modulus is padded with 12 'B' characters to 268. A longer
        // modulus is cut there, and its tail becomes the remainder.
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
        commonInput += iccPkString;

        String dataForHash = commonInput;

        // After the common input, the hash takes the remainder, the exponent, the rebuilt record 1
        // value and the AIP. Changing a field after build(1) therefore makes the certificate
        // disagree with record 1.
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

    private String buildIccPublicKeyReminder() {
        int issuerPublicKeyLength = mIssuerCert.getPublicKeyLengthBytes();
        int iccPublicKeyLength = mIccCert.getPublicKeyLengthBytes();

        String result = "";
        // Example: a 176-byte issuer key and a 144-byte ICC key give start 268, so the remainder
        // is 20 hex characters (10 bytes). A modulus that fits gives an empty string.
        if (iccPublicKeyLength > issuerPublicKeyLength - 42) {
            int start = (issuerPublicKeyLength - 42) * 2;
            int end = mIccCert.getPublicKeyModulus().length();
            result += mIccCert.getPublicKeyModulus().substring(start, end);
        }
        return result;
    }

    private String buildRecord1Value() {
        String recordValue = Tlv.create("5A", Utils.padPan(mPan));
        recordValue += Tlv.create("5F24", mApplicationExpiryDate);
        recordValue += "5F2503491231";   // application effective date
        recordValue += Tlv.create("5F28", mIssuerCountryCode); // issuer country code
        recordValue += Tlv.create("5F34", mPanSequenceNumber);

        // Here the CVM list is a fixed literal, so no setter changes it.
        recordValue += "8C249F02069F03069F1A0295055F2A029A039C019F37049F35019F45029F4C089F34039F15028D0A9"
                    + "10A95059F37049F4C088E0C000000000000000002031F03";

        recordValue += mApplicationUsageControl + "9F080200029F0D0500600000009F0E05000000000"
                + "09F0F050060000000";

        recordValue += Tlv.create("9F42", mApplicationCurrencyCode);
        recordValue += "9F4A0182" + buildTrack2EquivalentData();

        return recordValue;
    }
}
