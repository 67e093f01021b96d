/*
 * Holds the mission feature's shared constants: request and result codes, "from" markers, and
 * status, sort, action, category and reminder codes. It also holds Intent-extra and JSON key
 * strings and the Chinese text shown to the user. The class has no methods or instance state;
 * other code reads the fields directly. Every field is a static final int, long or String set by a
 * constant expression, so the compiler inlines the values into callers, and changing one requires
 * recompiling every class that uses it.
 */
package com.cyvonia.cam.android.mission.common;

/**
 * @ClassName: MissionConst
 * @Description: 任务用到的常量
 */
public class MissionConst {
    /**
     * The request codes here and below (41, 9, 40, 43, 42, 44) are all different, so a result
     * handler can branch on the request code alone. A new code must avoid these values.
     */
    public static final int REQUEST_CODE_CC = 41;
    
    /**
     * 新建评价请求码
     */
    public static final int REQUEST_CODE_ESTIMATE = 9;
    
    /**
     * 新建任务请求参与者的请求码
     */
    public static final int REQUEST_CODE_MATES = 40;
    
    /**
     * 新建任务请求添加附件码
     */
    public static final int REQUEST_CODE_ADDFILE = 43;
    
    /**
     * 新建任务请求提醒码
     */
    public static final int REQUEST_CODE_REMIND = 42;
    /*
     * 单个文件查看码*/
    public static final int REQUEST_CODE_FILE_DETAIL = 44;
    /**
     * 任务页面传递活动任务参数加上from判断
     * 任务主页--标题
     */
    public static final int FROM_TITLE = 6;
    /**
     * 任务主页--内容
     */
    public static final int FROM_CONTENT = 7;
    /**
     * 抄送人--参与者查看
     */
    public static final int FROM_MATE = 8;
    /**
     * 任务主页状态 -- 未完成
     */
    public static final int STATUS_GOING = 1;
    /**
     * 任务主页状态 -- 已完成
     */
    public static final int STATUS_DONE = 0;
    /**
     * 
     * 任务主页状态 -- 已取消
     */
    public static final int STATUS_CANCEL = 2;
    /**
     * 默认请求码（没有请求）
     */
    public static final int DEFAULT_FROM = -1;
    
    public static final String TIEM = "time";
    public static final String JSON_KEY_ARR = "arr";
 
    public static final String COM_STR = "综合";
    /**
     * 任务列表排序方式 -- 默认降序
     */
    public static final int SORT_DEFAULT_DESC = 0;
    /**
     * 任务列表排序方式 -- 默认升序
     */
    public static final int SORT_DEFAULT_ASCE = 1;
    /**
     * 任务列表排序方式 -- 截止时间升序
     */
    public static final int SORT_ENDTIME_ASCE = 3;
    /**
     * 任务列表排序方式 -- 截止时间降序
     */
    public static final int SORT_ENDTIME_DESC = 4;
    
    /**
     * The sort codes declared just above are 0, 1, 3 and 4, with no 2. Map them by value, for
     * example with a switch, rather than using them as indexes into a four-element array.
     */
    public static final int LIMIT = 20;
    
    /**
     * 任务推送ID
     */
    public static final String EXTRA_MISSION_PUSHID = "extra_mission_pushid";
    
    /**
     * 新建任务msg缓存
     */
    public static final String TITLE = "title";
    /**
     * Keys for the new-mission draft, together with TITLE above. REMIND_TYPE has the same value as
     * TYPE ("type"), so an object that puts both keeps only one entry, and the later put wins.
     */
    public static final String START = "starttime";
    public static final String END = "endtime";
    /**
     * FILES ("files") and FILE ("fileids") are different keys despite the similar names.
     */
    public static final String FILES = "files";
    public static final String CONTENT = "content";
    public static final String PIC = "picids";
    public static final String FILE = "fileids";
    public static final String REMIND = "alarmtime";
    public static final String REMIND_TYPE = "type";
    
