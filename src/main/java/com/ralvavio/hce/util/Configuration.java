/*
 * Holds app-wide mutable static values: demo payment defaults, the fetched configuration response,
 * a key string for the registration token, the permission request code, the card graphics list and
 * the wallet id.
 */
package com.ralvavio.hce.util;

import com.ralvavio.hce.communication.objects.RetrieveConfigurationResponseWs;
import com.ralvavio.hce.vo.CardGraphic;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    public static String store_name = "Demo Store";
    public static long amount = 123L;
    public static String btMac = "test";
    public static String kd = "test";
    public static String mobile_os = "ANDROID";
    public static long userid = 577L;

    public static RetrieveConfigurationResponseWs retrieveConfigurationResponseWs = null;

    public static final String GCM_REGISTRATION_TOKEN = "GCM_TOKEN";
    public static final int APPLICATION_REQUEST_CODE_PERMISSIONS = 1;

    public static List<CardGraphic> cardGraphicList = new ArrayList<>();
    public static String walletID = "1";
}
