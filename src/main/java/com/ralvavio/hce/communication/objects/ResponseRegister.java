package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * Reply of the device registration: the mobile keyset for the payment SDK, the remote management
 * URL and the device fingerprint (hex). Keys are hex strings.
 */
public class ResponseRegister extends JsonResponse {

    private String mobileKeysetId;
    private MobileKeys mobileKeys;
    private String remoteManagementUrl;
    private String sha256HexDeviceFingerprint;

    public static class MobileKeys {

        private String transportKey;
        private String macKey;
        private String dataEncryptionKey;

        public String getTransportKey() {
            return transportKey;
        }

        public String getMacKey() {
            return macKey;
        }

        public String getDataEncryptionKey() {
            return dataEncryptionKey;
        }
    }

    public String getMobileKeysetId() {
        return mobileKeysetId;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public String getRemoteManagementUrl() {
        return remoteManagementUrl;
    }

    public void setRemoteManagementUrl(String remoteManagementUrl) {
        this.remoteManagementUrl = remoteManagementUrl;
    }

    public String getSha256HexDeviceFingerprint() {
        return sha256HexDeviceFingerprint;
    }
}
