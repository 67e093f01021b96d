/*
 * Gathers the keys, display texts and int codes for the scheduling and work-log code as public
 * static final constants, with no methods and no mutable state. Most String values are short
 * lowercase keys that must match the text they are looked up against letter for letter and in
 * case. Others are not keys: SCHEDULEMANAGER_PASSAUDIT and the BACK_ values hold Chinese text,
 * CHARTSET names the GBK charset, and CONTENT_TYPE is the HTTP header name. Every field is a
 * compile-time constant, so javac copies its value into each class that reads it, and a changed
 * value only reaches recompiled classes.
 */
package com.cyvonia.cam.android.newlog.common;

public class NameSpace {

    /** 排班模块修复通知消息点击查看时，intent里面传递的信息名字 */
    public static final String EXTRA = "extra";
    /** 排班模块修复通知消息点击查看时，popwin里的是否是待确认 */
    public static final String SCHEDULEMANAGER_AFIRMAUDIT = "待确认";
    /** 排班模块修复通知消息点击查看时，popwin里的是否是待审批 */
    public static final String SCHEDULEMANAGER_WAITAUDIT = "待审批";
    /** 排班模块修复通知消息点击查看时，调换班详情是否是待确认 */
    public static final int CHANGELIST_AFFIRMAUDIT = 1;
    /** 排班模块修复通知消息点击查看时，调换班详情是否是通过审批 */
    public static final int CHANGELIST_PASS_AUDIT = 2;
    /** 排班模块修复通知消息点击查看时，调换班详情是否是驳回审批 */
    public static final int CHANGELIST_REJECT_AUDIT = 3;
    /** 排班模块修复通知消息点击查看时，调换班详情是否是待审批 */
    public static final int CHANGELIST_WAITAUDIT = 0;
    /** 排班模块修复通知消息点击查看时，排班表通过审批字段 */
    public static final String SCHEDULEMANAGER_PASSAUDIT = "通过";
    /** 排班模块修复通知消息点击查看时，排班表驳回审批字段 */
    public static final String SCHEDULEMANAGER_REJECTAUDIT = "驳回";
    /** 排班模块修复通知消息点击查看时，排班表取回字段 */
    public static final String SCHEDULEMANAGER_REPEAL = "取回";
    /** 排班模块修复通知消息点击查看时，popwin里的是否是同意换班 */
    public static final String SCHEDULEMANAGER_AFFIRMAUDIT_PASSBTN = "同意";
    /** 排班模块 通过审批确认时contents */
    public static final String SCHEDULEMANAGER_AFFIRMAUDIT_CHANGE_PASSEXPLAN = "已同意换班";
    /** 排班模块 驳回审批确认时contents */
    public static final String SCHEDULEMANAGER_AFFIRMAUDIT_CHANGE_REJECTEXPLAN = "已拒绝换班";
    /** 排班模块修复通知消息点击查看时，popwin里的是否是拒绝换班 */
    public static final String SCHEDULEMANAGER_AFFIRMAUDIT_REJECTBTN = "拒绝";
    /** 待审批 */
    public static final int WAIT_AUDIT = 0;
    /** 排班模块修复通知消息点击查看时，调换班详情是否是通过审批 */
    public static final int PASS_AUDIT = 1;
    /** 排班模块修复通知消息点击查看时，调换班详情是否是驳回审批 */
    public static final int REJECT_AUDIT = 2;
    /** 排班模块修复通知消息点击查看时，调换班详情是否是取回 */
    public static final int REPEAL = 5;
    /** 排班模块修复通知消息点击查看时，排班表是否通过 */
    public static final int SCHEDULEMANAGER_PASS = 0;
    /** 排班模块修复通知消息点击查看时，排班表是否驳回 */
    public static final int SCHEDULEMANAGER_REJECT = 1;
    /** 排班模块修复通知消息点击查看时，扩展接口用到的是否是通过审批字段 */
    public static final String SCHEDULEMANAGER_AFFIRMAUDIT_RELAY_PASSEXPLAN = "已同意替班";
    /** 排班模块修复通知消息点击查看时，扩展接口用到的是否是驳回审批字段 */
    public static final String SCHEDULEMANAGER_AFFIRMAUDIT_RELAY_REJECTEXPLAN = "已拒绝替班";
    /** 排班模块修复通知消息点击查看时，调换班详情是否接收抄送 */
    public static final int CC_2ME = 3;
    /** 返回按钮文字 调班单 */
    public static final String BACK_CHANGESHIFT = "调班单";
    /** 返回按钮文字 调换班 */
    public static final String BACK_CHANGESHIFTLIST = "调换班";
    /** 返回按钮文字 我的排班 */
    public static final String BACK_MYSCHEDULING = "我的排班";
    /** 返回按钮文字 排班表 */
    public static final String BACK_SCHEDULINGTAB = "排班表";
    /** 返回按钮文字 调换班审批 */
    public static final String BACK_SHIFTAUDITLIST = "调换班审批";
    /** 排班模块修复登录时返回的json数据中action字段 */
    public static final String SCHEDULEMANAGER_ACTION = "action";
    /** 排班模块修复登录时返回的json数据中changelist字段 */
    public static final String CHANGE_LIST = "changelist";
    /** 排班模块调换班列表 */
    public static final String SCHEDULEMANAGER_SCHEDULES = "schedules";
    /** 排班模块 通过审批确认时url */
    public static final String SCHEDULEMANAGER_TODOS = "todos";
    /** 跳转到换班界面的type值判断 */
    public static final String FASHION = "fashion";
    /** 排班模块修复登录时返回的json数据中id字段 */
    public static final String SCHEDULEMANAGER_ID = "id";
    /** 排班模块修复登录时返回的json数据中type字段 */
    public static final String SCHEDULEMANAGER_TYPE = "type";
    /** 排班模块修复登录时返回的json数据中contents字段 */
    public static final String SCHEDULEMANAGER_CONTENTS = "contents";
    /** 排班模块修复登录时返回的json数据中auditor字段 */
    public static final String SCHEDULEMANAGER_AUDITOR = "auditor";
    /** 排班模块修复登录时返回的json数据中changestaff字段 */
    public static final String SCHEDULEMANAGER_CHAGESTAFF = "changestaff";
    /** 排班模块修复登录时返回的json数据中是否走考勤时段制字段 */
    public static final String SCHEDULEMANAGER_INTACTSHIFT = "intactshift";
    /** 排班模块修复登录时返回的json数据中iswork字段 */
    public static final String SCHEDULEMANAGER_ISWORK = "iswork";
    /** 排班模块修复登录时返回的json数据中date字段 */
    public static final String SCHEDULEMANAGER_DATE = "date";
    /** 排班模块修复登录时返回的json数据中changedate字段 */
    public static final String SCHEDULEMANAGER_CHANGEDATE = "changedate";
    /** 排班模块修复登录时返回的json数据中starttime字段 */
    public static final String SCHEDULEMANAGER_STARTTIME = "starttime";
    /** 排班模块返回的json数据中finishtime字段 */
    public static final String SCHEDULEMANAGER_ENDTIME = "finishtime";
    /** 排班模块修复登录时返回的json数据中datestring字段 */
    public static final String SCHEDULEMANAGER_TITLEDATE = "datestring";
    /** 排班表接口中的shiftdetail */
    public static final String SCHEDULEMANAGER_SHIFTDETAIL = "shiftdetail";
    /** 排班表接口中的shift */
    public static final String SCHEDULEMANAGER_SHIFT = "shift";
    /** 排班表接口中的shiftlist */
    public static final String SCHEDULEMANAGER_SHIFTLIST = "shiftlist";
    /** 排班表接口中的shifttime */
    public static final String SCHEDULEMANAGER_SHIFTTIME = "date";
    /** 排班表接口中的shifttitle */
    public static final String SCHEDULEMANAGER_SHIFTTITLE = "title";
    /** 排班表接口中的workstate */
    public static final String SCHEDULEMANAGER_STATE = "state";
    /** 排班模块扩展接口中的intactscheduling */
    public static final String SCHEDULEMANAGER_INTACTSCHEDULING = "intactscheduling";
    /** 排班模块调换班列表接口中的schedule */
    public static final String SCHEDULEMANAGER_SCHEDULE = "schedule";
    /** 排班模块调换班列表接口中的schedulingdate */
    public static final String SCHEDULEMANAGER_SCHEDULINGDATE = "schedulingdate";
    /** 排班模块调换班列表接口中的schedulingshift */
    public static final String SCHEDULEMANAGER_SCHEDULINGSHIFT = "schedulingshift";
    /** 排班模块调换班列表接口中的changeshifttime */
    public static final String SCHEDULEMANAGER_CHANGESHIFTTIME = "changeshifttime";
    /** 排班模块调换班列表接口中的worktime */
    public static final String SCHEDULEMANAGER_WORKTIME = "worktime";
    /** 排班模块调换班列表接口中的reststaff */
    public static final String SCHEDULEMANAGER_RESTSTAFF = "reststaff";
    /** 排班模块调换班列表接口中的stafflist */
    public static final String SCHEDULEMANAGER_STAFFLIST = "stafflist";
    /** 排班模块调换班接口中的changeshiftcommit */
    public static final String SCHEDULEMANAGER_CHANGESHIFTCOMMIT = "changeshiftcommit";
    /** 我的排班跳转过来的 */
    public static final int SCHEDULEMANAGER_ISFROMMYSCHEDULING = 0;
    /** 排班表跳转过来的 */
    public static final int SCHEDULEMANAGER_ISFROMSCHEDULINGTAB = 1;
    /** 调换班跳转过来的 */
    public static final int SCHEDULEMANAGER_ISFROMCHANGESHIFT = 2;
    /** 调换班日期 */
    public static final String SCHEDULEMANAGER_ORIGINALDATE = "originaldate";
    /** 原班次 */
    public static final String SCHEDULEMANAGER_ORIGINALSHIFT = "originalshift";
    /** 原班次时间 */
    public static final String SCHEDULEMANAGER_ORIGINALSHIFTTIME = "originalshifttime";
    /** 原班次人员 */
    public static final String SCHEDULEMANAGER_ORIGINALSTAFF = "originalstaff";
    /** 换班标题 */
    public static final String SCHEDULEMANAGER_CHANGESHIFTLIST = "changeshiftlist";
    /** 是否原班次 */
    public static final String SCHEDULEMANAGER_ISORIGINAL = "isoriginal";
    /** 换班或取回 */
    public static final String SCHEDULEMANAGER_NAME = "name";
    /** 原因，驳回理由 */
    public static final String SCHEDULEMANAGER_REASON = "reason";
    /** 人员 */
    public static final String SCHEDULEMANAGER_FROM = "from";
    /** 排班id */
    public static final String SCHEDULEMANAGER_SCHEDULEID = "scheduleid";
    /** 抄送人员 */
    public static final String SCHEDULEMANAGER_CCS = "ccs";
    /** 本页已返回列表的长度 */
    public static final String SCHEDULEMANAGER_OFFSET = "offset";
    /** 请求限制的条数 */
    public static final String SCHEDULEMANAGER_LIMIT = "limit";
    /** 调换班页面点击提交时的接收的各种id */
    public static final String SCHEDULEMANAGER_CHANGESHIFT = "changeshift";
    /** 备注信息 拒绝理由 */
    public static final String SCHEDULEMANAGER_REJECTREASON = "rejectreason";
    /** 提交调班时markType字段需相应改变 */
    public static final int CHANGE_SHIFT = 1;
    /** 提交调班时markType字段需相应改变 */
    public static final int WORKOFF_SHIFT = 2;
    /** 提交调班时markType字段需相应改变 */
    public static final int RELAY_SHIFT = 0;
    /** 增加班次 */
    public static final int CHANGESHIFT_ADD = 1;
    /** 删除班次 */
    public static final int CHANGESHIFT_DEL = 0;
    /** 选择图片类型 0为相册 */
    public static final int IMAGE_OF_PHOTOALBUM = 0;
    /** 选择图片类型 1为拍摄 */
    public static final int IMAGE_OF_TAKEPHOTO = 1;
    /** 提醒未走考勤时段制时需弹出生成对话框 所需要的参数 */
    public static final int SEND_MESSAGE = 1;
    /** 提醒未走考勤时段制时需弹出生成对话框 所需要的参数 */
    public static final int RINGUP = 0;
    /** 调换班提交列表中是否标注选中的那条班次 */
    public static final int IMGISADD = 2;
    /** 图片信息 */
    public static final String PICINFO = "picinfo";
    /** 上传图片标志 */
    public static final String UPLOAD_IMG_FLAG = "uploadImgFlag";
    /** 跳转查看大图 */
    public static final int SHOW_BIG_PHOTO = 1025;
    /** 删除语音 */
    public static final int DEL_VOICE = 1;
    /** 上传语音 */
    public static final int UPLOAD_VOICE = 0;
    /** 删除工作日志大图 */
    public static final String DELETE_IMG = "deleteImg";
    /** 日志语音名称 */
    public static final String RECORD_ID = "recordid";
    /** 描述 */
    public static final String DESCRIPTION = "description";
    /** works字段 */
    public static final String WORKS = "works";
    /** 日志内容 */
    public static final String WORKLOG = "worklog";
    /** 日志列表 */
    public static final String WORKLOGS = "worklogs";
    /** 班次 */
    public static final String SHIFT = "shift";
    /** 班次id */
    public static final String SHIFT_ID = "shiftid";
    /** 设置 */
    public static final String SETTING = "setting";
    /** 更新阅读状态 */
    public static final String READED = "readed";
    /** 接口名 */
    public static final String FUNCTION = "function";
    /** 接口名 */
    public static final String TODO_FUNCTION = "function";
    /** 待办类型 */
    public static final String TODO_TYPE = "typeid";
    /** 类型 */
    public static final String TYPE = "type";
    /** 日期 */
    public static final String DATE = "date";
    /** 日期字符串 */
    public static final String DATA_STRING = "dataString";
    /** PUSH信息用到 */
    public static final String PUSH_STATE = "pushstate";
    /** PUSH信息用到 */
    public static final String PUSH_ISAUDIT = "isaudit";

