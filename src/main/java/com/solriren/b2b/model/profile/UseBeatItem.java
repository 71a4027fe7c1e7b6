package com.solriren.b2b.model.profile;

import com.solriren.nobug.model.BaseModel;

/**
 * Response pairing an integer result with the updated BeatItem.
 */
public class UseBeatItem extends BaseModel {
	private static final long serialVersionUID = 6220011211571513031L;
	
	public int result;
	public BeatItem beat;
}
