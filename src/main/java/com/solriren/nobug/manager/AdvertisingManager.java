/*
 * Tracks whole seconds since setup to decide whether an ad may be shown.
 */
package com.solriren.nobug.manager;

import com.solriren.nobug.util.log;

public class AdvertisingManager {

    private static long startTime = 0;
    public static long delayTime = 0;

    public static void setup() {
        startTime = getCurrentTime();
    }

    public static boolean isShowAd() {
        log.show("getCurrentTime : " + getCurrentTime() + " / startTime : " + startTime + " / " + (getCurrentTime() - startTime) + " / delayTime : " + delayTime);
        // The check is strictly greater: with startTime 1000 and delayTime 30, 1030 gives false
        // and 1031 gives true. Before setup runs, startTime is 0.
        return (getCurrentTime() - startTime) > delayTime ? true : false;
    }

    private static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
