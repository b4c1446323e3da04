/*
 * Builds a BusinessLogicModule for a card profile from builder state: a card layout description,
 * two reset timeouts, and separate CVM issuer options for M/Chip and for magstripe. A caller may
 * replace the layout through withCardLayoutDescription, which returns the same builder so calls
 * chain, and then calls build. build fills in a fixed security word, fixed application life cycle
 * data and a single DEVICE_MOBILE_PIN cardholder validator. It then copies each CvmOptions flag
 * set into a new CvmIssuerOptions. Every call to build creates new output objects, so two modules
 * built by the same builder share no option objects.
 */
package com.sylatix.mcbp.provisioning.simulator.core.profile;

import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.BusinessLogicModule;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.CardholderValidators;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.CvmIssuerOptions;

/**
 * Contains the issuer cvm configuration necessary for the construction of the business logic module of the card profile.
 */
class BusinessLogicModuleProfileBuilder {
    /**
     * Default hex-encoded layout, which is used unless withCardLayoutDescription replaces it;
     * build passes it through to the module unchanged.
     */
    private String mCardLayoutDescription = "1101011201010137130A0454564B5F322E706E67160F1A10020003FFFFFF4578706972657316180807010003FFFFFF4D5220412E2043415244484F4C44455202161310046261636B5F6261636B67726F756E6415020300012C161B0817030004FFFFFF35343133202A2A2A2A202A2A2A2A2031353133160D3110010003FFFFFF2A2A2F2A2A020D160B3E1E0540030000002A2A2A";
    /**
     * Both timeouts start at 30, and build copies them as is; no method in this class changes
     * them.
     */
    private int mCvmResetTimeout = 30;
    private int mDualTapResetTimeout = 30;
    /**
     * Both option sets start from the CvmOptions field defaults, and build reads their flags when
     * it creates the matching CvmIssuerOptions.
     */
    private CvmOptions mMChipCvmIssuerOptions = new CvmOptions();
    private CvmOptions mMagstripeCvmIssuerOptions = new CvmOptions();

    /**
     * Stores the argument unchecked, so null or an empty string reaches the module as given; the
     * return value lets this call chain into build.
     */
    public BusinessLogicModuleProfileBuilder withCardLayoutDescription(String cardLayoutDescription) {
        mCardLayoutDescription = cardLayoutDescription;
        return this;
    }

    /**
     * Copies all eight ack and pin flags one by one from the given options into a fresh
     * CvmIssuerOptions, which leaves the source CvmOptions untouched.
     */
    private CvmIssuerOptions buildCvmIssuerOptions(CvmOptions options) {
        CvmIssuerOptions result = new CvmIssuerOptions();
        result.setAckAlwaysRequiredIfCurrencyNotProvided(options.ackAlwaysRequiredIfCurrencyNotProvided);
        result.setAckAlwaysRequiredIfCurrencyProvided(options.ackAlwaysRequiredIfCurrencyProvided);
        result.setAckAutomaticallyResetByApplication(options.ackAutomaticallyResetByApplication);
        result.setAckPreEntryAllowed(options.ackPreEntryAllowed);
        result.setPinAlwaysRequiredIfCurrencyNotProvided(options.pinAlwaysRequiredIfCurrencyNotProvided);
        result.setPinAlwaysRequiredIfCurrencyProvided(options.pinAlwaysRequiredIfCurrencyProvided);
        result.setPinAutomaticallyResetByApplication(options.pinAutomaticallyResetByApplication);
        result.setPinPreEntryAllowed(options.pinPreEntryAllowed);
        return result;
    }

