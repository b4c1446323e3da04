/*
 * Data holder that flexjson serializes as a digitized card profile, pairing a key identifier and
 * ICC key string with the nested card profile object.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesCmsCoreDigitizedCardProfile {
	@JSON(name="kekId")
	public String kekId;
	@JSON(name="iccKek")
	public String iccKek;
	@JSON(name="cardProfile")
	public MdesDigitizedCardProfile cardProfile;
}
