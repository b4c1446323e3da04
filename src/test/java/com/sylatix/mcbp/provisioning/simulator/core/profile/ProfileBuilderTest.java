package com.sylatix.mcbp.provisioning.simulator.core.profile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card id of a profile built with the defaults (DemoUtils adds its cards through this builder). */
public class ProfileBuilderTest {

    @Test
    public void cardIdCarriesTheDefaultPanSequenceNumber() {
        String cardId = new ProfileBuilder().withPan("5186009200512347").withoutTokenization().withMChip().build().getDigitizedCardId();
        assertTrue(cardId, cardId.startsWith("5186009200512347FFFF01"));
    }
}
