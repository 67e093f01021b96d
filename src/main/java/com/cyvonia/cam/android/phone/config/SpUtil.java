package com.cyvonia.cam.android.phone.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称（租户ID 或用途名）分开保存的 SharedPreferences
 *
 */
public class SpUtil {
	private static final String LAST_NOTIFY_TIME = "last_notify_time";
	private SharedPreferences sp;

	public SpUtil(Context context, String spName) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public String getData(String key) {
		return sp.getString(key, "");
	}

	public void saveData(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/** 最后一次消息通知时间，没有时为0 */
	public long getLastNotifyTime() {
		return sp.getLong(LAST_NOTIFY_TIME, 0);
	}

	public void setLastNotifyTime(long time) {
		sp.edit().putLong(LAST_NOTIFY_TIME, time).commit();
	}
}
