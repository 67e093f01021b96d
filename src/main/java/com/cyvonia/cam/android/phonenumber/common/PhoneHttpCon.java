/*
 * Defines the status and action codes and the JSON field names used with the phone-change audit
 * service. PhoneAuditFragment uses them for the filter, paging and list keys and for the
 * per-record fields it parses.
 */
package com.cyvonia.cam.android.phonenumber.common;

public class PhoneHttpCon {
	public static final int STATUS_WAIT = 0;
	public static final int STATUS_PASS = 1;
	public static final int STATUS_REJECT = 2;
	
	/**
	 * Action code sent with an audit request; PhoneAuditFragment passes ACTION_PASS to
	 * PhoneHttp.post when approving selected records.
	 */
	public static final int ACTION_PASS = 1;
	public static final int ACTION_REJECT = 2;	
	
	/**
	 * Request keys: PhoneAuditFragment sends filter, limit and offset as one JSON body.
	 */
	public static final String LIMIT = "limit";
	public static final String OFFSET = "offset";
	public static final String FILTER = "filter";
	public static final String ACTION = "action";
	public static final String ID_LIST = "idlist";
	
	/**
	 * Top-level keys of a list reply: the record array and a flag saying whether more pages
	 * remain.
	 */
	public static final String LIST = "list";
	public static final String HAS_MORE = "hasmore";
	
	/**
	 * Per-record keys; the fragment reads state into a record's status and newphone into its
	 * "young" field.
	 */
	public static final String ID = "id";
	public static final String STAFF_ID = "staffid";
	public static final String DEPT = "dept";
	public static final String STAFF_NAME = "staffname";
	public static final String OLD_PHONE = "oldphone";
	public static final String NEW_PHONE = "newphone";
	public static final String STATE = "state";
	public static final String APPLY_TIME = "applytime";
	public static final String EXPLANATION = "explanation";
	public static final String AUDITOR = "auditor";
	public static final String REASON = "reason";
	
}
