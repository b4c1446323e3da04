/* Stand-in for the payment SDK (not served by any registry): number formatting. */
package com.sylatix.mobile_api.utils;

public class Utils {

    /** The value as nBytes of packed BCD, two digits a byte, e.g. (1000, 6) gives 00 00 00 00 10 00. */
    public static byte[] longToBcd(long value, int nBytes) {
        byte[] bcd = new byte[nBytes];
        for (int i = nBytes - 1; i >= 0; i--) {
            int low = (int) (value % 10);
            value /= 10;
            bcd[i] = (byte) (((value % 10) << 4) | low);
            value /= 10;
        }
        return bcd;
    }
}
