/*
 * Category under which the find-password actions are logged.
 */
package com.solriren.b2b.constant.analytics;

/**
 * Analytics event categories.
 */
public class AnalyticsCategory {
    public static final String FIND_PASSWORD = "find_password";
}
