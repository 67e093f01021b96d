/*
 * Shared constants for the meeting feature: string keys for intent extras and for fields in
 * received results, and integer codes for priority, meeting status, reply state, member type, and
 * read and cancel flags. Integer values are unique only within their own group, so a code has
 * meaning only next to the field it is tested against. MeetMemberDbHelper compares stored reply
 * types against REPLY_NOATTD and REPLY_ATTD.
 */
package com.cyvonia.cam.android.meeting.consts;

public interface MeetConsts {
	public static final String TAG = "meeting";
	// intent传递用到的key
	public static final String EXTRA_MEETINGBEAN = "extra_meetingbean";
	/**
	 * Sender and receiver must pass the same constant, because reading an extra under a key that
	 * was never put returns null or the default value.
	 */
	public static final String EXTRA_CHECK = "extra_check";
	public static final String EXTRA_REPLY_ATTDS = "extra_reply_attds";
	public static final String EXTRA_REPLY_NOATTDS = "extra_reply_noattds";
	public static final String EXTRA_NOREPLYS = "extra_noreplys";
	public static final String OLD_DETAIL_MEETINGBEAN = "old_detail_meetingbean";

	// 附件删除删除
	public static final String DELLIST = "dellist";
	// 是否全天
	public static final String IS_ALL_DAY = "isallday";
	// 是否可以编辑
	public static final String IS_CAN_EDIT = "is_can_edit";
	// version_Code
	public static final String VERSION = "version";

	// 接收到返回结果中字段
	public static final String PLACE = "place";
	/**
	 * These strings are field names inside returned results, so each one must match the received
	 * key exactly.
	 */
	public static final String REMINDTIME = "remindtime";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String RADIUS = "radius";
	public static final String STARTTIME = "starttime";
	public static final String FINISHTIME = "finishtime";
	public static final String MEMBERS = "members";
	public static final String STAFF = "staff";
	/**
	 * RECV holds "replytype", the same text that MeetMemberDbHelper uses as its reply-type column
	 * name.
	 */
	public static final String RECV = "replytype";
	public static final String REPLYS = "replys";
	public static final String MEETINGLIST = "meetinglist";
	public static final String DOCUMENT = "document";
	public static final String FILEID = "fileid";
	public static final String CREATETIME = "createtime";
	public static final String MEETINGID = "meetingid";
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String PICTURE = "picture";
	public static final String PRIORITY = "priority";
	public static final String UPDATETIME = "updatetime";
	public static final String TYPE = "type";
	public static final String THEME = "theme";
	public static final String CONVENER = "convener";
	/** 备注 */
	public static final String CONTENT = "content";
	// 查询会议的时间
	public static final String START_TIME = "starttime";
	/**
	 * START_TIME has the same value as STARTTIME, so both constants address the same field.
	 */
	public static final String LOC_NAME = "locname";
	public static final String PICTURES = "pictures";
	public static final String DOCUMENTS = "documents";
	/** 会议签到 */
	public static final String CHECK = "check";
	public static final String CHECK_TIME = "checktime";
	/** 取消会议 */
	public static final String CANCEL = "cancel";

	public static final String BACK_TEXT = "back_text";

	/**
	 * These keys name the attachments that an edit adds or removes. They are separate from the
	 * PICTURES and DOCUMENTS keys.
	 */
	public static final String ADD_DOCUMENTS = "adddocuments";
	public static final String ADD_PICTURE = "addpictures";
	public static final String DEL_DOCUMENT = "deletedocuments";
	public static final String DEL_PICTURES = "deletepictures";
	/**参会人员转发部门同事**/
	public static final String STAFFID="staffid";

	public static final String NOSTART_COUNT = "notstartcount";
	public static final String START_COUNT = "startcount";
	public static final String END_COUNT = "endcount";

	public static final String CANCEL_COUNT = "cancelcount";
	public static final String REFUSE_COUNT = "refusecount";

	/** 优先级 */
	public static final int PRIORITY_IMPORTANT = 1;
	/**
	 * Each priority code has a display label below with the matching name suffix.
	 */
	public static final int PRIORITY_NORMAL = 2;

	public static final String PRIORITY_IMPORTANT_STRING = "重要";
	public static final String PRIORITY_NORMAL_STRING = "一般";

	/** 开始状态 */
	// 未开始
	public static final int NO_START = 0;
	// 进行中
	public static final int HAS_START = 1;
	// 已结束
	public static final int HAS_FINISH = 2;
	// 已取消
	public static final int HAS_CANCEL = 3;

	/** 是否删除 */
	public static final int DELETE_TYPE = 0;
	public static final int CANCEL_TYPE = 1;

	public static final int NODELETE = 0;
	public static final int ISDELETE = 1;

	/**
	 * CC_2_ME is 4, which is also the value of MEMBER_STAFF, REPLY_CHECKIN and MYLIST_HAS_OVER, so
	 * it can only be recognized by the field it is stored in.
	 */
	public static final int CC_2_ME = 4;

	public static final String STR_PAIDSERVICES_TOTAL = "服务设施合计";

	/** 会议反馈状态 */
	public static final int REPLY_WAIT_SEND = 0;
	public static final int REPLY_HAS_SEND = 1;
	public static final int REPLY_FAIL_SEND = 2;

	/** 会议全部合集人员状态 */
	public static final int MEMBER_ATTD = 0;
	/**
	 * MeetMemberDbHelper.getCC2MeMeetIDs filters on the literal type 1, which is the value of
	 * MEMBER_CC.
	 */
	public static final int MEMBER_CC = 1;
	public static final int MEMBER_DEL = 2;
	public static final int MEMBER_APPROVED = 3;
	public static final int MEMBER_STAFF = 4;
	public static final int MEMBER_FREEATTD = 5;

	/** 会议反馈合集人员状态 */
	public static final int REPLY_ANSWER = 1;
	public static final int REPLY_ATTD = 2;
	public static final int REPLY_CHECK = 3;
	public static final int REPLY_CHECKIN = 4;

	/**
	 * These values overlap the group above: REPLY_NOJOIN equals REPLY_ATTD (2), and REPLY_NOATTD
	 * equals REPLY_ANSWER (1). NO_REPLY equals REPLY_WITH_CONTENT (0).
	 */
	public static final int REPLY_NOJOIN = 2;
	public static final int REPLY_NOATTD = 1;
	public static final int REPLY_JOIN = 3;
	public static final int REPLY_WITH_CONTENT = 0;

	public static final int NO_REPLY = 0;

	/**
	 * These list codes are numbered separately from NO_START to HAS_CANCEL. For example, cancelled
	 * is 5 here but 3 in that group.
	 */
	public static final int MYLIST_NO_START = 0;
	public static final int MYLIST_UN_AUDIT = 1;
	public static final int MYLIST_HAS_REJECT = 2;
	public static final int MYLIST_HAS_START = 3;
	public static final int MYLIST_HAS_OVER = 4;
	public static final int MYLIST_HAS_CANCEL = 5;

	/** 已读未读 */
	public static final int NOREAD = 0;
	public static final int ISREAD = 1;
	/** 已否取消 */
	public static final int NOCANCEL = 0;
	public static final int ISCANCEL = 1;
	/** 原因 */
	public static final String REASON = "reason";
}
