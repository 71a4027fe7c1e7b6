/*
 * Bundles a Purchase with its data string and signature.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.b2b.util.Purchase;

public class ReceiptItem {
	public Purchase purchase;
	public String data;
	public String signature;
}
