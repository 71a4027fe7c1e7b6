/*
 * Switches the app's resource locale to a language code. Null or empty input falls back to
 * Language.EN, and Language.CH becomes Language.ZH before the Locale is built. The same Locale is
 * applied to both the given and the application context.
 */
package com.solriren.nobug.util;

import android.content.Context;
import android.content.res.Configuration;

import com.solriren.b2b.constant.Language;

import java.util.Locale;

/**
 * Applies an app language code to the resources, mapping the stored CH to the Locale code ZH
 * (as ConfigurationManager does).
 */
public class LocaleUtil {

    public static void setLocale(Context context, String code) {
        if (code == null || "".equals(code)) {
            code = Language.EN;
        }
        if (Language.CH.equals(code)) {
            code = Language.ZH;
        }
        Locale locale = new Locale(code);
        apply(context, locale);
        // Updating the application context as well keeps strings loaded through it in the same
        // language as the screen.
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            apply(context.getApplicationContext(), locale);
        }
    }

    private static void apply(Context context, Locale locale) {
        // The current configuration is copied so the change is made on a new object, then handed
        // back through updateConfiguration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
