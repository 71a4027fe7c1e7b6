/*
 * String keys for the shared preference store. Most keys name one value, while PAY_LOAD and
 * PURCHAGE_TOKEN are prefixes that are joined with a SKU to form one key per product.
 */
package com.solriren.nobug.constant;

/**
 * Keys of the app's preference store (PreferenceUtil / PreferenceItemFactory).
 */
public class PreferenceProperty {

    /**
     * Each string is the exact name the value is stored under; renaming one leaves values saved
     * under the old name unreachable.
     */
    public static final String USER_TOKEN           = "user_token";
    public static final String USER_GUEST_TOKEN     = "user_guest_token";
    public static final String SERVICE_CODE         = "service_code";
    public static final String USER_SERVICE_CODE    = "user_service_code";
    public static final String SELECTED_LESSON_NO   = "selected_lesson_no";
    /** int; -1 when no course is selected. */
    public static final String SELECTED_COURSE_NO   = "selected_course_no";
    public static final String LANGUAGE_CODE        = "language_code";
    public static final String FRIEND_ACCESS_ID     = "friend_access_id";
    public static final String FACEBOOK_TOKEN       = "facebook_token";
    public static final String SKU_ITEM             = "sku_item";
    /** Prefix; the SKU is appended. */
    public static final String PAY_LOAD             = "pay_load_";
    /** Prefix; the SKU is appended. */
    public static final String PURCHAGE_TOKEN       = "purchase_token_";
    public static final String USER_ID              = "user_id";
    public static final String TRANSACTION_NUMBER   = "transaction_number";
}
