package com.sylatix.mcbp.utils;

import com.sylatix.mcbp.utils.exceptions.McbpUncheckedException;
import com.sylatix.mobile_api.bytes.ByteArray;

import java.util.Calendar;

public class DateUtils {

    /**
     * Instantly return today date based on a specific format YYMMDD represented as ByteArray.
     * @return a ByteArray
     */
    public static ByteArray getTodayTransactionDate() {
        // Uses the device's default time zone, so the date follows local time.
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR) - 2000;
        if (year < 0) throw new McbpUncheckedException("Unable to retrieve the current year");

        // YYMMDD
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Each part is padded to two digits, e.g. 5 March 2024 gives "240305".
        return ByteArray.of(padZero(String.valueOf(year)) + padZero(String.valueOf(month)) + padZero(String.valueOf(day)));
    }

    /**
     * Add a 0 before the value if the padded string len is equal to 1
     * @param date The value to padded
     * @return A padded string with 0
     */
    private static String padZero(String date) {
        return (date.length() == 1) ? "0" + date : date;
    }
}
