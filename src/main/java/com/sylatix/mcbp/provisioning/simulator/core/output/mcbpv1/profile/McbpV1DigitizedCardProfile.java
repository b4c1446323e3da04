/*
 * Holds an MCBP v1 digitized card profile for flexjson output: two support flags, the card id,
 * nested business logic and MPP objects, and two string sections, each written under the key named
 * in its @JSON annotation.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mcbpv1.profile;

import flexjson.JSON;

public class McbpV1DigitizedCardProfile {

    @JSON(name = "CL_Supported")
    public boolean clSupported;

    @JSON(name = "RP_Supported")
    public boolean rpSupported;

    @JSON(name = "DC_ID")
    public String digitizedCardId;

    @JSON(name = "DC_CP_BL")
    public McbpV1DigitizedCardProfileBusinessLogic digitizedCardProfileBusinessLogic;

    @JSON(name = "DC_CP_MPP")
    public McbpV1DigitizedCardProfileMpp digitizedCardProfileMpp;

    @JSON(name = "DC_CP_MK")
    public String digitizedCardProfileMk;

    @JSON(name = "DC_CP_LDE")
    public String digitizedCardProfileLde;

}
