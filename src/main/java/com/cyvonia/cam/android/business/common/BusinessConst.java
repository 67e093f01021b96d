/*
 * Collects the string keys and integer codes shared by the business-trip screens and their HTTP
 * requests, along with the Chinese text those screens show. BusinessHttp uses the string keys as
 * JSON body field names. The integer codes fill fields such as type, filter, action and apply
 * state. The class holds only static final fields, so it keeps no state. Several numeric codes
 * repeat across groups, so a value can only be read correctly together with the key or field it
 * came under.
 */
package com.cyvonia.cam.android.business.common;

public class BusinessConst {
	public static final String TAG = "business tag";

	public static final String CLEAR_TEXT = "";
	
	/** 用来进入本页面的窗口（窗口类型、附加数据等） */
	public static final String FROM = "from";
	/**
	 * ListActivity与Select相关标识
	 * */
	public static final int FROM_CC = 3;
	public static final int FROM_MATES = 4;
	public static final int FROM_MEMBER = 5;
	public static final int FROM_CANCEL = 6;
	/**
	 * SELECT_MATE and SELECT_CC (1, 2) do not overlap the FROM_* values 3 to 6, but FROM_CC shares
	 * 3 with CC below, so a receiver must know which extra key carried the number.
	 */
	public static final int SELECT_MATE = 1;
	public static final int SELECT_CC = 2;
	/**
	 * ListActivity与FormActivity传值
	 */
	public static final String STAFFS = "staffs";
	public static final String DAYS = "days";
	public static final String HOURS = "hours";
	/**
	 * CITYTIMES names the array in the multi-city apply request. Each of its entries nests
	 * START_TIME, FINISH_TIME and CITY, while the single-city request puts those same keys at the
	 * top level.
	 */
	public static final String CITYTIMES = "citytimes";
	public static final String CITY = "city";
	public static final String REASON = "reason";
	public static final String CCS = "ccs";
	public static final String NEXT_AUDITORS = "nextauditors";
	public static final String START_TIME = "starttime";
	public static final String FINISH_TIME = "finishtime";
	public static final String REAL_START_TIME = "realstarttime";
	public static final String REAL_FINISH_TIME = "realfinishtime";
	/**
	 * TIMES names the per-segment array sent when an edited trip is saved. Its entries carry only
	 * START_TIME and FINISH_TIME, with no CITY.
	 */
	public static final String TIMES = "times";
	/**
	 ** 1、从待审批，已审批，抄送我的，抄送下一步进入formactivity，
	 ** 传参applyname、reason、staffs、ccs
	 ** 2、从待审批进入，isdelete为可删除，从已审批，抄送我的，抄送下一步进入formact，isdelete为不可删除
	 ** 3、从抄送条目进入，带AUDITORS参数（StaffBean列表）
	 * */
	public static final String IS_DELETE = "isdelete";
	public static final String AUDITOR = "auditor";
	/**
	 * 通知读取标识
	 */
	public static final String INFO_ID = "infoid";
	/**
	 * 列表相关
	 */
	public static final String APPLICANT = "applicant";
	public static final String APPLICANT_NAME = "applyname";
	public static final String FORM_ID = "busitravelid";
	/**
	 * ID ("id") is the key BusinessHttp sends for the single-record fetch, cancel and audit
	 * requests, and optionally alongside list paging.
	 */
	public static final String ID = "id";
	public static final String IS_READ = "hasread";
	public static final String APPLYSTATE = "applystate";
	/**
	 * Apply-state codes 0 to 4 are the values found under APPLYSTATE.
	 */
	public static final int APPLYSTATE_NOSUB 		= 0;	//未提交
	public static final int APPLYSTATE_NOAUDIT 	= 1;	//未审批
	public static final int APPLYSTATE_PASS 		= 2;	// 已审批
	public static final int APPLYSTATE_REJECT 	= 3;	//驳回
	public static final int APPLYSTATE_CANCEL 	= 4;	//已作废
	/**
	 * 查看用到的数字字段
	 */
	public static final String WAIT_AUDIT_NUM = "waitauditnum";
	public static final String AGREE_NUM = "agreenum";
	public static final String REJECT_NUM = "rejectnum";
	public static final String CC_NUM = "ccnum";
	
