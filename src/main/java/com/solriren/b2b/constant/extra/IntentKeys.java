/*
 * Extra key under which a course number travels between screens.
 */
package com.solriren.b2b.constant.extra;

/**
 * Intent extra keys of the new screens.
 */
public class IntentKeys {
    public static final String COURSE_NO = "courseNo";
}
