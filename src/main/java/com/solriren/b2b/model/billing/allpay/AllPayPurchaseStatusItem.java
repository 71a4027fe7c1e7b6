/*
 * Purchase status payload holding a float price and its currency string.
 */
package com.solriren.b2b.model.billing.allpay;

import com.solriren.nobug.model.BaseModel;

public class AllPayPurchaseStatusItem extends BaseModel {
	private static final long serialVersionUID = 3807329949396211369L;

	public float price;
	public String currency;
}
