/*
 * Collects the project module's shared constant values in one place. These are string keys for
 * intent extras and request or response fields, integer request and result codes, and integer
 * status and filter values. Every field is a static final literal and nothing is computed at run
 * time. Several int groups reuse the same numbers, so an int only has meaning together with the
 * key or code path it travels with.
 */
package com.cyvonia.cam.android.project.common;

/**
 * Every field is a compile-time constant, so Java copies each value into the classes that use it,
 * and editing a value takes effect only after those classes are rebuilt.
 */
public class ProjectConstant {
    /**
     * SUCCESS and ERROR are 0 and 1, the same numbers as CHECK_IN/CHECK_OUT and WAIT_AUDIT/AGREE,
     * so an int compared against SUCCESS must come from a result field, not a status one.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;

    /**
     * component intent param
     */
    public static final String IMAGE_PATH = "image_path";
    public static final String IMAGEPATHS = "image_paths";
    public static final String IDS = "ids";

    /**
     * params ex:request
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PROJECT_ID = "projectid";
    /**
     * PROJECTCODE gives the key "projectcode", while PROJECT_CODE further down gives "code". The
     * two are not interchangeable, so use the one whose string the other side reads.
     */
    public static final String PROJECTCODE = "projectcode";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String ADDRESS = "address";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String STATE = "state";
    public static final String PROJECT_WORKS = "projectworks";
    public static final String IS_PROJECT = "isproject";
    /*人员ID列表*/
    public static final String STAFF_IDS = "staffids";
    /*人员Name列表*/
    public static final String STAFFS = "staffs";
    public static final String HOURS = "hours";
    /*工时类型ID*/
    public static final String POST_ID = "postid";
    /*工时类型名称*/
    public static final String POST_NAME = "postname";
    public static final String MEMO = "memo";
    public static final String UPDATE_TIME = "updatetime";
    public static final String WORK_COUNT = "workcount";
    public static final String AUDITS = "audits";
    public static final String APPLICANT = "applicant";
    public static final String APPLY_REASON = "applyreason";
    public static final String CHECK_TIME = "checktime";
    public static final String REASON = "reason";
    public static final String RECORDS = "records";
    public static final String PROJECTS = "projects";
    public static final String CONTENT_ID = "contentid";
    public static final String CHECEK_PIC = "checkpic";
    public static final String FORCED_PIC = "forcedpic";
    public static final String RESULT_CODE = "resultcode";
    public static final String CHECK_TYPE = "checktype";
    public static final String IS_FORCE_PHOTO = "isforcephoto";
    public static final String RADIUS = "radius";
    public static final String PROJ_CHECKS = "projectchecks";
    public static final String FILL_CHECKS = "fillchecks";
    public static final String PROJECT_AUDIT_FILTER = "project_audit_filter";
    public static final String PROJECT_CHECK_AUDIT_FILTER = "project_check_audit_filter";
    public static final String PROJECT_FILL_CHECK_AUDIT_FILTER = "project_fill_check_audit_filter";
    public static final int CHECK_IN = 0;
    public static final int CHECK_OUT = 1;
    public static final String CHECK_BEAN = "checkbean";
    public static final String POST_LIST = "postlist";
    public static final String POST_BEAN = "post_bean";
    public static final String ESTIMATE_COST = "estimatecost";
    public static final String ESTIMATE_WORK_HOURS = "estimateworkhour";
    public static final String USED_WORK_HOUR = "usedworkhour";
    public static final String REAl_HOURS = "realhours";
    public static final String USED_COST = "usedcost";
    public static final String USED_COST_RATE = "usedcostrate";
    public static final String USED_HOURS_RATE = "usedhoursrate";
    public static final String CAN_AUDIT = "canaudit";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String PROJECTS_DEL = "projects_del";
    public static final String STAFF_ID = "staffid";
    public static final String STATISTICS = "statistics";
    /**
     * Its string "manager" is the same as ProjectDBHelper.MANAGE, the column that stores a
     * project's manager.
     */
    public static final String MANGER = "manager";
    public static final String PROJECT_PM = "pm";

