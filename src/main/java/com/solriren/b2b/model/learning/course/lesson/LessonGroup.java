/*
 * Lesson listing for one course: image, intro and name strings plus the LessonItem entries it
 * contains.
 */
package com.solriren.b2b.model.learning.course.lesson;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class LessonGroup extends BaseModel {
	private static final long serialVersionUID = 3405373035330865270L;

	public String img;
	public String intro;
	public String name;
	
	public ArrayList<LessonItem> lessons;
}
