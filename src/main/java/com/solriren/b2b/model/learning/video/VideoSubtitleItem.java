/*
 * One subtitle track: language and file path, a checked flag that starts true, and a line list
 * that starts empty rather than null.
 */
package com.solriren.b2b.model.learning.video;

import com.solriren.b2b.model.learning.video.subtitle.SubtitleItem;
import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class VideoSubtitleItem extends BaseModel {
	private static final long serialVersionUID = 3728638995426960971L;

	public String language;
	public String file_path;
	public boolean checked = true;
	public ArrayList<SubtitleItem> items = new ArrayList<SubtitleItem>();
}
