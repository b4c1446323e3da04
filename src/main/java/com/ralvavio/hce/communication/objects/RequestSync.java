/*
 * Sync request describing the payment app and the device: app id, consumer language, device name,
 * HCEEnums device type and token storage type, and NFC capability. Unlike RequestRegister, it
 * types the device and storage kinds as enums rather than strings. It has only the implicit
 * no-argument constructor, so every value arrives through a setter.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.vo.HCEEnums;

public class RequestSync {

    private String paymentAppId;
    private String consumerLanguage;
    private String deviceName;
    private HCEEnums.DeviceType deviceType;
    private HCEEnums.TokenStorageType tokenStorageType;
    /**
     * Defaults to false until setNfcCapable runs.
     */
    private boolean nfcCapable;

    public String getPaymentAppId() {
        return paymentAppId;
    }

    public void setPaymentAppId(String paymentAppId) {
        this.paymentAppId = paymentAppId;
    }

    public String getConsumerLanguage() {
        return consumerLanguage;
    }

    public void setConsumerLanguage(String consumerLanguage) {
        this.consumerLanguage = consumerLanguage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public HCEEnums.DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(HCEEnums.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public HCEEnums.TokenStorageType getTokenStorageType() {
        return tokenStorageType;
    }

    public void setTokenStorageType(HCEEnums.TokenStorageType tokenStorageType) {
        this.tokenStorageType = tokenStorageType;
    }

    public boolean isNfcCapable() {
        return nfcCapable;
    }

    public void setNfcCapable(boolean nfcCapable) {
        this.nfcCapable = nfcCapable;
    }

    @Override
    public String toString() {
        // The enum fields print through their toString inside quotes, so an unset one shows as
        // 'null' and a set one as its constant text, unless HCEEnums overrides toString.
        return "RequestSync{" +
                "paymentAppId='" + paymentAppId + '\'' +
                ", consumerLanguage='" + consumerLanguage + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", tokenStorageType='" + tokenStorageType + '\'' +
                ", nfcCapable=" + nfcCapable +
                '}';
    }
}
