/*
 * Reads and saves a single long under "version" in a private preferences file named by the caller;
 * getVersion returns 0 when nothing is stored, and setVersion commits synchronously.
 */
package com.cyvonia.cam.android.customervisit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 关联企业版本号
 *
 */
public class RelatedVersionSpUtil {
	public static final String VERSION = "version";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	public RelatedVersionSpUtil(Context context,String spName){
		sp = context.getSharedPreferences(spName, context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public long getVersion(){
		return sp.getLong(VERSION,0l);
	}
	
	public void setVersion(long version){
		editor.putLong(VERSION, version);
		editor.commit();
	}
}
