/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): one single use key of a card, as the simulator builds it.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.credentials;

public class SingleUseKey {

    private final String digitizedCardId;
    private final SingleUseKeyContent content;

    public SingleUseKey(String digitizedCardId, SingleUseKeyContent content) {
        this.digitizedCardId = digitizedCardId;
        this.content = content;
    }

    public String getDigitizedCardId() {
        return digitizedCardId;
    }

    public SingleUseKeyContent getContent() {
        return content;
    }
}