    public static final String ONSITE = "onsite";
    public static final String STAFF_NAME = "staffname";
    public static final String PROJECT = "project";
    public static final String WORK_HOUR = "workhour";
    public static final String COST = "cost";
    public static final String HASMORE = "hasmore";
    public static final String BACK = "back";
    public static final String FILTER = "filter";
    public static final String PROJECT_IDS = "projectids";
    public static final String START_TIME = "starttime";
    public static final String FINISH_TIME = "finishtime";
    public static final String CREATE_TIME = "createtime";
    public static final String VERSION = "version";
    public static final String CONTENT_LIST = "contentlist";

    /**
     * ProjectDBHelper also declares a PROJECT_NAME, but its value is the column name "NAME", so
     * importing the wrong class changes the key away from "projectname" without any compile error.
     */
    public static final String PROJECT_NAME = "projectname";
    public static final String WORK_TIME = "worktime";
    public static final String DATE = "date";
    public static final String NUMBER = "number";
    /**
     * ProjectDBHelper reads the literal "code" out of a project's memo JSON, which equals this
     * value.
     */
    public static final String PROJECT_CODE = "code";

    /**
     * result
     */
    public static final int CUSTOMER_CHECK = 0x65;
    /**
     * These result values share a range with the request codes below: PROJECT_CHECK and
     * REQUEST_ADD_WORK are both 0x64, and CUSTOMER_CHECK and REQUEST_ALTER_WORK are both 0x65.
     */
    public static final int PROJECT_CHECK = 0x64;
    public static final int MISSION_CHECK = 0x66;

    /**
     * action resultcode
     */
    public static final int REQUEST_ADD_WORK = 0x64;
    public static final int REQUEST_ALTER_WORK = 0x65;
    /**
     * Has the same 0x64 as REQUEST_ADD_WORK, so an equality test against one also matches the
     * other, and a switch cannot list both as separate case labels.
     */
    public static final int REQUEST_AUDIT_WORK = 0x64;
    public static final int REQUEST_SELECT_PROJECT = 0x66;
    public static final int REQUEST_SELECT_CONTENT = 0x67;

    /**
     * data save
     */
    public static final String IS_EXCEED_TIME = "isexceedtime";
    public static final String IS_AGREE = "isgree";

    public static final String PROJECT_WORK = "projectWork";
    public static final String REMARK = "remark";
    public static final String REJECT_RESON = "reject";
    /**
     * Same string as ProjectDBHelper.RECENTTIME, the column that updateRecentTime writes.
     */
    public static final String RECENT_TIME = "recenttime";
    /**
     * Matches the "isconfidential" key that ProjectDBHelper reads with optBoolean from the memo
     * JSON.
     */
    public static final String ISCONFIDENTIAL = "isconfidential";
    public static final String isAlarmCheck = "isAlarmCheck";
    public static final String PROJECT_LOCATION = "location";


    /** filter or flag*/
	public static final int ALL = 0;                            // 0. all (filter)
	public static final int WAIT_AUDIT = 0;                     // 0. wait audit
	public static final int AGREE = 1;                          // 1. agree
	public static final int REJECT = 2;                         // 2. reject
	public static final int CANCELLATION = 3;                   // 3. cancellation
	/**
	 * The filter values overlap the status values above: 0 is both ALL and WAIT_AUDIT, and 1 is
	 * AGREE, NO_AUDIT and NO_AFFIRM, so read an int with the set that belongs to its field.
	 */
	public static final int NO_AUDIT = 1;                       // 1. no audit (filter)
	public static final int HAS_AUDIT = 2;                      // 2. has audit (filter)
	public static final int HAS_REJECT = 3;                     // 3. has reject (filter)
	public static final int NO_AFFIRM = 1;						// 1. no affirm
	public static final int HAS_AFFIRM = 2;						// 2. has affirm
	/**
	 * At 4, NO_AFFIRM_AUDIT is the only value in this group above 3, so it does not coincide with
	 * CANCELLATION or HAS_REJECT.
	 */
	public static final int NO_AFFIRM_AUDIT = 4;				// 4. no affirm aduit


	public static final int FROM_CHECK = 1;			// to task check page
	public static final int FROM_AUDIT = 2;			// to task audit page

	/** data key */
	public static final String ACTION = "action";
	public static final String FROM = "from";

}
