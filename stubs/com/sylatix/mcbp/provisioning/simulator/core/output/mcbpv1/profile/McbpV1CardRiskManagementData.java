/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the MCBP v1 card risk management data.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mcbpv1.profile;

import flexjson.JSON;

public class McbpV1CardRiskManagementData {

    @JSON(name = "additionalCheckTable")
    public String additionalCheckTable;

    @JSON(name = "crmCountryCode")
    public String crmCountryCode;
}
