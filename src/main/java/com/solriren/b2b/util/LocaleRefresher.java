/*
 * Static helpers that start the app's screens from any Context. Every activity launch goes through
 * start, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. refresh and
 * restart both delegate to NavigationUtil.restart, and web pages go through
 * IntentFactory.showWebView.
 */
package com.solriren.b2b.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solriren.b2b.LoginActivity;
import com.solriren.b2b.StudyStartActivity;
import com.solriren.b2b.activity.express.ExpressActivity;
import com.solriren.b2b.factory.IntentFactory;

/**
 * Opens the screens the new generation leads to, and restarts the app.
 */
public class LocaleRefresher {

    public static void openStore(Context context) {
        start(context, new Intent(context, ExpressActivity.class));
    }

    /** The lesson screen of lessonId. */
    public static void openLesson(Context context, String lessonId) {
        Intent intent = new Intent(context, StudyStartActivity.class);
        // The lesson id travels as the string extra named lessonId.
        intent.putExtra("lessonId", lessonId);
        start(context, intent);
    }

    public static void openLogin(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    /** url in the in-app web view. */
    public static void openWebPage(Context context, String url, String title) {
        IntentFactory.showWebView(context, url, title);
    }

    /** Starts the app again from the top: profile reloaded and stored locale applied. */
    public static void refresh(Context context) {
        // Behaves exactly like restart.
        NavigationUtil.restart(context);
    }

    public static void restart(Context context) {
        NavigationUtil.restart(context);
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
