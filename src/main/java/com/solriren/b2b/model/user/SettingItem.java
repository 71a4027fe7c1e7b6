/*
 * User settings kept as plain strings: email, name, profile, country and country_name.
 */
package com.solriren.b2b.model.user;

import com.solriren.nobug.model.BaseModel;

public class SettingItem extends BaseModel {

	private static final long serialVersionUID = -6365854719454832484L;

	public String user_email;
	public String name;
	public String profile;
	public String country;
	public String country_name;

}
