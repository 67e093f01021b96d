package com.cyvonia.cam.android.phone.util;

/**
 * 判断字符串是否为乱码
 */
public class MessyCodeCheck {

	private static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/**
	 * 去掉空白与标点后，既不是中文也不是字母数字的字符超过四成即视为乱码
	 */
	public static boolean isMessyCode(String str) {
		if (str == null) {
			return false;
		}
		String text = str.replaceAll("\\s*|\t*|\r*|\n*", "").replaceAll("\\p{P}", "");
		if (text.length() == 0) {
			return false;
		}
		float count = 0;
		for (char c : text.toCharArray()) {
			if (c == '\uFFFD') {
				return true;
			}
			if (!Character.isLetterOrDigit(c) || !(isChinese(c) || c < 128)) {
				count++;
			}
		}
		return count / text.length() > 0.4;
	}
}
