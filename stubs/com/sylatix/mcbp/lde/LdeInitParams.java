/* Stand-in for the payment SDK (not served by any registry): what the local data store is initialised with. */
package com.sylatix.mcbp.lde;

import com.sylatix.mobile_api.bytes.ByteArray;

public class LdeInitParams {

    private final ByteArray cmsMpaId;
    private final ByteArray deviceFingerprint;
    private String urlRemoteManagement;
    private ByteArray rnsMpaId;

    public LdeInitParams(ByteArray cmsMpaId, ByteArray deviceFingerprint) {
        this.cmsMpaId = cmsMpaId;
        this.deviceFingerprint = deviceFingerprint;
    }

    public ByteArray getCmsMpaId() {
        return cmsMpaId;
    }

    public ByteArray getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public String getUrlRemoteManagement() {
        return urlRemoteManagement;
    }

    public void setUrlRemoteManagement(String urlRemoteManagement) {
        this.urlRemoteManagement = urlRemoteManagement;
    }

    public ByteArray getRnsMpaId() {
        return rnsMpaId;
    }

    public void setRnsMpaId(ByteArray rnsMpaId) {
        this.rnsMpaId = rnsMpaId;
    }
}
