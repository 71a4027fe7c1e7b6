/*
 * Progress for one lesson tab: its tab type, progress rate and earned XP.
 */
package com.solriren.b2b.model.lesson;

import com.solriren.nobug.model.BaseModel;

public class LessonProgressItem extends BaseModel {

	private static final long serialVersionUID = 7849371919850863718L;
	public String tab_type;
	public int tab_progress_rate;
	public int xp;
}
