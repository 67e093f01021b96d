/*
 * Constants shared across the package: string keys, integer codes for data-field kinds, integer
 * codes for function or approval types, integer codes for approval operations, and Chinese display
 * labels for the types. Nothing here is computed. Other code reads these static finals by name, so
 * changing a value changes what every reader stores or compares. The integer codes fall into
 * separate groups whose values can overlap, so a code has meaning only together with the group it
 * was taken from.
 */
package com.cyvonia.cam.android.needdealt.common;

public class NeedDealtConstant {
    
    /**
     * String keys for this block. A key matches only by its exact text, so renaming a constant is
     * harmless, but editing its string breaks every lookup made with the old text.
     */
    public static final String NAME = "name";
    public static final String DEPT = "dept";
    public static final String SHOWNUMBER = "shownumber";
    public static final String TOKEN = "token";
    public static final String ISREQUESTSTAFF = "isrequeststaff";
    public static final String ISEXPAND = "isexpand";
    public static final String EXTRA_MAX_CONTENT_NUM = "extra_max_content_num";
    public static final String EXTRA_REQUEST_ALL = "extra_request_all";
    public static final String UPLOAD_TODO_LIST_FILTER = "upload_todo_list_filter";
    public static final String FUNCTION = "function";
    public static final String AUDITOR = "auditor";
    public static final String AUDIT_TRACKS = "audittracks";
    public static final String TRACK_TITLE = "tracktitle";
    public static final String SUGGESTION = "suggestion";
    public static final String NODECODE = "nodecode";
    public static final String STAFF = "staff";
    public static final String STAFFS = "staffs";
    public static final String AUDITEDS = "auditeds";
    public static final String REQUIRERESPONSE = "requireresponse";
    /**
     * Kinds of data field. They run 0 to 9 without gaps, with 101 and 102 set apart from that run.
     * DATA_URL shares the value 9 with PROJECT below, so codes from the two groups must not be
     * compared with each other.
     */
    public static final int DATA_TABLE = 0;
    public static final int DATA_TEXT = 1;
    public static final int DATA_TIME = 2;
    public static final int DATA_STAFF = 3;
    public static final int DATA_DEPT = 4;
    public static final int DATA_SWITCH = 5;
    public static final int DATA_PIC = 6;
    public static final int DATA_FILE = 7;
    public static final int DATA_DATE = 8;
    public static final int DATA_URL = 9;
    public static final int DATA_AUDITEDS = 101;
    public static final int DATA_ACTION = 102;
    /**
     * Type codes that share one numeric space with ALL to WIFIPICK further down. PROJECT is 9, and
     * the rest take 15 to 27 with 23 skipped.
     */
    public static final int PROJECT = 9;
    public static final int PROJECT_FILL_CHECK = 15;
    public static final int PROJECT_CHECK_AUDIT = 16;
    public static final int PATCH_CLOCK = 17;
    public static final int CHANGE_SHIFT = 18;
    public static final int PHONE_APPROVAL = 19;
    public static final int MRAUDIT = 20;
    public static final int OVERTIME_CHECK_AFFIRM = 21;
    public static final int CUSTOMER_AUDIT = 22;
    public static final int BAOXIAO_AUDIT = 24;
    public static final int RULE_CHANGE = 25;
    public static final int NVWA_BILL = 26;
    public static final int ATTENDANCE_CHAT = 27;
    
    /**
     * Chinese display labels for the type codes. NAME_MRAUDIT and NAME_MEET hold the same text, so
     * a label cannot be traced back to one single constant.
     */
    public static final String NAME_LEAVE = "请假";
    public static final String NAME_BUSSINESS = "出差";
    public static final String NAME_OVERTIME = "加班";
    public static final String NAME_PATCHE_AUDIT = "考勤修正";
    public static final String NAME_CHECKIN = "考勤";
    public static final String NAME_PROJECT = "项目工作";
    public static final String NAME_MRAUDIT = "会议";
    public static final String NAME_MEET = "会议";
    public static final String NAME_CUSTOMERAUDIT = "客户信息审核";
    public static final String NAME_LOC_COLLECT = "位置采集";
    public static final String NAME_MISSION = "任务";
    public static final String NAME_WIFIPICK = "WIFI采集";
    public static final String NAME_PROJECT_FILL_CHECK = "项目补签审批";
    public static final String NAME_PROJECT_CHECK_AUDIT = "项目考勤确认";
    public static final String NAME_PATCH_CLOCK = "补签";
    public static final String NAME_CHANGESHIFT = "调换班";
    public static final String NAME_FACE_AUDIT = "人脸识别";
    public static final String NAME_PHONE_AUDIT = "更换号码";
    public static final String NAME_OVERTIME_CHECK_AFFIRM = "加班考勤确认";
    public static final String NAME_BAOXIAO_AUDIT = "报销审批";
    public static final String NAME_RULECHANGE_AUDIT = "考勤变更审批";
    public static final String NAME_APPLY_AUDIT = "工作申请";
    public static final String NAME_ATTENDANCE_CHAT = "考勤沟通";
    public static final String NAME_ALL = "全部";
    
