/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the card profile the ProfileBuilder builds.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class DigitizedCardProfile {

    private BusinessLogicModule businessLogicModule;
    private MppLiteModule mppLiteModule;
    private boolean contactlessSupported;
    private boolean remotePaymentSupported;
    private String cardMetadata;
    private String digitizedCardId;
    private int maximumPinTry = 3;

    public BusinessLogicModule getBusinessLogicModule() {
        return businessLogicModule;
    }

    public MppLiteModule getMppLiteModule() {
        return mppLiteModule;
    }

    public boolean isContactlessSupported() {
        return contactlessSupported;
    }

    public boolean isRemotePaymentSupported() {
        return remotePaymentSupported;
    }

    public int getMaximumPinTry() {
        return maximumPinTry;
    }

    public String getCardMetadata() {
        return cardMetadata;
    }

    public String getDigitizedCardId() {
        return digitizedCardId;
    }

    public void setBusinessLogicModule(BusinessLogicModule businessLogicModule) {
        this.businessLogicModule = businessLogicModule;
    }

    public void setCardMetadata(String cardMetadata) {
        this.cardMetadata = cardMetadata;
    }

    public void setContactlessSupported(boolean contactlessSupported) {
        this.contactlessSupported = contactlessSupported;
    }

    public void setDigitizedCardId(String digitizedCardId) {
        this.digitizedCardId = digitizedCardId;
    }

    public void setMppLiteModule(MppLiteModule mppLiteModule) {
        this.mppLiteModule = mppLiteModule;
    }

    public void setRemotePaymentSupported(boolean remotePaymentSupported) {
        this.remotePaymentSupported = remotePaymentSupported;
    }
}
