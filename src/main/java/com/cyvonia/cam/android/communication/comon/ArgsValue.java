/*
 * Holds shared constants with no logic or state: lowercase string keys, plus small integer codes
 * for group message types, cloud-disk operations and contact kinds. Codes in different groups
 * reuse the same numbers, so each group is read on its own and an int alone does not say which
 * group it belongs to.
 */
package com.cyvonia.cam.android.communication.comon;

public class ArgsValue {

	/**
	 * Each key's text is its own value; changing the text changes which entry it names, while
	 * renaming the constant does not.
	 */
	public static final String HASREAD = "hasread";
	public static final String CODE = "code";
	public static final String NAME = "name";
	public static final String ACTIONS = "actions";
	public static final String ACTIONMSG = "actionmsg";
	public static final String ACTIONCODE = "actioncode";
	public static final String TIP = "tip";
	public static final String LINKS = "links";
	public static final String TABS = "tabs";
	public static final String SETTING = "setting";
	public static final String SETTING_ID = "settingid";
	public static final String FUNCTION = "function";
	public static final String MSG = "msg";
	public static final String MSG_LIST = "sysmsglist";
	public static final String SETTING_LIST = "settinglist";
	public static final String STAFF_IDS = "staffids";
	public static final String HAS_STAFF = "hasstaff";
	public static final String TITLE = "title";
	public static final String TIME = "time";
	/** 查询单个员工的消息类型 */
	public static final int QUERY_SINGLE_STAFF_MESSAGE_TYPE = 3;
	/** 添加分组的消息类型 */
	public static final int CREATE_GROUP_TYPE = 1;
	/** 修改分组的消息类型 */
	public static final int ALTER_GROUP_TYPE = 4;
	/** 修改分组名称的消息类型 */
	public static final int ALTER_GROUP_NAME_TYPE = 2;
	/**
	 * Completes the group message type codes 1 to 5, which are declared out of numeric order (3,
	 * 1, 4, 2, 5).
	 */
	public static final int MUTE_GROUP_TYPE = 5;

	/** 我的云盘中的操作：保存文件到云盘*/
	public static final int SAVE_TO_MYCLOUDDISK = 1 ;
	/** 我的云盘中的操作：保存文件到我的共享  */
	public static final int SAVE_TO_MYSHARE = 2 ;
	/**  删除云盘中的文件操作 */
	public static final int DELETE_FROM_MYCLOUDDISK = 3 ;
	/** 分享云盘中的文件操作 */
	public static final int SHARE_FROM_MYCLOUDDISK = 4;
	/**
	 * Extends the cloud-disk operation codes 1 to 4 above; values 1 to 5 also appear among the
	 * group type codes, so the two sets cannot be told apart by value.
	 */
	public static final int CANCEL_SHARE = 5 ;
	public static final int READ_MSG = 6 ;
	/**请求消息默认的请求码*/
	public static final int QUERY_TYPE = 1;

	/**
	 * Kind codes run 1 to 5 without gaps; KIND_TOP and KIND_NODISTURB jump to 13 and 14, and
	 * nothing in this class uses 6 to 12.
	 */
	public static final int DEPT_KIND = 1 ;
	public static final int GROUP_KIND = 2 ;
	public static final int STAFF_KIND = 3 ;
	public static final int UPLOC_KIND = 4 ;
	public static final int MATES_KIND = 5 ;
	public static final int KIND_TOP = 13;
	public static final int KIND_NODISTURB = 14;

	/**
	 * Despite their similar names, these two codes hold different values, 1 and 5.
	 */
	public static final int COMM_NOTIFYSET_TYPE = 1;
	public static final int COMM_NOTIFY_SET = 5;
	public static final String ENABLE = "enable";
	public static final String IS_OPEN = "isopen";
	public static final String SENDER = "sender";
	public static final String TYPE = "type";
	public static final String TOLIST = "tolist";
	public static final String RECORDID = "recordid";
	public static final String BILLNAME = "billname";
	public static final String ID = "id";
	public static final String COLOR = "color";

}
