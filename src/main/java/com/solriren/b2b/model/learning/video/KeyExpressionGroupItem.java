/*
 * Key expressions for one tab and video type; the list is created up front, so it starts empty,
 * not null.
 */
package com.solriren.b2b.model.learning.video;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class KeyExpressionGroupItem extends BaseModel {
	private static final long serialVersionUID = 3728712995426933109L;

	public String tab_type;
	public String video_type;
	public ArrayList<KeyExpressionItem> key_expressions = new ArrayList<KeyExpressionItem>();
}
