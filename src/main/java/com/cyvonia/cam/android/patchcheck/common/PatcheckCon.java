/*
 * Constants for the patch-check feature: request state codes, audit list filters, check types,
 * audit actions, and the key strings used in JSON bodies and intent extras. The groups reuse
 * numbers, so a value can only be read against the constant group it was written with.
 */
package com.cyvonia.cam.android.patchcheck.common;

public class PatcheckCon {
    public static final String TAG = "patchCheck";
    /**
     * Request state codes, read by PatcheckUtil.getStateStr and getListTitleStr. WAIT is the only
     * state in which the adapter shows the revoke button.
     */
    public static final int WAIT = 0;
    /**
     * Audit list filters. AUDIT_WAIT and AUDIT_DONE share the values 0 and 1 with WAIT and AGREE,
     * so the two groups cannot be mixed in one switch without duplicate case labels.
     */
    public static final int AUDIT_WAIT = 0;
    public static final int AUDIT_DONE = 1;
    public static final int AUDIT_ALL = 2;
    public static final int AGREE = 1;
    public static final int DISAGREE = 2;
    public static final int CC = 3;
    public static final int CREATE = 4;
    public static final int PATCH_CHECK = 7;

    /**
     * Direction of the attendance check.
     */
    public static final int CHECK_TYPE_IN = 0;
    public static final int CHECK_TYPE_OUT = 1;
    
    /**
     * Audit actions, numbered from 0, unlike AGREE and DISAGREE, which are 1 and 2.
     */
    public static final int ACTION_AGREE = 0;
    public static final int ACTION_DISAGREE = 1;
    
    /**
     * Keys for the fields of request and audit JSON.
     */
    public static final String IDS = "ids";
    public static final String IS_CC = "iscc";
    public static final String IS_REJECT = "isreject";
    public static final String DATE = "date";
    public static final String IS_AGREE = "isagree";
    public static final String CC_NULL = "无";
    public static final String ID = "id";
    public static final String APPLY_REASON = "applyreason";
    public static final String APPLY_RESULT = "applyresult";
    public static final String ATTENDANCE_ID = "attendanceid";
    public static final String STATE = "state";
    /**
     * EXC and INTENT_ATTEND_RESULT both hold "result", so one key serves both a JSON field and an
     * intent extra.
     */
    public static final String EXC = "result";
    public static final String AUDIT_RESULT = "auditresult";
    public static final String AUDITOR = "auditor";
    public static final String CCS = "ccs";
    public static final String ATTEND_RESULT_LIST = "resultlist";
    public static final String TYPE = "type";
    public static final String READ = "hasread";
    public static final String APPLICANT = "applyname";
    public static final String IS_WAIT_AUDIT = "iswaitaudit";
    public static final String REJECT = "reject";
    
    /**
     * Paging and query keys, followed by the intent extra names.
     */
    public static final String ACTION = "action";
    public static final String FILETER = "filter";
    public static final String OFFSET = "offset";
    public static final String LIST = "list";
    public static final String HAS_MORE = "hasmore";
    public static final String INTENT_ATTEND_RESULT = "result";
    public static final String INTENT_ATTEND_ID = "attendId";
    public static final String INTENT_FROM = "from";
    public static final String INTENT_FILTER = "filter";
    public static final String INTENT_ID = "id";
    public static final String INTENT_DATE = "date";
    public static final String INTENT_OBJECT = "object";
    public static final String INTENT_MAP = "map";
    public static final String INTENT_REJECT = "reject";
    
    public static final String LIMIT = "limit";
    public final static String PATCHECK_TYPE = "patchchecktype";
    public final static String PATCHECK_TIME = "patchchecktime";
    public final static String LOCATION = "location";
    public final static String LOCATION_LIST = "locationlist";
    public final static String LOCATION_ID = "locationid";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    
    public static final String IMAGES = "images";
    
}
