/*
 * Holds the two integer codes that name the string matching modes.
 */
package com.cyvonia.cam.android.communication.index;

public class Const {
	// 逐字匹配，能在num6_office和n6_office中找到n6
	public static final int FIND_CHAR_BY_CHAR = 0;

	// 任意字符匹配，能在num6_office和knum_dan中找到num
	public static final int FIND_ANY_CHAR = 1;
}
