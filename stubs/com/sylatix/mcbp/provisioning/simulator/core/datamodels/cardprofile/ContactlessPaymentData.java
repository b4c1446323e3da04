/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the contactless data of the MPP Lite module.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class ContactlessPaymentData {

    private final String aid;
    private final String ppseFci;
    private final String paymentFci;
    private final String gpoResponse;
    private final int cdol1RelatedDataLength;
    private final String ciacDecline;
    private final String ciacDeclineOnPpms;
    private final String cvrMaskAnd;
    private final String issuerApplicationData;
    private final String pinIvCvc3Track2;
    private final IccPrivateKeyCrtComponents iccPrivateKeyCrtComponents;
    private final Record[] records;
    private final AlternateContactlessPaymentData alternateContactlessPaymentData;

    public ContactlessPaymentData(String aid, String ppseFci, String paymentFci, String gpoResponse, int cdol1RelatedDataLength, String ciacDecline, String ciacDeclineOnPpms, String cvrMaskAnd, String issuerApplicationData, String pinIvCvc3Track2, IccPrivateKeyCrtComponents iccPrivateKeyCrtComponents, Record[] records, AlternateContactlessPaymentData alternateContactlessPaymentData) {
        this.aid = aid;
        this.ppseFci = ppseFci;
        this.paymentFci = paymentFci;
        this.gpoResponse = gpoResponse;
        this.cdol1RelatedDataLength = cdol1RelatedDataLength;
        this.ciacDecline = ciacDecline;
        this.ciacDeclineOnPpms = ciacDeclineOnPpms;
        this.cvrMaskAnd = cvrMaskAnd;
        this.issuerApplicationData = issuerApplicationData;
        this.pinIvCvc3Track2 = pinIvCvc3Track2;
        this.iccPrivateKeyCrtComponents = iccPrivateKeyCrtComponents;
        this.records = records;
        this.alternateContactlessPaymentData = alternateContactlessPaymentData;
    }

    public String getAid() {
        return aid;
    }

    public String getPpseFci() {
        return ppseFci;
    }

    public String getPaymentFci() {
        return paymentFci;
    }

    public String getGpoResponse() {
        return gpoResponse;
    }

    public int getCdol1RelatedDataLength() {
        return cdol1RelatedDataLength;
    }

    public String getCiacDecline() {
        return ciacDecline;
    }

    public String getCiacDeclineOnPpms() {
        return ciacDeclineOnPpms;
    }

    public String getCvrMaskAnd() {
        return cvrMaskAnd;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public String getPinIvCvc3Track2() {
        return pinIvCvc3Track2;
    }

    public IccPrivateKeyCrtComponents getIccPrivateKeyCrtComponents() {
        return iccPrivateKeyCrtComponents;
    }

    public Record[] getRecords() {
        return records;
    }

    public AlternateContactlessPaymentData getAlternateContactlessPaymentData() {
        return alternateContactlessPaymentData;
    }
}
