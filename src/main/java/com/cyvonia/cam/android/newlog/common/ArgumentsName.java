/*
 * Defines the string keys under which log values are stored and read back, one public static final
 * String per field, with no methods and no state. A value put under one of these keys can only be
 * read back with the identical string, so editing a key's text breaks every reader and writer that
 * still uses the old text. All fields are compile-time constants, so javac copies each value into
 * the classes that read it, and a changed value only reaches classes that are recompiled.
 */
package com.cyvonia.cam.android.newlog.common;

/**
 * Key styles are mixed: camelCase such as "logId" sits next to snake_case such as "pic_name" and
 * "upload_time", and the strings are case-sensitive. So UPLOADTIME ("uploadTime") and UPLOAD_TIME
 * ("upload_time") are two different keys, not one. Several names recur in NameSpace with other
 * values: CONTENT_TYPE is "content_typee" here but "Content-Type" there, and LOG_PICTURE is
 * "logPicture" here but "logpicture" there. The class qualifier, not the field name, decides which
 * key is used.
 */
public class ArgumentsName {

    /**日志id*/
    public static final String LOG_ID = "logId";
    /**提交/修改时间*/
    public static final String CTREATE_TIME = "createTime";
    /**是否第一条提交日志*/
    public static final String FIRST_LOG = "firstLog";
    /**当前显示的日志对象的位置*/
    public static final String FIRST_POSITION = "firstPosition";
    /**地点名称*/
    public static final String LOCATION_NAME = "locationName";
    /**类型0/1/2->日/周/月*/
    public static final String TYPE = "type";
    /**经度*/
    public static final String LNG = "lng";
    /**纬度*/
    public static final String LAT = "lat";
    /**日志分类*/
    public static final String CATEGORY = "category";
    /**地点*/
    public static final String ADDRESS = "address";
    /**是否删除  0->未删除 1-> 已删除*/
    public static final String DELEDED = "deleted";
    /**提交状态  0-> 未提交 1->已提交*/
    public static final String STATE = "state";
    /**时间*/
    public static final String DATE = "date";
    /**日志内容*/
    public static final String CONTENT = "content";
    /**内容类型*/
    public static final String CONTENT_TYPE = "content_typee";
    /**是否已读*/
    public static final String IS_READ = "isRead";
    /**已读*/
    public static final String READ = "readed";
    /** 阅读记录的id */
    public static final String READ_ID = "readid";
    /** 阅读 人id */
    public static final String STAFF_ID = "staffId";
    /** 阅读人 姓名 */
    public static final String STAFF_NAME = "staffName";
    /** 阅读时间 */
    public static final String READ_TIME = "readTime";
    /**评论id*/
    public static final String COMMENT_ID = "commentId";
    /** 评论时间*/
    public static final String COMMENT_TIME = "commentTime";
    /** 图片ID*/
    public static final String FILE_ID = "fileId";
    /** 版本*/
    public static final String VERSION = "version";
    /**
     * 是否补写
     * 
     */
    public static final String ISBLANK = "isBlank";
    /**
     * 补写人名称
     */
    public static final String BLANKNAMES = "blanknames";
    /**
     * 补写字段
     */
    public static final String BLANKDATE = "blankDate";
    /**
     * 语音时长
     */
    public static final String LENGTH = "length";
    /**
     * 语音路径
     */
    public static final String VOICE = "voice";
    /**
     * 图片数量
     */
    public static final String PICTURE_COUNT = "pictureCount";
    /**
     * 图片信息列表
     */
    public static final String PIC_LIST = "picList";
    /**
     * 图片名称
     */
    public static final String PIC_NAME = "pic_name";
    /**
     * 补写日规则
     */
    public static final String BLANK_DAY = "blankDay";
    /**
     * 填写日规则
     */
    public static final String FILED_DAY = "filledDay";
    /**
     * 总结日规则
     */
    public static final String SUMMARY_DAY = "summaryDay";
    /**
     * 第一条提交日志的时间
     */
    public static final String FIRSTTTIME = "firstTime";
    /**
     * 日志图片
     */
    public static final String LOG_PICTURE = "logPicture";
    /**
     * 人员
     */
    public static final String STAFF = "staff";
    /**
     * 语音列表
     */
    public static final String VOICE_LIST = "voiceList";
    /**
     * 评论列表
     */
    public static final String COMMENT_LIST = "commentList";
    /**
     * 阅读列表
     */
    public static final String READ_LIST = "readList";
    /**点评和提交人总结列表*/
    public static final String STAFF_SUMMARY = "staffSumarys";
    /**月份标志*/
    public static final String MONTH_FLAG = "monthFlag";
    /**开始时间*/
    public static final String START_TIME = "startTime";
    /**结束时间*/
    public static final String FINISH_TIME = "finishTime";
    /**日志日期*/
    public static final String LOG_DATE = "logDate";
    /**上传时间*/
    public static final String UPLOADTIME = "uploadTime";
    /**日志上传的时间戳*/
    public static final String UPLOAD_TIME = "upload_time";
    /**图片数量*/
    public static final String PHOTOAMOUNT = "photoamount";
}
