/*
 * One named group, with an id and a name, holding the CourseItem list filed under it.
 */
package com.solriren.b2b.model.learning.course;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class CourseGroup extends BaseModel {
	private static final long serialVersionUID = 7625899395625451570L;

	public String id;
	public String name;
	
	public ArrayList<CourseItem> courses;
}
