/*
 * One category inside a course: top category number and name, content type, image path and
 * sequence number.
 */
package com.solriren.b2b.model.course;

import com.solriren.nobug.model.BaseModel;

public class CourseChildItem extends BaseModel {
	private static final long serialVersionUID = -3185223693739547723L;
	public int top_category_no;
	public String top_category_name;
	public String content_type;
	public String course_img_path;
	public int learning_category_seq;
 }
