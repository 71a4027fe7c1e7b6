/*
 * Delegates string writes to PreferenceUtil.put, so a value written here is read back through
 * PreferenceUtil under the same key.
 */
package com.solriren.nobug.helper;

import android.content.Context;

import com.solriren.nobug.util.PreferenceUtil;

/**
 * Preference writes of the new screens, into the app's one preference store.
 */
public class SharedPreferencesManager {

    public static void put(Context context, String key, String value) {
        PreferenceUtil.put(context, key, value);
    }
}
