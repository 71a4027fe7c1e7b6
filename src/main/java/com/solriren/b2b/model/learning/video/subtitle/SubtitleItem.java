/*
 * One subtitle cue: long start and end values, text, English and Korean strings, and a key
 * expression that stays null when none is linked.
 */
package com.solriren.b2b.model.learning.video.subtitle;

import com.solriren.b2b.model.learning.video.KeyExpressionItem;
import com.solriren.nobug.model.BaseModel;

public class SubtitleItem extends BaseModel {
	private static final long serialVersionUID = -4813003712591380899L;

	public long start;
	public long end;
	public String text;
	public KeyExpressionItem key_expression = null;
	
	public String english;
	public String korean;
}
