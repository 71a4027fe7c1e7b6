/*
 * Generic server response holding a result code and text, a data_type label with raw data, and an
 * AuthItem in result_data.
 */
package com.solriren.b2b.model;

import com.solriren.b2b.model.auth.AuthItem;
import com.solriren.nobug.model.BaseModel;

public class BaseResultItem extends BaseModel {
	private static final long serialVersionUID = -7943756593959389753L;
	public int result;
	public String result_text;
	public String data_type;
	public String data;
	public AuthItem result_data;

}
