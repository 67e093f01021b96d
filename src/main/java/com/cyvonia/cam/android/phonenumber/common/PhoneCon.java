/*
 * Holds the intent-extra key strings used by the phone-number screens, plus the integer code
 * FROM_HISTORY.
 */
package com.cyvonia.cam.android.phonenumber.common;

public class PhoneCon {
	public static final String	INTENT_FROM = "from";
	public static final String INTENT_STAFF_ID = "staffId";
	public static final String	INTENT_STATUS = "status";
	public static final String INTENT_OBJECT = "object";
	public static final String INTENT_POSITION = "pos";
	public static final String INTENT_BACK_STR = "backStr";
	
	public static final int FROM_HISTORY = 1;
}
