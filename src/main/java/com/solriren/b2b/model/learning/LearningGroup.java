/*
 * Carries one lesson's content: a status block, the expression, video and vocabulary lists, and
 * four hash-key strings. It holds data only and has no behavior.
 */
package com.solriren.b2b.model.learning;

import com.solriren.b2b.model.learning.expression.ExpressionItem;
import com.solriren.b2b.model.learning.status.LearningStatusItem;
import com.solriren.b2b.model.learning.video.VideoItem;
import com.solriren.b2b.model.learning.vocabulary.VocalbularyItem;
import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class LearningGroup extends BaseModel {
	private static final long serialVersionUID = -8748848296786112993L;

	/**
	 * The four hash keys start as null, so readers must handle the unset case.
	 */
	public String video_hashkey = null;
	public String video_lecture_hashkey = null;
	public String expressions_hashKey = null;
	public String vocabulary_hashKey = null;

	public LearningStatusItem lesson_info;
	public ArrayList<ExpressionItem> expressions;
	public ArrayList<VideoItem> videos;
	public ArrayList<VocalbularyItem> vocab;
}
