/*
 * Shared constants for the patch-clock screens. The int codes cover list sources, filters, check
 * types, approval states and actions; the String keys name JSON fields and intent extras. Many int
 * codes share values, so each one means something only against the field it is compared with.
 */
package com.cyvonia.cam.android.patchclock.common;

public class PatchClockCon {
	/**
	 * Both CC and CREATE sit above 0–2, so PatchClockUtil.getListTitleStr can switch on them
	 * alongside WAIT, AGREE and DISAGREE without case clashes.
	 */
	public static final int CREATE = 4;
	public static final int AUDIT_WAIT = 0;
	public static final int AUDIT_DONE = 1;
	public static final int AUDIT_ALL = 2;
	public static final int CC = 3;
	public static final int PATCH_CHECK = 7;
	/**
	 * The adapter compares getCheckType against CHECK_TYPE_OUT; any other value gets the check-in
	 * label.
	 */
	public static final int CHECK_TYPE_IN = 0;
	public static final int CHECK_TYPE_OUT = 1;
	/**
	 * Approval states read by PatchClockUtil.getStateStr. WAIT has the same value as AUDIT_WAIT,
	 * which the adapter uses on record state.
	 */
	public static final int WAIT = 0;
	public static final int AGREE = 1;
	public static final int DISAGREE = 2;
	/**
	 * Action codes use 0 and 1, the same values as WAIT and AGREE.
	 */
	public static final int ACTION_AGREE = 0;
	public static final int ACTION_DISAGREE = 1;

	public static final String TAG = "patchClockTag";
	public static final String STATE = "state";
	public static final String READ = "hasread";
	public static final String ID = "id";
	public static final String APPLICANT = "applyname";
	public static final String AUDITOR = "auditor";
	public static final String REJECT = "reject";
	public static final String IS_REJECT = "isreject";
	public static final String APPLY_REASON = "applyreason";
	public static final String APPLY_RESULT = "applyresult";
	public static final String AUDIT_RESULT = "auditresult";
	public static final String LOCATION = "location";
	public static final String CCS = "ccs";
	public static final String CC_NULL = "无";
	public static final String OFFSET = "offset";
	public static final String LIMIT = "limit";
	public static final String TYPE = "type";
	public static final String LIST = "list";
	public static final String DATE = "date";
	public static final String ACTION = "action";
	public static final String LOCATION_LIST = "locationlist";
	public static final String FILETER = "filter";
	public static final String HAS_MORE = "hasmore";
	public static final String PATCHECK_TYPE = "patchchecktype";
	public static final String PATCHECK_TIME = "patchchecktime";
	public static final String ATTENDANCE_ID = "attendanceid";
	public static final String LAT = "lat";
	public static final String LNG = "lng";


	public static final String ATTEND_RESULT_LIST = "resultlist";

	/**
	 * Several intent keys repeat JSON key strings: "filter", "reject", "id" and "date" appear
	 * twice, and "result" is also EXC.
	 */
	public static final String INTENT_FROM = "from";
	public static final String INTENT_FILTER = "filter";
	public static final String INTENT_REJECT = "reject";
	public static final String INTENT_ID = "id";
	public static final String INTENT_DATE = "date";
	public static final String INTENT_OBJECT = "object";
	public static final String INTENT_ATTEND_ID = "attendId";
	public static final String INTENT_ATTEND_RESULT = "result";

	public static final String IS_AGREE = "isagree";
	public static final String IS_CC = "iscc";
	public static final String IS_WAIT_AUDIT = "iswaitaudit";

	public static final String LOCATION_ID = "locationid";
	

	public static final String CURRENT_LOCATION = "currentLocation";
	public static final String CURRENT_LAT = "currentLat";
	public static final String CURRENT_LNG = "currentLng";
	public static final String EXC = "result";
}
