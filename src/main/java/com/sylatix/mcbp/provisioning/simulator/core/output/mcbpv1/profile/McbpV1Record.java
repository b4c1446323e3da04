/*
 * One MCBP v1 record, with its SFI, record number and value all kept as strings for JSON.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mcbpv1.profile;

import flexjson.JSON;

public class McbpV1Record {

    @JSON(name = "SFI")
    public String sfi;

    @JSON(name = "recordNumber")
    public String recordNumber;

    @JSON(name = "recordValue")
    public String recordValue;

}
