/*
 * The user's current study position; CourseChoiceActivity copies these three fields into
 * preferences when it closes.
 */
package com.solriren.b2b.model.user;

import com.solriren.nobug.model.BaseModel;

public class CurrentItem extends BaseModel {

	private static final long serialVersionUID = -5462765119602127124L;
	public String learning_service_code;
	public String last_learning_no;
	public int learning_category_no;

}
