/*
 * Boolean shortcuts over PreferenceUtil; every write is committed synchronously through it.
 */
package com.solriren.nobug.util;

import android.content.Context;

/**
 * Boolean flags, kept in the app's one preference store.
 */
public class PrefsUtil {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceUtil.getBoolean(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceUtil.put(context, key, value);
    }
}
