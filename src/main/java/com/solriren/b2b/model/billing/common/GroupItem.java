/*
 * Model holding a single product_id string for a billing group.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

public class GroupItem extends BaseModel {
	private static final long serialVersionUID = -4612732588143420327L;

	public String product_id;
}
