/*
 * Turns a server JSON array into OvertimeCheckBean objects and flags, in a list already sorted by
 * type, the first item of each run of equal types with showType true.
 */
package com.cyvonia.cam.android.application.utils;

import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加班的工具类
 */
public class OverTimeUtil {

	/**
	 * 排序后 标示重复的list
	 * @param list
	 */
	public static void setFlag(ArrayList<OvertimeCheckBean> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		// A single item is always the first of its run, so it is flagged and the loop is skipped.
		if (list.size() == 1) {
			list.get(0).setShowType(true);
			return;
		}
		OvertimeCheckBean before = null;
		// Each item is compared only with the first item of the current run, for example types A,
		// A, B, A give flags true, false, true, true.
		for (int i = 0; i < list.size(); i++) {
			OvertimeCheckBean data = list.get(i);
			data.setShowType(false);
			if (i == 0) {
				before = data;
				before.setShowType(true);
			} else {
				if (before.getType().equals(data.getType())) {
				} else {
					data.setShowType(true);
					before = data;
				}
			}
		}
	}

	public static ArrayList<OvertimeCheckBean> changeList(JSONArray array) {
		ArrayList<OvertimeCheckBean> list = new ArrayList<OvertimeCheckBean>();
		// A null or empty array yields an empty list, never null.
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				// optString and optLong fall back to an empty string and 0 for missing keys, while
				// the hour fields default to "0" instead.
				JSONObject ob = array.optJSONObject(i);
				OvertimeCheckBean m1 = new OvertimeCheckBean();
				m1.setId(ob.optString("id"));
				m1.setStaffId(ob.optString("staffid"));
				m1.setStaffName(ob.optString("staffname"));
				m1.setProposerName(ob.optString("proposername"));
				m1.setState(ob.optInt("state"));
				m1.setType(ob.optString("type"));
				m1.setStarTime(ob.optLong("starttime"));
				m1.setFinishTime(ob.optLong("finishtime"));
				m1.setApplyHour(ob.optString("applyhour", "0"));
				m1.setRealHour(ob.optString("realhour", "0"));
				m1.setCheckInTime(ob.optLong("checkintime"));
				m1.setCheckOutTime(ob.optLong("checkouttime"));
				m1.setResult(ob.optString("result"));
				m1.setReason(ob.optString("reason"));
				list.add(m1);
			}
		}
		return list;
	}
}