	/**
	 * 标识本人的canignore
	 */
	public static final String isMine = "ismy";
	/**
	 * 审批
	 */
	public static final String IS_REJECT = "isreject";		//驳回
	public static final String REJECT = "reject";
	public static final String IS_AGREE = "isagree";	//通过
	/**
	 * AGREE/DISAGREE (1, 2) are a different numbering from ACTION_AGREE/ACTION_DISAGREE (0, 1).
	 * BusinessHttp sends whatever int it is given under ACTION, so callers must pick the scheme
	 * that endpoint expects.
	 */
	public static final int AGREE = 1;
	public static final int DISAGREE = 2;
	public static final String AGREE_STR = "通过";
	public static final String DISAGREE_STR = "驳回";
	public static final String WAIT_STR = "待审批";
	public static final String NEXT_STR = "等待下一步审批";
	public static final String NO_SUB = "未提交";
	public static final String CANCEL_STR = "作废";
	public static final String IS_WAIT_AUDIT = "iswaitaudit";
	public static final String IS_CC = "iscc";				//是否是抄送流程
	public static final String DEFAULT_STR = "未取到";
	public static final String CANCEL_FORM_CUCCESS = "已取回";
	public static final String SUBMIT_FORM_CUCCESS = "已提交";
	public static final String IS_RESUMEWORK = "isresumework";
	
	/**
	 * 抄送强制编辑时的标识
	 */
	public static final String SHOW_CANCEL_BTN = "showcancelbtn";
	
	public static final String ROLE = "role";
	/**
	 * start activity role
	 */
	public static final int ROLE_MY_APPLY				= 1;
	public static final int ROLE_MY_BUSINESS 		= 2;
	public static final int DEFAULT_ROLE				= -1;
	
	/** 
	 * 当前列表页
	 * */
	public static final String TYPE = "type";
	public static final String APPLY 			= "apply";
	public static final String BACK 				= "back";
	public static final String CANCEL_ID 		= "cancelid";
	public static final String SELECT 			= "select";
	/**
	 * CREATE and PAGE_MY_BUSINESS are both 4, and so is BUSINESS further down, while CC equals
	 * FROM_CC. These values are only distinct within the key they are sent under.
	 */
	public static final int CC 					= 3;
	public static final int AUDIT 			= 7;
	public static final int CREATE 			= 4;
	public static final int PAGE_MY_BUSINESS = 4;
	public static final int MY_APPLY		= 5;
	public static final int MY_BUSINESS	= 6;
	
	/**
	 * push实体
	 */
	public final static String DATA = "data";	// 通知中实体的key值
	public final static String OBJECT = "object";
	
	
	/**
	 * 分页加载相关
	 */
	public static final int LIMIT_DEFAULT = 20;
	/**
	 * LIMIT_DEFAULT is the page size constant. List requests send the size under LIMIT and the
	 * start position under OFFSET.
	 */
	public static final String LIMIT = "limit";
	public static final String OFFSET = "offset";
	public static final String HAS_MORE = "hasmore";
	public static final String LIST = "list";
	
	public static final String IS_CANCEL_SUCCESS = "iscancel";
	
	/**
	 * 尾页拉取未读数量
	 */
	public static final String FILETER = "filter";
	/**
	 * 尾页接口types类型常量
	 */
	public static final int PUSH_CC 		= 10;	//抄送未读
	/**
	 * These codes are sent under the TYPE key by the badge-count request. PUSH_CC (10) has the
	 * same value as CANCEL_BUSINESS.
	 */
	public static final int PUSH_MINE 	= 9;	//本人数量
	public static final int PUSH_AUDIT 	= 8;	//审批数量
	
	/**
	 * 审批动作
	 */
	public static final String ACTION = "action";
	public static final int ACTION_AGREE 		= 0;
	public static final int ACTION_DISAGREE 	= 1;
	/**
	 * 审批类型
	 */
	public static final int WAIT 		= 0;	// 待审批
	/**
	 * WAIT and AUDIT_WAIT are both 0, so either can be used for the pending-audit filter.
	 */
	public static final int AUDIT_WAIT = 0;	// 待审批
	public static final int AUDIT_DONE = 1;	// 已审批
	public static final int AUDIT_ALL 	= 2;	// 所有审批
	public static final int CANCEL_BUSINESS = 10; // 数字出差撤回和作废
	public static final int BUSINESS			= 4;	// 数字出差
	
	public static final int DEFAULT_STATE = -1;
	
	/** 每日毫秒数 */
	public final static long oneDayMillSec = 86400000;
	
	// 手动时间选择
	public static final String IS_HIDE_HOURS = "hiddenhours";
	public static final String STATE = "state";
	public static final String IS_START = "isStart";
	
	public static final String TIME_EXCEPTION = "timeexception";
	
	public static final String START_CONFLICT = "起始时间与其他出差时间冲突，请重新选择";
	public static final String END_CONFLICT = "结束时间与其他出差时间冲突，请重新选择";
	public static final String DATE_ERROR = "结束时间不能早于起始时间，请重新选择";
	
	/**
	 * 消息是否由推送过来的，用于推送消息后发广播
	 */
	public static final String IS_FROM_PUSH = "is_from_push";
	/** 暂停标识 */
	public static final String PAUSE_MARK = " ";
	
	
}
