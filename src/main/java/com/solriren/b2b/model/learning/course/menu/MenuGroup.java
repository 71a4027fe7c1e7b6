/*
 * Holds a list of level items, created on construction so it starts empty rather than null.
 */
package com.solriren.b2b.model.learning.course.menu;

import com.solriren.b2b.model.BaseItem;
import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class MenuGroup extends BaseModel {
	private static final long serialVersionUID = -4191757167961801539L;

	public ArrayList<BaseItem> level = new ArrayList<BaseItem>();
}
