/*
 * Mutable holder for this client's identity and connection settings: person, application and
 * language ids, msisdn, Bluetooth MAC and port, server address, keys, screen size and country.
 * Values arrive through setAll or single setters. getJsonObject refreshes the screen size, OS
 * version and application id in place, then writes a fixed subset of fields plus constant entries
 * to a JSONObject.
 */
package com.ralvavio.hce.vo;

import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApplicationInfo {

    public static final String TAG = "ApplicationInfo";
    public static final int EN = 0;
    public static final int SE = 1;
    /**
     * Key under which getJsonObject writes SDK_VERSION_VALUE.
     */
    private static final String SDK_VERSION = "sdkVersion";
    private static final String SDK_VERSION_VALUE = "1.2.1";

    private String privateSshKey;
    private int personId;
    private int languageId;
    private int applicationId;
    private String version;
    /**
     * Defaults to an empty string, so getMsisdn returns "" rather than null until a number is set.
     */
    private String msisdn = "";
    private String btMacId;
    /**
     * Stays -1 until setBtServerPort is called; setAll does not touch it.
     */
    private int btServerPort = -1;
    private String serverAddress;
    private String masterKey;
    private String dataKey;
    private int screenWidth;
    private int screenHeight;
    private String userCountry;

    /**
     * Sets ten fields in one call; btServerPort, the screen size and userCountry keep their
     * earlier values.
     */
    public void setAll(final int pPersonId, final int pApplicationId, final int pLanguageId, final String pVersion, final String pMsisdn, final String pBtMacId, final String pPrivateSShKey, final String pServerAddress, final String pMasterKey, final String pDataKey) {
        personId = pPersonId;
        applicationId = pApplicationId;
        languageId = pLanguageId;
        version = pVersion;
        msisdn = pMsisdn;
        btMacId = pBtMacId;
        privateSshKey = pPrivateSShKey;
        serverAddress = pServerAddress;
        masterKey = pMasterKey;
        dataKey = pDataKey;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(final int personId) {
        this.personId = personId;
    }

    public int getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(final int applicationId) {
        this.applicationId = applicationId;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(final int languageId) {
        this.languageId = languageId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(final String msisdn) {
        this.msisdn = msisdn;
    }

    public String getBtMacId() {
        return btMacId;
    }

    public void setBtMacId(final String btMacId) {
        this.btMacId = btMacId;
    }

    public String getPrivateSshKey() {
        return privateSshKey;
    }

    public void setPrivateSshKey(final String privateSshKey) {
        this.privateSshKey = privateSshKey;
    }

    public int getBtServerPort() {
        return btServerPort;
    }

    public void setBtServerPort(final int btServerPort) {
        this.btServerPort = btServerPort;
    }

    public void setServerAddress(final String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Returns masterKey, which setKm and setAll also write; getKd and setKd do the same for
     * dataKey.
     */
    public String getKm() {
        return masterKey;
    }

    public void setKm(final String key) {
        masterKey = key;
    }

    public String getKd() {
        return dataKey;
    }

    public void setKd(final String key) {
        dataKey = key;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setScreenWidth(final int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenHeight(final int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setUserCountry(final String userCountry) {
        this.userCountry = userCountry;
    }

    public String getUserCountry() {
        return userCountry;
    }

    /**
     * Calling this overwrites screenWidth, screenHeight, version and applicationId, so values set
     * earlier through their setters or setAll are lost.
     */
    public JSONObject getJsonObject() {
        JSONObject json;
        Point size = new Point();
        // Without a current activity there is no window to measure, so both dimensions are stored
        // as 0.
        if (Manager.getActivity() != null) {
            WindowManager wm = Manager.getActivity().getWindowManager();
            // Display.getSize exists from API level 13 (HONEYCOMB_MR2); older devices fall back to
            // DeviceUtil.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                wm.getDefaultDisplay().getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                screenWidth = DeviceUtil.getDeviceWidth();
                screenHeight = DeviceUtil.getDeviceHeight();
            }
        } else {
            screenWidth = 0;
            screenHeight = 0;
        }
        // Build.VERSION.RELEASE is the Android release string, so the version field ends up
        // holding the OS release rather than any value passed to setVersion.
        version = Build.VERSION.RELEASE;
        applicationId = 2;
        json = new JSONObject();
        try {
            // Only these entries go into the object; msisdn, the keys, the server address, the
            // screen size and the country are left out. A null btMacId removes the key instead of
            // storing null, because JSONObject.put drops the mapping for a null value.
            json.put("personId", personId);
            json.put("applicationId", applicationId);
            json.put("languageId", languageId);
            json.put("version", version);
            json.put("btMacId", btMacId);
            json.put("appVersion", "2.2.27");
            json.put("mpWalletId", 1);
            json.put("bankApplicationId", "EXAMPLEBANK");
            json.put("locale", DeviceUtil.getLocaleDefault());
            json.put(ApplicationInfo.SDK_VERSION, ApplicationInfo.SDK_VERSION_VALUE);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
