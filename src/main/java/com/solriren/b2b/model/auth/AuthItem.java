/*
 * Auth response whose access_token is filled by Gson from the JSON key "access-token", with a
 * result code and text.
 */
package com.solriren.b2b.model.auth;

import com.google.gson.annotations.SerializedName;
import com.solriren.nobug.model.BaseModel;

public class AuthItem extends BaseModel {
	private static final long serialVersionUID = 8148901073126783428L;

	@SerializedName(value = "access-token")
	public String access_token;
	public int result;
	public String result_text;
}
