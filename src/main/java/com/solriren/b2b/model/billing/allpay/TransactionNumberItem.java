/*
 * Wraps the single tn string carried in AllPayResponseItem.data.
 */
package com.solriren.b2b.model.billing.allpay;

import com.solriren.nobug.model.BaseModel;

public class TransactionNumberItem extends BaseModel {
	private static final long serialVersionUID = 822125911350009133L;

	public String tn;
}
