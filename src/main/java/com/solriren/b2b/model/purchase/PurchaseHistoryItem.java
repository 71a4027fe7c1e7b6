/*
 * One purchase history entry: country code, available days, course status, item name and period,
 * with all dates held as plain strings.
 */
package com.solriren.b2b.model.purchase;

import com.solriren.nobug.model.BaseModel;

public class PurchaseHistoryItem extends BaseModel {
	
	private static final long serialVersionUID = -2050258070544731138L;
	public String learning_service_country_code;
	public int available_days;
	public int course_status;
	public String item_name;
	public String start_date;
	public String end_date;
	public int item_period;
	public String insert_date;
	
}
