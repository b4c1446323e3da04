/*
 * Checks Norwegian personal identity numbers. Validate takes the full eleven-digit form (birth
 * date, three-digit individual number, two check digits), ValidateShort only the six-digit date.
 * Both shift D-number days and months down by 40, expand the two-digit year using the range table
 * and parse the date strictly. Validate also narrows the centuries by the individual number and
 * verifies both mod-11 check digits. A failure returns a Result with success false, a message and
 * one of the error codes, while a success carries the birthday.
 */
package com.ralvavio.hce.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NorwegianPersonNumberValidation {

    /**
     * Order matters: the first range whose century prefix plus the two-digit year lands within its
     * years wins.
     */
    private static IndividualNumberControlRange[] IndividualControlRange =  new IndividualNumberControlRange[]{
            new IndividualNumberControlRange(0, 499, 1900, 1999),
            new IndividualNumberControlRange(500, 749, 1854, 1899),
            new IndividualNumberControlRange(500, 999, 2000, 2039),
            new IndividualNumberControlRange(900, 999, 1940, 1999)
    };

    /**
     * Success results come from the no-arg constructor, so errorMessage and errorCode stay null;
     * failures use the three-argument one and leave birthday null.
     */
    public static class Result {
        public boolean success;
        public String errorMessage;
        public Integer errorCode;
        public Date birthday;

        public static int WRONG_LENGTH = 1;
        public static int WRONG_YEAR = 2;
        public static int WRONG_CANT_CONVERT_TO_ISO_DATE = 3;
        public static int WRONG_NOT_IN_INDIVIDUAL_CONTROL_RANGE = 4;
        public static int WRONG_INVALID_CHECKSUM = 5;

        public Result(){}

        public Result(boolean success, String errorMessage, int errorCode) {
            this.success = success;
            this.errorMessage = errorMessage;
            this.errorCode = errorCode;
        }

        /**
         * Date.getYear() counts from 1900 and getMonth() is zero-based, so a birthday of
         * 1985-03-07 prints as 85-2-7.
         */
        @Override
        public String toString() {
            if (success)
                return "success: {" + success + "}, birthday: {" + birthday.getYear() + "-"+ birthday.getMonth() + "-" + birthday.getDate() + "}";
            else
                return "success: {" + success + "}, errorMessage: { " + errorMessage + " }, errorCode: {" + errorCode + "}";
        }
    }


    public static Result ValidateShort(String number){
        Result result = new Result();
        // A null string fails the length check here instead of throwing.
        if(number == null || number.length() != 6){
            result = new Result(false, "Wrong length. Person number should be 6 characters.", Result.WRONG_LENGTH);
            return result;
        }

        String[] computationAmounts = new String[6];
        computationAmounts[0] = number.substring(0,2);
        computationAmounts[1] = number.substring(2,4);
        computationAmounts[2] = number.substring(4,6);

        // parseInt throws NumberFormatException on non-digit input, which this method does not
        // catch.
        int day = Integer.parseInt(computationAmounts[0]);
        int month = Integer.parseInt(computationAmounts[1]);
        int year = Integer.parseInt(computationAmounts[2]);


        // D-number days carry 40 extra, e.g. 41 becomes day 1.
        if(day > 31)
            day -=40;

        // Months above 30 are likewise shifted, e.g. 42 becomes February.
        if(month > 30)
            month -= 40;

        if(day >= 80)
            day = 01;

        Integer fullYear = 0;

        // The first range spans 1900–1999, so every two-digit year from 00 to 99 is matched there,
        // e.g. 05 becomes 1905, and later ranges are not reached.
        for(IndividualNumberControlRange range : IndividualControlRange){
            Integer fYear;
            if(year < 10)
                fYear = Integer.parseInt(("" + range.fromYear).substring(0, 2) + "0" + year);
            else
                fYear = Integer.parseInt(("" + range.fromYear).substring(0, 2) + year);

            if(fYear >= range.fromYear && fYear <= range.toYear){
                fullYear = fYear;
                break;
            }

        }
        if(fullYear == 0){
            result = new Result(false, "Wrong person number. (#4)", Result.WRONG_YEAR);
            return result;
        }
        Date birthday = null;

        try {
            // SimpleDateFormat is lenient by default, so it is made strict here: an out-of-range
            // month or day fails to parse instead of rolling over. Year 00 is read as 1900, which
            // has no 29 February, so that date can only be from 2000.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            birthday = format.parse((fullYear == 1900 && month == 2 && day == 29 ? 2000 : fullYear) +"-" + month + "-" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(birthday == null){
            result = new Result(false, "Wrong person number. (#5)", Result.WRONG_CANT_CONVERT_TO_ISO_DATE);
            return result;
        }

        result.birthday = birthday;
        result.success = true;
        return result;
    }


    public static Result Validate(String number){
        Result result = new Result();
        if(number == null || number.length() != 11){
            result = new Result(false, "Wrong length. Person number should be 11 characters.", Result.WRONG_LENGTH);
            return result;
        }

        String[] computationAmounts = new String[6];
        computationAmounts[0] = number.substring(0,2);
        computationAmounts[1] = number.substring(2,4);
        computationAmounts[2] = number.substring(4,6);
        // The individual number is digits seven to nine, e.g. 123 in 010190123xx.
        computationAmounts[3] = number.substring(6,9);
        computationAmounts[4] = number.substring(8,9);
        computationAmounts[5] = number.substring(9,11);

        int day = Integer.parseInt(computationAmounts[0]);
        int month = Integer.parseInt(computationAmounts[1]);
        int year = Integer.parseInt(computationAmounts[2]);
        int individual = Integer.parseInt(computationAmounts[3]);

        if(day > 31)
            day -=40;

        if(month > 30)
            month -= 40;

        if(day >= 80)
            day = 01;


        Integer fullYear = 0;
        ArrayList<IndividualNumberControlRange> possibleRanges = new ArrayList<>();

        // Keeps only ranges covering the individual number, e.g. 600 keeps the 500–749 (1854–1899)
        // and 500–999 (2000–2039) ranges.
        for(IndividualNumberControlRange range : IndividualControlRange){
            if(individual >= range.from && individual <= range.to)
                possibleRanges.add(range);
        }

        if(possibleRanges.size() == 0) {
            result = new Result(false, "Wrong person number. (#3)", Result.WRONG_NOT_IN_INDIVIDUAL_CONTROL_RANGE);
            return result;
        }
        // With individual 600 and year 70, the first kept range gives 1870 and is accepted; with
        // year 10 it gives 1810, which fails, and the next range gives 2010.
        for(IndividualNumberControlRange range : possibleRanges){
            Integer fYear;
            // parseInt dropped the leading zero, so it is put back: year 5 with prefix 20 gives
            // 2005, not 205.
            if(year < 10)
                fYear = Integer.parseInt(("" + range.fromYear).substring(0, 2) + "" + 0 + "" + year + "");
            else
                fYear = Integer.parseInt(("" + range.fromYear).substring(0, 2) + year + "");

            if(fYear >= range.fromYear && fYear <= range.toYear){
                fullYear = fYear;
                break;
            }

        }
        if(fullYear == 0){
            result = new Result(false, "Wrong person number. (#4)", Result.WRONG_YEAR);
            return result;
        }
        Date birthday = null;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Strict parsing rejects dates such as 31 April, which then fail with error code 3.
            format.setLenient(false);
            birthday = format.parse(fullYear +"-" + month + "-" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(birthday == null){
            result = new Result(false, "Wrong person number. (#5)", Result.WRONG_CANT_CONVERT_TO_ISO_DATE);
            return result;
        }
        result.birthday = birthday;

        // Each character is parsed as one digit; a non-digit throws NumberFormatException here.
        int[] n = new int[number.length()];
        for (int i = 0; i < number.length(); i++) {
            n[i] = Integer.parseInt("" + number.charAt(i));
        }


        // First check digit: weights 3,7,6,1,8,9,4,5,2 over the first nine digits, then 11 minus
        // the sum mod 11; a sum of 99 gives 11, read as 0, while a sum of 100 gives 10, which no
        // digit can equal, so the number is rejected.
        int k1 = 11-(n[0]*3+n[1]*7+n[2]*6+n[3]*1+n[4]*8+n[5]*9+n[6]*4+n[7]*5+n[8]*2)%11;
        if(k1 == 11) k1 = 0;

        if(k1 == 10 || k1 != n[9]) {
            result = new Result(false, "Wrong person number. (#6)", Result.WRONG_INVALID_CHECKSUM);
            return result;
        }

        // The second check digit weights the first nine digits 5,4,3,2,7,6,5,4,3 and k1 by 2; k1
        // equals the tenth digit once the first check has passed.
        int k2 = 11-(n[0]*5+n[1]*4+n[2]*3+n[3]*2+n[4]*7+n[5]*6+n[6]*5+n[7]*4+n[8]*3+(k1)*2)%11;

        if(k2 == 11) k2 = 0;

        if(k2 == 10 || k2 != n[10]) {
            result = new Result(false, "Wrong person number. (#7)", Result.WRONG_INVALID_CHECKSUM);
            return result;
        }

        result.success = true;
        return result;
    }

    /**
     * All bounds are inclusive: from–to on individual numbers, fromYear–toYear on birth years, and
     * the first two digits of fromYear are the century prefix used to expand a two-digit year.
     */
    private static class IndividualNumberControlRange{
        public int from;
        public int to;
        public int fromYear;
        public int toYear;

        public IndividualNumberControlRange(int from, int to, int fromYear, int toYear){
            this.from = from;
            this.to = to;
            this.fromYear = fromYear;
            this.toYear = toYear;
        }
    }
}
