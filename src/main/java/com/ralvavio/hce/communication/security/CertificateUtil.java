/*
 * Turns PEM certificate text into a java.security Certificate through the platform's X.509
 * CertificateFactory.
 */
package com.ralvavio.hce.communication.security;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class CertificateUtil {

    /**
     * Parses a PEM ("-----BEGIN CERTIFICATE-----") X.509 certificate. Validity is not checked
     * here.
     */
    public static Certificate loadX509PEMCertificate(String pem) throws CertificateException {
        // Non-ASCII characters become '?' when encoded as US-ASCII. Malformed input ends in
        // CertificateException, and a null pem throws NullPointerException at getBytes.
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }
}
