/*
 * Collects named constants with no logic: string keys for opt-in display, card hiding, app
 * identifiers, sign-in, PIN registration, brand logos, tutorials, push tokens, fingerprint, the
 * BANKID_ references, card types, graphic modification time and NFC absence. Each string value
 * repeats its field name exactly.
 */
package com.ralvavio.hce.vo;

public class Keys {
    public static final String DISPLAY_OPT_IN = "DISPLAY_OPT_IN";

    public static final String ACTIVATE_HIDE_CARDS = "ACTIVATE_HIDE_CARDS";

    public static final String PAYMENT_APP_INSTANCE_ID = "PAYMENT_APP_INSTANCE_ID";

    public static final String PAYMENT_APP_ID = "PAYMENT_APP_ID";

    public static final String NEW_SIGN_IN_PROGRESS = "NEW_SIGN_IN_PROGRESS";

    public static final String REGISTERED_PIN = "REGISTERED_PIN";

    public static final String SHOW_CARD_BRAND_LOGO_ON_CARDS = "SHOW_CARD_BRAND_LOGO_ON_CARDS";

    public static final String HIDE_CARD_BRAND_LOGO_ON_PROVISIONED_CARDS = "HIDE_CARD_BRAND_LOGO_ON_PROVISIONED_CARDS";

    public static final String FIRST_TUTORIAL = "FIRST_TUTORIAL";

    public static final String SECOND_TUTORIAL = "SECOND_TUTORIAL";

    public static final String REGISTERED = "REGISTERED";

    public static final String BANKID_STARTUP_SCREEN = "BANKID_STARTUP_SCREEN";

    public static final String PUSH_KEY = "PUSH_KEY";

    public static final String PUSH_TOKEN_SENT = "PUSH_TOKEN_SENT";

    public static final String FINGERPRINT = "FINGERPRINT";

    public static final String BANKID_REFERENCE = "BANKID_REFERENCE";

    public static final String BANKID_REFERENCE_FOR_CHECKOUT = "BANKID_REFERENCE_FOR_CHECKOUT";

    /**
     * One of only two int constants; unlike the string keys, its value is a fixed number and does
     * not repeat its name.
     */
    public static final int BANKID_ADD_CARD = 9231;

    public static final int BANKID_RESULT_CODE = 9874;

    public static final String CARD_TYPES = "CARD_TYPES";

    public static final String CARD_GRAPHIC_LAST_MODIFIED = "CARD_GRAPHIC_LAST_MODIFIED";

    public static final String NO_NFC = "NO_NFC";
}
