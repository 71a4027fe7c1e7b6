/*
 * One vocabulary word: number, name, definition, pronunciation word and audio path, a
 * fileDescriptor string, and an integer soundCheck starting at 0.
 */
package com.solriren.b2b.model.learning.vocabulary;

import com.solriren.nobug.model.BaseModel;

public class VocalbularyItem extends BaseModel {
	private static final long serialVersionUID = -4226132856008051910L;

	public int word_no;
	public String word_name;
	public String word_definition;
	
	public String pronunciation_audio_file_path;
	public String fileDescriptor;
	public String pronunciation_word;

	public int soundCheck = 0;
}
