/*
 * Intent extra keys for a URL, title and user number; the fields are mutable.
 */
package com.solriren.nobug.constant.property;

public class BaseIntentExtryProperty {

    public static String URL            = "url";

    public static String TITLE          = "title";

    public static String USER_NO        = "userNo";
}
