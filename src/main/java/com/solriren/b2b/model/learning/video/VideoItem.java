/*
 * One video with tab type and file path, parsed subtitle lines in subtitlesContent and
 * per-language subtitle tracks in subtitles.
 */
package com.solriren.b2b.model.learning.video;

import com.solriren.b2b.model.learning.video.subtitle.SubtitleItem;
import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class VideoItem extends BaseModel {
	private static final long serialVersionUID = 7573984942534085333L;

	/**
	 * Defaults to 3 unless it is overwritten.
	 */
	public int type = 3;
	public String tab_type;
	public String file_path;

	public ArrayList<SubtitleItem> subtitlesContent;
	public ArrayList<VideoSubtitleItem> subtitles;
}
