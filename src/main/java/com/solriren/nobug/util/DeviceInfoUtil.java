/*
 * Reads device and app identifiers, turning null into an empty string so callers need no null
 * checks.
 */
package com.solriren.nobug.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device and app identity.
 */
public class DeviceInfoUtil {

    /** The device id sent as device_id / request_device_id (Settings.Secure.ANDROID_ID). */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null on some devices; callers then receive "".
        return id == null ? "" : id;
    }

    /** The app's versionName, "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
