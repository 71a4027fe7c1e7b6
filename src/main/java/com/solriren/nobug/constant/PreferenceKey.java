/*
 * LANGUAGE aliases PreferenceProperty.LANGUAGE_CODE, so both constants name the same stored value.
 */
package com.solriren.nobug.constant;

/**
 * Preference keys of the new screens; the same keys as PreferenceProperty, so both screen
 * generations read what the other writes.
 */
public class PreferenceKey {

    public static final String LANGUAGE = PreferenceProperty.LANGUAGE_CODE;
}
