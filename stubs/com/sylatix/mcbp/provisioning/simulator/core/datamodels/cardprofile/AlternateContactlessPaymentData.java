/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the contactless data of the alternate (US Maestro) AID.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class AlternateContactlessPaymentData {

    private final String aid;
    private final String paymentFci;
    private final String gpoResponse;
    private final String ciacDecline;
    private final String cvrMaskAnd;

    public AlternateContactlessPaymentData(String aid, String paymentFci, String gpoResponse, String ciacDecline, String cvrMaskAnd) {
        this.aid = aid;
        this.paymentFci = paymentFci;
        this.gpoResponse = gpoResponse;
        this.ciacDecline = ciacDecline;
        this.cvrMaskAnd = cvrMaskAnd;
    }

    public String getAid() {
        return aid;
    }

    public String getPaymentFci() {
        return paymentFci;
    }

    public String getGpoResponse() {
        return gpoResponse;
    }

    public String getCiacDecline() {
        return ciacDecline;
    }

    public String getCvrMaskAnd() {
        return cvrMaskAnd;
    }
}
