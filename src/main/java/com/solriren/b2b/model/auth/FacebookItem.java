/*
 * Holds a Facebook user's email, name and image as plain strings.
 */
package com.solriren.b2b.model.auth;

import com.solriren.nobug.model.BaseModel;

public class FacebookItem extends BaseModel {
	private static final long serialVersionUID = -5846883260461926259L;

	public String email;

	public String name;

	public String image;

}
