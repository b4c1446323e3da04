/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the cardholder validators of the business logic module.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class CardholderValidators {

    private String cardholderValidators;

    public String getCardholderValidators() {
        return cardholderValidators;
    }

    public void setCardholderValidators(String cardholderValidators) {
        this.cardholderValidators = cardholderValidators;
    }
}
