/*
 * Holds four token status strings, each equal to its name, plus TOKENSTATUS in the same pattern.
 */
package com.ralvavio.hce.vo;

public class TokenStatus {
    public static final String ACTIVE = "ACTIVE";
    public static final String SUSPENDED = "SUSPENDED";
    public static final String INACTIVE = "INACTIVE";
    public static final String DEACTIVATED = "DEACTIVATED";

    public static final String TOKENSTATUS = "TOKENSTATUS";

}
