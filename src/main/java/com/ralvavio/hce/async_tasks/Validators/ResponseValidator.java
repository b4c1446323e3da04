/*
 * Checks a sync response before it is used. A response with no user passes, and a user whose email
 * fails the profile email pattern fails. Otherwise the user's cards are checked, and any expired
 * card fails the whole response. isSyncValidate runs these checks in that order, calling the email
 * helper first and then the expiry helper, which compares each card's expiry month and year with
 * the current date.
 */
package com.ralvavio.hce.async_tasks.Validators;

import android.util.Log;

import com.ralvavio.hce.communication.objects.ResponseSync;
import com.ralvavio.hce.screens.settings.MyProfile;
import com.ralvavio.hce.vo.WalletCard;
import com.ralvavio.hce.vo.WalletUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResponseValidator {

    private static final String TAG = ResponseValidator.class.getSimpleName();

    /**
     * Returns true unless the email fails or a card is expired; a null user, or a null or empty
     * card list, counts as valid.
     */
    public static boolean isSyncValidate(ResponseSync responseSyncObject) {
        boolean isValidate = true;
        WalletUser mWalUser = responseSyncObject.getUser();
        if (mWalUser == null) {
            Log.i(TAG, "Sync is validate");
        } else if (!isEmailValidate(mWalUser)) {
            isValidate = false;
        } else {
            ArrayList<WalletCard> cards = responseSyncObject.getUser().getCards();
            if (cards == null || cards.size() == 0) {
                Log.i(TAG, "Sync is validate");
            } else if (isAnyCardExpired(cards)) {
                isValidate = false;
            } else {
                Log.i(TAG, "Sync is validate");
            }
        }

        return isValidate;
    }

    /**
     * Returns true at the first expired card and false once every card has passed. A card is
     * expired when its year is before the current year, or when the years match and its month is
     * before the current month. For example, with the current month 5, a card expiring in month 4
     * of this year is expired, but one expiring in month 5 is not.
     */
    private static boolean isAnyCardExpired(ArrayList<WalletCard> cards) {
        boolean isCardExpired = true;
        for (WalletCard card : cards) {
            int expiredMonth = card.getExpMonth();
            int expiredYear = card.getExpYear();

            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so one is added to give months numbered 1 to 12.
            int acctualMonth = cal.get(Calendar.MONTH) + 1;
            int acctualYear = cal.get(Calendar.YEAR);

            if (!isYearValidate(expiredYear, acctualYear)) {
                Log.i(TAG, card.getId() + " is expired");
                return isCardExpired;
            } else if (isExpiredYearEqualsCurrentYear(expiredYear, acctualYear)) {
                if (!isMonthValidate(expiredMonth, acctualMonth)){
                    Log.i(TAG, card.getId() + " is expired");
                    return isCardExpired;
                }
            }
        }
        isCardExpired = false;
        return isCardExpired;
    }

    private static boolean isMonthValidate(int expiredMonth, int acctualMonth) {
        boolean isValidate;
        isValidate = !(expiredMonth < acctualMonth);
        return isValidate;
    }

    private static boolean isExpiredYearEqualsCurrentYear(int expiredYear, int acctualYear) {
        return (expiredYear == acctualYear);
    }

    private static boolean isYearValidate(int expiredYear, int acctualYear) {
        boolean isValidate = true;
        isValidate = !(expiredYear < acctualYear);
        return isValidate;
    }

    private static boolean isEmailValidate(WalletUser walUser) {
        boolean isValidate = true;
        String email = walUser.getEmail();
        if (!isValidate(MyProfile.EMAIL_REGEX, email)) {
            isValidate = false;
            Log.i(TAG, email + " is not validate email address");
        }
        return isValidate;
    }

    /**
     * Compiles the pattern on each call; matches() requires the whole text, not just part of it,
     * to fit the expression.
     */
    private static boolean isValidate(String expression, String text) {
        Pattern mPatternExpression;
        Matcher mMatherExpression;
        mPatternExpression = Pattern.compile(expression);
        mMatherExpression = mPatternExpression.matcher(text);
        return mMatherExpression.matches();
    }
}
