/*
 * Actions for the find-password flow, one for viewing and one for clicking, logged under
 * AnalyticsCategory.FIND_PASSWORD.
 */
package com.solriren.b2b.constant.analytics;

/**
 * Analytics event actions.
 */
public class AnalyticsAction {
    public static final String VIEW_FIND_PASSWORD = "view_find_password";
    public static final String CLICK_FIND_PASSWORD = "click_find_password";
}
