package com.cyvonia.cam.android.phone.uploadphoto.util;

import com.cyvonia.cam.android.phone.util.MD5;

/**
 * 字符串的MD5（与MD5.encode相同）
 */
public class MD5Util {

	public static String MD5(String s) {
		return MD5.encode(s);
	}
}
