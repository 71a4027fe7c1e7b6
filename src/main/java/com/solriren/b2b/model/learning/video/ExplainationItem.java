/*
 * One explanation entry: a title paired with its explanation text.
 */
package com.solriren.b2b.model.learning.video;

import com.solriren.nobug.model.BaseModel;

public class ExplainationItem extends BaseModel {
	private static final long serialVersionUID = 3721632995473960120L;

	public String title;
	public String explanation;
}
