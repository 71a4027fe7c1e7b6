/*
 * A course level group as listed by the course request: introduction, group name and sequence,
 * service code and child categories. Before assignment it holds sequence -1, service code EN and
 * an empty category list.
 */
package com.solriren.b2b.model.course;

import com.solriren.b2b.constant.ServiceCode;
import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class CourseItem extends BaseModel {
	
	private static final long serialVersionUID = -1294904424816340069L;
	public String introduction;
	public String learning_category_level_group;
	public int learning_category_level_group_seq = -1;
	public String service_code = ServiceCode.EN;
	public ArrayList<CourseChildItem> categories = new ArrayList<CourseChildItem>();
	

}
