/*
 * Collects the string keys and integer codes for read states, discussion groups, member selection,
 * back-navigation types, cloud-disk states, service results and sync lists, along with a few fixed
 * display strings. There is no logic and no mutable state, only static final values. Many int
 * groups reuse the same small numbers, such as 0 to 4, so a code only has meaning within its own
 * group. Several names also appear in ArgsValue with different values.
 */
package com.cyvonia.cam.android.communication.comon;

public class ConstantName {
	/**
	 * Key for a read state, whose values are the three READSTATE_ codes below, with 0 meaning
	 * unknown.
	 */
	public static final String READSTATE = "readstate";
	/** 未知的阅读状态 */
	public static final int READSTATE_UNKNOWN = 0;
	/** 未读 */
	public static final int READSTATE_NOREAD = 1;
	/** 已读 */
	public static final int READSTATE_READ = 2;
	//聊天设置接收群聊或点对点ID的
	public static final String GROUP_ID = "group_id";
	public static final String GROUP_NAME = "group_name";
	public static final String SENDER_ID = "sender_id";
	public static final String HAS_SELF = "hasSelf";
	public static final String CLICK_TIP = "click_tip";
	public static final String ORDER = "ordinal";
	/**
	 * Uses -1 as the no-value marker for the ordinal, as INTERNSHIP_TIME_NO_VALUE does for the
	 * internship times.
	 */
	public static final int ORDER_NOVALUE = -1;
	public static final String CREATE_TIME = "create_time";
	public static final String GROUPNAME_UNTITLED = "未命名";
	public static final String DEFAULT_GROUPNAME = "讨论组";
	public static final String SELECT_GROUP_WAY = "selectGroupWay";
	
	/**客制化  实习生结束时间*/
	public static final String INTERNSHIP_END_TIME = "internshipEndTime";
	/**客制化  实习生起始时间*/
	public static final String INTERNSHIP_START_TIME = "internshipStartTime";
	/**默认值*/
	public static final int INTERNSHIP_TIME_NO_VALUE =-1;
	
	//============= 姓名的排序方式 =================
	/** 中文模式 */
	public static final int TYPE_CHINESE = 0 ;
	/** 拼音模式 */
	public static final int TYPE_PHONETIC = 1 ;
	/** 手机号码模式 */
	public static final int TYPE_MOBILE = 2 ;
	/** 其他未知类型 */
	public static final int TYPE_OTHER = 3 ;
	/** 讨论组信息名称*/
	public static final String GROUP = "group";
	/**
	 * GROUP names one group and GROUPS names several; the two keys differ only by the trailing s.
	 */
	public static final String GROUPS = "groups";
	public static final String FROM = "from";
	public static final String OLD_LIST = "oldList";
	public static final String NEW_LIST = "newList";
	
	public static final String CONTENT = "content";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String PHONE_NUMBER = "phonenumber";
	
	/** 创建讨论组的视图 */
	public static final int CREATE_GROUP_VIEW = 1 ;  
	/**
	 * With the create (1) and alter (2) view codes, ORG_VIEW makes the view values run 0 to 2.
	 */
	public static final int ORG_VIEW = 0 ;
	/** 修改讨论组的视图 */
	public static final int ALTER_GROUP_VIEW = 2 ;
	/** 添加成员  或者 修改成员 的响应码 */
	public static final int REQUEST_CODE = 1 ;
	/**
	 * REQUEST_CODE and SELECT_MEMBER_CODE differ (1 and 2); SELECT_MEMBER and SELECT_CC below form
	 * a separate set that reuses 0 and 1.
	 */
	public static final int SELECT_MEMBER_CODE = 2 ;
	/**0单人 */
	public static final int 	SELECT_MEMBER = 0 ;
	/**1多人 抄送*/
	public static final int 	SELECT_CC = 1;
	/** 添加讨论组页面，返回组织通讯录回调值 */
	public static final int GROUP_BACK_TYPE = 3 ;
	
	/** 创建讨论组 */
	public static final int CREATE_GROUP = 2 ;
	/** 修改讨论组 */
	public static final int ALTER_GROUP = 3 ;
	/** 修改讨论群名称 */
	public static final int ALTER_NAME = 4 ;
	/**
	 * Shares the value 3 with GROUP_BACK_TYPE and ALTER_GROUP, so a 3 is only meaningful next to
	 * the code group it came from.
	 */
	public static final int UPDATE_GROUPNAME_DODE = 3 ;
	//#########上下文############
	public static final int CONTEXT_TYPE_ORG = 0 ;
	/**
	 * Context types take 0 for organisation and 1 for staff.
	 */
	public static final int CONTEXT_TYPE_STAFF = 1 ;
	public static final String BODY = "body";
	
