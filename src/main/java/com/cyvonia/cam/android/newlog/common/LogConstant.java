/*
 * Holds compile-time constants for the log screens: one string key, several action strings and
 * small int codes, with no methods and no state.
 */
package com.cyvonia.cam.android.newlog.common;

public class LogConstant {

	/**
	 * Has the same value as NameSpace.WORKLOG, so the two can be swapped only while their strings
	 * stay equal.
	 */
	public static final String WORKLOG = "worklog";

	/** 是否是补全日志或新增日志 */
	public static final String IS_FILTER = "isFilter";

	/** 点击日志中删除按钮，删除日志详情中的图片和这条日志 */
	public static final String DELETE_PIC_INTENT_FILTER = "delete_pic_intent_filter";

	/** 修改日志的广播 */
	public static final String ALTEE_LOG_INTENT_FILTER = "alter_log_inter_filter";

	/** 删除日志的广播 */
	public static final String DELETE_LOG_INEENT = "delete_log_inetent";

	/** 新增或修改评论成功 */
	public static final String ADD_READ_AND_COMMENT = "add_read_and_comment";

	public static final int WORKLOG_MIAN = 2;

	public static final int FILER_STAFF = 10;

	public static final int ALTER_LOG = 11;
	
	/**已提交阅读或评论列表添加评论数据*/
	public static final int ADD_READ_OR_COMMENT = 12;

	/**添加日志主界面*/
	public static final int ADD_WORLONG_VIEW = 0;

	/**修改日志主界面*/
	public static final int ALTER_WORLONG_VIEW = 1;
}
