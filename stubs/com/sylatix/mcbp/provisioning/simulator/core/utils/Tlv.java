/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): BER-TLV encoding
 * of hex strings.
 */
package com.sylatix.mcbp.provisioning.simulator.core.utils;

public class Tlv {

    /**
     * Tag, BER length (one byte below 0x80, else 81 or 82 and the length) and value, in upper-case
     * hex. A value with an odd number of digits (track 2 data) is padded with F to whole bytes.
     */
    public static String create(String tag, String value) {
        if (value.length() % 2 != 0) value += "F";
        int length = value.length() / 2;
        String len = length < 0x80 ? hexByte(length)
                : length <= 0xFF ? "81" + hexByte(length)
                : "82" + hexByte(length >> 8) + hexByte(length & 0xFF);
        return (tag + len + value).toUpperCase();
    }

    private static String hexByte(int b) {
        return String.format("%02X", b);
    }
}
