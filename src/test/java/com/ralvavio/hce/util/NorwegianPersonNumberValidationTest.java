/*
 * Unit tests of NorwegianPersonNumberValidation's static Validate and ValidateShort. They check
 * the returned Result's success flag and errorCode, and read its birthday Date back through
 * Calendar.
 */
package com.ralvavio.hce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The personal-number rule that the Norwegian BankID sign-up (ConnectScreenRedirect) rests on. */
public class NorwegianPersonNumberValidationTest {

    @Test
    public void acceptsANumberWithBothCheckDigitsAndReadsTheBirthday() {
        NorwegianPersonNumberValidation.Result result = NorwegianPersonNumberValidation.Validate("15038512363");

        assertTrue(result.toString(), result.success);
        Calendar birthday = Calendar.getInstance();
        // birthday is a Date, read back in the default time zone; Calendar months count from zero,
        // so March is compared with Calendar.MARCH.
        birthday.setTime(result.birthday);
        assertEquals(1985, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
        assertEquals(15, birthday.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void refusesAWrongCheckDigitAndAWrongLength() {
        NorwegianPersonNumberValidation.Result badDigit = NorwegianPersonNumberValidation.Validate("15038512364");
        assertFalse(badDigit.success);
        // A number of the right length with a bad check digit reports WRONG_INVALID_CHECKSUM. The
        // six-digit number below reports WRONG_LENGTH instead.
        assertEquals(NorwegianPersonNumberValidation.Result.WRONG_INVALID_CHECKSUM, (int) badDigit.errorCode);

        NorwegianPersonNumberValidation.Result shortNumber = NorwegianPersonNumberValidation.Validate("150385");
        assertFalse(shortNumber.success);
        assertEquals(NorwegianPersonNumberValidation.Result.WRONG_LENGTH, (int) shortNumber.errorCode);
    }

    @Test
    public void refusesADayPastTheMonthsEndAndReadsASingleDigitYear() {
        assertFalse(NorwegianPersonNumberValidation.Validate("31048510186").success);
        // ValidateShort checks the six-digit date part on its own.
        assertFalse(NorwegianPersonNumberValidation.ValidateShort("310485").success);
        assertTrue(NorwegianPersonNumberValidation.Validate("29020050088").success);
        assertFalse(NorwegianPersonNumberValidation.Validate("29020012380").success);

        NorwegianPersonNumberValidation.Result result = NorwegianPersonNumberValidation.Validate("15030512348");
        assertTrue(result.toString(), result.success);
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(result.birthday);
        // Here the two-digit year "05" is expected to read as 1905.
        assertEquals(1905, birthday.get(Calendar.YEAR));
    }
}
