/*
 * One lesson entry with duration, seq, progress, thumbnail, a level item and a string lock flag.
 */
package com.solriren.b2b.model.learning.course.lesson;

import com.solriren.b2b.model.BaseItem;
import com.solriren.nobug.model.BaseModel;

public class LessonItem extends BaseModel {
	private static final long serialVersionUID = 2239751651946007187L;

	public String id;
	public long duration;
	public String name;
	public String course_name;
	public int progress;
	public String thumbnail;
	public String locked;
	public int seq;
	public BaseItem level;
	
	/**
	 * True only when locked is exactly "Y"; null or any other value reads as unlocked.
	 */
	public boolean isLock() {
		return "Y".equals(locked);
	}
}
