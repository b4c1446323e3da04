/*
 * Holds the RSA CRT private-key components of the ICC key as strings, serialized by flexjson under
 * the short keys dp, dq, p, q and u rather than under the Java field names.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesIccPrivateKeyCrtComponents {
	@JSON(name="dp")
	public String dpValue;
	@JSON(name="dq")
	public String dqValue;
	@JSON(name="p")
	public String pValue;
	@JSON(name="q")
	public String qValue;
	@JSON(name="u")
	public String uValue;
}
