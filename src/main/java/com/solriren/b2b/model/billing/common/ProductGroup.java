/*
 * Pairs an optional event with a product list. getItemSize counts the items whose getType() equals
 * the given string, such as "subs" or "inapp". It returns 0 when items is null.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class ProductGroup extends BaseModel {
	private static final long serialVersionUID = -8848510933072796005L;

	public EventItem event;
	public ArrayList<ProductItem> items;

	public int getItemSize(String type) {
		int result = 0;
		if (items != null) {
			for (int i = 0; items.size() > i; i++) {
				ProductItem productItem = items.get(i);
				if (!productItem.getType().equals(type)) {
					continue;
				}
				result++;
			}
		}
		return result;
	}
}
