/*
 * One notification: key, title, description, action, activation date and time as separate strings,
 * and an integer exp_id.
 */
package com.solriren.b2b.model.notification;

import com.solriren.nobug.model.BaseModel;

public class NotificationItem extends BaseModel {
	private static final long serialVersionUID = -1375672364505477691L;

	public String key;
	public String title;
	public String description;
	public String action;
	public String activation_date;
	public String activation_time;
	public int exp_id;
}
