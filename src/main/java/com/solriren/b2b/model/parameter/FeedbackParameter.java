/*
 * Feedback input whose description starts as an empty string rather than null, plus an index and a
 * url.
 */
package com.solriren.b2b.model.parameter;

import com.solriren.nobug.model.BaseModel;

public class FeedbackParameter extends BaseModel {
	private static final long serialVersionUID = -5981323369666086353L;
	
	public String description = "";
	public int index;
	public String url;
}
