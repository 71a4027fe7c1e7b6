/*
 * One product group with its number, name and introduction; items starts as an empty list that the
 * group's products are added to.
 */
package com.solriren.b2b.model.freepass;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class ProductGroup extends BaseModel {
	
	private static final long serialVersionUID = -9217217600916761971L;

	public int item_group_no;
	public String item_group_name;
	public String item_group_introduction;

	public ArrayList<ProductItem> items = new ArrayList<>();

}
