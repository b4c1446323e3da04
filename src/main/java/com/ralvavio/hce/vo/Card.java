/*
 * Concrete card value that adds no state of its own: one constructor wraps an McbpCard and the
 * other takes the card fields one by one, and both pass everything unchanged to CardBase.
 */
package com.ralvavio.hce.vo;

import com.sylatix.mcbp.card.McbpCard;

public class Card extends CardBase {
    public Card(McbpCard mcbpCard){
        super(mcbpCard);
    }

    public Card(String pan, String cvc, String expiryMonth, String expiryYear, String cardholderName, String cardPath, int contactlessMode, boolean remoteSupported, boolean usMaestroSupported,boolean activationRequired) {
        super(pan, cvc, expiryMonth, expiryYear, cardholderName, cardPath, contactlessMode, remoteSupported, usMaestroSupported, activationRequired);
    }
}
