/*
 * Shared string keys and int codes for the flow center. The string constants name fields such as
 * lat, files, staffs or actionlist; the int constants give fixed codes for input types, function
 * type, actions and staff selection. Several pairs differ only by case, e.g. STAFF_ID is "staffId"
 * while STAFFID is "staffid", and STAFF_NAME "staffname" differs from STAFFNAME "staffName", so
 * each must be used exactly as the other side spells it. Many values equal the lowercased field
 * names of the bean classes, such as responselength or maxcount.
 */
package com.cyvonia.cam.android.flowcenter.commom;

public class FlowCenterConstant {

    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String FILES = "files";
    public static final String STAFF_ID = "staffId";
    public static final String LENGTH = "length";
    public static final String SIZE = "size";
    public static final String URL = "url";
    public static final String FUNCTION_TYPE = "functiontype";
    /**
     * General function type is 0, the same value Java gives an unset int field such as
     * FlowCenterBean.functiontype.
     */
    public static final int FUNCTION_TYPE_GENERAL = 0;
    public static final String FILEID = "fileid";
    public static final String CODE = "code";
    public static final String SCOPESTAFF = "scopestaff";
    public static final String SCOPEDEPT = "scopedept";
    /**
     * Codes 0, 1 and 2 are the text, photo and coordinate values documented on FlowTypeInfo.type.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_LOCATION = 2;
    public static final String CCS = "ccs";
    public static final String IS_ADD_CCS = "isaddccs";
    public static final String LIST = "list";
    public static final String PAGE = "page";
    /**
     * END_TIME and START_TIEM are lowercase "endtime" and "starttime", matching Entrust's fields,
     * while ENDDATE and STARTDATE below are camel-case "endDate" and "startDate", matching
     * WorkEntrustBean's fields; the two sets are different strings.
     */
    public static final String END_TIME = "endtime";
    public final static String STARTDATE = "startDate";
    public final static String ENDDATE = "endDate";
    public final static String STAFFNAME = "staffName";
    public final static String STAFFIDS = "staffIds";
    public static final String START_TIEM = "starttime";
    public static final String STAFF_NAME = "staffname";
    public static final String STAFFID = "staffid";
    public static final String REMARK = "remark";
    public static final String ENTRUST = "entrust";
    public static final String FLOWS = "flows";
    public static final String DETAILS = "details";
    /**
     * Action codes start at 1001, so they never collide with the small input-type and
     * function-type codes.
     */
    public static final int ACTION_AGREE = 1001;
    public static final int ACTION_REJECT = 1002;
    public static final String TITLE = "title";
    public static final String TYPE_ID = "typeid";
    public static final String ATTENDID="attendid";
    public static final String STATE = "state";
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String IDS = "ids";
    public static final String STATE_STR = "statestr";
    public static final String REQ_TIME = "reqtime";
    public static final String FLOW_TYPE = "flowtype";
    public static final String REQUIRE_RESPONSE = "requireresponse";
    /**
     * Same strings as FlowRowbean's field names responselength and issingleselect.
     */
    public static final String RESPONE_LENGTH = "responselength";
    public static final String IS_SINGLE_SELECT = "issingleselect";
    public static final String FUNCTIONS = "functions";
    public static final String TYPES = "types";
    public static final String MESSAGE = "message";
    /**
     * Lowercase forms of FlowTypeInfo's isDrive, notNull, maxLength and maxCount.
     */
    public static final String IS_DRIVE = "isdrive";
    public static final String NOT_NULL = "notnull";
    public static final String MAX_LENGTH = "maxlength";
    public static final String MAX_COUNT = "maxcount";
    public static final String STAFFS = "staffs";
    public static final String ACTION = "action";
    public static final String ACTION_LIST = "actionlist";
    public static final String COLOR = "color";
    public static final String ROWS = "rows";
    public static final String CLOSE_FORM = "closeform";
    public static final String APPLY_TYPE = "applytype";
    public static final String TEXT = "text";
    public static final String TAG = "tag";
    public static final String NAME = "name";
    /**
     * Also 0, like TYPE_TEXT and FUNCTION_TYPE_GENERAL, so these int codes are distinct only
     * within their own group.
     */
    public static final int REQSELECT_STAFF = 0;
    public static final String FORM = "form";
    public static final String FUNCTION = "function";
}
