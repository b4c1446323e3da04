/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): turns built
 * single use keys into the JSON of one remote-management format.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output;

import com.sylatix.mcbp.provisioning.simulator.core.datamodels.credentials.SingleUseKey;

public interface CredentialsTranscoder {

    String toJson(SingleUseKey[] singleUseKeys);
}
