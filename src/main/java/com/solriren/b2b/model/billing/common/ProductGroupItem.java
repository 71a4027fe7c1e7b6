/*
 * Product group record whose getType maps the raw type "subscription" to "subs" and every other
 * value to "inapp"; type must be non-null when getType is called.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

public class ProductGroupItem extends BaseModel {
	private static final long serialVersionUID = -9217217600916761971L;
	public int id;
	public String store_id;
	public String name;
	public String description;
	public String tag_img;
	/*
	 * subscription 또는 일시불
	 */
	private String type;
	public String priceString;

	public String getType (){
		if (type.equals("subscription")) {
			return "subs";
		} else {
			return "inapp";
		}
	};
}
