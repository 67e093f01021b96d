/*
 * Holds shared constants: string keys, mostly lower-case text, and int codes for modes and types.
 * The int codes are grouped under the comments between them, and values repeat across groups. For
 * example, 1 is used by KQHD, FUNCTION_LEAVE, ACTION_REC_FACE, HIDE_WAIT_UPLOAD_TIP and WORKLOG. A
 * code therefore only has meaning together with the group or key it is used with.
 */
package com.cyvonia.cam.android.phone.common;

public class ArgsSpace {

	public static final String TITLE = "title";
	public static final String URL = "url";

	// 官印
	public static final String DEFINETITLE = "definetitle";
	public static final String SYSCODE = "syscode";
	public static final String UNITCODE = "unitcode";
	public static final String IS_APPLY = "isapply";
	public static final String IS_FROM_NEEDDEALT = "is_from_needdealt";
	// 申请退回
	public static final String BLAN_NAME = "blankname";

	public static final String BODY = "body";
	public static final String DEFINECODE = "definecode";
	public static final String TASKDEFINEKEY = "taskdefinekey";
	public static final String VALUE = "value";
	public static final String RULES = "rules";
	public static final String ICON_BG = "icon_bg";
	// 公文
	public static final String KIND = "kind";
	// 审批附件列表
	public static final String FILE_URL = "fileUrl";
	// 审批结果显示状态
	public static final String SHOWTITLE = "showtitle";
	public static final String PROCESSDEFINEKEY = "processdefinekey";
	public static final String PROCESSDEFINEVERSION = "processdefineversion";
	public static final String BACK = "back";
	public static final String TENANT = "tenant";
	public static final String TOKEN = "token";
	public static final String RULE = "rule";
	public static final String BILLCODE = "billcode";
	public static final String EXPLAIN = "explain";
	public static final String TASKID = "taskid";
	public static final String STAFF = "staff";
	/**
	 * The value "isManager" is camel-case, unlike most keys here, and string key lookups are
	 * case-sensitive, so a lower-case form would not match.
	 */
	public static final String MANAGER = "isManager";
	public static final String EMOTION = "emotion";
	public static final String MESSAGE = "message";
	public static final String OFFSET = "offset";
	public static final String LIMIT = "limit";

	// 通讯录
	public static final String STAFF_ID = "staffid";
	public static final String STAFF_NAME = "staffname";

	// --------------------------------------------------------------
	public static final String LIST = "list";
	public static final String AUTHOR = "author";
	public static final String TYPE = "type";
	public static final String TYPEID = "typeid";
	/**
	 * KQHD and WDKQ form a 1/0 pair, and AttendConst gives MY_SUB_ATTEND and MY_CHECK_TODAY the
	 * same two values.
	 */
	public static final int KQHD = 1;
	public static final int WDKQ = 0;
	public static final String MYATEND = "myAttend";
	public static final String DATE = "date";
	public static final String FUNCTION = "function";
	/**
	 * The FUNCTION_ codes run from 1 to 3 here and continue at 7 to 12 further down, so no
	 * FUNCTION_ name in this class takes 4, 5 or 6.
	 */
	public static final int FUNCTION_LEAVE = 1;
	public static final int FUNCTION_OVERTIME = 2;
	public static final int FUNCTION_BUSSINESS = 3;
	public static final String INFOS = "infos";

	public static final String PUBLISHER = "publisher";

	public static final String ID = "id";

	// 签到
	public static final int ACTION_COLLECT_FACE = 0;
	public static final int ACTION_REC_FACE = 1;

	public static final int SHOW_WAIT_UPLOAD_TIP = 0;
	public static final int HIDE_WAIT_UPLOAD_TIP = 1;

	public static final int SP = 2;
	public static final int JB = 4;
	public static final int QJ = 3;

	public static final String ISTOP = "istop";
	// 通讯录
	public static final int ATT_ALL_SHOW = 2;
	public static final int ATT_ALL_HIDE = 3;
	public static final int ATT_SHOW_TIP_HIDE_BTN = 4;

	// 活动站活动类型
	public static final int WORKLOG = 1;

	public static final int COMMUNICATION = 2;

	public static final String NAME = "name";
	public static final String SEARCH = "search";
	// 流程发起
	public static final String HASREAD = "hasread";
	public static final String STATUS = "status";
	public static final String ARGS = "args";
	// 我的名片
	public static final String LABELONE = "labelone";
	public static final String LABELTWO = "labeltwo";
	public static final String LABELTHREE = "labelthree";
	public static final String LABELFOUR = "labelfour";
	public static final String ISSHOWLABELONE = "isshowlabelone";
	public static final String ISSHOWLABELTWO = "isshowlabeltwo";
	public static final String ISSHOWLABELTHREE = "isshowlabelthree";
	public static final String ISSHOWLABELFOUR = "isshowlabelfour";
	// 考勤规则
	public static final String LOG_TIME = "logdate";
	public static final int CHECKED = 0;
	public static final int CC = 5;
	public static final int TJ = 6;
	public static final int MORE = 3;// 多媒体
	public static final int FUNCTION_GENERAL_APPLY = 7;
	public static final int FUNCTION_SALARY_APPLY = 8;
	public static final int FUNCTION_BUY_APPLY = 9;
	public static final int FUNCTION_BAOXIAO = 10;
	public static final int FUNCTION_APPLY_AUDIT = 11;
	public static final int FUNCTION_NEW_BAOXIAO = 12;
	// 表单
	public static final String PICURL = "picurl";
	public static final String HIDE_TITLE = "hidetitle";

	public static final String PROCESSID = "processid";

	/**
	 * 999 lies above every other int code in this class, so it cannot equal any of them.
	 */
	public static final int ADD = 999;
	public static final String DATETIME = "datetime";
	public static final String PRIORITY = "priority";
	public static final String FILTER = "filter";
	public static final String COUNT = "count";
	public static final String RECEIVETIME = "receivetime";
	public static final String PARTICIPANT = "participant";
	public static final String PROJECT = "project";
	public static final String CHECK_ID = "checkid";
}
