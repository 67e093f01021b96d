package com.cyvonia.cam.android.schedulemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记住排班表上次查看的排班计划 id（登录时清空）
 */
public class SchedulingTabHelper {
	private static final String PREFS = "scheduling_tab";
	private static final String KEY_SCHEDULE_ID = "scheduleid";
	private SharedPreferences prefs;

	public SchedulingTabHelper(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void save(String scheduleId) {
		prefs.edit().putString(KEY_SCHEDULE_ID, scheduleId).commit();
	}

	public String get(String defValue) {
		return prefs.getString(KEY_SCHEDULE_ID, defValue);
	}
}
