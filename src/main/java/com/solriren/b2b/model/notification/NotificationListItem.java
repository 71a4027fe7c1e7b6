/*
 * Response wrapper pairing an integer result with the list of notification entries.
 */
package com.solriren.b2b.model.notification;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class NotificationListItem extends BaseModel {
	private static final long serialVersionUID = -1325677364505457632L;
	
	public int result;
	public ArrayList<NotificationItem> notification;
}
