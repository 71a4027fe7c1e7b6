/*
 * Stand-in for the AdColony 2.x SDK (com.jirbo.adcolony), which is not served by any registry.
 * Written from the app's calls only. No ad service is reached: every configured zone reports
 * "off", so the app takes its no-AdColony path (the Facebook interstitial or going straight on).
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class AdColony {

    private static final Set<String> zones = new HashSet<String>();

    /**
     * Records the zones the app asked for; clientOptions and appId are not used here.
     */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        synchronized (zones) {
            for (String zoneId : zoneIds) {
                zones.add(zoneId);
            }
        }
    }

    /**
     * "off" for a configured zone (no ads can be served here), "invalid" for any other; never
     * "active".
     */
    public static String statusForZone(String zoneId) {
        synchronized (zones) {
            return zones.contains(zoneId) ? "off" : "invalid";
        }
    }
}
