/*
 * One challenge reward tier; ChallengePopupActivity shows ranking_number and prize of the first
 * two entries.
 */
package com.solriren.b2b.model.reward;

import com.solriren.nobug.model.BaseModel;

public class ChallengeItem extends BaseModel {

	private static final long serialVersionUID = -8820720931065159938L;
	public String reward_type;
	public int ranking_number;
	public int prize;
}
