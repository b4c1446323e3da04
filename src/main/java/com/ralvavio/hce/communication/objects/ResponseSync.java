/*
 * Carries a sync result: the wallet user, two eligibility and checkout flags, and a list of
 * missing-info strings, all on top of JsonResponse. Each field is set and read through a plain
 * accessor with no checks.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.vo.WalletUser;

import java.util.ArrayList;

public class ResponseSync extends JsonResponse {
    private WalletUser   user;
    /**
     * Both booleans default to false, so a response that sets neither reports that eligibility
     * failed and checkout is unavailable.
     */
    private boolean      eligibilitySuccessful;
    private boolean      checkoutAvailable;
    /**
     * Stays null until set; unlike a getter that swaps in an empty list, getMissingInfo returns
     * null in that case.
     */
    private ArrayList<String> missingInfo;

    public WalletUser getUser() {
        return user;
    }

    public void setUser(WalletUser user) {
        this.user = user;
    }

    public boolean isEligibilitySuccessful() {
        return eligibilitySuccessful;
    }

    public void setEligibilitySuccessful(boolean eligibilitySuccessful) {
        this.eligibilitySuccessful = eligibilitySuccessful;
    }

    public boolean isCheckoutAvailable() {
        return checkoutAvailable;
    }

    public void setCheckoutAvailable(boolean checkoutAvailable) {
        this.checkoutAvailable = checkoutAvailable;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this response's
     * contents.
     */
    public ArrayList<String> getMissingInfo() {
        return missingInfo;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setMissingInfo(ArrayList<String> missingInfo) {
        this.missingInfo = missingInfo;
    }

    @Override
    public String toString() {
        return "ResponseSync{" +
                "user=" + user +
                ", eligibilitySuccessful=" + eligibilitySuccessful +
                ", checkoutAvailable=" + checkoutAvailable +
                ", missingInfo=" + missingInfo +
                '}';
    }
}
