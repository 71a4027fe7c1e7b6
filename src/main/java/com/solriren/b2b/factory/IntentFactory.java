/*
 * showWebView puts the url and title under the BaseIntentExtryProperty keys and starts
 * WebViewActivity from any context.
 */
package com.solriren.b2b.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solriren.b2b.WebViewActivity;
import com.solriren.nobug.constant.property.BaseIntentExtryProperty;

/**
 * Builds and starts the app's intents.
 */
public class IntentFactory {

    /**
     * Opens url in the in-app web view; title (may be null) is shown above the page.
     */
    public static void showWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(BaseIntentExtryProperty.URL, url);
        intent.putExtra(BaseIntentExtryProperty.TITLE, title);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application or a
            // service, needs a new task; an Activity context starts it in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
