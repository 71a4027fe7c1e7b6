/*
 * User settings record with country code and name, user email, name and profile strings.
 */
package com.solriren.b2b.model.auth;

import com.solriren.nobug.model.BaseModel;

public class SettingItem extends BaseModel {
	private static final long serialVersionUID = -6365854719454832484L;
	public String country;
	public String country_name;
	public String user_email;
	public String name;
	public String profile;
}
