/*
 * One friend entry with a total count, two user numbers and profiles, and a learning number;
 * FacebookFriendsActivity opens a page from user_no.
 */
package com.solriren.b2b.model.user;

import com.solriren.nobug.model.BaseModel;

public class FacebookFriendItem extends BaseModel {
	private static final long serialVersionUID = 5601472358089482342L;

	public int total_friend_count;
	public String friend_user_no;
	public String user_profile;
	public String user_no;
	public String friend_user_profile;
	public String learning_no;
}
