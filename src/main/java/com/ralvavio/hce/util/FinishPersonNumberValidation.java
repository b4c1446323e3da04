package com.ralvavio.hce.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks Finnish personal identity codes: DDMMYY, a century sign, a three-digit individual number
 * and a check character, e.g. 131052-308T.
 */
public class FinishPersonNumberValidation {

    private static final String CHECK_CHARACTERS = "0123456789ABCDEFHJKLMNPRSTUVWXY";

    /**
     * Valid when the format matches, the date exists in the century the sign gives ("+" 1800s,
     * "-" and U-Y 1900s, A-F 2000s), and the check character is the remainder of the nine digits
     * divided by 31.
     */
    public static boolean validate(String number) {
        if (number == null || !number.matches("\\d{6}[-+A-FU-Y]\\d{3}[0-9A-Y]")) {
            return false;
        }
        char sign = number.charAt(6);
        String century = sign == '+' ? "18" : (sign >= 'A' && sign <= 'F') ? "20" : "19";
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        format.setLenient(false);
        try {
            format.parse(number.substring(0, 4) + century + number.substring(4, 6));
        } catch (ParseException e) {
            return false;
        }
        int digits = Integer.parseInt(number.substring(0, 6) + number.substring(7, 10));
        return CHECK_CHARACTERS.charAt(digits % 31) == number.charAt(10);
    }
}
