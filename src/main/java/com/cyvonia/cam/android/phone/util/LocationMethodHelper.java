/*
 * Saves and reads int values in the private locationMethod preferences file, keyed by the caller's
 * string.
 */
package com.cyvonia.cam.android.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocationMethodHelper {

	public static final String PREF_DEFINE_LOCALIZATION = "locationMethod";
	public static final String LOCATIONMETHOD = "locationmethod";

	SharedPreferences pref;

	public LocationMethodHelper(Context context) {
		pref = context.getSharedPreferences(PREF_DEFINE_LOCALIZATION,
				Activity.MODE_PRIVATE);
	}

	public void save(String key, int value) {
		Editor edit = pref.edit();
		edit.putInt(key, value);
		// commit writes synchronously, so the value is stored before save returns.
		edit.commit();
	}

	/**
	 * Returns code when key has no stored value.
	 */
	public int get(String key, int code) {
		return pref.getInt(key, code);
	}

}
