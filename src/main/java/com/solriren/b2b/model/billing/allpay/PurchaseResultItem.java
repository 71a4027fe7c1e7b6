/*
 * Minimal purchase result carrying only a numeric result and its text.
 */
package com.solriren.b2b.model.billing.allpay;

import com.solriren.nobug.model.BaseModel;

public class PurchaseResultItem extends BaseModel {
	private static final long serialVersionUID = 822125911350009133L;

	public int result;
	public String result_text;

}
