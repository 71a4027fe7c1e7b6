/*
 * String ids for each ad slot: one AdColony zone, and one Facebook interstitial per study section
 * (vocabulary, expression, video, quiz).
 */
package com.solriren.b2b.constant;

/**
 * Ad placement ids: the AdColony zone and the Facebook Audience Network interstitials
 * shown after each study section.
 */
public class PlacementID {
	public static final String ADCOLONY = "vz_lesson_video";
	public static final String FACEBOOK_VOCABULARY = "fb_vocabulary";
	public static final String FACEBOOK_EXPRESSION = "fb_expression";
	public static final String FACEBOOK_VIDEO = "fb_video";
	public static final String FACEBOOK_QUIZ = "fb_quiz";
}