	public static final String BACK_TYPE = "back_type" ;
	public static final int DEFAULT_BACK_TYPE = 0 ;
	/**
	 * DEFAULT_BACK_TYPE is 0, and DEPTLIST_BACK_TYPE sits far above the other back types at 1001.
	 */
	public static final int DEPTLIST_BACK_TYPE = 1001 ;
	/** 最近联系人返回标识 */
	public static final int RECENT_BACK_TYPE = 1 ;
	/** 组织通讯录返回标识 */
	public static final int ORGA_BACK_TYPE = 2 ;
	/** 群成员返回标识 */
	public static final int MATES_BACK_TYPE = 4 ;
	/** 群列表返回标识 */
	public static final int MATES_LIST_BACK_TYPE = 5 ;
	/** 搜索返回标识 */
	public static final int BACK_TYPE_SEARCH = 101 ;
	/** 群列表返回标识 */
	public static final int GROUP_LIST_BACK_TYPE = 12 ;
	/**
	 * Counting GROUP_BACK_TYPE as 3, the back types cover 0 to 13 without repeats, then 15, 101
	 * and 1001; 14 is not used as a back type.
	 */
	public static final int GROUP_MEMEBERS_BACK_TYPE = 6 ;
	/** 通讯里面的应用消息 */
	public static final int COMMU_BACK_TYPE = 13 ;
	/** 即时通讯消息   跳转到聊天界面 */
	public static final int CHAT_BACK_TYPE = 7 ;
	/**
	 * MORE_BACK_TYPE fills 8, between the chat (7) and chat-settings (9) back types.
	 */
	public static final int MORE_BACK_TYPE = 8 ;
	/** 聊天设置返回    跳转到聊天界面 */
	public static final int CHAT_SET_BACK_TYPE = 9 ;
	/** 单聊天设置      跳转到聊天列表*/
	public static final int SINGLE_CHAT_SET_BACK_TYPE = 11 ;
	/**
	 * CHECK_LIST_BACK_TYPE takes 15, skipping 14.
	 */
	public static final int CHECK_LIST_BACK_TYPE = 15 ;
	/** 群列表设置    跳转到聊天列表*/
	public static final int GROUP_SET_BACK_TYPE = 10 ;
	/** 保存到云盘的状态  */
	public static final int SAVE_TO_CLOUDDISK = 0 ;
	/** 保存到我的共享的状态 */    
	public static final int SAVE_TO_MYSHARE = 1 ;
	/** 从云盘删除的状态 */    
	public static final int DELETE_FROM_CLOUDDISK = 2 ; 
	/** 退出讨论组处理状态 */    
	public static final int EXIT_GROUP = 1 ; 
	/** 解散讨论组处理状态 */    
	public static final int DEL_GROUPS = 2 ; 
	/** 从云盘中保存到我的共享的状态 */
	public static final int SAVE_TO_MYSHARE_FROM_CLOUDDISK = 3 ; 
	/**
	 * Cloud-disk states run 0 to 4, and EXIT_GROUP and DEL_GROUPS reuse 1 and 2 for a separate
	 * set. SAVE_TO_MYSHARE is 1 here but 2 in ArgsValue, so values from the two classes are not
	 * interchangeable.
	 */
	public static final int CANCEL_MYSHARE = 4 ;
	/**
	 * Keys for a built-in list and a customer map; the key text is in camel case, unlike the
	 * underscored keys elsewhere.
	 */
	public static final String BUILDIN_LIST = "buildinList";
	public static final String CUSTOMER_MAP = "customerMap";
	/** 消息变化的标识广播 */
	public static final String BROADCAST = "com.cyvonia.group.action.broadcast";
	public static final String ACTION = "action";
	// ##################服务处理结果的标识 ########################
	/** 处理成功 */
	public static final int SUCCESS = 0 ;
	/**请求员工*/
	public static final int REQUEST_STAFF_SUCCESS = 0 ;
	/**请求部门*/
	public static final int REQUEST_DEPT_SUCCESS = 1 ;
	/**请求异常标识*/
	public static final int REQUEST_ERROR = 101;
	/**需要绑定的错误码*/
	public static final int REQUEST_NEED_BIND = 9702;
	/**
	 * SUCCESS and REQUEST_STAFF_SUCCESS are both 0, so a 0 result does not by itself say which one
	 * was meant; FLAG_DELETE reuses 0 for the flag key below.
	 */
	public static final int FLAG_DELETE = 0 ;
	public static final String KIND = "kind";
	public static final String FLAG = "flag";
	public static final String CREATETIME = "createtime";
	//#### 开始查询组织结构的标识 ###########
	public static final String PARENT = "parent" ;
	public static final int GETDEPT = 257 ;
	
