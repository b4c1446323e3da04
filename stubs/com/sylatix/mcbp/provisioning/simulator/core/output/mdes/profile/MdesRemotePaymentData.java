/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the MDES remote payment data.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesRemotePaymentData {

    @JSON(name = "track2Equivalent")
    public String track2Equivalent;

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
}
