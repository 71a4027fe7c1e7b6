/*
 * Forwards every debug message unchanged to Logger.log, with no level or tag.
 */
package com.solriren.b2b.manager;

import com.solriren.nobug.util.Logger;

/**
 * Debug log entry point of the study screens; writes through Logger.
 */
public class MLog {

	public static void d(String message) {
		Logger.log(message);
	}
}
