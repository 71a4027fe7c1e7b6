/*
 * One key expression: numeric id, text, audio, translated text, a rich subtitle string, an integer
 * start_time and a list of explanation entries.
 */
package com.solriren.b2b.model.learning.video;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class KeyExpressionItem extends BaseModel {
	private static final long serialVersionUID = 3721631995426960342L;

	public int expression_id;
	public String expression;
	public String expression_aud;
	public String expression_txt_trans;
	public String rich_subtitle;
	public int start_time;
	
	public ArrayList<ExplainationItem> explanations;
}
