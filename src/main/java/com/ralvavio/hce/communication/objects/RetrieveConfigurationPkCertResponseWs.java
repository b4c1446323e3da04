package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

/**
 * The backend's PEM certificate, whose public key encrypts the PIN and RGK at registration.
 */
public class RetrieveConfigurationPkCertResponseWs extends JsonResponse {

    private String certificateData;

    public String getCertificateData() {
        return certificateData;
    }
}