    /**
     * 用来传递任务id的key
     */
    public static final String EXTRA_MISSION_ID = "mission_id";

    /**
     * 用来传递刷新比较用的数据
     */
    public static final String MISSION = "mission";
    public static final String MISSION_LOG = "missionlog";
    
    /**
     * Intent extra keys. The sender and the receiver must use the same constant; if they differ,
     * object getters such as getStringExtra return null, and primitive getters return the default
     * passed in.
     */
    public static final String EXTRA_TITLE = "navi_title";
    public static final String EXTRA_BACK = "navi_back";
    public static final String EXTRA_INDICATOR = "indicator";
    public static final String EXTRA_TIME_TYPE = "extra_time_type";
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_FROM = "from";
    /**
     * Holds the same "staffid" as JSON_KEY_STAFFID and STAFF_ID below, just as EXTRA_POSITION
     * matches INTENT_POSTTION and EXTRA_FROM matches FROM. Each pair therefore reads and writes
     * one slot in a bundle or JSON object.
     */
    public static final String EXTRA_STAFF_ID = "staffid";
    public static final String EXTRA_ESTIMATE = "estimate";
    public static final String EXTRA_ESTIMATE_DONE = "estimate_done";
    
    /**
     * 是否是监督人员
     */
    public static final String EXTRA_IS_SUPERVISOR = "is_supervisor";
    
    /**
     * 是否是创建者
     */
    public static final String EXTRA_IS_CREATOR = "is_creator";
    
    /**
     * 普通任务角色
     */
    public static final String ROLE = "role";
    public static final String STAFF = "staff";
   
    public static final String TYPE = "type";
    public static final String FUNCTION = "function";

    public static final String MODIFY_SUCCESS = "修改成功";
    public static final String MODIFY_FAIL = "修改失败";
    public static final String MODIFY_NOTHING = "未做任何修改";

    public static final String BACK = "back";
    public static final String SUBMIT = "提交";
    public static final String SAVE = "保存";
    public static final String ACTIVITY_RESULT = "activityresult";
    
    /**
     * These and several labels below, such as ESTIMATE_STR and CONTENT_STR, end in full-width
     * spaces. String.trim() does not remove them, and they count in length() and equals(), so
     * compare against the constant rather than a retyped literal.
     */
    public static final String START_STR = "从　　";
    public static final String END_STR = "到　　";
    public static final String SUBMIT_SUCCESS = "创建任务成功";
    public static final String SUBMIT_FAIL = "创建任务失败";
    public static final String REND_STR = "完成时间";
    public static final String ESTIMATE_STR = "评价　";
    public static final String LOG_STR = "日志";
    public static final String MISSION_STR = "任务";
    public static final String CONTENT_STR = "描述　";
    public static final String ADD_FILE_STR = "文件　";
    public static final String REMIND_STR = "提醒　";
    public static final String MISSION_DETAIL_STR = "任务详情";
    public static final String NAME_STR = "标题　";
    public static final String FOCUS_STR = "关注　";
    public static final String BACK_STR = "返回";
    public static final String BACK_LIST = "未完成";
    public static final String BACK_LOG = "任务日志";
    /**
     * Same text as MISSION_STR, and TITLE_DETAIL below repeats MISSION_DETAIL_STR. Editing one
     * constant of a pair leaves its twin unchanged.
     */
    public static final String BACK_MISSION = "任务";
    public static final String CREATOR_STR = "创建者";
    public static final String CC_STR = "抄送　";
    public static final String IMPORTANT_STR = "重要　";
    public static final String MATE_STR = "参与者";
    public static final String EXPLANATION = "explanation";
    // ==================================第一组任务列表项的详细字段
    public static final String ID = "id";
    public static final String SCORE = "score";
    public static final String STATUS = "status";
    public static final String REMARK = "remark";
    public static final String PROGRESS = "progress";
    public static final String TITLE_CREATE = "新建任务";
    public static final String TITLE_DETAIL = "任务详情";
    /**
     * 完成状态 -- 未完成
     */
    public static final String IS_MISSION_GOING = "isgoing";
    /**
     * 日志版本号,新日志接口用于检测版本
     */
    public static final String LOG_VERSION = "logversion";
    public static final String LOGID = "logid";
    public static final String LOGS = "logs";
    /**
     * 版本号
     */
    public static final String VERSION = "version";
    /**
     * TAG, TAG_TABLE, TAG_LOG and TAG_EST are four different strings, so a lookup finds only what
     * was stored under the same one.
     */
    public static final String TAG = "missiontag";
    public static final String TAG_TABLE = "tabletag";
    
