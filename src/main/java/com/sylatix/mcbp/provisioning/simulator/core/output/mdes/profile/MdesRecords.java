/*
 * Describes one record by its sfi and record number, and flexjson writes recordNumber as a JSON
 * number while the other two fields stay strings.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesRecords {
	@JSON(name="sfi")
	public String sfi;
	@JSON(name="recordNumber")
	public int recordNumber;
	@JSON(name="recordValue")
	public String recordValue;
}
