/*
 * Stores and reads one long under the key "version" in a private SharedPreferences file named by
 * the caller; it reads 0 when unset.
 */
package com.cyvonia.cam.android.customerinfo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactVersionSpUtil {
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	public static final String VERSION = "version";

	public ContactVersionSpUtil(Context context,String filename) {
		sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public long getVersion() {
		return sp.getLong(VERSION, 0);
	}

	public void setVersion(long version) {
		editor.putLong(VERSION, version);
		// commit writes synchronously.
		editor.commit();
	}
	
}
