/*
 * Keeps app settings in one private SharedPreferences file named PREFS_NAME and stores boolean
 * flags, strings and longs under keys the caller chooses. All writers and getFlag open the file
 * through Manager.getActivity(). getLong and getKey can also reach it through
 * Manager.getSecondaryContext(). Both paths look the file up by the same name.
 */
package com.ralvavio.hce.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    public static final String PREFS_NAME = "HCE_SHARED_PREFERENCES";

    public static final String KEY_LAST_TIME_CLICK = "KEY_LAST_TIME_CLICK";
    /**
     * Set to false when the user confirms the log-out dialog in UserUtil.
     */
    public static final String KEY_SHOULD_LISTEN_FOR_INACTIVITY_TIME = "KEY_SHOULD_LISTEN_FOR_INACTIVITY_TIME";

    /**
     * Sets a flag on a key.
     */
    public static void setFlag(String key) {

        // This needs Manager.getActivity() to be non-null; only getLong and getKey fall back to
        // the secondary context.
        SharedPreferences settings = Manager.getActivity().getSharedPreferences(Storage.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, true);
        // apply updates the in-memory copy at once and writes to disk in the background, so an
        // immediate getFlag already sees true.
        editor.apply();
    }

    /**
     * Removes a flag on a key.
     */
    public static void clearFlag(String key) {

        SharedPreferences settings = Manager.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores false instead of removing the key, so getFlag returns false for a cleared key and
        // for a key that was never set.
        editor.putBoolean(key, false);
        editor.apply();
    }

    /**
     * Gets a flag on a key.
     * returns true or false.
     */
    public static boolean getFlag(String key) {
        SharedPreferences settings = Manager.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return settings.getBoolean(key, false);
    }

    /**
     * Writes the given boolean directly; setFlag and clearFlag are its true and false cases.
     */
    public static void setFlagWithValue(String key, boolean value) {

        SharedPreferences settings = Manager.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setKey(String key, String value) {
        SharedPreferences settings = Manager.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences settings = Manager.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String key) {
        if (Manager.getActivity()!= null) {
            SharedPreferences settings = Manager.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A missing key reads as the current time, so a timestamp that was never stored gives
            // zero elapsed time when subtracted from now.
            return settings.getLong(key, System.currentTimeMillis());
        }
        SharedPreferences settings = Manager.getSecondaryContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, System.currentTimeMillis());

    }

    public static String getKey(String key) {
        if (Manager.getActivity() != null) {
            SharedPreferences settings = Manager.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Returns null when the key has never been stored.
            return settings.getString(key, null);
        }
        else {
            SharedPreferences settings = Manager.getSecondaryContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return settings.getString(key, null);
        }
    }

}
