/*
 * Holds two int mode constants, 0 and 1, for callers to choose between.
 */
package com.cyvonia.cam.android.phonebook.util;

public class Const {

	public static final int FIND_CHAR_BY_CHAR = 0;
	public static final int FIND_ANY_CHAR = 1;
}
