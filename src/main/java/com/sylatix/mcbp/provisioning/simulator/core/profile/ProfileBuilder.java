package com.sylatix.mcbp.provisioning.simulator.core.profile;

import com.sylatix.mcbp.provisioning.simulator.core.crypto.CertificateStore;
import com.sylatix.mcbp.provisioning.simulator.core.crypto.CertificateWrapper;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.DigitizedCardProfile;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.MppLiteModule;
import com.sylatix.mcbp.provisioning.simulator.core.output.CardProfileTranscoder;
import com.sylatix.mcbp.provisioning.simulator.core.output.mcbpv1.profile.McbpV1CardProfileTranscoder;
import com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile.MdesCardProfileTranscoder;

import flexjson.JSONSerializer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.apache.commons.validator.routines.checkdigit.CheckDigitException;
import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

/**
 * A ProfileBuilder is a high-level class that can be used to fluently build a DigitizedCardProfile
 * instance.
 *
 * ProfileBuilder uses default values whenever possible. Setting an optional value will override
 * the defaults.
 *
 */
public class ProfileBuilder {

    /**
     * mFundingPan is the PAN as given. mDevicePan is what goes into the MPP module and the
     * digitized card id. Both stay null until a PAN is set, and build() then fails with a
     * NullPointerException in buildDigitizedCardId.
     */
    private String mFundingPan = null;
    private String mDevicePan = null;
    /**
     * The MPP module's default until withPanSequenceNumber is called, so the card id and the
     * module agree.
     */
    private String mPanSequenceNumber = Parameters.DEFAULT_PAN_SEQUENCE_NUMBER;
    private String mApplicationExpiryDate = null;
    private String mCardMetadata = "";

    private MppModuleProfileBuilder mMppModuleProfileBuilder;
    private BusinessLogicModuleProfileBuilder businessLogicModuleProfileBuilder;

    private int mPanLength;
    private boolean mRemotePaymentSupport;
    private boolean mContactlessSupport;
    private boolean mTokenization;

    private CardProfileTranscoder mJsonTranscoder =
            new McbpV1CardProfileTranscoder();

    /**
     * This is the class constructor. It sets the options
     * to their default values.
     */
    public ProfileBuilder() {
        /* Defaults values for ProfileBuilder's parameters. */
        mTokenization = true;
        // Read only when a random PAN is generated; withPan accepts a PAN of any length.
        mPanLength = 16;
        mRemotePaymentSupport = false;
        mContactlessSupport = false;

        mMppModuleProfileBuilder = new MppModuleProfileBuilder();
        businessLogicModuleProfileBuilder = new BusinessLogicModuleProfileBuilder();

        CertificateStore.setInstance();

        CertificateStore.setInstance();
        // These are the default certificates; the with...Certificate setters below replace them.
        mMppModuleProfileBuilder.withIccCertificate(
                CertificateStore.getIccCertificate("F3"));
        mMppModuleProfileBuilder.withIssuerCertificate(
                CertificateStore.getIssuerCertificate("F3"));
        mMppModuleProfileBuilder.withCaCertificate(
                CertificateStore.getCaCertificate("F3"));
    }

    /**
     * Disables tokenization, so that the device PAN is the funding PAN
     *
     * @return the current ProfileBuilder instance
     */
    public ProfileBuilder withoutTokenization() {
        mTokenization = false;
        // Works in either order. If called before withPan, the null copied here is replaced once
        // withPan runs with tokenization off. If called after, the tokenized device PAN is
        // replaced by the funding PAN.
        mDevicePan = mFundingPan;
        mMppModuleProfileBuilder.withPan(mDevicePan);
        return this;
    }

    public ProfileBuilder withPanLengthOf(int panLength) {
        // Must be set before withRandomPan or withRandomTestPan to affect the generated PAN.
        if (panLength < 9 || panLength > 19) {
            throw new IllegalArgumentException("Pan length must be between 9 and 19 digits");
        }

        mPanLength = panLength;
        return this;
    }

    /**
     * Generates a random test PAN and sets it into the profile
     * @return the current ProfileBuilder instance
     */
    public ProfileBuilder withRandomTestPan() {
        // This BIN has 11 digits, so at the default length of 16 it leaves 4 random digits plus
        // the Luhn check digit.
        String testPanBin = "51860092005";
        return withRandomPan(testPanBin);
    }

