/*
 * Integer codes, one per named function, plus a string prefix. The codes are compile-time int
 * constants, so they can serve as switch case labels.
 */
package com.cyvonia.cam.android.phone.transfer.common;

public class FileFunctionConst {
	/**
	 * The prefix is the single character $.
	 */
	public final static String PIC_PREFIX="$";
	public final static int CHECK = 0;
	public final static int WORKLOG = 1;
	public final static int LEAVE = 2;
	public final static int CHATPIC = 3;
	public final static int AVATAR = 4;
	public final static int CHATVOICE = 5;
	public final static int CHATFILE = 6;
	public final static int CLOUD = 7;
	public final static int APPLY = 8;
	public final static int VISIT = 9;
	public final static int GROUPCHATFILE = 10;
	public final static int FACECHECKED = 11;
	/**
	 * Code 12 is skipped between FACECHECKED at 11 and this one at 13.
	 */
	public final static int ATTACHMENT = 13;
	public final static int FACE_COLLECT = 14;
	public final static int MISSION = 15;
	public final static int MISSION_FILE = 16;
	public final static int MISSION_PIC = 17;
	public final static int LOG_VOICE = 18;
	public final static int MEETING_FILE = 19;
	public final static int MEETING_PIC = 20;
	public final static int FACE_REC = 21;
	public final static int GH_WORKLOG = 22;
	public final static int MEETINGROOM_PIC = 23;
	public final static int PATCHECK = 24;
	public final static int CUSTOM_FORM = 25;
	public final static int AVMEETRECORD = 26;
	public final static int OCR = 27;
	public final static int CUSTOMER_INFO = 28;
	public final static int NEWS_PIC = 29;
	/**
	 * Code 30 is skipped. The hex codes below, 0x0020 and 0x0021, equal 32 and 33 and continue
	 * after 31. The later codes 1000, 1100, 2000 and 9700 stand apart, and every value here is
	 * distinct.
	 */
	public final static int RUlE_CHANGE = 31;//规则变更
	/**
	 * 人脸采集反馈
	 */
	public final static int DEVICE_FACE_COLLECT = 0x0020;
	/**
	 * 人脸识别考勤反馈
	 */
	public final static int DEVICE_FACE_REC = 0x0021;
	/**
	 * 外部待办
	 */
	public final static int EXTERNAL_TODO = 1100;
	/**
	 * 闪屏
	 */
	public final static int SPLASH = 1000;

	/**
	 * 小程序
	 */
	public final static int WEEX = 2000;

	/**
	 * 自定义语音表单
	 */
	public final static int CUSTOM_BILL_VOICE = 9700;
}
