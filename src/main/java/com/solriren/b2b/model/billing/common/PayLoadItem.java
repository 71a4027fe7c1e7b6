/*
 * Model holding a single payload_id string for a billing payload.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

public class PayLoadItem extends BaseModel {
	private static final long serialVersionUID = -4966013316514068015L;

	public String payload_id;
}
