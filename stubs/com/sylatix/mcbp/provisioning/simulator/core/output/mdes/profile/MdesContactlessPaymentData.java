/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the MDES contactless payment data.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesContactlessPaymentData {

    @JSON(name = "aid")
    public String aid;

    @JSON(name = "ppseFci")
    public String ppseFci;

    @JSON(name = "paymentFci")
    public String paymentFci;

    @JSON(name = "gpoResponse")
    public String gpoResponse;

    @JSON(name = "cdol1RelatedDataLength")
    public String cdol1RelatedDataLength;

    @JSON(name = "ciacDecline")
    public String ciacDecline;

    @JSON(name = "cvrMaskAnd")
    public String cvrMaskAnd;

    @JSON(name = "issuerApplicationData")
    public String issuerApplicationData;

    @JSON(name = "iccPrivateKeyCrtComponents")
    public MdesIccPrivateKeyCrtComponents iccPrivateKeyCrtComponents;

    @JSON(name = "pinIvCvc3Track2")
    public String pinIvCvc3Track2;

    @JSON(name = "ciacDeclineOnPpms")
    public String ciacDeclineOnPpms;

    @JSON(name = "alternateContactlessPaymentData")
    public MdesAlternateContactlessPaymentData alternateContactlessPaymentData;

    @JSON(name = "records")
    public MdesRecords[] records;
}
