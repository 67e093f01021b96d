package com.cyvonia.cam.android.communication.organization.utils;

import com.cyvonia.cam.android.communication.comon.ConstantName;

/**
 * 判断搜索关键字的类型：汉字按姓名搜，字母按拼音搜，数字按手机号搜。
 */
public class JudgeSearchType {

	public int judgeType(String key) {
		if (key == null || key.length() == 0) {
			return ConstantName.TYPE_OTHER;
		}
		boolean allLetter = true;
		boolean allDigit = true;
		boolean hasChinese = false;
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			if (c >= 0x4e00 && c <= 0x9fa5) {
				hasChinese = true;
			}
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				allLetter = false;
			}
			if (!(c >= '0' && c <= '9')) {
				allDigit = false;
			}
		}
		if (hasChinese) {
			return ConstantName.TYPE_CHINESE;
		} else if (allLetter) {
			return ConstantName.TYPE_PHONETIC;
		} else if (allDigit) {
			return ConstantName.TYPE_MOBILE;
		}
		return ConstantName.TYPE_OTHER;
	}
}
