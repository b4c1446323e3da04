/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): turns a built
 * card profile into the JSON of one remote-management format.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output;

import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.DigitizedCardProfile;

public interface CardProfileTranscoder {

    String toJson(DigitizedCardProfile cardProfile);
}
