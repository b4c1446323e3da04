/*
 * Builds track 2 equivalent data as hex from the PAN, expiry date, service code and discretionary
 * data through Utils.buildTrack2EquivalentData, using the defaults for any value not set.
 */
package com.sylatix.mcbp.provisioning.simulator.core.profile;

import com.sylatix.mcbp.provisioning.simulator.core.utils.Utils;

/**
 * This class builds the payment system specific data for track 2
 */
class Track2DataBuilder {

    private String mPan = "";
    private String mServiceCode = "226";
    private String mDiscretionaryData = "0000000000000";
    private String mApplicationExpiryDate = "201231";

    public Track2DataBuilder withPan(String pan) {
        mPan = pan;
        return this;
    }

    public Track2DataBuilder withServiceCode(String serviceCode) {
        mServiceCode = serviceCode;
        return this;
    }

    public Track2DataBuilder withDiscretionaryData(String discretionaryData) {
        mDiscretionaryData = discretionaryData;
        return this;
    }

    public Track2DataBuilder withApplicationExpiryDate(String expiryDate) {
        mApplicationExpiryDate = expiryDate;
        return this;
    }

    public String build() {
        String result = Utils.buildTrack2EquivalentData(mPan, mApplicationExpiryDate, mServiceCode, mDiscretionaryData);
        // An odd-length result gets a trailing 'F' so that the hex forms whole bytes, e.g. 37
        // characters become 38.
        if (result.length() % 2 != 0) {
            result += "F";
        }
        return result;
    }
}
