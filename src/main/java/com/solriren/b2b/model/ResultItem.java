package com.solriren.b2b.model;

import com.solriren.nobug.model.BaseModel;

public class ResultItem extends BaseModel {

	private static final long serialVersionUID = 2424975517999350918L;
	public int code;
	public String exist;
	public String message;
	public int result;
}
