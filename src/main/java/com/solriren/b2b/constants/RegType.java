/*
 * Compare ProfileItem.reg_type with GUEST to tell guest accounts apart.
 */
package com.solriren.b2b.constants;

/**
 * Account registration types (ProfileItem.reg_type).
 */
public class RegType {
    public static final String GUEST = "gs";
}
