/*
 * One purchasable product: its group and product numbers, a float price with currency,
 * subscription period in days and Android product id.
 */
package com.solriren.b2b.model.freepass;

import com.solriren.nobug.model.BaseModel;

public class ProductItem extends BaseModel {
	
	private static final long serialVersionUID = -5895831244821950725L;
	public int item_group_no;
	// 상품 번호
	public int item_no;
	// 상품 가격
	public float item_price;
	// 화폐 단위
	public String item_currency;
	// 구독 기간
	public int item_period_days;
	// 안드로이드 상품 코드
	public String item_app_product_id_android;

}
