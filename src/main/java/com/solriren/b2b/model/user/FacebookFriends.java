/*
 * Bundles a learning number with its friend entries; friends has no initial value, so it stays
 * null until assigned.
 */
package com.solriren.b2b.model.user;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class FacebookFriends extends BaseModel {
	private static final long serialVersionUID = -6493064202496672249L;
	public String learning_no;
	public ArrayList<FacebookFriendItem> friends;
}
