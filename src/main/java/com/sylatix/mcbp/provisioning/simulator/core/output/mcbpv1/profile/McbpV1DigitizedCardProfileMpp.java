/*
 * Groups the contactless, remote payment and card risk management objects of an MCBP v1 profile,
 * which flexjson serialises under the annotated keys.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mcbpv1.profile;

import flexjson.JSON;

public class McbpV1DigitizedCardProfileMpp {

    @JSON(name = "contactlessPaymentData")
    public McbpV1ContactlessPaymentData contactlessPaymentData;

    @JSON(name = "remotePaymentData")
    public McbpV1RemotePaymentData remotePaymentData;

    @JSON(name = "cardRiskManagementData")
    public McbpV1CardRiskManagementData cardRiskManagementData;
}
