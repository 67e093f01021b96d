/*
 * Shared integer codes and string keys for the meeting-room screens. They cover choices,
 * visibility, reminder and notice modes, date granularity, audit states and operations, and
 * Handler message codes. Several integer groups reuse the same small values, so a code only has
 * meaning inside the group it is read against.
 */
package com.cyvonia.cam.android.meetingroom;

/**
 *  会议室常量
 */
public class MRConst {
	/**
	 * Selection codes 0 to 2 for group, price mode and discount. They overlap BOOKED, REMIND_SMS,
	 * NOTIFY_SEND and others, so a value of 0 is only meaningful with its context.
	 */
	public static final int CHOOSE_GROUP = 0;
	public static final int CHOOSE_PRICEMODE = 1;
	public static final int CHOOSE_DISCOUNT = 2;

	/** 公开 */
	public static final int BOOKED = 0;
	/** 不公开 */
	public static final int BOOKHIDE = 1;
	/* 会议室类型 */
	public static final String MEETING_ROOM = "meetingroom";
	/**
	 * Room kind identifiers, following the room-type comment above, plus a string key for the
	 * read-only flag.
	 */
	public static final String RESERVER_ROOM = "reserveroom";
	public static final String IS_MR_READONLY = "is_mr_readonly";
	/** 提醒方式-短信 */
	public static final int REMIND_SMS = 0;
	/** 提醒方式-邮件 */
	public static final int REMIND_EMAIL = 1;
	/** 提醒方式-APP推送 */
	public static final int REMIND_PUSH = 2;
	/** 普通通知-发送通知 */
	public static final int NOTIFY_SEND = 0;
	/** 普通通知-不发送通知 */
	public static final int NOTIFY_NOTSEND = 1;
	/** 普通通知-隐藏通知 */
	public static final int NOTIFY_HIDE = 2;
	/**
	 * Date granularity codes: 0 is month, 1 is week, 2 is day.
	 */
	public static final int DATE_TYPE_MONTH = 0;
	public static final int DATE_TYPE_WEEK = 1;
	public static final int DATE_TYPE_DAY = 2;
	/**
	 * FacilityDetailActvitiy uses IS_DELETE and DATA as the extra keys of its result intent.
	 */
	public static final String IS_DELETE = "isdelete";
	public static final String DATA = "data";
	public static final String BASECHOOSE = "basechoose";
	/**
	 * Message codes 555 and 666 are distinct from 667 to 670 below, so all six can be told apart
	 * in one message switch.
	 */
	public static final int MSG_NODATA = 555;
	public static final int MSG_CHOOSE = 666;
	/** 设置提醒 */
	public static final int MSG_ADDNOTIFY = 667;
	/**
	 * 取消提醒
	 */
	public static final int MSG_CANCELNOTIFY = 668;
	/** 添加预定 */
	public static final int MSG_ADDBOOK = 670;
	/** 取消预定 */
	public static final int MSG_CANCELBOOK = 669;
	/** 会议室空闲 */
	public static final int MRUSE_IDLE = 0;
	/** 会议室使用中 */
	public static final int MRUSE_INUSER = 1;

	public static final int MAX_INT_DIGITS = 11;
	public static final int DECIMAL_DIGITS = 2;

	public static final String CHOOSE_FUNCTION = "choose_function";

	public static final String NAME_LIST = "name_list";

	public static final String REPEAT_BEAN = "repeatbean";

	public static final String REMIND_METHOD = "method";
	
	/**
	 * Display text used where a value is absent.
	 */
	public static final String NONE = "无";
	/**未审核*/
	public static final int AUDITSTATE_UNAUDIT = 0;
	/**审核通过*/
	public static final int AUDITSTATE_PASS = 1;
	/**审核拒绝*/
	public static final int AUDITSTATE_REJECT = 2;
	/**审核看作已过期*/
	public static final int AUDITSTATE_OUTOFDATE = 3;
	/**审核中已全部操作过*/
	public static final int AUDITSTATE_ALL = -1;
	
	public static final String NOPUBLIC = "非公开";
	/**会议室审核全部记录*/
	public static final int TYPE_AUDIT_ALL = 0;
	/**会议室审核未操作记录*/
	public static final int TYPE_AUDIT_UNAUDIT = 1;
	/**会议室审核已操作记录*/
	public static final int TYPE_AUDIT_AUDITED = 2;
	/**五分钟的毫秒数*/
	public static final long MINUTE_5 = 5 * 60 * 1000;
	/**审核通过*/
	public static final int OPERATE_AGREE = 0;
	/**审核拒绝*/
	public static final int OPERATE_REJECT = 1;
}
