/*
 * Keeps process-wide session state in one eagerly created singleton: the auth token, language and
 * service codes, the current lesson's study lists, step and XP counters and user flags. All fields
 * are public and mutable, so every caller shares the same values with no synchronization. Only the
 * token has a fallback, read from stored preferences while the in-memory value is still empty.
 */
package com.solriren.b2b.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.solriren.b2b.Info.ExpresstionInfo;
import com.solriren.b2b.Info.QuizzeInfo;
import com.solriren.b2b.Info.RewardRankInfo;
import com.solriren.b2b.Info.VideoStudyInfo;
import com.solriren.b2b.Info.VocaInfo;
import com.solriren.b2b.factory.PreferenceItemFactory;

import java.util.ArrayList;

public class StaticData {
	private static StaticData instance = new StaticData();
	// 유저 인증 토큰
	public String userToken = "";
	public String language = "en";
	public String userServiceCode = "";
	public ArrayList<VocaInfo> studyVocaInfoList = new ArrayList<VocaInfo>();
	public ArrayList<QuizzeInfo> studyQuizzeInfoList = new ArrayList<QuizzeInfo>();
	public ArrayList<VideoStudyInfo> studyVideoInfoList = new ArrayList<VideoStudyInfo>();
	public ArrayList<ExpresstionInfo> studyExpresstionsInfoList = new ArrayList<ExpresstionInfo>();
	public int studyStep = 0, studyXp = 0;
	public boolean isChEnable = false;
	public boolean isGuest = false;
	public boolean facebookUser = false;
	public ArrayList<RewardRankInfo> moreRankArrayList = new ArrayList<RewardRankInfo>();
	public int courseNo = 0;
	public String lessonId = "";
	public String hashKey = "";

	public SharedPreferences.Editor editor;
	public SharedPreferences pref;

	public static StaticData GetInstance() {
		return instance;
	}

	/**
	 * Returns the in-memory token unless it equals the empty initial value; in that case it reads
	 * the stored token on every call and does not cache it here.
	 */
	public String getUserToken(Context context) {
		if ("".equals(userToken))
			return PreferenceItemFactory.getUserToken(context);
		return userToken;
	}

}
