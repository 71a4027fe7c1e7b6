/*
 * Status of one lesson: lesson and course names plus a per-tab list of LearningStatusProgressItem
 * entries.
 */
package com.solriren.b2b.model.learning.status;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class LearningStatusItem extends BaseModel {
	private static final long serialVersionUID = 8467581466587830825L;
	public String lesson_name;
	public String course_name;
	public ArrayList<LearningStatusProgressItem> user_progress;
}