	// ############请求处理标识##########
	public static final String MESSAGE = "message";
	public static final String MSG_ID = "msgid";
	public static final String CHAT_INFO = "chat_info";
	public static final String CHAT_MESSAGE = "chat_message";
	public static final String CHAT_PUSH = "chat_push";
	/**
	 * A fixed 32-character id, paired with a fixed display name, a full-pinyin spelling and an
	 * initial-letter spelling.
	 */
	public static final String MY_PC_ID = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
	/** 我的电脑的名字*/
	public static final String MY_PC_NAME = "我的电脑";
	public static final String MY_PC_PHONETIC = "wodediannao";
	/** 我的电脑的简拼*/
	public static final String MY_PC_SIMPLE_PHONETIC = "wddn";
	public static final String STAFF = "staff";
	/**
	 * STAFF and STAFF_ID are separate keys, one for the staff entry and one for its id.
	 */
	public static final String STAFF_ID = "staffid";
	public static final String DEPT = "dept";
	
	public static final String COMPRESS_PATH = "path";
	public static final String QUERY = "query";
	/**查询部门*/
	public static final int QUERY_DEPT = 0 ;
	/**查询人员*/
	public static final int QUERY_STAFF = 1 ;

	/**
	 * List keys for departments and for entries whose click is disabled.
	 */
	public static final String DEPT_LIST = "deptList";
	public static final String DISABLE_CLICK_LIST = "disable_click_list";
	
	public static final String EXPEL_STAFF_LIST = "expel_staff_list";
	public static final String CONFIRM_EXPEL_LIST = "confirm_expel_list";
	public static final String IS_ENABLE_EXPEL = "is_enable_expel";
	public static final String IS_SHOW_PHONE = "is_show_phone";
	public static final String IS_SHOW_AGE = "is_show_age";
	public static final String IS_MANAGER = "is_manager";
	public static final String IS_JUDGE_SAME_NAME = "is_judge_same_name";
	/**
	 * Boolean-style option keys, each a distinct lowercase underscored string.
	 */
	public static final String CAN_DEL_SELF = "can_del_self";
	/** 是否选择管理员 */
	public static final String IS_CHOOSE_MANAGER = "is_choose_manager";
	public static final String ENABLE_CHOOSE_MAXCAPACITY = "enbale_choose_maxcapacity";
	public static final String USUAL_USE_LIST = "usual_use_list";
	/** 管理部门 */
	public static final String MANAGER_DEPTS = "manage_depts";
	/** 新增部门 */
	public static final String CHANGED_DEPTS = "changed_depts";
	/** 删除部门 */
	public static final String DELETED_DEPTS = "deleted_depts";
	/** 新增员工 */
	public static final String CHANGED_STAFF = "changed_staffs";
	/** 删除员工 */
	public static final String DELETED_STAFFS = "deleted_staffs";
	/** 新增分组 */
	public static final String CHANGED_GROUPS = "changed_groups";
	/** 删除分组 */
	public static final String DELETED_GROUPS = "deleted_groups";
	/** 新增分组成员 */
	public static final String CHANGED_MEMBERS = "changed_members";
	/** 删除分组成员 */
	public static final String DELETED_MEMBERS = "deleted_members";
	
	/**
	 * Uses camel-case text, unlike its underscored neighbours.
	 */
	public static final String IS_TRANSMIT = "isTransmit";
	
	/**
	 * OPEN_FILE_TYPE takes 14, the one value the back types skip.
	 */
	public static final int OPEN_FILE_TYPE = 14;
	
	// #################  讨论组消息结果标识    ##############
	/** 参数名 */
	public static final String MEMBERS = "members";
	/** 参数名 */
	public static final String ADD_MEMBERS = "add_members";
	/** 参数名 */
	public static final String REMOVE_MEMBERS = "remove_members";
	/** 参数名 */
	public static final String REMOVE_STAFF = "remove_staff";
	/** 参数名 */
	public static final String MUTE = "mute";
	/** 参数名 */
	public static final String OWNER = "owner";
	
	/** 标识是否跳转到分享到我的电脑的布尔值 */
	public static final String ISFROM_MYPC = "isfrom_mypc";
	/**
	 * Keys for a record id and for read request, read info and read-only entries.
	 */
	public static final String RECID = "recid";
	public static final String READREQ = "readreq";
	public static final String READSINFO = "readinfo";
	public static final String READONLY = "readonly";
	
	/**
	 * Keys for a version, arguments, and vibration and sound options.
	 */
	public static final String VERSION = "version";
	public static final String ARGS = "args";
	public static final String VIBRATION = "vibration";
	public static final String SOUND = "sound";

	/** 标识我的电脑已经创建了 */
	public static final String SHARE_MYPC = "share_mypc";
	
	/**
	 * Key paired with SHARE_MYPC; the two strings differ, so each names its own entry.
	 */
	public static final String SHARE_KEY_MYPC_HASCREATED = "share_mypchascreated";
}
