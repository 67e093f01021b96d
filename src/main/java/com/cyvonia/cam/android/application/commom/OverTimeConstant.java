/*
 * Holds overtime constants: the record states 1 to 3 that the record list adapter reads, filter
 * codes for the approval list, and string keys. Of these keys, OVERTIME_CHECK is the Intent extra
 * key that carries a record to the detail screen.
 */
package com.cyvonia.cam.android.application.commom;

/**
 * 加班相关常量
 */
public class OverTimeConstant {
	public static final String LIST = "list";
	public static final String QUERY_BY_ID = "query_by_id";

	// 未确认
	public static final int WAIT_AUDIT = 1;
	public static final String OVERTIME_CHECKS = "overtimechecks";
	public static final String PROPOSER_NAME = "proposername";
	public static final String HOUR = "hour";
	public static final String REASON = "reason";
	public static final String FORM_CHECK = "from_check";
	public static final String OVERTIME_CHECK = "overtime_check";
	public static final String OVERTIME_CHECK_AUDIT_FILTER = "overtime_check_audit_filter";
	
	// 已确认
	public static final int AGREE = 2;
	
	// 已作废
	public static final int REJECT = 3;
	
	
	// 加班审批列表筛选状态
	public static final int FILTER_ALL = 0;
	/**
	 * The filter codes reuse the state numbers 1 to 3 and add 0 for no filtering, so any filter
	 * value other than FILTER_ALL equals the state it selects.
	 */
	public static final int FILTER_NO_AFFIRM = 1;
	public static final int FILTER_AFFIRM = 2;
	public static final int FILTER_REJECT = 3;
	


	public static final String START_TIME = "starttime";
	public static final String FINISH_TIME = "finishtime";
	public static final String REAL_HOUR = "realhour";
	public static final String SUM = "sum";
	public static final String ID = "id";
	public static final String TYPE = "type";

	public static final String STAFF_ID = "staffid";
	public static final String STAFF_NAME = "staffname";

	public static final String APPLY_HOUR = "applyhour";

	public static final String EXTRAWORK_ID = "extraworkid";
	public static final String RESULT = "result";
	public static final String STATE = "state";
	public static final String CHECKIN_TIME = "checkintime";
	public static final String CHECKOUT_TIME = "checkouttime";
}
