/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the MCBP v1 business logic part of a profile.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mcbpv1.profile;

import flexjson.JSON;

public class McbpV1DigitizedCardProfileBusinessLogic {

    @JSON(name = "securityWord")
    public String securityWord;

    @JSON(name = "cvmResetTimeout")
    public int cvmResetTimeout;

    @JSON(name = "dualTapResetTimeout")
    public int dualTapResetTimeout;

    @JSON(name = "applicationLifeCycleData")
    public String applicationLifeCycleData;

    @JSON(name = "cardLayoutDescription")
    public String cardLayoutDescription;

    @JSON(name = "cardholderValidators")
    public String cardholderValidators;
}
