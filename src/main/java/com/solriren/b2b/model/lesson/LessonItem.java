/*
 * Describes a lesson: number, name, introduction, detail image path, and section texts for videos,
 * vocabulary, expressions and quizzes. Those texts start as empty strings, while the template tab
 * data starts null and its count at zero.
 */
package com.solriren.b2b.model.lesson;

import com.solriren.nobug.model.BaseModel;

public class LessonItem extends BaseModel {

	private static final long serialVersionUID = 5222361031810787382L;

	public String learning_no = "";
	public String lesson_name = "";
	public String lesson_introduction = "";
	public String lesson_detail_img_path = "";
	public String videos_text = "";
	public String vocab_text = "";
	public String expressions_text = "";
	public String quizzes_text = "";
	public String learning_template_tab_data;
	public int learning_template_tab_count;
}
