/*
 * Holds a user's profile as delivered, and answers questions about it: guest status, service codes
 * and which vouchers apply. Voucher matching treats code "al" as valid for every language, with
 * the other codes compared against the language asked for. The trial and beat sub-items keep their
 * own timing logic.
 */
package com.solriren.b2b.model.profile;

import com.solriren.b2b.constants.RegType;
import com.solriren.b2b.model.purchase.ActivePassItem;
import com.solriren.nobug.model.BaseModel;

import java.util.ArrayList;

public class ProfileItem extends BaseModel {
	private static final long serialVersionUID = 6423802291555514058L;

	public String id;
	public String name;
	public String email;
	public String thumbnail;
	public ArrayList<String> svc_code;
	public BeatItem beat;
	public TrialItem trial;
	public ArrayList<ActivePassItem> voucher;
	public int xp;
	public int type = 1; // 1: normal
	public int attendance = 0;
	public String reg_type;
	
	/**
	 * True only when svc_code lists more than one code; a null list gives false.
	 */
	public boolean isChinese() {
		return svc_code != null ? svc_code.size() > 1 : false;
	}
	
	/**
	 * A missing reg_type counts as a guest, so only a non-null value different from GUEST makes
	 * this false.
	 */
	public boolean isGuest() {
		return reg_type != null ? RegType.GUEST.equals(reg_type) : true;
	}
	
	public boolean isNormalType() {
		return type == 1;
	}
	
	/**
	 * Language code 0 adds "en" passes and 1 adds "ch" passes, while "al" passes are always kept;
	 * vouchers al, en, ch with code 1 give al and ch. A null voucher list gives an empty list.
	 */
	public ArrayList<ActivePassItem> getActivePasses(int languageCode) {
		ArrayList<ActivePassItem> list = new ArrayList<ActivePassItem>();
		if (voucher != null) {
			for (ActivePassItem item : voucher) {
				if (item.svc_code.equals("al")) {
					list.add(item);
				} else {
					if (languageCode == 0 && item.svc_code.equals("en")) {
						list.add(item);
					} else if (languageCode == 1 && item.svc_code.equals("ch")) {
						list.add(item);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * True when at least one voucher exists, whatever its language.
	 */
	public boolean isUsingPass() {
		return voucher != null && voucher.size() > 0;
	}
	
	/**
	 * Matches "al" or the given code directly; an exception during the scan is printed, and the
	 * flag found up to that point is returned.
	 */
	public boolean isUsingPass(String langCode) {
		boolean using = false;
		if (voucher != null) {
			try {
				for (ActivePassItem item : voucher) {
					if (item.svc_code.equals("al")) {
						using = true;
					} else {
						if (item.svc_code.equals(langCode)) {
							using = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return using;
	}
}
