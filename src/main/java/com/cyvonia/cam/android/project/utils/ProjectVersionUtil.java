/*
 * Stores one long version number in a private SharedPreferences file named after the user id;
 * getVersion returns 0 until setVersion has committed a value.
 */
package com.cyvonia.cam.android.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ProjectVersionUtil {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public static final String VERSION = "version";

	public ProjectVersionUtil(Context context, String UserId) {
		sp = context.getSharedPreferences(UserId, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public long getVersion() {
		return sp.getLong(VERSION, 0);
	}

	public void setVersion(long ver) {
		editor.putLong(VERSION, ver);
		editor.commit();
	}
}
