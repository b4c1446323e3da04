/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): builds the MPP
 * Lite module of a card profile from the in-tree record builders (Sfi1/2/4Builder,
 * PinIvCvc3Track2Builder, Track2DataBuilder) and the Parameters defaults.
 * Records: SFI 1 record 1 for magstripe or M/Chip, SFI 2 records 1-3 for M/Chip, SFI 4 records
 * 1-2 for US Maestro (the alternate AID), as the GPO responses' AFLs in Parameters name them.
 */
package com.sylatix.mcbp.provisioning.simulator.core.profile;

import com.sylatix.mcbp.provisioning.simulator.core.crypto.CertificateWrapper;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.AlternateContactlessPaymentData;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.CardRiskManagementData;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.ContactlessPaymentData;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.IccPrivateKeyCrtComponents;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.MppLiteModule;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.Record;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.RemotePaymentData;
import com.sylatix.mcbp.provisioning.simulator.core.utils.Tlv;

import org.apache.commons.codec.binary.Hex;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.List;

class MppModuleProfileBuilder {

    private String mPan = Parameters.DEFAULT_PAN;
    private String mPanSequenceNumber = Parameters.DEFAULT_PAN_SEQUENCE_NUMBER;
    private String mApplicationExpiryDate = Parameters.DEFAULT_APPLICATION_EXPIRY_DATE;
    private String mCurrencyCode = Parameters.DEFAULT_CURRENCY_CODE;
    private String mCrmCountryCode = Parameters.DEFAULT_COUNTRY_CODE;
    private String mServiceCode = Parameters.DEFAULT_SERVICE_CODE;
    private String mDiscretionaryData = Parameters.DEFAULT_DISCRETIONARY_DATA;
    private String mIssuerMasterKey = Parameters.DEFAULT_ISSUER_CONTACTLESS_MASTER_KEY;
    private String mIssuerUrl = Parameters.DEFAULT_ISSUER_URL;
    private String mAdditionalCheckTable = Parameters.DEFAULT_ADDITIONAL_CHECK_TABLE;
    private String mContactlessCiacDecline = Parameters.DEFAULT_CONTACTLESS_CIAC_DECLINE;
    private String mContactlessCiacDeclineOnPpms = Parameters.DEFAULT_CIAC_DECLINE_ON_PPMS;
    private String mContactlessCvrMaskAnd = Parameters.DEFAULT_CONTACTLESS_CVR_MASK_AND;
    private String mContactlessIssuerApplicationData = Parameters.DEFAULT_CONTACTLESS_ISSUER_APPLICATION_DATA;
    private String mAlternateContactlessCiacDecline = Parameters.DEFAULT_ALTERNATE_CONTACTLESS_CIAC_DECLINE;
    private String mAlternateContactlessCvrMaskAnd = Parameters.DEFAULT_ALTERNATE_CONTACTLESS_CVR_MASK_AND;
    private String mDsrpCiacDecline = Parameters.DEFAULT_DSRP_CIAC_DECLINE;
    private String mDsrpCvrMaskAnd = Parameters.DEFAULT_DSRP_CVR_MASK_AND;
    private String mDsrpIssuerApplicationData = Parameters.DEFAULT_DSRP_ISSUER_APPLICATION_DATA;
    private CertificateWrapper mCaCertificate;
    private CertificateWrapper mIssuerCertificate;
    private CertificateWrapper mIccCertificate;
    private boolean mMagstripe;
    private boolean mMChip;
    private boolean mRemotePayment;
    private boolean mUsMaestro;
    private boolean mUsAipMasking;
    private boolean mOnlinePin;

    MppModuleProfileBuilder withPan(String pan) { mPan = pan; return this; }

    MppModuleProfileBuilder withPanSequenceNumber(String psn) { mPanSequenceNumber = psn; return this; }

    MppModuleProfileBuilder withApplicationExpiryDate(String date) { mApplicationExpiryDate = date; return this; }

    MppModuleProfileBuilder withCurrencyCode(String currencyCode) { mCurrencyCode = currencyCode; return this; }

    MppModuleProfileBuilder usingCurrencyCode(String currencyCode) { return withCurrencyCode(currencyCode); }

    MppModuleProfileBuilder withCrmCountryCode(String countryCode) { mCrmCountryCode = countryCode; return this; }

    MppModuleProfileBuilder withServiceCode(String serviceCode) { mServiceCode = serviceCode; return this; }

    MppModuleProfileBuilder withDiscretionaryData(String data) { mDiscretionaryData = data; return this; }

    MppModuleProfileBuilder withIssuerMasterKey(String key) { mIssuerMasterKey = key; return this; }

