/*
 * TERMS and COMPENSATION are fixed when the class loads, so they keep the host read then, while
 * getApiHost and getUrl read the property on every call.
 */
package com.solriren.b2b.constant;

import com.solriren.b2b.BuildConfig;

/**
 * The one API host every client builds its URLs from, and the web pages served under it.
 * The host is a setting: the system property "b2b.api.host" overrides BuildConfig.API_HOST.
 */
public class URLDefinition {

	/** Terms of use page, opened in the in-app web view. */
	public static final String TERMS = getApiHost() + "web/terms";

	/** Compensation (reward rules) page; the caller appends the language code. */
	public static final String COMPENSATION = getApiHost() + "web/compensation?language_code=";

	/** Base URL of the API, ending with "/". */
	public static String getApiHost() {
		String host = System.getProperty("b2b.api.host", BuildConfig.API_HOST);
		// For example, host "api" becomes "api/", and a host already ending in "/" is kept.
		return host.endsWith("/") ? host : host + "/";
	}

	/** host + path, with exactly one "/" between them. */
	public static String getUrl(String path) {
		if (path == null) {
			path = "";
		}
		// For example, "/v1/x" and "v1/x" both give host + "v1/x", and null gives the bare host.
		return getApiHost() + (path.startsWith("/") ? path.substring(1) : path);
	}
}
