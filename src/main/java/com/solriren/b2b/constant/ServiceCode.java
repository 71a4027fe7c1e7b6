/*
 * Same strings as Language.EN and Language.CH, but naming the course language rather than the app
 * language.
 */
package com.solriren.b2b.constant;

/**
 * Learning service (course language) codes.
 */
public class ServiceCode {
	public static final String EN = "en";
	public static final String CH = "ch";
}
