/*
 * Constant header name for the auth token, plus a platform name string.
 */
package com.solriren.nobug.constant;

public class HeaderProperty {

    public static final String AUTH_TOKEN       = "auth-token";

    public static final String ANDROID          = "Android";
}