    /**
     * Differs from EXTRA_TIME_TYPE ("extra_time_type"); a value stored under one is not found
     * under the other.
     */
    public static final String TIME_TYPE = "timetype";
    
    /**
     * 未读标记
     */
    public static final String IS_DONE_UNREAD = "isdoneUnread";
    /**
     * These keys mix upper and lower case; string keys match case-sensitively, so the exact
     * spelling must be kept.
     */
    public static final String IS_CANCEL_UNREAD = "iscancelUnread";
    public static final String IS_WAIT_UNREAD = "iswaitUnread";
    public static final String IS_CC_UNREAD = "isccUnread";
    public static final String IS_FOCUS_UNREAD = "isfocusUnread";
    
    /***
     * 点导航获取数据
     */
    public static final String DOT_GOING = "unfinish";
    public static final String DOT_FOCUS = "attention";
    public static final String DOT_FINISH = "finish";
    public static final String DOT_CC = "cc";
    public static final String DOT_CANCEL = "cancel";
    
    /**
     * 是否已读
     */
    public static final String CHANGED = "changed";
    
    /**
     * 评价分数用
     */
    public static final String SCORE_COM = "comscore";
    /**
     * The time-type codes are MONTH 0, SEASON 1 and YEAR 3; the other two are declared after
     * INDICATOR_COLOR below. No code is 2.
     */
    public static final int TIME_TYPE_MONTH = 0;
    /**
     * 指标颜色标识
     */
    public static final String INDICATOR_COLOR = "indicatorcolor";
    public static final int TIME_TYPE_SEASON = 1;
    public static final int TIME_TYPE_YEAR = 3;
    public static final int POST_SUCCESS = 1;
    public static final int POST_FAIL = 0;
    public static final String POST_PUSH_FAIL = "获取任务信息失败";
    
    
    public static final String JSON_KEY_STAFFID = "staffid";
    
    /**
     * 指标信息
     */
    public static final String INDICATORS = "indicators";
    /**
     * INDICATOR_NAME ("indicatorname") and JSON_KEY_INDICATOR_NAME ("indicator_name") differ by an
     * underscore, as do INDICATOR_COLOR and JSON_KEY_INDICATOR_COLOR, so each pair names two
     * fields. INDICATOR_ID and JSON_KEY_INDICATOR_ID, by contrast, are both "indicatorid".
     */
    public static final String INDICATOR_NAME = "indicatorname";
    public static final String INDICATOR_ID = "indicatorid";
    public static final String JSON_KEY_INDICATOR_COLOR = "indicator_color";
    public static final String JSON_KEY_INDICATOR_NAME = "indicator_name";
    public static final String JSON_KEY_INDICATOR_ID = "indicatorid";
    
    /**
     * Same "remark" as REMARK above.
     */
    public static final String JSON_KEY_REMARK = "remark";
    public static final String JSON_KEY_EXTEND = "extend";
    public static final String SCORE_STR = "评分";
    
    public static final String IMPORTMENT_CLOSE_SUCCESS = "已关闭重要";
    public static final String IMPORTMENT_CLOSE_FAIL = "关闭重要失败";
    public static final String IMPORTMENT_SUCCESS = "已设为重要";
    public static final String IMPORTMENT_FAIL = "设为重要失败";
    public static final String FOCUS_CLOSE_SUCCESS = "已取消关注";
    public static final String FOCUS_CLOSE_FAIL = "取消关注失败";
    public static final String FOCUS_SUCCESS = "已关注";
    public static final String FOCUS_FAIL = "关注任务失败";
    
