/*
 * Plain holder for a device registration: the kind of device, how tokens are stored, its
 * fingerprint, name and NFC capability, plus push token, mobile PIN and rgk. Unlike most request
 * classes here, it does not extend JsonRequest. Every field is public and also has a getter and
 * setter, so values can be read or written either way.
 */
package com.ralvavio.hce.communication.objects;

public class RequestRegister {

    /**
     * Explicitly null until set; the no-argument constructor leaves every String field null and
     * nfcCapable false.
     */
    public String deviceType = null;
    public String tokenStorageType = null;
    public String deviceFingerprint;
    public String deviceName;
    /**
     * Primitive boolean, so an unset value reads as false rather than null.
     */
    public boolean nfcCapable;
    public String pushToken;
    public String mobilePin;
    public String rgk;

    public RequestRegister() {
    }

    /**
     * Parameter order differs from field order: deviceFingerprint comes last, after rgk, so
     * positional callers must pass it eighth.
     */
    public RequestRegister(String deviceType, String tokenStorageType, String deviceName, boolean nfcCapable, String pushToken, String mobilePin, String rgk, String deviceFingerprint) {
        this.deviceType = deviceType;
        this.tokenStorageType = tokenStorageType;
        this.deviceFingerprint = deviceFingerprint;
        this.deviceName = deviceName;
        this.nfcCapable = nfcCapable;
        this.pushToken = pushToken;
        this.mobilePin = mobilePin;
        this.rgk = rgk;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTokenStorageType() {
        return tokenStorageType;
    }

    public void setTokenStorageType(String tokenStorageType) {
        this.tokenStorageType = tokenStorageType;
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public void setDeviceFingerprint(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isNfcCapable() {
        return nfcCapable;
    }

    public void setNfcCapable(boolean nfcCapable) {
        this.nfcCapable = nfcCapable;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getMobilePin() {
        return mobilePin;
    }

    public void setMobilePin(String mobilePin) {
        this.mobilePin = mobilePin;
    }

    public String getRgk() {
        return rgk;
    }

    public void setRgk(String rgk) {
        this.rgk = rgk;
    }

    @Override
    public String toString() {
        // Lists all eight fields; String fields are quoted, and a null one shows as the text null
        // inside its quotes.
        return "RequestRegister{" +
                "deviceType='" + deviceType + '\'' +
                ", tokenStorageType='" + tokenStorageType + '\'' +
                ", deviceFingerprint='" + deviceFingerprint + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", nfcCapable=" + nfcCapable +
                ", pushToken='" + pushToken + '\'' +
                ", mobilePin='" + mobilePin + '\'' +
                ", rgk='" + rgk + '\'' +
                '}';
    }
}
