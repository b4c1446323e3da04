/*
 * Holds fixed default values that the profile builders of this package read when they assemble a
 * card profile: mostly hex strings, plus a few plain strings and two ints. The class has no
 * methods and no instances. Six values are produced by Tlv.create from a short first argument and
 * hex content when the class is initialised, and all the others are literals. Several values
 * repeat one another or appear inside longer literals, so changing one constant does not change
 * the others.
 */
package com.sylatix.mcbp.provisioning.simulator.core.profile;

import com.sylatix.mcbp.provisioning.simulator.core.utils.Tlv;

import org.apache.commons.codec.binary.Hex;

/**
 * Package-private, so only classes in this package can read these fields. The literal String and
 * int fields are compile-time constants, which the compiler copies into every class that reads
 * them, so after editing one those classes must be recompiled too.
 */
class Parameters {

    public static final String SHA_ALGORITHM_INDICATOR = "01";
    public static final String PK_ALGORITHM_INDICATOR = "01";

    /**
     * ProfileBuilder starts its own PAN length at the literal 16 rather than reading this field,
     * so the two values are independent.
     */
    public static final int MASTERCARD_PAN_LENGTH = 16;
    public static final String DEFAULT_PAN_SEQUENCE_NUMBER = "01";
    /**
     * PinIvCvc3Track2Builder starts its expiry date at this same literal and its PAN sequence
     * number at the same value as DEFAULT_PAN_SEQUENCE_NUMBER, without referencing either
     * constant.
     */
    public static final String DEFAULT_APPLICATION_EXPIRY_DATE = "201231";
    public static final String DEFAULT_ISSUER_URL = "";

    /**
     * ProfileBuilder.withRandomIccKey() passes this value on, and it lies inside the 64 to 176
     * range that the one-argument overload checks.
     */
    public static final int DEFAULT_RSA_KEY_SIZE = 96;

    public static final String TRACK1_BITMAP_FOR_UN_ATC = "9F6306000000000F0E";

    public static final String TRACK2_BITMAP_FOR_UN_ATC = "9F66020F0E";

    public static final String TRACK1_ATC_DIGITS = "9F640104";

    public static final String TRACK2_ATC_DIGITS = "9F670104";

    public static final String TRACK1_BITMAP_CVC3_PCVC3 = "9F62060000000000F0";

    public static final String TRACK2_BITMAP_CVC3_PCVC3 = "9F650200F0";

    public static final String SECURITY_WORD = "00000000000000000000000000000000";

    public static final String UDOL = "9F69199F6A049F7E019F02065F2A029F1A029C019A039F15029F3501";

    public static final String APPLICATION_VERSION_NUMBER = "9F08020002";

    public static final String AID = "A0000000041010";
    /**
     * Both AID values appear as literal text inside PPSE_FCI_WITH_US_MAESTRO, and AID appears
     * inside PPSE_FCI, so those strings do not follow edits made here.
     */
    public static final String ALTERNATE_AID = "A0000000042203";

    /**
     * Computed at class initialisation rather than inlined: the label text is turned into bytes
     * with the platform default charset and hex encoded, and only then does Tlv.create pair it
     * with the first argument 50.
     */
    public static final String DEFAULT_MASTERCARD_APPLICATION_LABEL = Tlv.create(
            "50",
            new String(Hex.encodeHex("MasterCard".getBytes()))
    );
    public static final String DEFAULT_DEBIT_APPLICATION_LABEL = Tlv.create(
            "50",
            new String(Hex.encodeHex("Debit".getBytes()))
    );
    /**
     * The two priority indicators share the first argument 87 to Tlv.create and differ only in
     * their content, 01 versus 02.
     */
    public static final String DEFAULT_APPLICATION_PRIORITY_INDICATOR = Tlv.create(
            "87", "01");
    public static final String DEFAULT_ALTERNATE_PRIORITY_INDICATOR = Tlv.create(
            "87", "02");

    public static final String IAC_DEFAULT = "9F0D050060000000";
    public static final String IAC_DENIAL = "9F0E050000000000";
    public static final String IAC_ONLINE = "9F0F050060000000";

    public static final String DEFAULT_COUNTRY_CODE = "0380";
    public static final String DEFAULT_CURRENCY_CODE = "0978";

    public static final String DEFAULT_APPLICATION_LIFECYCLE_DATA = "0101020304050607A1A2A3A4A5A6A7A8A9AAABAC";
    /**
     * PinIvCvc3Track2Builder repeats this literal as the default for its issuer master key field
     * instead of referencing it.
     */
    public static final String DEFAULT_ISSUER_CONTACTLESS_MASTER_KEY = "9E88882F24198E6FC718F07D7B22584F";
    public static final String DEFAULT_MODIFIED_PAN_SEQUENCE_NUMBER = "56";
    public static final String DEFAULT_SERVICE_CODE = "226";
    public static final String DEFAULT_DISCRETIONARY_DATA = "0000000000000";

