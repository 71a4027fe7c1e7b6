package com.solriren.b2b.constant;

/**
 * In-app billing settings.
 */
public class IAB {
	/**
	 * The store's base64 RSA public key used to verify purchase signatures. The key of the store
	 * listing is not part of the sources: left empty, no purchase signature verifies.
	 */
	public static String BUILLING_KEY = "";
}
