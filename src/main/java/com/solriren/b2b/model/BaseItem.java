/*
 * Base model with a string id and name plus an int seq.
 */
package com.solriren.b2b.model;

import com.solriren.nobug.model.BaseModel;

public class BaseItem extends BaseModel {
	private static final long serialVersionUID = 971186983377102522L;
	public String id;
	public String name;
	public int seq;
}
