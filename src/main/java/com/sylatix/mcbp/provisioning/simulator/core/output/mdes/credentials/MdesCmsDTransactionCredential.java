/*
 * Holds one CMS-D transaction credential as built by MdesCmsDCredentialsTranscoder: a numeric ATC
 * plus the encrypted IDN and four encrypted session or single-use keys, written under the
 * annotated names.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.credentials;

import flexjson.JSON;

public class MdesCmsDTransactionCredential {

    @JSON(name = "atc")
    public int atc;

    @JSON(name = "idn")
    public String idn;

    @JSON(name = "contactlessMdSessionKey")
    public String contactlessMdSessionKey;

    @JSON(name = "dsrpMdSessionKey")
    public String dsrpMdSessionKey;

    @JSON(name = "dsrpUmdSingleUseKey")
    public String dsrpUmdSingleUseKey;

    @JSON(name = "contactlessUmdSingleUseKey")
    public String contactlessUmdSingleUseKey;

}
