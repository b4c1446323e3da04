/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the business logic module of a card profile.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class BusinessLogicModule {

    private String securityWord;
    private int cvmResetTimeout;
    private int dualTapResetTimeout;
    private String applicationLifeCycleData;
    private String cardLayoutDescription;
    private CardholderValidators cardholderValidators;
    private CvmIssuerOptions mChipCvmIssuerOptions;
    private CvmIssuerOptions magstripeCvmIssuerOptions;

    public CardholderValidators getCardholderValidators() {
        return cardholderValidators;
    }

    public CvmIssuerOptions getMChipCvmIssuerOptions() {
        return mChipCvmIssuerOptions;
    }

    public CvmIssuerOptions getMagstripeCvmIssuerOptions() {
        return magstripeCvmIssuerOptions;
    }

    public int getCvmResetTimeout() {
        return cvmResetTimeout;
    }

    public int getDualTapResetTimeout() {
        return dualTapResetTimeout;
    }

    public String getApplicationLifeCycleData() {
        return applicationLifeCycleData;
    }

    public String getCardLayoutDescription() {
        return cardLayoutDescription;
    }

    public String getSecurityWord() {
        return securityWord;
    }

    public void setApplicationLifeCycleData(String applicationLifeCycleData) {
        this.applicationLifeCycleData = applicationLifeCycleData;
    }

    public void setCardLayoutDescription(String cardLayoutDescription) {
        this.cardLayoutDescription = cardLayoutDescription;
    }

    public void setCardholderValidators(CardholderValidators cardholderValidators) {
        this.cardholderValidators = cardholderValidators;
    }

    public void setCvmResetTimeout(int cvmResetTimeout) {
        this.cvmResetTimeout = cvmResetTimeout;
    }

    public void setDualTapResetTimeout(int dualTapResetTimeout) {
        this.dualTapResetTimeout = dualTapResetTimeout;
    }

    public void setMChipCvmIssuerOptions(CvmIssuerOptions mChipCvmIssuerOptions) {
        this.mChipCvmIssuerOptions = mChipCvmIssuerOptions;
    }

    public void setMagstripeCvmIssuerOptions(CvmIssuerOptions magstripeCvmIssuerOptions) {
        this.magstripeCvmIssuerOptions = magstripeCvmIssuerOptions;
    }

    public void setSecurityWord(String securityWord) {
        this.securityWord = securityWord;
    }
}
