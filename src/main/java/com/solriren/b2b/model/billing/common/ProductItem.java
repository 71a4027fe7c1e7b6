/*
 * Billing product with store price data and a price_table of per-key origin prices. getType maps
 * "subscription" to "subs" and anything else to "inapp". The getOriginPrice overloads look up the
 * first table entry whose discount key occurs in the currency or in a language code.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ProductItem extends BaseModel {
	private static final long serialVersionUID = -5895831244821950725L;

	public int id;
	public String store_id;
	public String name;
	public String description;
	public String price;
	public long price_micro;
	public String currency;
	public String currency_code;
	public String tag_img;
	public int discount_rate;
	public ArrayList<PriceTableItem> price_table;

	/*
	 * subscription 또는 일시불
	 */
	private String type;
	public String priceString;

	public String getType () {
		if (type.equals("subscription")) {
			return "subs";
		} else {
			return "inapp";
		}
	}

	/**
	 * Empty when currency is null. It uses a matching table origin when that is non-zero.
	 * Otherwise it derives the pre-discount price as price_micro / 1e6 / (1 - discount_rate/100),
	 * prefixed with priceString's first character.
	 */
	public String getOriginPrice() {
		String result = "";
		float originPrice = 0;
		if (currency == null) {
			return result;
		}
		for (PriceTableItem priceTableItem : price_table) {
			if (currency.contains(priceTableItem.discount)) {
				originPrice = priceTableItem.origin;
				break;
			}
		}
		if (originPrice == 0) {
			// price_micro is in millionths of the currency unit
			double tmp = price_micro * 1e-06 * 100.0;
			result = getCurrencyString() + NumberFormat.getInstance().format(tmp / (100 - discount_rate));
		} else {
			result = getCurrencyString() + NumberFormat.getInstance().format(originPrice);
		}
		return result;
	}

	/**
	 * Prefixes the ¥ sign to the matched origin price; returns "" when no entry matches or the
	 * origin is not positive.
	 */
	public String getOriginPrice(String languageCode) {
		float originPrice = 0;
		for (PriceTableItem priceTableItem : price_table) {
			if (languageCode.contains(priceTableItem.discount)) {
				originPrice = priceTableItem.origin;
				break;
			}
		}
		if (originPrice > 0) {
			return "\u00a5" + NumberFormat.getInstance().format(originPrice);
		} else {
			return  "";
		}
	}

	/**
	 * Uses only the first character of priceString as the currency symbol; a null priceString
	 * gives "".
	 */
	private String getCurrencyString() {
		String result = "";
		 if (priceString != null) {
			 result = Character.toString(priceString.charAt(0));
		 }
		return result;
	}
}
