/*
 * Re-exports the USER_NO extra name from BaseIntentExtryProperty, so both constants are the same
 * string.
 */
package com.solriren.nobug.common.config;

import com.solriren.nobug.constant.property.BaseIntentExtryProperty;

/**
 * Shared intent extra names.
 */
public class Config {
    public static final String USER_NO = BaseIntentExtryProperty.USER_NO;
}
