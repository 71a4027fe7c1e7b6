/*
 * Mutable static holders for the signed-in user's id and device key, both empty strings until
 * assigned.
 */
package com.solriren.nobug.config;

import android.content.Context;

import com.solriren.nobug.util.DeviceInfoUtil;

/**
 * Process-wide state of the signed-in user, set when the home screen starts.
 */
public class AppState {

    public static String userId = "";
    public static String deviceKey = "";

    /** The key identifying this device to the server: the device id. */
    public static String computeDeviceKey(Context context) {
        // Any exception from DeviceInfoUtil yields an empty key instead of propagating to the
        // caller.
        try {
            return DeviceInfoUtil.getDeviceId(context);
        } catch (Exception e) {
            return "";
        }
    }
}
