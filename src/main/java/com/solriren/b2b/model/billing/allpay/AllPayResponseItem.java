/*
 * Response with a result code and text whose data holds a TransactionNumberItem.
 */
package com.solriren.b2b.model.billing.allpay;

import com.solriren.nobug.model.BaseModel;

public class AllPayResponseItem extends BaseModel {
	private static final long serialVersionUID = 4714021512419034413L;

	public int result;
	public String result_text;

	public TransactionNumberItem data;
}
