/*
 * Normalizes and checks phone numbers with libphonenumber. getCorrectNumber strips spaces and
 * tries three candidates in order: as typed, with a leading "+", then with "+" and the device
 * locale's calling code. It returns the first candidate isNumberValid accepts, or null.
 * isNumberValid needs a calling code the library can read, a match of Android's phone pattern, and
 * the library's validity check for that code's region.
 */
package com.ralvavio.hce.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneNumberValidator {
    private static PhoneNumberUtil phoneUtil;

    public static final String PLUS = "+";

    static {
        phoneUtil = PhoneNumberUtil.getInstance();
    }

    public static String getCorrectNumber(Context context, String
            s) {
        s = removeWhiteChar(s);
        String correctNr = null;
        if (isNumberValid(s)) {
            correctNr = s;
        } else {
            // E.g. "7700 900123" becomes "7700900123", then "+7700900123", then "+" plus the
            // locale's calling code, such as "+447700900123" where that code is 44.
            String withPlus = PLUS + s;
            if (isNumberValid(withPlus)) {
                correctNr = withPlus;
            } else {
                String withCountry = getPhoneWithAddedCountry(s);
                if (isNumberValid(withCountry)) {
                    correctNr = withCountry;
                }
            }
        }

        return correctNr;
    }

    private static String getPhoneWithAddedCountry(String s) {
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        String country = locale.getCountry();
        // The library returns 0 for a region it does not know, which gives a number starting with
        // "+0".
        int countryCode = phoneUtil.getCountryCodeForRegion(country);
        return PLUS + countryCode + s;
    }

    private static String removeWhiteChar(String s) {
        // Removes ordinary spaces anywhere; trim then drops other leading or trailing whitespace,
        // while hyphens and brackets stay.
        return s.replace(" ", "").trim();
    }

    public static boolean isNumberValid(String phone) {
        String countryCode = getCountryCode(phone);
        // A null country code means the library could not parse the number at all.
        if (!isStringValid(phone) || countryCode == null) {
            return false;
        } else if (!validateUsingLibPhoneNumber(countryCode, phone)) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean validateUsingLibPhoneNumber(String countryCode, String phNumber) {
        boolean isvalid = false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // The region is only a default; a number starting with '+' is parsed by its own calling
        // code.
        String countryISOCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
        Phonenumber.PhoneNumber phoneNumberProto = null;
        try {
            phoneNumberProto = phoneUtil.parse(phNumber, countryISOCode);
        } catch (NumberParseException e) {
            return isvalid;
        }
        isvalid = phoneUtil.isValidNumber(phoneNumberProto);

        return isvalid;
    }

    public static String getCountryCode(String phoneNumber) {
        String countryCode = null;
        Phonenumber.PhoneNumber parse = null;
        try {
            // With an empty default region the library parses only numbers in international '+'
            // form; others throw and give null.
            parse = phoneUtil.parse(phoneNumber, "");
        } catch (NumberParseException e) {
            return countryCode;
        }
        countryCode = parse.getCountryCode() + "";
        return countryCode;
    }

    private static boolean isStringValid(String phone) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(phone))
            isValid = Patterns.PHONE.matcher(phone).matches();

        return isValid;
    }
}
