/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): makes a device
 * PAN (token) for a funding PAN.
 */
package com.sylatix.mcbp.provisioning.simulator.core.profile;

import org.apache.commons.validator.routines.checkdigit.CheckDigitException;
import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

import java.security.SecureRandom;

enum PanDigitizer {
    INSTANCE;

    private final SecureRandom random = new SecureRandom();

    /** Same length and BIN (first 6 digits) as the funding PAN, random account digits, a valid Luhn digit. */
    String tokenize(String fundingPan) {
        StringBuilder token = new StringBuilder(fundingPan.substring(0, Math.min(6, fundingPan.length() - 1)));
        while (token.length() < fundingPan.length() - 1) {
            token.append(random.nextInt(10));
        }
        try {
            return token.append(new LuhnCheckDigit().calculate(token.toString())).toString();
        } catch (CheckDigitException e) {
            throw new IllegalArgumentException("Invalid PAN: " + fundingPan, e);
        }
    }
}
