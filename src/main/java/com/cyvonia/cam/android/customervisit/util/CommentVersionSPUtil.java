/*
 * Keeps one long value under the key "version" in a private SharedPreferences file named by the
 * caller; getVersion returns 0 until a value has been saved.
 */
package com.cyvonia.cam.android.customervisit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客户点评信息保存 version版本号
 *
 */
public class CommentVersionSPUtil {
	public static final String VERSION = "version";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	public CommentVersionSPUtil(Context context,String spName){
		sp = context.getSharedPreferences(spName, context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public long getVersion(){
		return sp.getLong(VERSION,0l);
	}
	
	public void setVersion(long version){
		editor.putLong(VERSION, version);
		// commit writes synchronously, so the calling thread waits until the value is stored.
		editor.commit();
	}
}