    /**
     * More string keys, following the same exact-text rule as the block at the top of the class.
     */
    public static final String TEXT = "text";
    public static final String URL = "url";
    public static final String TIME = "time";
    public static final String VALUE = "value";
    public static final String ACTIONS = "actions";
    public static final String ACTION = "action";
    public static final String ACTIONVALUE = "actionvalue";
    public static final String ID = "id";
    public static final String READUSER = "readuser";
    public static final String TODOS = "todos";
    public static final String MAINUSER = "mainuser";
    public static final String PHONE = "phone";
    public static final String CODE = "code";
    public static final String WAITAUDITS = "waitaudits";
    public static final String STATE = "state";
    public static final String COLOR = "color";
    public static final String APPROVERS = "approvers";
    public static final String CREATER = "creater";
    public static final String CREATETIME = "createtime";
    public static final String NODES = "nodes";
    public static final String CONTENTS = "contents";
    public static final String SIZE = "size";
    public static final String DESCRIPTION = "description";
    public static final String TITLE = "title";
    public static final String DATAS = "datas";
    public static final String SHOW_BUTTON = "showbutton";
    public static final String TODOITEMID = "todoitemid";
    public static final String RESPONSE = "response";
    public static final String RESPONSELENGTH = "responselength";
    public static final String TODOINFO = "todoinfo";
    public static final String FROM = "from";
    public static final String OPTINFO = "optinfo";
    public static final String TAG = "tag";
    /**
     * Operation codes run 1 to 6 without gaps, so a range check of 1..6 accepts exactly these six
     * operations.
     */
    public static final int OPERATE_AGREE_NEXT = 1;// 提交下一步
    public static final int OPERATE_AGREE_END = 2;// 提交结束
    public static final int OPERATE_DISAGREE_MODIFY = 3;// 不同意/需修改
    public static final int OPERATE_DISAGREE_END = 4;// 不同意结束
    public static final int OPERATE_READ = 5;// 已阅
    public static final int OPERATE_REPEAT = 6;// 知悉
    public static final String PERIOD = "period";
    
    public static final String FILEID = "fileid";
    public static final String FILEDTYPE = "filedtype";
    
    /**
     * Type codes 0 to 8 without gaps. With PROJECT = 9 and the later blocks, they form a space up
     * to 27.
     */
    public static final int ALL = 0;
    public static final int CHECKIN = 1;
    public static final int LEAVE = 2;
    public static final int OVERTIME = 3;
    public static final int BUSSINESS = 4;
    public static final int PATCHE_AUDIT = 5;
    public static final int FACE_AUDIT = 6;
    public static final int APPLY_AUDIT = 7;
    public static final int PHONE_AUDIT = 8;

    /**
     * LOC_COLLECT to WIFIPICK take 10 to 14, and 13 is left free. Together with 23, that makes two
     * unused codes below 28.
     */
    public static final int LOC_COLLECT = 10;
    public static final int MEET = 11;
    public static final int MISSION = 12;
    public static final int WIFIPICK = 14;

    public static final String EXPLAIN = "explain";
    
    public static final String TYPEID = "typeid";
    public static final String TYPENAME = "typename";
    public static final String DATAURL = "dataurl";
    public static final String FILE = "file";
    
    /**
     * 28 is one above the largest type code, ATTENDANCE_CHAT = 27. An array of this length
     * therefore has a slot for each code from 0 to 27.
     */
    public static final int FUNC_MAX = 28;
    /**
     * The stored text is "expandsublist", not a lowercase copy of the constant name. Search for
     * that value when tracing where this key is read.
     */
    public static final String ISEXPAND_SUB_LIST = "expandsublist";

    /**
     * This int sits far outside the 0 to 102 ranges used above, so it cannot collide with any
     * other code in this class.
     */
    public final static int EXTERNAL_NEEDDEALT = 9797;
    public static final String BILLNAME = "billname";
    public static final String IS_NEW_EIP = "isneweip";

}
