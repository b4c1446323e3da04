/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the remote payment (DSRP) data of the MPP Lite module.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class RemotePaymentData {

    private final String pan;
    private final String panSequenceNumber;
    private final String applicationExpiryDate;
    private final String aip;
    private final String ciacDecline;
    private final String cvrMaskAnd;
    private final String issuerApplicationData;
    private final String track2EquivalentData;

    public RemotePaymentData(String pan, String panSequenceNumber, String applicationExpiryDate, String aip, String ciacDecline, String cvrMaskAnd, String issuerApplicationData, String track2EquivalentData) {
        this.pan = pan;
        this.panSequenceNumber = panSequenceNumber;
        this.applicationExpiryDate = applicationExpiryDate;
        this.aip = aip;
        this.ciacDecline = ciacDecline;
        this.cvrMaskAnd = cvrMaskAnd;
        this.issuerApplicationData = issuerApplicationData;
        this.track2EquivalentData = track2EquivalentData;
    }

    public String getPan() {
        return pan;
    }

    public String getPanSequenceNumber() {
        return panSequenceNumber;
    }

    public String getApplicationExpiryDate() {
        return applicationExpiryDate;
    }

    public String getAip() {
        return aip;
    }

    public String getCiacDecline() {
        return ciacDecline;
    }

    public String getCvrMaskAnd() {
        return cvrMaskAnd;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public String getTrack2EquivalentData() {
        return track2EquivalentData;
    }
}
