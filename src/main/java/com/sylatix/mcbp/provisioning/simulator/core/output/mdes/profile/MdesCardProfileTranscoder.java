/*
 * Builds MDES card-profile JSON from a DigitizedCardProfile in one of two shapes chosen at
 * construction. In CMS-D the mapped profile is serialised alone, and in CMS-Core it is wrapped
 * with an encrypted ICC KEK and its key id. toJson stores the input profile in a field, and the
 * private get* helpers then read it and map each section into Mdes* output objects. Along the way
 * they copy most values, reformat some lengths and record identifiers, and encrypt the ICC
 * private-key CRT components. The two static factories are the only way to get an instance, so the
 * mode and keys are fixed for its lifetime.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoException;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoService;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CryptoServiceFactory;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.AlternateContactlessPaymentData;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.ContactlessPaymentData;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.CvmIssuerOptions;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.DigitizedCardProfile;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.RemotePaymentData;
import com.sylatix.mcbp.provisioning.simulator.core.output.CardProfileTranscoder;

import flexjson.JSONSerializer;

/**
 * Transcodes a digitized card profile into MDES CMS-D or CMS-Core JSON output.
 */
public class MdesCardProfileTranscoder implements CardProfileTranscoder
{
    /** The data encryption key (the ICC KEK for CMS-Core output). */
    private String mDataEncryptionKey;

    /** Card profile to transcode. */
    private DigitizedCardProfile mCardProfile = null;

    /** The current type */
    private Type mType;

    /**
     * Set only by the CMS-Core constructor; encryptIccKek uses it as the key that wraps the ICC
     * KEK, so it stays null in CMS-D mode.
     */
    private String mIccKekEncryptionKey;

    /**
     * Set only in CMS-Core mode and written unchanged as kekId in the wrapper object.
     */
    private String mIccKekEncryptionKeyId;

    /**
     * Picks the output shape in toJson: CMS_D serialises the profile alone, and anything else
     * takes the CMS-Core wrapper branch.
     */
    private enum Type
    {
        CMS_D,
        CMS_C
    }

    /**
     * Not implemented.
     */
    private MdesCardProfileTranscoder()
    {
    }

    /**
     * CMS-D setup: the given key encrypts the CRT components, and both ICC KEK fields stay null
     * because the CMS-Core branch is never taken.
     */
    private MdesCardProfileTranscoder(String dataEncryptionKey)
    {
        mType = Type.CMS_D;
        mDataEncryptionKey = dataEncryptionKey;
    }

    /**
     * CMS-Core setup: the ICC KEK goes into mDataEncryptionKey, so the CRT components are
     * encrypted under it, while the ICC KEK itself is later encrypted under iccKekEncryptionKey.
     */
    private MdesCardProfileTranscoder(String iccKek, String iccKekEncryptionKey, String iccKekEncryptioKeyId)
    {
        mType = Type.CMS_C;
        mDataEncryptionKey = iccKek;
        mIccKekEncryptionKey = iccKekEncryptionKey;
        mIccKekEncryptionKeyId = iccKekEncryptioKeyId;
    }

    /**
     * Returns a transcoder in CMS_D mode that holds the key as given.
     */
    public static MdesCardProfileTranscoder usingCmsDedicatedOutputWithKek(String dataEncryptionKey)
    {
        return new MdesCardProfileTranscoder(dataEncryptionKey);
    }

