/*
 * Holds lang_set, a list of PromotionListDataItem key/value pairs.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class PromotionDataGroupItem extends BaseModel {
	private static final long serialVersionUID = -9217221607913767771L;

	public ArrayList<PromotionListDataItem> lang_set;
}
