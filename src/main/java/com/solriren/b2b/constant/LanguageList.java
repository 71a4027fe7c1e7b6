/*
 * Copies Language.getInfo's entries, in the same order, into LanguageItem rows for the language
 * list.
 */
package com.solriren.b2b.constant;

import android.content.Context;

import com.solriren.b2b.Info.LanguageInfo;
import com.solriren.b2b.item.LanguageItem;

import java.util.ArrayList;

/**
 * The selectable languages as list rows of the new language screen (same codes as Language.getInfo).
 */
public class LanguageList {

    public static ArrayList<LanguageItem> getLanguages(Context context) {
        ArrayList<LanguageItem> list = new ArrayList<LanguageItem>();
        for (LanguageInfo info : Language.getInfo(context)) {
            // Display name first, then code, matching LanguageInfo's getters.
            list.add(new LanguageItem(info.getLanguage(), info.getCode()));
        }
        return list;
    }
}