    /**
     * Generates a random PAN with a given BIN and using the internal
     * pan length
     *
     * @param bin the PAN BIN
     * @return the current ProfileBuilder instance
     */
    public ProfileBuilder withRandomPan(String bin) {
        /* Sanity checks on BIN (start with 51-55 and numeric). */
        if (bin.length() < 2 || bin.length() > 12)
            throw new IllegalArgumentException("Invalid BIN size: " + bin.length());

        // Integer.valueOf runs before the digit loop, so non-numeric first characters fail with
        // NumberFormatException rather than the messages here.
        int networkId = Integer.valueOf(bin.substring(0, 2), 10);
        if (networkId < 51 | networkId > 55)
            throw new IllegalArgumentException("Illegal Network ID for a MasterCard PAN: " + networkId);

        for (int i = 0; i < bin.length(); i++)
            if (!(bin.charAt(i) >= '0' && bin.charAt(i) <= '9'))
                throw new IllegalArgumentException("Invalid BIN digit: " + bin);

        /* Generate the other digits. */
        StringBuilder randomPan = new StringBuilder(bin);
        Random random = new Random();
        // One position is kept for the check digit. Example: length 16 with an 11-digit BIN gives
        // 16 - 11 - 1 = 4 random digits. If the BIN already fills mPanLength - 1 or more, no
        // digits are added, and the PAN is the BIN plus the check digit, which can exceed
        // mPanLength.
        for (int i = 0; i < mPanLength - bin.length() - 1; i++) {
            int digit = Math.abs(random.nextInt()) % 10;

            randomPan.append(digit);
        }

        LuhnCheckDigit luhnCheckDigit = new LuhnCheckDigit();
        try {
            // The Luhn digit is computed over the BIN plus the random digits and is appended last.
            randomPan.append(luhnCheckDigit.calculate(randomPan.toString()));
        } catch (CheckDigitException e) {
            throw new RuntimeException("Unable to calculate the Luhn Check for the given PAN");
        }

        withPan(randomPan.toString());
        return this;
    }

    /**
     * Sets the ProfileBuilder's PAN to the given value
     *
     * @param pan the desired funding PAN
     * @return the current ProfileBuilder instance
     */
    public ProfileBuilder withPan(String pan) {
        PanDigitizer panDigitizer = PanDigitizer.INSTANCE;
        this.mFundingPan = pan;
        // Tokenization is decided at call time. The funding PAN is kept only here; the MPP module
        // only sees the device PAN.
        this.mDevicePan = mTokenization ? panDigitizer.tokenize(mFundingPan) : mFundingPan;
        mMppModuleProfileBuilder.withPan(mDevicePan);
        return this;
    }

    public ProfileBuilder withApplicationExpiryDate(String applicationExpiryDate) {
        mMppModuleProfileBuilder.withApplicationExpiryDate(applicationExpiryDate);
        this.mApplicationExpiryDate = applicationExpiryDate;
        return this;
    }

    /**
     * Overwrites ProfileBuilder's default PAN sequence number
     *
     * @param panSequenceNumber the desired PAN sequence number
     * @return the current ProfileBuilder instance
     */
    public ProfileBuilder withPanSequenceNumber(String panSequenceNumber) {
        mMppModuleProfileBuilder.withPanSequenceNumber(panSequenceNumber);
        mPanSequenceNumber = panSequenceNumber;
        return this;
    }

    /* Turn on the magstripe support. */
    public ProfileBuilder withMagstripe() {
        mMppModuleProfileBuilder.withMagstripe();
        // Magstripe, MChip and US Maestro all set only the contactless flag; remote payment has
        // its own flag.
        mContactlessSupport = true;
        return this;
    }

    /* Turn on MChip support. */
    public ProfileBuilder withMChip() {
        mMppModuleProfileBuilder.withMChip();
        mContactlessSupport = true;
        return this;
    }

    /* Turn on Remote Payment support. */
    public ProfileBuilder withRemotePaymentSupport() {
        mMppModuleProfileBuilder.withRemotePaymentSupport();
        mRemotePaymentSupport = true;
        return this;
    }

    /* Turn on US Maestro support. */
    public ProfileBuilder withUsMaestro() {
        mMppModuleProfileBuilder.withUsMaestro();
        mContactlessSupport = true;
        return this;
    }

    /**
     * Sets the desired currency code.
     *
     * @param currency the currency code
     * @return the current ProfileBuilder instance
     */
    public ProfileBuilder usingCurrency(String currency) {
        mMppModuleProfileBuilder.usingCurrencyCode(currency);
        return this;
    }

