package com.cyvonia.cam.android.photo.util;

import android.content.Context;

/**
 * 相册页面使用的上下文
 */
public class Res {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
