/*
 * Groups string constants: the connectivity-change broadcast action and a folder name.
 */
package com.ralvavio.hce.util;

public class Constants {

    public class IntentFilter {
        public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    }
    public static class FolderName {
        public static final String LOYO_PAY2 = "LoyoPay2";
    }
}
