/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the MCBP v1 remote payment data.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mcbpv1.profile;

import flexjson.JSON;

public class McbpV1RemotePaymentData {

    @JSON(name = "pan")
    public String pan;

    @JSON(name = "panSequenceNumber")
    public String panSequenceNumber;

    @JSON(name = "applicationExpiryDate")
    public String applicationExpiryDate;

    @JSON(name = "aip")
    public String aip;

    @JSON(name = "ciacDecline")
    public String ciacDecline;

    @JSON(name = "cvrMaskAnd")
    public String cvrMaskAnd;

    @JSON(name = "issuerApplicationData")
    public String issuerApplicationData;

    @JSON(name = "track2EquivalentData")
    public String track2EquivalentData;
}
