package com.cyvonia.cam.android.customform.plugin.camera.video.maker.util;

/**
 * 字符串判空。
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
