/*
 * Returns the current resource display metrics in pixels, which reflect the orientation at the
 * time of the call.
 */
package com.solriren.nobug.util;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class DisplayUtil {

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