    MppModuleProfileBuilder withIssuerUrl(String url) { mIssuerUrl = url; return this; }

    MppModuleProfileBuilder withAdditionalCheckTable(String table) { mAdditionalCheckTable = table; return this; }

    MppModuleProfileBuilder withContactlessCiacDecline(String v) { mContactlessCiacDecline = v; return this; }

    MppModuleProfileBuilder withContactlessCiacDeclineOnPpms(String v) { mContactlessCiacDeclineOnPpms = v; return this; }

    MppModuleProfileBuilder withContactlessCvrMaskAnd(String v) { mContactlessCvrMaskAnd = v; return this; }

    MppModuleProfileBuilder withContactlessIssuerApplicationData(String v) { mContactlessIssuerApplicationData = v; return this; }

    MppModuleProfileBuilder withAlternateContactlessCiacDecline(String v) { mAlternateContactlessCiacDecline = v; return this; }

    MppModuleProfileBuilder withAlternateContactlessCvrMaskAnd(String v) { mAlternateContactlessCvrMaskAnd = v; return this; }

    MppModuleProfileBuilder withDsrpCiacDecline(String v) { mDsrpCiacDecline = v; return this; }

    MppModuleProfileBuilder withDsrpCvrMaskAnd(String v) { mDsrpCvrMaskAnd = v; return this; }

    MppModuleProfileBuilder withDsrpIssuerApplicationData(String v) { mDsrpIssuerApplicationData = v; return this; }

    MppModuleProfileBuilder withCaCertificate(CertificateWrapper c) { mCaCertificate = c; return this; }

    MppModuleProfileBuilder withIssuerCertificate(CertificateWrapper c) { mIssuerCertificate = c; return this; }

    MppModuleProfileBuilder withIccCertificate(CertificateWrapper c) { mIccCertificate = c; return this; }

    MppModuleProfileBuilder withMagstripe() { mMagstripe = true; return this; }

    MppModuleProfileBuilder withMChip() { mMChip = true; return this; }

    MppModuleProfileBuilder withRemotePaymentSupport() { mRemotePayment = true; return this; }

    MppModuleProfileBuilder withUsMaestro() { mUsMaestro = true; return this; }

    MppModuleProfileBuilder withUsAipMaskingFunctionality() { mUsAipMasking = true; return this; }

    MppModuleProfileBuilder usingOnlinePin() { mOnlinePin = true; return this; }

