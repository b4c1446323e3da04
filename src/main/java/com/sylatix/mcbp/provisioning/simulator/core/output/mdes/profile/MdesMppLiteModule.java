/*
 * Groups the contactless payment data, remote payment data and card risk management data into one
 * object for flexjson serialization; the remote field is written under the key remotePaymentData.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesMppLiteModule {
	@JSON(name="contactlessPaymentData")
	public MdesContactlessPaymentData contactlessPaymentData;
	@JSON(name="remotePaymentData")
	public MdesRemotePaymentData mdesRemotePaymentData;
	
	@JSON(name="cardRiskManagementData")
	public MdesCardRiskManagementData cardRiskManagementData;
}
