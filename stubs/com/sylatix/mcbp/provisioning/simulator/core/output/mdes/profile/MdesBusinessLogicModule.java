/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the MDES business logic module.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesBusinessLogicModule {

    @JSON(name = "cvmResetTimeout")
    public int cvmResetTimeout;

    @JSON(name = "dualTapResetTimeout")
    public int dualTapResetTimeout;

    @JSON(name = "applicationLifeCycleData")
    public String applicationLifeCycleData;

    @JSON(name = "cardLayoutDescription")
    public String cardLayoutDescription;

    @JSON(name = "securityWord")
    public String securityWord;

    @JSON(name = "cardholderValidators")
    public String[] cardholderValidators;

    @JSON(name = "mChipCvmIssuerOptions")
    public MdesMChipCvmIssuerOptions mChipCvmIssuerOptions;

    @JSON(name = "magstripeCvmIssuerOptions")
    public MdesMagstripeCvmIssuerOptions magstripeCvmIssuerOptions;
}
