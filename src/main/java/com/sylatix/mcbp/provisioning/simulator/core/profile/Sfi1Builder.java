/*
 * Builds record 1 of a short file as a hex TLV string. Fixed hex fragments are joined with two
 * computed elements: a track 1 element, in which PAN, cardholder name, expiry, service code and
 * discretionary data are turned into ASCII hex, and a track 2 element. The track 2 element is
 * either the value given through withTrack2Data or one generated by Track2DataBuilder. Setters
 * only store values and all encoding happens in build, so setters may be called in any order
 * before it.
 */
package com.sylatix.mcbp.provisioning.simulator.core.profile;

import com.sylatix.mcbp.provisioning.simulator.core.utils.Tlv;

/**
 * This class builds a card short file for sfi1
 */
class Sfi1Builder {

    private String mPan = "";
    private String mApplicationExpiryDate = "201231";
    private String mCardHolderName = " /";
    private String mTrack2Data = null;
    private String mDiscretionaryData = "0000000000000";
    private String mServiceCode = "226";

    public Sfi1Builder withPan(String pan) {
        mPan = pan;
        return this;
    }

    public Sfi1Builder withExpiryDate(String expiryDate) {
        mApplicationExpiryDate = expiryDate;
        return this;
    }

    @Deprecated
    public Sfi1Builder cardholderIs(String cardHolderName) {
        mCardHolderName = cardHolderName;
        return this;
    }

    public Sfi1Builder withTrack2Data(String track2Data) {
        mTrack2Data = track2Data;
        return this;
    }

    public Sfi1Builder withDiscretionaryData(String discretionaryData) {
        mDiscretionaryData = discretionaryData;
        return this;
    }

    public Sfi1Builder withServiceCode(String serviceCode) {
        mServiceCode = serviceCode;
        return this;
    }

    /**
     * Only record 1 is produced; any other record number falls through the switch and returns null
     * rather than throwing.
     */
    public String build(int recordNumber) {

        String record= null;
        switch (recordNumber){
            case 1:
                StringBuilder builder = new StringBuilder();
                builder.append("9F6C0200019F62060000000000F09F6306000000000F0E")
                        .append(buildTrack1Data())
                        .append("9F6401049F650200F09F66020F0E")
                        .append(buildTrack2Data())
                        .append("9F6701049F69199F6A049F7E019F02065F2A029F1A029C019A039F15029F3501");

                // The parts are joined in exactly this order, and Tlv.create wraps the result
                // under tag 70.
                return Tlv.create("70", builder.toString());

                default:

        }
        return record;
    }

    private String buildTrack1Data() {
        String trackData = "42";

        trackData += transformStringToAsciiHex(mPan);

        trackData += "5E";
        // A name shorter than 2 characters is replaced by " /", and a longer name is cut to 26
        // characters, so the encoded name spans 2 to 26 bytes.
        String name = (mCardHolderName.length() >= 2) ? mCardHolderName : " /";
        if (name.length() >= 26) {
            name = name.substring(0, 26);
        }
        trackData += transformStringToAsciiHex(name);

        trackData += "5E";
        // Only the first four characters of the YYMMDD expiry date are used, e.g. "201231" gives
        // "2012". The date must therefore have at least 4 characters.
        trackData += transformStringToAsciiHex(mApplicationExpiryDate.substring(0, 4));
        trackData += transformStringToAsciiHex(mServiceCode);

        // PAN and discretionary data together may not exceed 29 characters

        if (mPan.length() + mDiscretionaryData.length() > 29) {
            // Example: a 19-digit PAN with the default 13-character discretionary data totals 32,
            // so the data is cut to 10 characters. A PAN longer than 29 characters makes this
            // bound negative, and substring then throws.
            int maxDiscretionaryDataLength = 29 - mPan.length();
            int i = (mDiscretionaryData.length() > maxDiscretionaryDataLength) ? maxDiscretionaryDataLength : mDiscretionaryData.length();
            String discretionaryData = mDiscretionaryData.substring(0, i);
            trackData += transformStringToAsciiHex(discretionaryData);
        } else {
            trackData += transformStringToAsciiHex(mDiscretionaryData);
        }


        return Tlv.create("56", trackData);
    }

    /**
     * Each character becomes the lowercase hex digits of its code. 'B' gives "42", a tab (code 9)
     * is zero-padded to "09", and a code above 0xFF keeps only its first two hex digits, so 'ā'
     * (0x101) gives "10". The output always has two characters per input character.
     */
    private String transformStringToAsciiHex(String input) {
        String result = "";

        for (int i = 0; i < input.length(); i++) {
            String s = Integer.toString(input.charAt(i), 16);
            if (s.length() == 1) {
                s = "0" + s;
            } else {
                s = s.substring(0, 2);
            }
            result = result + s;
        }
        return result;
    }

    private String buildTrack2Data() {

        // Track 2 data is generated only when withTrack2Data was not called. The result is not
        // stored, so later withPan or withExpiryDate calls change it. It takes this
        // builder's PAN and expiry date but uses Track2DataBuilder's own service code and
        // discretionary data.
        String track2Data = mTrack2Data;
        if (track2Data == null) {
            Track2DataBuilder track2DataBuilder = new Track2DataBuilder();
            track2DataBuilder.withApplicationExpiryDate(mApplicationExpiryDate)
                    .withPan(mPan);
            track2Data = track2DataBuilder.build();
        }

        // A value set by withTrack2Data is wrapped unchanged. A generated value has already been
        // padded to even length by Track2DataBuilder.
        return Tlv.create("9F6B", track2Data);
    }
}
