/*
 * Holds a server result reply: code, result, message, existence text and item period and name.
 */
package com.solriren.b2b.model;

import com.google.gson.annotations.SerializedName;
import com.solriren.nobug.model.BaseModel;

public class ResultItem extends BaseModel {

	private static final long serialVersionUID = 2424975517999350918L;
	public int code;
	public String exist;
	public String message;
	public int result;
	public int period_day;
	public String item_name;
	/**
	 * Gson reads the JSON key hash_key into this field, so renaming data leaves the expected key
	 * unchanged.
	 */
	@SerializedName("hash_key")
	public String data;
}
