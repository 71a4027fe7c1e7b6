package com.solriren.b2b.config;

import com.solriren.b2b.constant.URLDefinition;

/**
 * App-wide settings of the new screens.
 */
public class AppConfig {
    /** Withdrawal web page; the caller appends AuthHelper.getAuthQuery. */
    public static final String WITHDRAW_URL = URLDefinition.getApiHost() + "web/withdraw";
}
