/*
 * Top-level container whose categories list holds CourseGroup entries, each with its own courses.
 */
package com.solriren.b2b.model.learning.course;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class Category extends BaseModel {
	private static final long serialVersionUID = 6326952905025056625L;

	public ArrayList<CourseGroup> categories;
}
