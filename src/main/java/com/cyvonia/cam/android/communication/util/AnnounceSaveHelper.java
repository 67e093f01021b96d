/*
 * Stores and reads string values in the app-private shared preferences file named "announce". save
 * writes through commit, which blocks until the value is stored, and get returns the given default
 * when the key is absent.
 */
package com.cyvonia.cam.android.communication.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AnnounceSaveHelper {
	public static final String PREF_DEFINE_LOCALIZATION = "announce";
	private Context mContext;
	private SharedPreferences pref;

	public AnnounceSaveHelper(Context context) {
		mContext = context;
		pref = context.getSharedPreferences(PREF_DEFINE_LOCALIZATION,
				Activity.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String get(String key, String defValue) {
		return pref.getString(key, defValue);
	}
}
