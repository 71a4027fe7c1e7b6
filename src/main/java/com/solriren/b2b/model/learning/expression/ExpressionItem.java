/*
 * One expression card: translation, example sentence, quiz sentence with its translation, two
 * optional title and text pairs, and an audio path with a separate fileDescriptor string.
 */
package com.solriren.b2b.model.learning.expression;

import com.solriren.nobug.model.BaseModel;

public class ExpressionItem extends BaseModel {
	private static final long serialVersionUID = -9179326566373997971L;

	public String translation;
	public String example;
	public String example_quiz;
	public String quiz_translation;
	public String adding_title1;
	public String adding_text1;
	public String adding_title2;
	public String adding_text2;
	public String audio_file_path;

	public String fileDescriptor;
}
