/*
 * Screen names; changing VOCABULARY also changes the tab segment sent in the hash-key request.
 */
package com.solriren.b2b.constant.analytics;

/**
 * Analytics screen names. VOCABULARY is also the lesson tab segment of the hash-key request.
 */
public class AnalyticsScreen {
    public static final String VOCABULARY = "vocab";
    public static final String MY_PAGE = "my_page";
    public static final String STORE = "store";
}
