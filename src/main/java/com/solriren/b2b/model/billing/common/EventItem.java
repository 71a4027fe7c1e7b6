/*
 * Holds an event's status, title and description. getIsInProgress returns true only when status is
 * exactly "Y". A null status or any other value gives false.
 */
package com.solriren.b2b.model.billing.common;

import com.solriren.nobug.model.BaseModel;

public class EventItem extends BaseModel {
	private static final long serialVersionUID = -5891231234921950971L;
	private String status;
	private String title;
	private String description;

	public boolean getIsInProgress() {
		if (status == null) {
			return false;
		} else {
			return status.equals("Y");
		}
	};

	public String getTitle() {
		return title;
	};

	public String getDescription() {
		return description;
	};
}
