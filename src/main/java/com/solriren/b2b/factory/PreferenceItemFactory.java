/*
 * Static, typed reads of the app's preference store, each one delegating to PreferenceUtil with a
 * fixed PreferenceProperty key. The pay-load and purchase-token reads add the product's sku to the
 * key, so each product has its own entry. Nothing is cached, so every call reads the current
 * stored value.
 */
package com.solriren.b2b.factory;

import android.content.Context;

import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.util.PreferenceUtil;

/**
 * Typed reads of the app's preference store. String values are "" (never null) when unset.
 */
public class PreferenceItemFactory {

	/** USER_SERVICE_CODE of a pass valid for every service. */
	public static final String ALL = "al";

	public static String getUserToken(Context context) {
		return PreferenceUtil.getString(context, PreferenceProperty.USER_TOKEN);
	}

	public static String getGuestUserToken(Context context) {
		return PreferenceUtil.getString(context, PreferenceProperty.USER_GUEST_TOKEN);
	}

	public static String getLanguageCode(Context context) {
		return PreferenceUtil.getString(context, PreferenceProperty.LANGUAGE_CODE);
	}

	public static String getServiceCode(Context context) {
		return PreferenceUtil.getString(context, PreferenceProperty.SERVICE_CODE);
	}

	public static String getUserServiceCode(Context context) {
		return PreferenceUtil.getString(context, PreferenceProperty.USER_SERVICE_CODE);
	}

	public static String getSelectedLessonNo(Context context) {
		return PreferenceUtil.getString(context, PreferenceProperty.SELECTED_LESSON_NO);
	}

	/** -1 when no course is selected. */
	public static int getSelectedCourseNo(Context context) {
		// The default is passed explicitly because an int preference has no "" to fall back on.
		return PreferenceUtil.getInt(context, PreferenceProperty.SELECTED_COURSE_NO, -1);
	}

	public static String getPayLoadedtem(Context context, String sku) {
		// The key is the PAY_LOAD prefix followed by sku, so two skus never share an entry; a null
		// sku becomes the text "null" in the key through string concatenation.
		return PreferenceUtil.getString(context, PreferenceProperty.PAY_LOAD + sku);
	}

	public static String getPurchaseToken(Context context, String sku) {
		// Same per-sku keying as getPayLoadedtem, but with the PURCHAGE_TOKEN prefix.
		return PreferenceUtil.getString(context, PreferenceProperty.PURCHAGE_TOKEN + sku);
	}

	public static String getSKUItem(Context context) {
		return PreferenceUtil.getString(context, PreferenceProperty.SKU_ITEM);
	}
}
