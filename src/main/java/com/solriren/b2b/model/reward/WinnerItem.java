/*
 * A reward winner record: user number, name, profile image path, service code, reward round, cash
 * amount and final XP.
 */
package com.solriren.b2b.model.reward;

import com.solriren.nobug.model.BaseModel;

public class WinnerItem extends BaseModel {

	private static final long serialVersionUID = 2264061831815742523L;
	public String user_no;
	public String user_name;
	public String user_profile_img_path;
	public String learning_service_code;
	public int reward_round;
	public int user_reward_cash;
	public int user_final_xp;

}
