package com.ralvavio.hce.util;

public class URLUtil {

    /**
     * Finds the query parameter paramName, written as "?paramName=" or "&paramName=" in the url,
     * and reads its value up to the next '&' or the end. For example, "a?id=42&x=1" with "id"
     * gives "42". Returns null if the parameter is absent.
     */
    public static String getURLParam(String url, String paramName) {

        String key = (url.contains("?" + paramName + "=") ? "?" : "&") + paramName + "=";
        if (url.contains(key)) {
            String customerUniqueId = url.substring(url.indexOf(key) + key.length(), url.length());

            if (customerUniqueId.contains("&")) {
                customerUniqueId = customerUniqueId.substring(0, customerUniqueId.indexOf("&"));
            }
            return customerUniqueId;
        }

        return null;
    }
}
