/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the MDES digitized card profile.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesDigitizedCardProfile {

    @JSON(name = "digitizedCardId")
    public String digitizedCardId;

    @JSON(name = "maximumPinTry")
    public int maximumPinTry;

    @JSON(name = "mppLiteModule")
    public MdesMppLiteModule mppLiteModule;

    @JSON(name = "businessLogicModule")
    public MdesBusinessLogicModule businessLogicModule;

    @JSON(name = "cardMetadata")
    public String cardMetadata;
}
