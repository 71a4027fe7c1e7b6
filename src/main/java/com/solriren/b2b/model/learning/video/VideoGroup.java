/*
 * A lecture's video list together with its lecture and course titles.
 */
package com.solriren.b2b.model.learning.video;

import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class VideoGroup extends BaseModel {
	private static final long serialVersionUID = -8810916212176087641L;
	
	public String lecture_title;
	public String course_title;

	public ArrayList<VideoItem> videos;
}
