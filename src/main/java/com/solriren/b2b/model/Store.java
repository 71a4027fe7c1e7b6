/*
 * Shared singleton session state holding the user number, SKU lists, pending log parameters and
 * the item type. menuGroup and the selected language and service codes are static, so they live
 * outside the instance. setup() clears userNo and replaces logParameters with a fresh list.
 * setup() leaves the SKU lists, itemType and the static fields untouched.
 */
package com.solriren.b2b.model;

import com.solriren.b2b.repository.LanguageRepository;
import com.solriren.b2b.repository.ServiceRepository;
import com.solriren.b2b.model.learning.course.menu.MenuGroup;
import com.solriren.b2b.model.parameter.LogParameter;

import java.util.ArrayList;
import java.util.List;

public class Store {
	private static Store instance = new Store();
	public String userNo;

	public List<String> skus;
	public List<String> currentSkus = new ArrayList<>();
	public List<String> englishSkus;
	public List<String> chineseSkus;
	public ArrayList<LogParameter> logParameters = new ArrayList<>();
	public static MenuGroup menuGroup;

	public int itemType = 0;
	public static String selectedLanguageCode = LanguageRepository.DEFAULT_CODE;
	public static String selectedServiceCode = ServiceRepository.DEFAULT_CODE;

	public Store() {
		userNo = "";
	}

	public void setup() {
		userNo = "";
		logParameters = new ArrayList<>();
	}

	public static Store GetInstance() {
		return instance;
	}
}
