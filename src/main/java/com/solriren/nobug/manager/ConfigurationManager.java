/*
 * Picks the app language from the stored preference or the device locale, applies it to the
 * resources, and stores the chosen code back.
 */
package com.solriren.nobug.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.solriren.b2b.Info.LanguageInfo;
import com.solriren.b2b.constant.Language;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ConfigurationManager {

    public static void setup(Context context) {
        String code = "";

        // An empty stored code means none was chosen, so the device language is used.
        if ("".equals(PreferenceItemFactory.getLanguageCode(context))) {
            code = Locale.getDefault().getLanguage();
        } else {
            code = PreferenceItemFactory.getLanguageCode(context);
        }

        ArrayList<LanguageInfo> languageInfo = Language.getInfo(context);

        int index = -1;

        for (int i = 0; i < languageInfo.size(); i++) {
            if (languageInfo.get(i).getCode().equals(code)) {
                index = i;
                break;
            }
        }

        // A supported code is kept, with Language.CH turned into Language.ZH for the Locale. An
        // unsupported code falls back to Language.EN unless it equals Language.ZH.
        if (index > -1) {
            code = languageInfo.get(index).getCode();
            if(code.equals(Language.CH)) {
                code = Language.ZH;
            }
        } else {

            if (code.equals(Language.ZH)) {
                code = Language.ZH;
            } else {
                code = Language.EN;
            }
        }

        Configuration configuration = new Configuration();
        configuration.locale = new Locale(code);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

        // The stored preference uses the Language.CH form, so the mapping is undone after the
        // locale is applied.
        if(code.equals(Language.ZH)) {
            code = Language.CH;
        }

        PreferenceUtil.put(context, PreferenceProperty.LANGUAGE_CODE, code);
    }
}
