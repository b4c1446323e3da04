/* Stand-in for the payment SDK (not served by any registry): the device description sent to the token service. */
package com.sylatix.walletservices.mdes;

public class DeviceInfo {
    private String deviceName;
    private String deviceType;
    private String imei;
    private String msisdn;
    private String nfcCapable;
    private String osName;
    private String serialNumber;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setNfcCapable(String nfcCapable) {
        this.nfcCapable = nfcCapable;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
