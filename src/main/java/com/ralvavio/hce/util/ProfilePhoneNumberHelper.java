/*
 * Fills and reads a profile form's phone fields: a spinner of country codes backed by the adapter
 * and an edit text for the rest of the number. setNumberWithCountry loads the wallet user's
 * number. If that number parses to a calling code, the spinner selects it and the field shows the
 * number without the "+code" prefix; otherwise the spinner selects the code for the device locale
 * and the field shows the number unchanged. getPhoneWithCountryCode joins the selected code with
 * the typed text, and isPhoneValid checks that through PhoneNumberValidator.isNumberValid.
 */
package com.ralvavio.hce.util;

import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralvavio.hce.adapters.CustomSpinnerAdapter;
import com.ralvavio.hce.vo.WalletUser;

import java.util.Locale;

public class ProfilePhoneNumberHelper {
    private Spinner spinner;
    private EditText editText;
    private CustomSpinnerAdapter adapter;
    /**
     * Cached by userHasPhoneNumber and read by setNumber, so userHasPhoneNumber must run before
     * setNumber.
     */
    private String phoneNumber;
    private PhoneNumberUtil phoneUtil;

    public ProfilePhoneNumberHelper(CustomSpinnerAdapter adapter, Spinner spinner, EditText editText) {
        this.adapter = adapter;
        this.spinner = spinner;
        this.editText = editText;
        phoneUtil = PhoneNumberUtil.getInstance();
    }

    public void setNumberWithCountry() {
        if (userHasPhoneNumber()) {
            String countryCode = PhoneNumberValidator.getCountryCode(phoneNumber);
            if (countryCode != null) {
                countryCode = PhoneNumberValidator.PLUS + countryCode;
                int position = adapter.getPositionBasedOnCountryCode(countryCode);
                spinner.setSelection(position);
                // E.g. "+4912345" with code "+49" shows "12345" in the field.
                setNumber(countryCode);
            } else {
                setCountryCodeBasedOnLocale();
            }
        } else {
            setCountryCodeBasedOnLocale();
        }
    }

    private boolean userHasPhoneNumber() {
        boolean userHasPnhoneNumber = false;
        WalletUser wUser = CardUtil.getWalletUser();
        if (wUser != null) {
            phoneNumber = wUser.getPhoneNr();
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                userHasPnhoneNumber = true;
            }
        }
        return userHasPnhoneNumber;
    }

    private void setCountryCodeBasedOnLocale() {
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        String country = locale.getCountry();
        // An unknown locale region gives code 0, so the spinner is searched for "+0".
        int countryCode = phoneUtil.getCountryCodeForRegion(country);
        String number = PhoneNumberValidator.PLUS + countryCode;
        int position = adapter.getPositionBasedOnCountryCode(number);
        spinner.setSelection(position);
        setNumber(null);
    }

    /*
     * Strips the given country code prefix from the stored number;
     * without a country code the number is shown as it is
     */
    private void setNumber(String countryCode) {
        if (countryCode != null) {
            int countryCodeLenght = countryCode.length();
            String phoneWithoutCountryCode = phoneNumber.substring(countryCodeLenght);
            editText.setText(phoneWithoutCountryCode);
        } else {
            editText.setText(phoneNumber);
        }
    }

    public String getPhoneWithCountryCode() {
        int positionChoosenCountry = spinner.getSelectedItemPosition();
        String countryCode = adapter.getCountryCode(positionChoosenCountry);
        String number = editText.getText().toString();
        // Plain concatenation: a code "+49" and typed "12345" give "+4912345".
        return countryCode + number;
    }

    public boolean isPhoneValid() {
        String numberWithCountryCode = getPhoneWithCountryCode();
        boolean isValidate = PhoneNumberValidator.isNumberValid
                (numberWithCountryCode);

        return isValidate;
    }
}
