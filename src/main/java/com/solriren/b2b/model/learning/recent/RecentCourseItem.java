/*
 * One recently studied course: id, name, image, integer progress, the last_learning string and a
 * level item.
 */
package com.solriren.b2b.model.learning.recent;

import com.solriren.b2b.model.BaseItem;
import com.solriren.nobug.model.BaseModel;

public class RecentCourseItem extends BaseModel {
    private static final long serialVersionUID = -1294904424816340069L;

    public String id;
    public String name;
    public String img;
    public int progress;
    public String last_learning;
    public BaseItem level;
}
