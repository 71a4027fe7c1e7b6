/*
 * Debug-only logging under one tag. String.valueOf turns a null message into the text "null"
 * instead of failing.
 */
package com.solriren.nobug.util;

import android.util.Log;

import com.solriren.b2b.BuildConfig;

/**
 * The app's debug logger. Writes only in debug builds. log.show and MLog.d write through it.
 */
public class Logger {

    public static final String TAG = "b2b";

    public static void log(String message) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
