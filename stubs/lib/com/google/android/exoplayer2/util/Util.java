package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

/*
 * Stand-in for ExoPlayer 2 (r2.2 API shape), which is not served here: only the members the app
 * calls. The stand-in decodes and renders nothing; see SimpleExoPlayer.
 */
public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static String getUserAgent(Context context, String applicationName) {
        // Unlike ExoPlayer, no app version name follows applicationName, and context is unused.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.2.0";
    }
}
