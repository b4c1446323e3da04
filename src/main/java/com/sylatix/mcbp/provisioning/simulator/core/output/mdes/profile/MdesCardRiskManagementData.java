/*
 * Plain data holder that flexjson serializes as the card risk management data object, under the
 * key names given in its annotations.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesCardRiskManagementData {
	@JSON(name="crmCountryCode")
	public String crmCountryCode;
	@JSON(name="additionalCheckTable")
	public String additionalCheckTable;
}
