/*
 * Event names for wallet cash and payment tracking.
 */
package com.solriren.b2b.constant.analytics;

/**
 * Analytics event names.
 */
public class AnalyticsEvent {
    public static final String WALLET_CASH = "wallet_cash";
    public static final String PAYMENT = "payment";
}