    /**
     * Each call constructs a new module from the current builder fields, so a layout set after one
     * build affects only later builds.
     */
    public BusinessLogicModule build() {
        BusinessLogicModule businessLogicModule = new BusinessLogicModule();
        // The security word and the application life cycle data are fixed hex strings, written the
        // same way for every build.
        businessLogicModule.setSecurityWord("00000000000000000000000000000000");
        businessLogicModule.setCvmResetTimeout(mCvmResetTimeout);
        businessLogicModule.setDualTapResetTimeout(mDualTapResetTimeout);
        businessLogicModule.setApplicationLifeCycleData("0101020304050607A1A2A3A4A5A6A7A8A9AAABAC");
        businessLogicModule.setCardLayoutDescription(mCardLayoutDescription);

        // Only a single validator value is set here, and it does not depend on any builder field.
        CardholderValidators cardholderValidators = new CardholderValidators();
        cardholderValidators.setCardholderValidators("DEVICE_MOBILE_PIN");
        businessLogicModule.setCardholderValidators(cardholderValidators);

        // The magstripe options are filled flag by flag from mMagstripeCvmIssuerOptions; with the
        // defaults this gives pin required in both currency cases, pin pre-entry allowed, and
        // every ack flag false.
        CvmIssuerOptions magstripe = new CvmIssuerOptions();
        magstripe.setAckAlwaysRequiredIfCurrencyNotProvided(mMagstripeCvmIssuerOptions.ackAlwaysRequiredIfCurrencyNotProvided);
        magstripe.setAckAlwaysRequiredIfCurrencyProvided(mMagstripeCvmIssuerOptions.ackAlwaysRequiredIfCurrencyProvided);
        magstripe.setAckAutomaticallyResetByApplication(mMagstripeCvmIssuerOptions.ackAutomaticallyResetByApplication);
        magstripe.setAckPreEntryAllowed(mMagstripeCvmIssuerOptions.ackPreEntryAllowed);
        magstripe.setPinAlwaysRequiredIfCurrencyNotProvided(mMagstripeCvmIssuerOptions.pinAlwaysRequiredIfCurrencyNotProvided);
        magstripe.setPinAlwaysRequiredIfCurrencyProvided(mMagstripeCvmIssuerOptions.pinAlwaysRequiredIfCurrencyProvided);
        magstripe.setPinAutomaticallyResetByApplication(mMagstripeCvmIssuerOptions.pinAutomaticallyResetByApplication);
        magstripe.setPinPreEntryAllowed(mMagstripeCvmIssuerOptions.pinPreEntryAllowed);
        businessLogicModule.setMagstripeCvmIssuerOptions(magstripe);

        // The same eight-flag copy as the magstripe block, but it is sourced from
        // mMChipCvmIssuerOptions and stored as the M/Chip options.
        CvmIssuerOptions mchip = new CvmIssuerOptions();
        mchip.setAckAlwaysRequiredIfCurrencyNotProvided(mMChipCvmIssuerOptions.ackAlwaysRequiredIfCurrencyNotProvided);
        mchip.setAckAlwaysRequiredIfCurrencyProvided(mMChipCvmIssuerOptions.ackAlwaysRequiredIfCurrencyProvided);
        mchip.setAckAutomaticallyResetByApplication(mMChipCvmIssuerOptions.ackAutomaticallyResetByApplication);
        mchip.setAckPreEntryAllowed(mMChipCvmIssuerOptions.ackPreEntryAllowed);
        mchip.setPinAlwaysRequiredIfCurrencyNotProvided(mMChipCvmIssuerOptions.pinAlwaysRequiredIfCurrencyNotProvided);
        mchip.setPinAlwaysRequiredIfCurrencyProvided(mMChipCvmIssuerOptions.pinAlwaysRequiredIfCurrencyProvided);
        mchip.setPinAutomaticallyResetByApplication(mMChipCvmIssuerOptions.pinAutomaticallyResetByApplication);
        mchip.setPinPreEntryAllowed(mMChipCvmIssuerOptions.pinPreEntryAllowed);
        businessLogicModule.setMChipCvmIssuerOptions(mchip);

        return businessLogicModule;
    }

    /**
     * Inner flag set whose defaults require PIN whether or not a currency is provided, allow PIN
     * pre-entry, and require no acknowledgement, with neither PIN nor acknowledgement reset
     * automatically by the application.
     */
    private class CvmOptions {
        boolean ackAlwaysRequiredIfCurrencyNotProvided = false;
        boolean ackAlwaysRequiredIfCurrencyProvided = false;
        boolean ackAutomaticallyResetByApplication = false;
        boolean ackPreEntryAllowed = false;
        boolean pinAlwaysRequiredIfCurrencyNotProvided = true;
        boolean pinAlwaysRequiredIfCurrencyProvided = true;
        boolean pinAutomaticallyResetByApplication = false;
        boolean pinPreEntryAllowed = true;
    }
}
