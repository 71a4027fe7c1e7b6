/*
 * Eager singleton whose sendEvent joins category, action and label into one log line through
 * Logger; a null value appears as the text null.
 */
package com.solriren.nobug.analytics.tracker;

import android.content.Context;

import com.solriren.nobug.util.Logger;

/**
 * Screen and event tracking. No analytics service is linked into the app, so events are
 * written to the debug log only.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void sendEvent(Context context, String category, String action, String label) {
        Logger.log("analytics : " + category + " / " + action + " / " + label);
    }
}