    /**
     * Returns a transcoder in CMS_C mode, storing the arguments in order as the ICC KEK, its
     * encryption key and that key's id.
     */
    public static MdesCardProfileTranscoder usingCmsCoreOutputWithKeys(String iccKek, String iccKekEncryptionKey, String iccKekEncryptionKeyId)
    {
        return new MdesCardProfileTranscoder(iccKek, iccKekEncryptionKey, iccKekEncryptionKeyId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toJson(DigitizedCardProfile cardProfile)
    {
        // The helper methods read the profile from this field rather than from a parameter, so it
        // has to be assigned before any of them runs; the instance keeps the last profile passed
        // in.
        mCardProfile = cardProfile;
        final MdesDigitizedCardProfile mdesDigitizedCardProfile = new MdesDigitizedCardProfile();
        mdesDigitizedCardProfile.cardMetadata = cardProfile.getCardMetadata(); // Direct copy
        mdesDigitizedCardProfile.digitizedCardId = mCardProfile.getDigitizedCardId(); // Direct copy
        mdesDigitizedCardProfile.maximumPinTry = mCardProfile.getMaximumPinTry(); // Direct copy

        // Complex objects
        mdesDigitizedCardProfile.businessLogicModule = getBusinessLogic();
        // Building the MPP Lite module encrypts the CRT components, so a crypto failure surfaces
        // here as a RuntimeException before anything is serialised.
        mdesDigitizedCardProfile.mppLiteModule = getMppProfile();

        final JSONSerializer serializer = new JSONSerializer();
        // Excluding every class property keeps flexjson from adding the Java class name to each
        // object in the output.
        serializer.exclude("*.class");

        final String json;

        // Only CMS_D mode serialises the profile directly; CMS_C nests the same object under
        // cardProfile.
        if (mType == Type.CMS_D)
            json = serializer.serialize(mdesDigitizedCardProfile);
        else
        {
            final MdesCmsCoreDigitizedCardProfile mdesCmsCoreDigitizedCardProfile = new MdesCmsCoreDigitizedCardProfile();
            mdesCmsCoreDigitizedCardProfile.cardProfile = mdesDigitizedCardProfile;
            // In CMS_C mode mDataEncryptionKey holds the ICC KEK, so this encrypts that KEK under
            // mIccKekEncryptionKey.
            mdesCmsCoreDigitizedCardProfile.iccKek = encryptIccKek(mDataEncryptionKey);
            mdesCmsCoreDigitizedCardProfile.kekId = mIccKekEncryptionKeyId;

            json = serializer.serialize(mdesCmsCoreDigitizedCardProfile);
        }

        return json;
    }

    private MdesBusinessLogicModule getBusinessLogic()
    {
        final MdesBusinessLogicModule businessLogicModule = new MdesBusinessLogicModule();

        final MdesMagstripeCvmIssuerOptions magstripeCvmIssuerOptions = new MdesMagstripeCvmIssuerOptions();
        final CvmIssuerOptions magOptions = mCardProfile.getBusinessLogicModule().getMagstripeCvmIssuerOptions();
        // Each option is copied field by field because the source CvmIssuerOptions and the output
        // MdesMagstripeCvmIssuerOptions are separate types.
        magstripeCvmIssuerOptions.ackAlwaysRequiredIfCurrencyNotProvided = magOptions.getAckAlwaysRequiredIfCurrencyNotProvided();
        magstripeCvmIssuerOptions.ackAlwaysRequiredIfCurrencyProvided = magOptions.getAckAlwaysRequiredIfCurrencyProvided();
        magstripeCvmIssuerOptions.ackAutomaticallyResetByApplication = magOptions.getAckAutomaticallyResetByApplication();
        magstripeCvmIssuerOptions.ackPreEntryAllowed = magOptions.getAckPreEntryAllowed();
        magstripeCvmIssuerOptions.pinAlwaysRequiredIfCurrencyNotProvided = magOptions.getPinAlwaysRequiredIfCurrencyNotProvided();
        magstripeCvmIssuerOptions.pinAlwaysRequiredIfCurrencyProvided = magOptions.getPinAlwaysRequiredIfCurrencyProvided();
        magstripeCvmIssuerOptions.pinAutomaticallyResetByApplication = magOptions.getPinAutomaticallyResetByApplication();
        magstripeCvmIssuerOptions.pinPreEntryAllowed = magOptions.getPinPreEntryAllowed();

        businessLogicModule.magstripeCvmIssuerOptions = magstripeCvmIssuerOptions;

        final MdesMChipCvmIssuerOptions mchipCvmIssuerOptions = new MdesMChipCvmIssuerOptions();
        // This uses the same mapping as the magstripe block, but reads the M/Chip options into the
        // M/Chip output object.
        final CvmIssuerOptions chipOptions = mCardProfile.getBusinessLogicModule().getMChipCvmIssuerOptions();
        mchipCvmIssuerOptions.ackAlwaysRequiredIfCurrencyNotProvided = chipOptions.getAckAlwaysRequiredIfCurrencyNotProvided();
        mchipCvmIssuerOptions.ackAlwaysRequiredIfCurrencyProvided = chipOptions.getAckAlwaysRequiredIfCurrencyProvided();
        mchipCvmIssuerOptions.ackAutomaticallyResetByApplication = chipOptions.getAckAutomaticallyResetByApplication();
        mchipCvmIssuerOptions.ackPreEntryAllowed = chipOptions.getAckPreEntryAllowed();
        mchipCvmIssuerOptions.pinAlwaysRequiredIfCurrencyNotProvided = chipOptions.getPinAlwaysRequiredIfCurrencyNotProvided();
        mchipCvmIssuerOptions.pinAlwaysRequiredIfCurrencyProvided = chipOptions.getPinAlwaysRequiredIfCurrencyProvided();
        mchipCvmIssuerOptions.pinAutomaticallyResetByApplication = chipOptions.getPinAutomaticallyResetByApplication();
        mchipCvmIssuerOptions.pinPreEntryAllowed = chipOptions.getPinPreEntryAllowed();

        businessLogicModule.mChipCvmIssuerOptions = mchipCvmIssuerOptions;

        // Direct copy
        businessLogicModule.applicationLifeCycleData = mCardProfile.getBusinessLogicModule().getApplicationLifeCycleData();
        businessLogicModule.cardLayoutDescription = mCardProfile.getBusinessLogicModule().getCardLayoutDescription();

        // Direct copy
        businessLogicModule.cvmResetTimeout = mCardProfile.getBusinessLogicModule().getCvmResetTimeout();
        businessLogicModule.dualTapResetTimeout = mCardProfile.getBusinessLogicModule().getDualTapResetTimeout();
        businessLogicModule.securityWord = mCardProfile.getBusinessLogicModule().getSecurityWord();

        // The output holds an array, so the single validator value from the source becomes a
        // one-element array.
        businessLogicModule.cardholderValidators = new String[1];

        businessLogicModule.cardholderValidators[0] = mCardProfile.getBusinessLogicModule().getCardholderValidators().getCardholderValidators();

        return businessLogicModule;
    }

    private MdesMppLiteModule getMppProfile()
    {
        // Each section reads only mCardProfile and the stored keys, so the order of these three
        // calls does not change the result.
        final MdesMppLiteModule mppProfile = new MdesMppLiteModule();
        mppProfile.cardRiskManagementData = getCardRiskManagementData();
        mppProfile.contactlessPaymentData = getContactlessPaymentData();
        mppProfile.mdesRemotePaymentData = getRemotePaymentData();
        return mppProfile;
    }

    private String encryptIccKek(String iccKek)
    {
        final CryptoService cryptoService = CryptoServiceFactory.getDefaultCryptoService();

        try
        {
            // This uses the padding variant of AES, unlike the credentials transcoder; a
            // CryptoException is rethrown unchecked with only its message, so the original cause
            // is not attached.
            return cryptoService.aesWithPadding(iccKek, mIccKekEncryptionKey, true);
        }
        catch (CryptoException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }


    private MdesCardRiskManagementData getCardRiskManagementData()
    {
        final MdesCardRiskManagementData mdesCardRiskManagementData = new MdesCardRiskManagementData();
        // Only the additional check table and the country code are mapped; the MPP Lite module and
        // its risk data must be non-null or this throws a NullPointerException.
        mdesCardRiskManagementData.additionalCheckTable = mCardProfile.getMppLiteModule().getCardRiskManagementData().getAdditionalCheckTable();
        mdesCardRiskManagementData.crmCountryCode = mCardProfile.getMppLiteModule().getCardRiskManagementData().getCrmCountryCode();

        return mdesCardRiskManagementData;
    }

    private MdesContactlessPaymentData getContactlessPaymentData()
    {
        final MdesContactlessPaymentData mdesContactlessPaymentData = new MdesContactlessPaymentData();

        final ContactlessPaymentData source = mCardProfile.getMppLiteModule().getContactlessPaymentData();
        // copy directly
        mdesContactlessPaymentData.aid = source.getAid();
        mdesContactlessPaymentData.gpoResponse = source.getGpoResponse();
        mdesContactlessPaymentData.paymentFci = source.getPaymentFci();
        mdesContactlessPaymentData.ppseFci = source.getPpseFci();
        mdesContactlessPaymentData.issuerApplicationData = source.getIssuerApplicationData();
        // change format
        mdesContactlessPaymentData.cdol1RelatedDataLength = Integer.toHexString(source.getCdol1RelatedDataLength()).toUpperCase();
        mdesContactlessPaymentData.ciacDecline = source.getCiacDecline();
        mdesContactlessPaymentData.cvrMaskAnd = source.getCvrMaskAnd();
        // Complex object
        final MdesIccPrivateKeyCrtComponents icc = new MdesIccPrivateKeyCrtComponents();

        // Each CRT component is encrypted under mDataEncryptionKey, which is the ICC KEK in CMS_C
        // mode; any failure aborts the whole transcoding.
        icc.uValue = encryptIccComponent(source.getIccPrivateKeyCrtComponents().getU());
        icc.pValue = encryptIccComponent(source.getIccPrivateKeyCrtComponents().getP());
        icc.qValue = encryptIccComponent(source.getIccPrivateKeyCrtComponents().getQ());
        icc.dpValue = encryptIccComponent(source.getIccPrivateKeyCrtComponents().getDp());
        icc.dqValue = encryptIccComponent(source.getIccPrivateKeyCrtComponents().getDq());

        mdesContactlessPaymentData.iccPrivateKeyCrtComponents = icc;
        // copy directly
        mdesContactlessPaymentData.ciacDeclineOnPpms = source.getCiacDeclineOnPpms();
        mdesContactlessPaymentData.pinIvCvc3Track2 = source.getPinIvCvc3Track2();

        // Complex objects
        // Convert records
        final int numberOfRecords = source.getRecords().length;
        final MdesRecords[] records = new MdesRecords[numberOfRecords];

        for (int i = 0; i < numberOfRecords; i++)
        {
            records[i] = new MdesRecords();

            // The SFI is shifted into the upper five bits, 4 is added, and the result is written
            // as upper-case hex. SFI 1 gives 12, hex C, padded below to 0C, and SFI 2 gives 20,
            // hex 14.
            final String sfi = Integer.toHexString((source.getRecords()[i].getSfi().byteValue() << 3) + 4).toUpperCase();
            final String recordNumber = Integer.toHexString(source.getRecords()[i].getRecordNumber().byteValue()).toUpperCase();

            // Padding before parsing does not change the value, so the output equals the record
            // number: 3 goes to "3", then "03", then 3. A value above 127 becomes a negative byte,
            // its eight-digit hex is out of int range, and parseInt throws NumberFormatException.
            records[i].recordNumber = Integer.parseInt(recordNumber.length()%2 == 1 ? "0" + recordNumber : recordNumber, 16);
            // A leading zero keeps the SFI string an even number of hex digits, so it always
            // spells out whole bytes.
            records[i].sfi = sfi.length()%2 == 1 ? "0" + sfi : sfi;
            records[i].recordValue = source.getRecords()[i].getRecordValue();
        }

        mdesContactlessPaymentData.records = records;

        // This object is always allocated but is attached to the output only when the source has
        // alternate data.
        final MdesAlternateContactlessPaymentData altClData = new MdesAlternateContactlessPaymentData();

        final AlternateContactlessPaymentData sourceAltClData = source.getAlternateContactlessPaymentData();

        if (sourceAltClData != null)
        {
            altClData.aid = sourceAltClData.getAid();
            altClData.ciacDecline = sourceAltClData.getCiacDecline();
            altClData.cvrMaskAnd = sourceAltClData.getCvrMaskAnd();
            altClData.gpoResponse = sourceAltClData.getGpoResponse();
            altClData.paymentFci = sourceAltClData.getPaymentFci();

            mdesContactlessPaymentData.alternateContactlessPaymentData = altClData;
        }
        else
        {
            // Without alternate source data the output field is set to null explicitly.
            mdesContactlessPaymentData.alternateContactlessPaymentData = null;
        }

        return mdesContactlessPaymentData;
    }

    private MdesRemotePaymentData getRemotePaymentData()
    {
        final MdesRemotePaymentData remotePaymentData = new MdesRemotePaymentData();
        final RemotePaymentData source = mCardProfile.getMppLiteModule().getRemotePaymentData();
        // Direct copy if data exists
        if (source != null)
        {
            remotePaymentData.aip = source.getAip();
            remotePaymentData.applicationExpiryDate = source.getApplicationExpiryDate();
            remotePaymentData.ciacDecline = source.getCiacDecline();
            remotePaymentData.cvrMaskAnd = source.getCvrMaskAnd();
            remotePaymentData.issuerApplicationData = source.getIssuerApplicationData();
            remotePaymentData.pan = source.getPan();
            remotePaymentData.panSequenceNumber = source.getPanSequenceNumber();
            remotePaymentData.track2Equivalent = source.getTrack2EquivalentData();
        }
        else
        {
            remotePaymentData.aip = "";
            remotePaymentData.applicationExpiryDate = "";
            remotePaymentData.ciacDecline = "";
            remotePaymentData.cvrMaskAnd = "";
            remotePaymentData.issuerApplicationData = "";
            remotePaymentData.pan = "";
            remotePaymentData.panSequenceNumber = "";
            remotePaymentData.track2Equivalent = "";
        }

        return remotePaymentData;
    }

    /**
     * Like the credential transcoder, a failure here throws.
     */
    private String encryptIccComponent(String inputData)
    {
        final CryptoService cryptoService = CryptoServiceFactory.getDefaultCryptoService();
        try
        {
            // mDataEncryptionKey is the key passed to the CMS-D factory, or the ICC KEK in
            // CMS-Core mode, so this one helper serves both modes.
            return cryptoService.aesWithPadding(inputData, mDataEncryptionKey, true);
        }
        catch (CryptoException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }
}
