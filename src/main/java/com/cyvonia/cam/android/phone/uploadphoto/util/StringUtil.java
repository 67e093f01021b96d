package com.cyvonia.cam.android.phone.uploadphoto.util;

/**
 * 字符串判空工具
 */
public class StringUtil {

	/**
	 * null、空串或只含空白字符都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 在isEmpty的基础上，内容为"null"（服务器返回的空值）也算空
	 */
	public static boolean isEmptyOrNull(String str) {
		return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
	}
}
