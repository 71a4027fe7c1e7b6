/*
 * Holds the language code strings and builds the selectable list in a fixed order, English then
 * Chinese, each pairing a localized name with its stored code.
 */
package com.solriren.b2b.constant;

import android.content.Context;

import com.solriren.b2b.Info.LanguageInfo;
import com.solriren.b2b.R;

import java.util.ArrayList;

/**
 * App languages. The stored code for Chinese is CH; the Locale code is ZH.
 */
public class Language {
	public static final String EN = "en";
	public static final String CH = "ch";
	public static final String ZH = "zh";

	/**
	 * The selectable languages with their display names.
	 */
	public static ArrayList<LanguageInfo> getInfo(Context context) {
		ArrayList<LanguageInfo> list = new ArrayList<LanguageInfo>();
		list.add(new LanguageInfo(context.getString(R.string.language_name_en), EN));
		// Only CH is offered; ZH appears in no list.
		list.add(new LanguageInfo(context.getString(R.string.language_name_ch), CH));
		return list;
	}
}