    public static final String PPSE_FCI =
            "6F23840E325041592E5359532E4444463031A511BF0C0E610C4F07A0000000041010870101";

    public static final String PPSE_FCI_WITH_US_MAESTRO =
            "6F39840E325041592E5359532E4444463031A527BF0C2461104F07A00000000410108701019F2A010261104F07A00000000422038701029F2A0102";

    public static final String GPO_RESPONSE_MAGSTRIPE_ONLY =
            "770A82020200940408010100";

    public static final String GPO_RESPONSE_MCHIP =
            "770E82021B8094080801010010010301";

    public static final String GPO_RESPONSE_MCHIP_WITH_ONLINE_PIN =
            "770E8202198094080801010010010301";

    public static final String DEFAULT_CONTACTLESS_AIP = "1B80";
    public static final String DEFAULT_DSRP_AIP = "1A80";
    /**
     * Same value as AIP_ONLINE_PIN below, but the two are separate fields, so editing one leaves
     * the other unchanged.
     */
    public static final String DEFAULT_ALTERNATE_CONTACTLESS_AIP = "1980";
    public static final String AIP_ONLINE_PIN = "1980";

    public static final String CDOL1 =
            "8C249F02069F03069F1A0295055F2A029A039C019F37049F35019F45029F4C089F34039F1502";
    public static final String DEFAULT_PAN = "";

    public static final String DEFAULT_DSRP_ISSUER_APPLICATION_DATA =
            "0114000000000000000000000000000000FF";
    public static final String DEFAULT_CONTACTLESS_ISSUER_APPLICATION_DATA =
            "0114000100000000000000000000000000FF";

    public static final String DEFAULT_DSRP_CVR_MASK_AND = "FF0000000000";

    public static final String DEFAULT_CONTACTLESS_CVR_MASK_AND = "FFFFFFFFFFFF";
    public static final String DEFAULT_ALTERNATE_CONTACTLESS_CVR_MASK_AND = "FAFFFFFFFFFF";

    /**
     * The three CIAC decline defaults starting here hold equal values but are separate fields.
     */
    public static final String DEFAULT_DSRP_CIAC_DECLINE = "010008";
    public static final String DEFAULT_ALTERNATE_CONTACTLESS_CIAC_DECLINE = "010008";
    public static final String DEFAULT_CONTACTLESS_CIAC_DECLINE = "010008";
    public static final String DEFAULT_CIAC_DECLINE_ON_PPMS = "4100";

    public static final String CARD_TRANSACTION_QUANTIFIER = "9F6C020001";

    public static final String ALTERNATE_GPO_RESPONSE =
            "770E8202198094081002020020010201";

    /**
     * Both PDOL values use the same first argument, 9F38, and the US AIP masking one differs only
     * in its longer content.
     */
    public static final String DEFAULT_PDOL = Tlv.create("9F38", "9F3501");

    public static final String PDOL_US_AIP_MASKING = Tlv.create("9F38", "9F1D089F1A029F3501");
    public static final String DEFAULT_USAGE_CONTROL = "FF00";
    public static final String DEFAULT_USAGE_CONTROL_ALTERNATE = "FF00";
    public static final String CVM_LIST_ONLINE_PIN = "8E0C000000000000000042031F03";
    public static final String DEFAULT_ADDITIONAL_CHECK_TABLE =
            "000000000000000000000000000000000000";

    public static final String APPLICATION_EFFECTIVE_DATE = "5F2503491231";

    /**
     * Plain text rather than hex, unlike the neighbouring values.
     */
    public static final String CARDHOLDER_VALIDATORS = "DEVICE_MOBILE_PIN";

    public static final String DEFAULT_CVM_LIST_OPTIONS =
            "8E0A00000000000000001F03";

    public static final String DEFAULT_CVM_LIST_OPTIONS_ALTERNATE =
            "8E0C000000000000000002031F03";

    public static final String TLV_8D =
            "8D0A910A95059F37049F4C08";

    public static final String SDA_TAG_LIST = "9F4A0182";

    public static final String DEFAULT_CARD_LAYOUT_DESCRIPTION =
            "1101011201010137130A0454564B5F322E706E67160F1A10020003FFFFFF4578706972657316180807010003FFFFFF4D5220412E2043415244484F4C44455202161310046261636B5F6261636B67726F756E6415020300012C161B0817030004FFFFFF35343133202A2A2A2A202A2A2A2A2031353133160D3110010003FFFFFF2A2A2F2A2A020D160B3E1E0540030000002A2A2A";
}