    public ProfileBuilder withCrmCountryCode(
            String crmCountryCode) {
        mMppModuleProfileBuilder.withCrmCountryCode(crmCountryCode);
        return this;
    }

    public ProfileBuilder withCurrencyCode(String currencyCode) {
        mMppModuleProfileBuilder.withCurrencyCode(currencyCode);
        return this;
    }

    public ProfileBuilder withDsrpCvrMaskAnd(String dsrpCvrMaskAnd) {
        mMppModuleProfileBuilder.withDsrpCvrMaskAnd(dsrpCvrMaskAnd);
        return this;
    }

    public ProfileBuilder withDsrpCiacDecline(String dsrpCiacDecline) {
        mMppModuleProfileBuilder.withDsrpCiacDecline(dsrpCiacDecline);
        return this;
    }

    public ProfileBuilder withDsrpIssuerApplicationData(String dsrpIssuerApplicationData) {
        mMppModuleProfileBuilder.withDsrpIssuerApplicationData(dsrpIssuerApplicationData);
        return this;
    }

    public ProfileBuilder withAlternateContactlessCvrMaskAnd(String alternateContactlessCvrMaskAnd) {
        mMppModuleProfileBuilder.withAlternateContactlessCvrMaskAnd(alternateContactlessCvrMaskAnd);
        return this;
    }

    public ProfileBuilder withAlternateContactlessCiacDecline(String altContactlessCiacDecline) {
        mMppModuleProfileBuilder.withAlternateContactlessCiacDecline(altContactlessCiacDecline);
        return this;
    }

    public ProfileBuilder withContactlessCiacDeclineOnPpms(
            String contactlessCiacDeclineOnPpms) {
        mMppModuleProfileBuilder
                .withContactlessCiacDeclineOnPpms(contactlessCiacDeclineOnPpms);
        return this;
    }

    public ProfileBuilder withContactlessIssuerApplicationData(String clIssuerApplicationData) {
        mMppModuleProfileBuilder.withContactlessIssuerApplicationData(clIssuerApplicationData);
        return this;
    }

    public ProfileBuilder withContactlessCvrMaskAnd(String contactlessCvrMaskAnd) {
        mMppModuleProfileBuilder.withContactlessCvrMaskAnd(contactlessCvrMaskAnd);
        return this;
    }

    public ProfileBuilder withContactlessCiacDecline(String contactlessCiacDecline) {
        mMppModuleProfileBuilder.withContactlessCiacDecline(contactlessCiacDecline);
        return this;
    }

    public ProfileBuilder withAdditionalCheckTable(String additionalCheckTable) {
        mMppModuleProfileBuilder.withAdditionalCheckTable(additionalCheckTable);
        return this;
    }

    /**
     * Generates a random ICC key with a default size (96)
     *
     * @return the current ProfileBuilder instance
     */
    public ProfileBuilder withRandomIccKey() {
        return withRandomIccKey(Parameters.DEFAULT_RSA_KEY_SIZE);
    }

    /**
     * Generates a random ICC key with the given size.
     *
     * @param keySize desired key size, between 64 and 176
     * @return the current ProfileBuilder instance
     */
    public ProfileBuilder withRandomIccKey(int keySize) {
        // These are the bounds the no-argument overload relies on when it passes
        // DEFAULT_RSA_KEY_SIZE.
        if (keySize < 64 || keySize > 176)
            throw new IllegalArgumentException(
                    "Invalid RSA key size: " + keySize);
        mMppModuleProfileBuilder.withRandomIccKey(keySize);
        return this;
    }

    public ProfileBuilder withCardLayoutDescription(String cld) {
        businessLogicModuleProfileBuilder.withCardLayoutDescription(cld);
        return this;
    }

    public ProfileBuilder withCaCertificate(CertificateWrapper certificate) {
        mMppModuleProfileBuilder.withCaCertificate(certificate);
        return this;
    }

    public ProfileBuilder withIssuerCertificate(CertificateWrapper certificate) {
        mMppModuleProfileBuilder.withIssuerCertificate(certificate);
        return this;
    }

    public ProfileBuilder withIssuerMasterKey(String masterKey) {
        mMppModuleProfileBuilder.withIssuerMasterKey(masterKey);
        return this;
    }

    public ProfileBuilder withIccCertificate(CertificateWrapper certificate) {
        mMppModuleProfileBuilder.withIccCertificate(certificate);
        return this;
    }

    public ProfileBuilder withCardMetadata(String cardMetadata) {
        this.mCardMetadata = cardMetadata;
        return this;
    }

