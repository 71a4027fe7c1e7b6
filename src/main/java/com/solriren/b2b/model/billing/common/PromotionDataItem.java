/*
 * Seven string fields named en, ch, tw, ja, ko, hi and es; it serves as the val of a
 * PromotionListDataItem.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

public class PromotionDataItem extends BaseModel {
	private static final long serialVersionUID = -9217217810916684593L;

	public String en;
	public String ch;
	public String tw;
	public String ja;
	public String ko;
	public String hi;
	public String es;
}
