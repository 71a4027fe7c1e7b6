/*
 * One-method alias that forwards to Logger.log.
 */
package com.solriren.nobug.util;

/**
 * Debug log entry point of the old screens; writes through Logger.
 */
public class log {

    public static void show(String message) {
        Logger.log(message);
    }
}
