/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): PAN and track 2
 * formatting.
 */
package com.sylatix.mcbp.provisioning.simulator.core.utils;

public class Utils {

    /** The PAN with an F added when it has an odd number of digits, so it fills whole bytes (tag 5A). */
    public static String padPan(String pan) {
        return pan.length() % 2 == 0 ? pan : pan + "F";
    }

    /** PAN, separator D, expiry as YYMM (from YYMMDD), service code and discretionary data. */
    public static String buildTrack2EquivalentData(String pan, String applicationExpiryDate,
                                                   String serviceCode, String discretionaryData) {
        return pan + "D" + applicationExpiryDate.substring(0, 4) + serviceCode + discretionaryData;
    }
}
