/*
 * One course entry: id, name, image, intro text and an integer progress value.
 */
package com.solriren.b2b.model.learning.course;

import com.solriren.nobug.model.BaseModel;

public class CourseItem extends BaseModel {
	private static final long serialVersionUID = -1294904424816340069L;

	public String id;
	public String name;
	public String img; 
	public String intro; 
	public int progress;
}