    public ProfileBuilder withServiceCode(String serviceCode) {
        mMppModuleProfileBuilder.withServiceCode(serviceCode);
        return this;
    }

    public ProfileBuilder withDiscretionaryData(String discretionaryData) {
        mMppModuleProfileBuilder.withDiscretionaryData(discretionaryData);
        return this;
    }

    public ProfileBuilder withUsAipMaskingFunctionality() {
        mMppModuleProfileBuilder.withUsAipMaskingFunctionality();
        return this;
    }

    public ProfileBuilder usingOnlinePin() {
        mMppModuleProfileBuilder.usingOnlinePin();
        return this;
    }

    public ProfileBuilder withIssuerUrl(String issuerUrl) {
        mMppModuleProfileBuilder.withIssuerUrl(issuerUrl);
        return this;
    }

    public ProfileBuilder usingJsonFormat(CardProfileTranscoder transcoder) {
        this.mJsonTranscoder = transcoder;
        return this;
    }

    public ProfileBuilder usingRawJsonFormat(final String rootNodeName) {
        this.mJsonTranscoder = new CardProfileTranscoder() {
            @Override
            public String toJson(DigitizedCardProfile cardProfile) {
                JSONSerializer serializer = new JSONSerializer();
                // Drops the "class" property flexjson would otherwise write for every object.
                serializer.exclude("*.class");
                // A null or empty root name leaves the profile serialized without a wrapping root
                // node.
                if (rootNodeName != null && !rootNodeName.equals("")) {
                    serializer.rootName(rootNodeName);
                }
                return serializer.serialize(cardProfile);
            }
        };
        return this;
    }

    public ProfileBuilder usingMdesCmsDedicatedJsonFormatWithKek(String keyEncryptionKey) {
        this.mJsonTranscoder = MdesCardProfileTranscoder.usingCmsDedicatedOutputWithKek(keyEncryptionKey);
        return this;
    }

    public ProfileBuilder usingMdesCmsCoreJsonFormatWithKeys(String iccKek, String iccKekEncryptionKey, String iccKekEncryptionKeyId) {
        this.mJsonTranscoder = MdesCardProfileTranscoder.usingCmsCoreOutputWithKeys(iccKek, iccKekEncryptionKey, iccKekEncryptionKeyId);
        return this;
    }

    public ProfileBuilder usingMcbpV1JsonFormat() {
        this.mJsonTranscoder = new McbpV1CardProfileTranscoder();
        return this;
    }

    public String buildAsJson() {
        // Each call runs build() again, so the timestamp in the card id can differ between calls.
        return mJsonTranscoder.toJson(this.build());
    }

    /**
     * Builds the desired DigitizedCardProfile instance.
     *
     * @return a DigitizedCardProfile instance encapsulating all parameters set in this ProfileBuilder
     */
    public DigitizedCardProfile build() {
        // Every call builds fresh modules from the sub-builders and a new card id. The support
        // flags come from this builder's own fields.
        DigitizedCardProfile digitizedCardProfile = new DigitizedCardProfile();
        digitizedCardProfile
                .setBusinessLogicModule(businessLogicModuleProfileBuilder.build());
        MppLiteModule mppLiteModule = mMppModuleProfileBuilder.build();
        digitizedCardProfile.setMppLiteModule(mppLiteModule);
        digitizedCardProfile.setRemotePaymentSupported(mRemotePaymentSupport);
        digitizedCardProfile.setContactlessSupported(mContactlessSupport);
        digitizedCardProfile.setCardMetadata(mCardMetadata);
        digitizedCardProfile.setDigitizedCardId(buildDigitizedCardId());
        return digitizedCardProfile;
    }

    /* Device PAN padded with 'F' to 20 characters, then PAN sequence number and timestamp. */
    private String buildDigitizedCardId() {
        StringBuilder dcId = new StringBuilder();
        dcId.append(mDevicePan);
        // Pads to 20 characters, so a 16-digit PAN gets four 'F's; a PAN of 20 or more characters
        // gets none.
        for (int i = mDevicePan.length(); i < 20; i++) {
            dcId.append("F");
        }
        dcId.append(mPanSequenceNumber);
        // Seconds resolution in the default time zone. Two builds within one second with the same
        // PAN and sequence number give the same id. A 16-digit PAN with a 2-digit sequence number
        // gives 20 + 2 + 12 = 34 characters.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Calendar cal = Calendar.getInstance();
        dcId.append(dateFormat.format(cal.getTime()));

        return dcId.toString();
    }
}
