/*
 * Wraps the single private SharedPreferences file named NAME. Every write commits synchronously
 * before returning. Reads supply defaults, so callers never see a missing value as an exception.
 */
package com.solriren.nobug.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. Every preference helper (PreferenceItemFactory, PrefsUtil,
 * SharedPreferencesManager, LanguageUtil) reads and writes this file.
 */
public class PreferenceUtil {

    public static final String NAME = "beNative";

    public static SharedPreferences get(Context context) {
        // Going through the application context returns the same file, whatever context the caller
        // holds.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit blocks until the value is written and its boolean result is ignored, so a failed
     * write goes unreported.
     */
    public static void put(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static void put(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    /** The stored string, "" when unset. */
    public static String getString(Context context, String key) {
        String value = get(context).getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * defValue is returned only when the key is absent.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).commit();
    }
}