    public static final String ACTION = "action";
    public static final String ATTENTION = "attention";
    /**
     * FOCUS, ATTENTION and DOT_FOCUS all hold "attention", so the string alone cannot show which
     * of them a caller used.
     */
    public static final String FOCUS = "attention";
    
    public static final String FROM = "from";
    public static final String CREATE = "createtime";
    public static final String CREATOR = "creator";
    public static final String INTENT_RECORD_ID = "recordid";
    public static final String INTENT_POSTTION = "position";
    
    /**
     * EstimatedForm
     */
    public static final String FINISH = "overtime";
    public static final String DELETED = "deleted";
    /**
     * Same "estimate" as EXTRA_ESTIMATE.
     */
    public static final String ESTIMATE = "estimate";
    
    /**
     * PicInfo
     */
    public static final String STAFF_ID = "staffid";
    public static final String PIC_NAME = "picname";
    
    /**
     * 评价页面类型
     */
    public static final int ESTIMATE_FORM = 0;
    public static final int ESTIMATE_DETAIL = 1;
    public static final int ESTIMATE_DIALOG = 2;
    
    /**
     * The adapter types reuse 0 and 1, the values of ESTIMATE_FORM and ESTIMATE_DETAIL. These are
     * separate code sets, so a bare number does not show which set it came from.
     */
    public static final int ESTIMATE_ADAPTER_TYPE_LIST = 0;
    public static final int ESTIMATE_ADAPTER_TYPE_MAIN = 1;
    /**
     * 传递到评价页面的动作区分
     * 状态变为完成
     */
    public static final int ACTION_DONE = 1;
    /**
     * 状态变为未完成
     */
    public static final int ACTION_CANCEL = 0;
    /**
     * 任务日志传入评价页面
     */
    public static final int ACTION_ALL = 7;
    /**
     * 重要开启
     */
    public static final int ACTION_IMPORTANT_OPEN = 2;
    /**
     * 重要关闭
     */
    public static final int ACTION_IMPORTANT_CLOSE = 3;
    /**
     * 删除
     */
    public static final int ACTION_DELETE = 4;
    /**
     * 关注开启
     */
    public static final int ACTION_FOCUS_OPEN = 5;
    /**
     * 关注关闭
     */
    public static final int ACTION_FOCUS_CLOSE = 6;
    /**
     * 任务附件大小与数量上限
     */
    public static final long MISSION_FILE_LIMIT_SIZE = 5 * 1024 * 1024;
    
    /**
     * Read together with MISSION_FILE_LIMIT_SIZE above: 5 * 1024 * 1024 is computed in int as
     * 5,242,880 and then widened to long, well under Integer.MAX_VALUE. A larger product such as 5
     * * 1024 * 1024 * 1024 would overflow before widening unless a factor is written as 5L.
     */
    public static final int MISSION_FILE_LIMIT_NUM = 5;
    
    /**
     * Same numbers as ACTION_IMPORTANT_OPEN (2) and ACTION_IMPORTANT_CLOSE (3); pass each only
     * where that set is expected.
     */
    public static final int MISSION_REMIND_OPEN = 2;
    public static final int MISSION_REMIND_CLOSE = 3;
    
    public static final int MISSION_CANCEL = 0;
    public static final int MISSION_FULFIL = 1;
    public static final int MISSION_FOCUS = 3;
    public static final int MISSION_IMPORTANT_OPEN = 4;
    public static final int MISSION_CC = 4;
    
    public static final String MISSION_PIC_UPLOAD_INTENT_FILTER = "mission_pic_upload_intent_filter";
    
    public static final String IS_IMPORTANT = "important";
    
    public static final String TAG_LOG = "mitaglog";
    
