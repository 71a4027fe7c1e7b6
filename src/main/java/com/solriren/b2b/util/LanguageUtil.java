/*
 * Forwards to PreferenceItemFactory so the new screens read the language code from the same store
 * as the older code.
 */
package com.solriren.b2b.util;

import android.content.Context;

import com.solriren.b2b.factory.PreferenceItemFactory;

/**
 * The stored language code ("" when unset), as the new screens read it.
 */
public class LanguageUtil {

    public static String getLanguageCode(Context context) {
        return PreferenceItemFactory.getLanguageCode(context);
    }
}