    /** A fresh RSA key of keySize bytes becomes the ICC key (certificate). */
    MppModuleProfileBuilder withRandomIccKey(int keySize) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(new RSAKeyGenParameterSpec(keySize * 8, RSAKeyGenParameterSpec.F4));
            mIccCertificate = new CertificateWrapper((RSAPrivateCrtKey) generator.generateKeyPair().getPrivate());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to generate the ICC key", e);
        }
        return this;
    }

    MppLiteModule build() {
        String track2 = new Track2DataBuilder().withPan(mPan).withApplicationExpiryDate(mApplicationExpiryDate)
                .withServiceCode(mServiceCode).withDiscretionaryData(mDiscretionaryData).build();

        List<Record> records = new ArrayList<>();
        if (mMagstripe || mMChip) {
            records.add(record(1, 1, new Sfi1Builder().withPan(mPan).withExpiryDate(mApplicationExpiryDate)
                    .withServiceCode(mServiceCode).withDiscretionaryData(mDiscretionaryData)
                    .withTrack2Data(track2).build(1)));
        }
        if (mMChip) {
            Sfi2Builder sfi2 = new Sfi2Builder().withCaCertificate(mCaCertificate)
                    .withIssuerCertificate(mIssuerCertificate).withIccCertificate(mIccCertificate)
                    .withPan(mPan).withExpiryDate(mApplicationExpiryDate).withCountryCode(mCrmCountryCode)
                    .withPanSequenceNumber(mPanSequenceNumber).withCurrencyCode(mCurrencyCode)
                    .withServiceCode(mServiceCode).withDiscretionaryData(mDiscretionaryData);
            if (mOnlinePin) sfi2.usingOnlinePin();
            for (int i = 1; i <= 3; i++) records.add(record(2, i, sfi2.build(i)));
        }
        AlternateContactlessPaymentData alternate = null;
        if (mUsMaestro) {
            Sfi4Builder sfi4 = new Sfi4Builder().withCaCertificate(mCaCertificate)
                    .withIssuerCertificate(mIssuerCertificate).withIccCertificate(mIccCertificate)
                    .withPan(mPan).withExpiryDate(mApplicationExpiryDate).withCountryCode(mCrmCountryCode)
                    .withPanSequenceNumber(mPanSequenceNumber).withCurrencyCode(mCurrencyCode)
                    .withAip(Parameters.DEFAULT_ALTERNATE_CONTACTLESS_AIP)
                    .withServiceCode(mServiceCode).withDiscretionaryData(mDiscretionaryData);
            for (int i = 1; i <= 2; i++) records.add(record(4, i, sfi4.build(i)));
            alternate = new AlternateContactlessPaymentData(Parameters.ALTERNATE_AID,
                    fci(Parameters.ALTERNATE_AID, Parameters.DEFAULT_DEBIT_APPLICATION_LABEL,
                            Parameters.DEFAULT_ALTERNATE_PRIORITY_INDICATOR),
                    Parameters.ALTERNATE_GPO_RESPONSE, mAlternateContactlessCiacDecline,
                    mAlternateContactlessCvrMaskAnd);
        }

        String gpoResponse = !mMChip ? Parameters.GPO_RESPONSE_MAGSTRIPE_ONLY
                : mOnlinePin ? Parameters.GPO_RESPONSE_MCHIP_WITH_ONLINE_PIN : Parameters.GPO_RESPONSE_MCHIP;
        String pinIvCvc3Track2 = new PinIvCvc3Track2Builder().withPan(mPan)
                .withPanSequenceNumber(mPanSequenceNumber).withApplicationExpiryDate(mApplicationExpiryDate)
                .withIssuerMasterKey(mIssuerMasterKey).withTrack2Data(track2).build();
        IccPrivateKeyCrtComponents crt = new IccPrivateKeyCrtComponents(
                evenHex(mIccCertificate.getCrtCoefficient()), evenHex(mIccCertificate.getPrimeP()),
                evenHex(mIccCertificate.getPrimeQ()), evenHex(mIccCertificate.getPrimeExponentP()),
                evenHex(mIccCertificate.getPrimeExponentQ()));
        ContactlessPaymentData contactless = new ContactlessPaymentData(Parameters.AID,
                mUsMaestro ? Parameters.PPSE_FCI_WITH_US_MAESTRO : Parameters.PPSE_FCI,
                fci(Parameters.AID, Parameters.DEFAULT_MASTERCARD_APPLICATION_LABEL,
                        Parameters.DEFAULT_APPLICATION_PRIORITY_INDICATOR),
                gpoResponse, dolLength(Parameters.CDOL1.substring(4)), mContactlessCiacDecline,
                mContactlessCiacDeclineOnPpms, mContactlessCvrMaskAnd, mContactlessIssuerApplicationData,
                pinIvCvc3Track2, crt, records.toArray(new Record[0]), alternate);

        RemotePaymentData remote = !mRemotePayment ? null : new RemotePaymentData(mPan, mPanSequenceNumber,
                mApplicationExpiryDate, Parameters.DEFAULT_DSRP_AIP, mDsrpCiacDecline, mDsrpCvrMaskAnd,
                mDsrpIssuerApplicationData, track2);

        return new MppLiteModule(new CardRiskManagementData(mAdditionalCheckTable, mCrmCountryCode),
                contactless, remote);
    }

    private static Record record(int sfi, int number, String value) {
        return new Record((byte) sfi, (byte) number, value);
    }

    /** FCI of an AID: DF name, then label, priority, PDOL and (when set) the issuer URL. */
    private String fci(String aid, String label, String priority) {
        String proprietary = label + priority
                + (mUsAipMasking ? Parameters.PDOL_US_AIP_MASKING : Parameters.DEFAULT_PDOL);
        if (!mIssuerUrl.isEmpty()) {
            proprietary += Tlv.create("BF0C", Tlv.create("5F50", Hex.encodeHexString(mIssuerUrl.getBytes())));
        }
        return Tlv.create("6F", Tlv.create("84", aid) + Tlv.create("A5", proprietary));
    }

    /** Sum of the lengths in a data object list (tag, length pairs). */
    private static int dolLength(String dol) {
        int total = 0;
        int i = 0;
        while (i < dol.length()) {
            int b = Integer.parseInt(dol.substring(i, i + 2), 16);
            i += 2;
            if ((b & 0x1F) == 0x1F) {
                do {
                    b = Integer.parseInt(dol.substring(i, i + 2), 16);
                    i += 2;
                } while ((b & 0x80) != 0);
            }
            total += Integer.parseInt(dol.substring(i, i + 2), 16);
            i += 2;
        }
        return total;
    }

    private static String evenHex(String hex) {
        return (hex.length() % 2 == 1 ? "0" + hex : hex).toUpperCase();
    }
}