    /** 获取工作日志列表时偏移量 */
    public static final String OFFSET = "offset";
    /** 每次获取工作日志条数 */
    public static final String LIMIT = "limit";
    /** 日志提交日期 */
    public static final String LOGDATE = "logdate";
    /** 补录日期 */
    public static final String TIME = "time";
    /** 图片名称 */
    public static final String PICTUER_NAME = "picname";
    /** 图片名称 */
    public static final String PIC_NAME = "picname";
    /** 日志图片名称 */
    public static final String LOG_PICTURE = "logpicture";
    /** 日志语音名称 */
    public static final String LOG_VOICE = "logvoice";
    /** 语音日志长度 */
    public static final String LENGTH = "length";
    /** 工作日志的提交时间 */
    public static final String UPLOAD_TIME = "uploadtime";
    /** 工作日志是否被阅读 */
    public static final String IS_READ = "isread";
    /** 本地接口的接收广播的ACTION */
    public static final String ACTION = "com.cyvonia.action.broadcast";
    /** 解析filledDay字段 */
    public static final String WORKLOG_FILLEDDAY = "filledday";
    /** 解析blankDay字段 */
    public static final String WORKLOG_BLANKDAY = "blankday";
    /** 解析blankDate字段 */
    public static final String WORKLOG_BLANKDATE = "blankdate";
    /** 字符集 */
    public static final String CHARTSET = "GBK";
    /** 租户id */
    public static final String TENAMT_ID = "tenantid";
    /** 文件id */
    public static final String FILE_ID = "fileid";
    /** 人员id */
    public static final String STAFF_ID = "staffid";
    /** 人员id列表 */
    public static final String STAFF_IDS = "staffids";
    /** 人员 */
    public static final String STAFF = "staff";
    /** 路径 */
    public static final String PATH = "path";
    /**
     * 编码
     */
    public static final String CONTENT_TYPE = "Content-Type";
    /** 地址 */
    public static final String URL = "url";
    /** 点击大图时显示的图片的第几张 */
    public static final String PIC_INDEX = "picIndex";
    /** 点击子项时用来标记点的哪个 */
    public static final String POSITION = "position";
    /** 用来取一个月的第一天是星期几 */
    public static final String WEEK = "week";
    /** 上个界面某个时间点的时间日期 */
    public static final String MONTH = "month";
    /** 获得Bitmap时，从BUNDLE中拿到那个字段 */
    public static final String BITMAP = "Bitmap";
    /** 工作日志中提交带来的数据字段 */
    public static final int WORKLOG_SELECT_TYPE = 1;
    /** 工作日志中提交带来的字段 */
    public static final int WORKLOG_SELECT_TIME = 0;
    /** 用1970年来存储不限到哪一年 */
    public static final int YEAR = 1970;
    /** 未点击时候的显示 */
    public static final String NO_SELECT = "notselect";
    /** android版本新加功能判断 */
    public static final int ANDROID_VESION_NEW = 0x403;
    /** android版本差异 */
    public static final int ANDROID_VESION_OLD = 0x402;
    /** android版本差异 */
    public static final int ANDROID_VERSION = 19;
    /** 评论删除日志 */
    public static final String DELETE_COMMENT = "delete_comment_intent_filter";
    /** 评论id */
    public static final String COMMENT_ID = "commentid";
    /** 显示评价 */
    public static final int APPRAISE_SHOW = 1;
    /** 隐藏评价 */
    public static final int APPRAISE_HIDE = 2;

