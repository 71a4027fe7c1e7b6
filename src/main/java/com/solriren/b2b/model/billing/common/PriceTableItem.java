/*
 * Pairs a discount key string with an origin price; ProductItem finds entries by substring match
 * on the key.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

public class PriceTableItem extends BaseModel {
	private static final long serialVersionUID = -9211932123316287914L;

	public String discount;
	public float origin;

}
