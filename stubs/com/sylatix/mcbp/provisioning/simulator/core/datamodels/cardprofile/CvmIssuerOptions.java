/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the issuer's CVM options for one interface.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class CvmIssuerOptions {

    private boolean ackAlwaysRequiredIfCurrencyNotProvided;
    private boolean ackAlwaysRequiredIfCurrencyProvided;
    private boolean ackAutomaticallyResetByApplication;
    private boolean ackPreEntryAllowed;
    private boolean pinAlwaysRequiredIfCurrencyNotProvided;
    private boolean pinAlwaysRequiredIfCurrencyProvided;
    private boolean pinAutomaticallyResetByApplication;
    private boolean pinPreEntryAllowed;

    public boolean getAckAlwaysRequiredIfCurrencyNotProvided() {
        return ackAlwaysRequiredIfCurrencyNotProvided;
    }

    public boolean getAckAlwaysRequiredIfCurrencyProvided() {
        return ackAlwaysRequiredIfCurrencyProvided;
    }

    public boolean getAckAutomaticallyResetByApplication() {
        return ackAutomaticallyResetByApplication;
    }

    public boolean getAckPreEntryAllowed() {
        return ackPreEntryAllowed;
    }

    public boolean getPinAlwaysRequiredIfCurrencyNotProvided() {
        return pinAlwaysRequiredIfCurrencyNotProvided;
    }

    public boolean getPinAlwaysRequiredIfCurrencyProvided() {
        return pinAlwaysRequiredIfCurrencyProvided;
    }

    public boolean getPinAutomaticallyResetByApplication() {
        return pinAutomaticallyResetByApplication;
    }

    public boolean getPinPreEntryAllowed() {
        return pinPreEntryAllowed;
    }

    public void setAckAlwaysRequiredIfCurrencyNotProvided(boolean ackAlwaysRequiredIfCurrencyNotProvided) {
        this.ackAlwaysRequiredIfCurrencyNotProvided = ackAlwaysRequiredIfCurrencyNotProvided;
    }

    public void setAckAlwaysRequiredIfCurrencyProvided(boolean ackAlwaysRequiredIfCurrencyProvided) {
        this.ackAlwaysRequiredIfCurrencyProvided = ackAlwaysRequiredIfCurrencyProvided;
    }

    public void setAckAutomaticallyResetByApplication(boolean ackAutomaticallyResetByApplication) {
        this.ackAutomaticallyResetByApplication = ackAutomaticallyResetByApplication;
    }

    public void setAckPreEntryAllowed(boolean ackPreEntryAllowed) {
        this.ackPreEntryAllowed = ackPreEntryAllowed;
    }

    public void setPinAlwaysRequiredIfCurrencyNotProvided(boolean pinAlwaysRequiredIfCurrencyNotProvided) {
        this.pinAlwaysRequiredIfCurrencyNotProvided = pinAlwaysRequiredIfCurrencyNotProvided;
    }

    public void setPinAlwaysRequiredIfCurrencyProvided(boolean pinAlwaysRequiredIfCurrencyProvided) {
        this.pinAlwaysRequiredIfCurrencyProvided = pinAlwaysRequiredIfCurrencyProvided;
    }

    public void setPinAutomaticallyResetByApplication(boolean pinAutomaticallyResetByApplication) {
        this.pinAutomaticallyResetByApplication = pinAutomaticallyResetByApplication;
    }

    public void setPinPreEntryAllowed(boolean pinPreEntryAllowed) {
        this.pinPreEntryAllowed = pinPreEntryAllowed;
    }
}
