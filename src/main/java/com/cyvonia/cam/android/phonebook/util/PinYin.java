package com.cyvonia.cam.android.phonebook.util;

import android.text.TextUtils;

/**
 * 通讯录的拼音工具: 查询关键字的类型、连续拼音的拆分、首字母
 * (汉字转拼音用communication.index.PinYin, 音节以";"分隔)
 */
public class PinYin {

	/** 只含字母(及分隔符)的关键字按拼音查 */
	public static boolean isPinYin(String key) {
		return key != null && key.length() > 0 && key.matches("[a-zA-Z;]+");
	}

	/** 只含数字的关键字按电话号码查 */
	public static boolean isNumber(String key) {
		return key != null && key.length() > 0 && key.matches("[0-9]+");
	}

	/** 把连续输入的拼音拆成音节, 以";"连接, 如 "zhangsan" -> "zhang;san" */
	public static String splitConsecutiveSpell(String spell) {
		return TextUtils.join(";", com.cyvonia.cam.android.communication.index.PinYin.splitConsecutiveSpell(spell));
	}

	/** 拼音的首字母(小写); 不以字母开头时为"#" */
	public static String decideFirstCharacter(String phonetic) {
		if (phonetic != null && phonetic.length() > 0) {
			char c = Character.toLowerCase(phonetic.charAt(0));
			if (c >= 'a' && c <= 'z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}
}
