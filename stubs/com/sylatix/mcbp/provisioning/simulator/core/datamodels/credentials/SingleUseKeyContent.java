/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the content of one single use key (hex strings).
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.credentials;

public class SingleUseKeyContent {

    private final String atc;
    private final String idn;
    private final String sessionKeyContactlessMd;
    private final String sessionKeyRemotePaymentMd;
    private final String sukContactlessUmd;
    private final String sukRemotePaymentUmd;

    public SingleUseKeyContent(String atc, String idn, String sessionKeyContactlessMd, String sessionKeyRemotePaymentMd, String sukContactlessUmd, String sukRemotePaymentUmd) {
        this.atc = atc;
        this.idn = idn;
        this.sessionKeyContactlessMd = sessionKeyContactlessMd;
        this.sessionKeyRemotePaymentMd = sessionKeyRemotePaymentMd;
        this.sukContactlessUmd = sukContactlessUmd;
        this.sukRemotePaymentUmd = sukRemotePaymentUmd;
    }

    public String getAtc() {
        return atc;
    }

    public String getIdn() {
        return idn;
    }

    public String getSessionKeyContactlessMd() {
        return sessionKeyContactlessMd;
    }

    public String getSessionKeyRemotePaymentMd() {
        return sessionKeyRemotePaymentMd;
    }

    public String getSukContactlessUmd() {
        return sukContactlessUmd;
    }

    public String getSukRemotePaymentUmd() {
        return sukRemotePaymentUmd;
    }
}
