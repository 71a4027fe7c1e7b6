package com.solriren.b2b.model.profile;

import com.solriren.nobug.model.BaseModel;

/**
 * Response pairing an integer result with the updated TrialItem.
 */
public class UseTrialItem extends BaseModel {
	private static final long serialVersionUID = 6423002291571513059L;
	
	public int result;
	public TrialItem trial;
}