    public static final String STATISTICS = "statistics";
    
    public static final String TAG_EST = "mitagest";
    
    /**
     * Same "recordid" as INTENT_RECORD_ID, and INTENT_MISSION below equals MISSION ("mission").
     */
    public static final String RECORD_ID = "recordid";
    public static final String INTENT_PIC = "pic";
    public static final String INTENT_FILE = "file";
    public static final String INTENT_MISSION = "mission";
    public static final String INTENT_MISSIONLOG = "log";
    
    public static final String TASKID = "taskid";
    
    /**
     * FormAdapter
     */
    public static final String ESTIMATES = "estimates";
    
    public static final int LOG_WORD = 0;
    public static final int LOG_PROGRESS = 1;
    public static final int LOG_FIRST_LOG = 2;

    public static final String PICS = "pics";
    
    /**
     * The names MATE and CC do not match their values ("taskmembers", "ccmembers"); search by
     * value when tracing these keys in a payload.
     */
    public static final String MATE = "taskmembers";
    
    public static final String CC = "ccmembers";
    
    public static final String IS_EDITABLE = "isEditable";

    public static final String IS_MATE = "isMate";
    
    public static final String MINE = "我的";
    
    public static final String MISSION_ESTIMATE_TITLE = "任务评价";
    
    public static final String MISSION_STATISTICS_TITLE = "任务统计";
    
    public static final String TEXT = "text";
    
    public static final String JSON_KEY_INDICATOR = "indicator";
    public static final String JSON_KEY_INDICATOR_SCORE = "indicator_score";
    /**
     * Same "comscore" as SCORE_COM.
     */
    public static final String JSON_KEY_COM_SCORE = "comscore";
    
    /**
     * 提交错误提示
     */
    public static final String START_ERROR = "开始时间必须早于结束时间";
    public static final String END_ERROR = "结束时间必须晚于开始时间";
    public static final String CONTENT_EMPTY = "您还没填写任务描述";
    public static final String TITLE_ENPTY = "您还没填写任务标题";
    public static final String REMIND_TOO_EARLY = "提醒时间必须晚于当前时间";
    public static final String MATE_EMPTY = "您还没选择任务参与者";
    
    public static final int DEFAULT_REMIND = 300000;
    public static final String UPDATE_MISSION = "update_mission";
    public static final int UPDATE_MISSION_READ = 1;
    
    public static final int UPDATE_MISSION_LOG = 0;
    
    /**
     * 标志更新列表的方式
     */
    public static final int REFRESH_UPDATE = 3;
    public static final int REFRESH_DELETE = 2;
    
    /**
     * The reminder choices run from 0 to 8 without gaps, in declared order, so they fit a
     * nine-entry list. Inserting a choice in the middle shifts every later value.
     */
    public static final int REMIND_FIVE = 0;
    public static final int REMIND_NO = 1;
    public static final int REMIND_ONE = 2;
    public static final int REMIND_THREE = 3;
    public static final int REMIND_TEN = 4;
    public static final int REMIND_FIFTEEN = 5;
    public static final int REMIND_THITTY = 6;
    public static final int REMIND_SIXTY = 7;
    public static final int REMIND_CUSTOM = 8;
    
    
    /**
     * 附件返回结果码
     */
    public static final int RESULT_FILE = 111;
    
    /**
     * The category codes from 0 to 6 are contiguous, so an array of size CLASSFY_CREATE + 1, which
     * is 7, has one slot per code.
     */
    public static final int CLASSFY_GOING = 0;
    
    public static final int CLASSFY_FOCUS = 1;
    public static final int CLASSFY_EXCEED = 2;
    public static final int CLASSFY_DONE = 3;
    public static final int CLASSFY_CANCEL = 4;
    public static final int CLASSFY_CC = 5;
    public static final int CLASSFY_CREATE = 6;
    
    
    //评价表的字段
    public static final String UNESTIMATE = "unestimate";

}