    // 工作日志新建以及界面 勿动
    /** 请求成功标识 0 */
    public static final int REQUEST_SUCCES = 0;
    /** 请求出错标识 1 */
    public static final int REQUEST_ERROR = 1;
    /** 请求失败（未绑定）标识 3 */
    public static final int REQUEST_NEED_BIND = 3;
    /** 1024 */
    public static final int REQUESTCODE = 0x400;
    /** 1028 */
    public static final int RESULT_CODE = 0x404;
    /** 日志 */
    public static final int TYPE_ONE = 1;
    /** 周报 */
    public static final int TYPE_TWO = 2;
    /** 月报 */
    public static final int TYPE_THREE = 3;
    /** 总结 */
    public static final int TYPE_FOUR = 4;
    /** 请求成功标识 2 */
    public static final int REQUEST_verify_SUCCES = 2;
    /** 成功 */
    public static final String SUCCESS = "succes";
    /** 失败 fail */
    public static final String FAIL = "fail";
    /** 列表类型 单选 */
    public static final int SELECT_SINGLE = 0;
    /** 列表类型 多选 */
    public static final int SELECT_MORE = 1;
    /** 请求错误标识 2 */
    public static final int QEQUEST_ERROR = 2;
    /** 日志 阅读类型 */
    public static final int WORKLOG_READ_TYPE = 2;
    /** 日志 评论类型 */
    public static final int WORKLOG_APPRAISE_TYPE = 1;
    /** 提交日志 */
    public static final int SUBMINT_WORKLOG = 3;
    /** 日志 日期 */
    public static final String WORKLOG_DATE = "date";
    /** 日志 id */
    public static final String WORKLOG_ID = "logid";
    /** 日志 内容 */
    public static final String WORKLOG_CONTENT = "content";
    /** 日志 类型 */
    public static final String WORKLOG_type = "type";
    /** 日志 位置Position */
    public static final String WORKLOG_POSITION = "position";
    /** 日志 阅读时间 */
    public static final String WORKLOG_READTIME = "readtime";
    /** 日志 是否被补写 */
    public static final String WORKLOG_ISBLANK = "isblank";
    /** 日志 补写名字 */
    public static final String WORKLOG_BLANKNAMES = "blanknames";
    /** 日志 补写人员 */
    public static final String WORKLOG_BLANKSTAFFS = "blankstaff";
    /** 日志 是否有更多 */
    public static final String WORKLOG_HASMORE = "hasmore";
    /** 日志 非第一条 */
    public static final String WORKLOG_UNFIRST = "unfirst";
    /** 日志 是否第一天 */
    public static final String WORKLOG_FIRST = "first";
    /** 日志 开始时间 */
    public static final String WORKLOG_STARTTIME = "starttime";
    /** 日志 最后次的时间 */
    public static final String WORKLOG_ENDTIME = "endtime";
    /** 日志 总日期 */
    public static final String WORKLOG_DATA_TOTAL = "totaldate";
    /** 日志 方式 */
    public static final String WORKLOG_FASHION = "fashion";
    /** 日志 设置 */
    public static final String WORKLOG_SETTING = "setting";
    /** 日志 列表 */
    public static final String WORKLOG_LOGLIST = "loglist";
    /** 日志 分类 */
    public static final String WORKLOG_CATEGORY = "category";
    /** 日志 租户id */
    public static final String WORKLOG_TENANTID = "tenantid";
    /** 日志 地点名称 */
    public static final String WORKLOG_ADDRESS = "address";
    /** 日志 纬度 */
    public static final String WORKLOG_LAT = "lat";
    /** 日志 经度 */
    public static final String WORKLOG_LNG = "lng";
    /** 日志 创建时间 */
    public static final String WORKLOG_CREATETIME = "createtime";
    /** 日志 提交时间 */
    public static final String WORKLOG_FINISHTIME = "finishtime";
    /** 日志 用户名称/头像 */
    public static final String WORKLOG_STAFF = "staff";
    /** 日志 时间 */
    public static final String WORKLOG_TIME = "logdate";
    /** 日志 图片 */
    public static final String WORKLOG_LOGPICTURE = "logpicture";
    /** 日志 评论 */
    public static final String WORKLOG_COMMENTS = "comments";
    /** 日志 评论ID */
    public static final String WORKLOG_COMMENT_ID = "commentid";
    /** 日志 评论 时间 */
    public static final String WORKLOG_COMMENT_TIME = "commenttime";
    /** 日志 是否删除 */
    public static final String WORKLOG_DELETED = "deleted";
    /** 日志 阅读ID */
    public static final String WORKLOG_READ_ID = "readid";
    /** 日志 阅读列表 */
    public static final String WORKLOG_READLIST = "readlist";
    /** 日志 是否第一条的Log */
    public static final String WORKLOG_FIRSTLOG = "firstlong";
    /** 日志 图片个数 */
    public static final String WORKLOG_PHOTOAMOUNT = "photoamount";
    /** 日志 设置 版本 */
    public static final String WORKLOG_VERSION = "version";
    /** 日志 设置 本地 保存路径*/
    public static final String WORKLOG_IMAGE_PATH = "worklogImagePath";
    /** 日志 月份标志 */
    public static final String WORKLOG_MONTH_FLAG = "monthFlag";
    /** 日志 偏移量 */
    public static final String WORKLOG_OFFSET = "offset";
    /** 日志 条数 */
    public static final String WORKLOG_LIMIT = "limit";
    /** 日志 设置 日期 */
    public static final String WORKLOG_SUMMAYDAYs = "summarydays";
    /** 日志 设置 日期 */
    public static final String WORKLOG_SUMMARYDAYS = "summarydays";
    /** 日志 总结 */
    public static final String WORKLOG_SUMMARYS = "summarys";
    /** 日志 提交人/点评人 总结语 */
    public static final String WORKLOG_STAFF_SUMMARYS = "staffsummarys";
    /** 日志 设置 第一天提交日志时间 */
    public static final String WORKLOG_FIRSTTIME = "firsttime";
    /** 日志 设置 限制天数 */
    public static final String WORKLOG_LIMITDAY = "limitday";
    /** 日志查看，一层查看列表 */
    public static final String WORKLOG_STAFFID = "staffid";
    /** 日志查看，一层查看列表 */
    public static final String WORKLOG_STAFFNAME = "staffname";
    /** 到达计时器时间，查询是否提交 */
    public static final String REFRESH_TIME = "refreshtime";
}
