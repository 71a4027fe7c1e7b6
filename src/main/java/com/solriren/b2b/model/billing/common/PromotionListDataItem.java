/*
 * Pairs a key string with a PromotionDataItem value; lists of these fill
 * PromotionDataGroupItem.lang_set.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

public class PromotionListDataItem extends BaseModel {
	private static final long serialVersionUID = -9217217820916281917L;

	public String key;
	public PromotionDataItem val;
}
