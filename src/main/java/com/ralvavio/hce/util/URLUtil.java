/*
 * Reads one parameter value out of a URL string.
 */
package com.ralvavio.hce.util;

public class URLUtil {

    public static String getURLParam(String url, String paramName) {

        if (url.contains(paramName)) {
            // Skips the name plus one character, the '=', so "a?id=42&x=1" with "id" gives "42".
            // The first occurrence anywhere in the URL counts.
            String customerUniqueId = url.substring(url.indexOf(paramName) + (paramName.length() + 1), url.length());

            if (customerUniqueId.contains("&")) {
                customerUniqueId = customerUniqueId.substring(0, customerUniqueId.indexOf("&"));
            }
            return customerUniqueId;
        }

        return null;
    }
}
