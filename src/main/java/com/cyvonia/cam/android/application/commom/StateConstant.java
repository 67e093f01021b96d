/*
 * Collects shared constants for applications and approvals: application-type codes, approval and
 * push states, key strings, holiday types and overtime approval states. Several groups reuse the
 * same integers, so a value is only meaningful within its own group.
 */
package com.cyvonia.cam.android.application.commom;

public class StateConstant {
	public static final String NOSERVICE_TEXT = "此项功能尚未开启";
	/**
	 * Application types are numbered pay 0, sales 1, buy 2, general 3 and overtime 4; the
	 * declaration order does not match the numbers.
	 */
	public static final int PAY_APPLY = 0;
	public static final int BUY_APPLY = 2;
	public static final int SALES_APPLY = 1;
	public static final int GENERA_APPLY = 3;
	public static final int OVERTIME_APPLY = 4;
	public static final int REQUEST_CODE = 101;
	
	/**
	 * APPROVAL_PENDING and ALL are both 2, so a value of 2 can only be read correctly if the
	 * caller knows which of the two it came from.
	 */
	public static final int APPROVAL_PENDING = 2; // 通用审批待审批
	public static final int AUDIT = 1;	/*审批待*/
	public static final int NO_AUDIT = 0;	/*提交待*/
	public static final int ALL = 2;
	public static final int REVOCATION = 3;	/*撤回待*/
	public static final String RESULT = "result";
	public static final String HOURS = "hours";
	public static final String STATE = "state";
	public static final String AUDITOR = "auditor";	/*选择审批人*/
	public static final String CCS = "ccs";	/*选择抄送人*/
	public static final String STAFF = "staff";	/*选择申请人*/
	public static final String STAFFS = "staffs";	/*返回选择申请人*/
	public static final String IS_FROM_CCLIST = "fromCCList";	/*是否来自于追加抄送人*/
	public static final String IS_WAIT_AUDIT = "iswaitAudit";		
	public static final String ISFROMLIST2REJECT = "isfromlist2reject";		
	public static final int PUSH_STATE_WAIT = 0;		/*给我申请待*/
	public static final int PUSH_STATE_PASS = 1;		/*给我申请已通过*/
	public static final int PUSH_STATE_AUDIT = 2;		/*给我申请待审批*/
	public static final int PUSH_STATE_CC = 3;		/*给我申请抄送*/
	public static final int PUSH_STATE_REJECT = 4;			/*给我申请驳回*/
	public static final String ISPUSH = "isPush";		/*我的申请已结束*/
	/**
	 * Here pass is 0 and reject is 1. STATE_OVERTIME_ uses 1 and 2 for agree and reject, and
	 * OverTimeConstant uses 2 and 3, so a value from one scheme must not be checked against
	 * another.
	 */
	public static final int PASS = 0;		/*申请通过*/
	public static final int REJECT = 1;		/*申请驳回*/
	public static final String ISAUDITOR = "isAuditor";		/*申请动作*/
	public static final String ISADD = "isAdd";		/*申请动作*/
	public static final String ID = "id";		/*申请id*/
	public static final String IDS = "ids";		/*申请ids*/
	public static final String ACTION = "action";		/*申请动作*/
	public static final String APPROVE = "approve";		/*同意*/
	public static final String AGREE = "agree";		/*同意*/
	public static final String OPTION = "option";	/*审批意见*/
	public static final String AUDITOR_MSG = "已选为抄送人，是否改为审批人";
	public static final String COPYTO_MSG = "已选为审批人，是否改为抄送人";
	
	public static final int SELECT_FILE = 10;	/*选择文件*/
	
	public static final int LIMINT_FILE = 5;	/*文件数量限制*/
	
	
	// 节假日类型
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_WORK = 1;
	public static final int TYPE_WEEKEND = 2;
	public static final int TYPE_HOLIDAYS = 3;
	/**
	 * TYPE_ALL follows the specific holiday types 0 to 3 and is not one of them.
	 */
	public static final int TYPE_ALL = 4;
	
	
	/**
	 * 加班审批状态
	 */
	public static final int STATE_OVERTIME_UNAUDIT = 0;
	public static final int STATE_OVERTIME_AGREE = 1;
	public static final int STATE_OVERTIME_REJECT = 2;
	
}
