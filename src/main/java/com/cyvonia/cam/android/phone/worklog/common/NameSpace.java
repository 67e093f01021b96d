/*
 * Collects int codes and string keys for the work-log package: activity request and result codes,
 * picture-source and share-screen types, request status values, a broadcast action with its extra
 * key, and lowercase work-log field keys. Int values are unique only within a group; 1 is
 * SEND_MESSAGE, IMAGE_OF_TAKEPHOTO, TYPE_ONE, REQUEST_ERROR and APPRAISE_SHOW alike, so a code
 * must be read against the group its caller expects. Several strings are the same value under
 * different names.
 */
package com.cyvonia.cam.android.phone.worklog.common;

public class NameSpace {
	/**
	 * 1024 to 1028 are distinct from each other and from the small codes below, so one result
	 * handler can switch on them.
	 */
	public final static int REQUESTCODE = 1024;//拍照界面
	public final static int SHOW_BIG_PHOTO = 1025; //照片墙看大图片
	public final static int ANDROID_VESION_OLD = 1026;//老版本
	public final static int ANDROID_VESION_NEW = 1027;//新版本
	public final static int RESULT_CODE = 1028 ;//拍照界面
	public final static int SEND_MESSAGE = 1;//消息
	public final static int ANDROID_VERSION = 19;

	/**
	 * Picture-source ids per the comments: 0 album, 1 camera, 2 add to the photo wall; they reuse
	 * 0 to 2 from other groups.
	 */
	public final static int IMAGE_OF_PHOTOALBUM = 0;//图片选择回调id，从相册选择
	public final static int IMAGE_OF_TAKEPHOTO = 1;//图片选择回调id，从拍照片
	public final static int IMGISADD = 2;//照片墙添加图片

	/** 分享界面调用 **/
	public final static int TYPE_ONE = 1;//今日协助
	/**
	 * Share-screen types 1 to 4, continuing TYPE_ONE.
	 */
	public final static int TYPE_TWO = 2;//我发起的
	public final static int TYPE_THREE = 3;//我接受的
	public final static int TYPE_FOUR = 4;//我发起的新界面

	/**
	 * 0 means success, 1 a request error and 2 a parameter error.
	 */
	public final static int REQUEST_SUCCES = 0;//请求成功
	public final static int REQUEST_ERROR = 1;//请求错误
	public final static int QEQUEST_ERROR = 2;//参数错误

	/** 展示工作日志 */
	public final static int WORKLOG_APPRAISE_TYPE = 1;

	public final static String FAIL = "fail";
	/**
	 * Results are compared by exact value, so this must stay "succes" to match any side producing
	 * it.
	 */
	public final static String SUCCESS = "succes";
	public final static String SETTING = "setting";
	public final static String READED = "readed";

	/** 广播识别码 **/
	public final static String ACTION = "com.cyvonia.action.broadcast";
	public final static String EXTRA = "extra";

	public final static String REFRESH_TIME = "refreshtime";// 刷新时间
	public final static String DATA_STRING = "dataString";
	public final static String UPLOAD_IMG_FLAG = "uploadImgFlag";// 图片上传的标志

	public final static String DELETE_IMG = "deleteImg";

	public final static String WORKLOG = "worklog";
	public final static String WORKLOGS = "worklogs";
	public final static String DATE = "date";
	public final static String MONTH = "month";
	public final static String WEEK = "week";
	public final static String FUNCTION = "function";

	public final static String TYPE = "type";
	public final static String PATH = "path";
	public final static String URL = "url";
	public final static String BITMAP = "Bitmap";
	public static final String LIMIT = "limit";
	/**
	 * PICTUER_NAME and PIC_NAME both hold "picname"; likewise TENAMT_ID and WORKLOG_TENANTID share
	 * "tenantid" and WORKLOG_TIME repeats LOGDATE, so editing one leaves its twin unchanged.
	 */
	public final static String PICTUER_NAME = "picname";
	public final static String POSITION = "position";
	public final static String RECORD_ID = "recordid";
	public final static String TIME = "time";

	public final static String LOGDATE = "logdate";
	public final static String LOG_PICTURE = "logpicture";
	public final static String PIC_NAME = "picname";
	public final static String OFFSET = "offset";
	public final static String PIC_INDEX = "picIndex";

	public final static String TENAMT_ID = "tenantid";
	public final static String FASHION = "fashion";
	public final static String COMMENT_ID = "commentid";

	public static final String UPLOAD_TIME = "uploadtime";

	/**
	 * GBK names a Chinese character set; CONTENT_TYPE is the HTTP header name, not a MIME value.
	 */
	public final static String CHARTSET = "GBK";
	public final static String CONTENT_TYPE = "Content-Type";


	/** 展示工作日志 */
	public final static int WORKLOG_SELECT_TIME = 0;//最新进入日志时间
	/**
	 * Work-log select modes per the comments: 0 latest entry time, 1 likes, reads and comments, 2
	 * reads only.
	 */
	public final static int WORKLOG_SELECT_TYPE = 1;//点赞 阅读 评论
	public final static int WORKLOG_READ_TYPE = 2;//阅读
	public final static int YEAR = 1970;



	/**
	 * Work-log field keys are lowercase, unlike the camelCase ones in ArgumentsName: "logid" here
	 * against "logId" there.
	 */
	public final static String WORKLOG_TENANTID = "tenantid";
	public final static String WORKLOG_ID = "logid";
	public final static String WORKLOG_IMAGE_PATH = "worklogImagePath";

	public final static String WORKLOG_STAFFID = "staffid";
	public final static String WORKLOG_STAFFNAME = "staffname";
	public final static String WORKLOG_type = "type";
	public final static String WORKLOG_CONTENT = "content";
	public final static String WORKLOG_ISBLANK = "isblank";
	public final static String WORKLOG_ADDRESS = "address";
	public final static String WORKLOG_LNG = "lng";
	public final static String WORKLOG_LAT = "lat";
	public final static String WORKLOG_LOGPICTURE = "logpicture";
	public final static String WORKLOG_CREATETIME = "createtime";
	public final static String WORKLOG_DELETED = "deleted";
	public final static String WORKLOG_FASHION = "fashion";


	//获取日志列表
	public final static String WORKLOG_TIME = "logdate";
	public final static String WORKLOG_LIMIT = "limit";
	public final static String WORKLOG_OFFSET = "offset";
	public final static String WORKLOG_UNFIRST = "unfirst";
	public final static String WORKLOG_FIRST = "first";
	public final static String WORKLOG_VERSION = "version";
	public final static String WORKLOG_PHOTOAMOUNT = "photoamount";


	public final static String WORKLOG_DATE = "date";
	public final static String WORKLOG_FIRSTLOG = "firstlong";
	public final static String WORKLOG_STARTTIME = "starttime";
	public final static String WORKLOG_ENDTIME = "endtime";
	/**
	 * WORKLOG_SUMMAYDAYs and WORKLOG_SUMMARYDAYS hold the same "summarydays" value.
	 */
	public final static String WORKLOG_SUMMAYDAYs = "summarydays";
	public final static String WORKLOG_LIMITDAY = "limitday";
	public final static String WORKLOG_MONTH_FLAG = "monthFlag";

	public final static String WORKLOG_POSITION = "position";
	public final static String WORKLOG_FIRSTTIME = "firsttime";
	public final static String WORKLOG_BLANKNAMES = "blanknames";
	public final static String WORKLOG_FILLEDDAY = "filledday";
	public final static String WORKLOG_BLANKDAY = "blankday";
	public final static String WORKLOG_BLANKDATE = "blankdate";
	public final static String WORKLOG_SETTING = "setting";
	public final static String WORKLOG_HASMORE = "hasmore";
	public final static String WORKLOG_BLANKSTAFFS = "blankstaff";
	public final static String WORKLOG_READ_ID = "readid";

	public final static String WORKLOG_SUMMARYS = "summarys";

	public final static String WORKLOG_STAFF_SUMMARYS = "staffsummarys";
	public final static String WORKLOG_CATEGORY = "category";
	public final static String WORKLOG_LOGLIST = "loglist";
	public static final String WORKLOG_SUMMARYDAYS = "summarydays";

	public final static String WORKLOG_FINISHTIME="finishtime";
	public final static String WORKLOG_STAFF="staff";

	public static final String WORKLOG_COMMENTS = "comments";

	public static final String WORKLOG_COMMENT_ID = "commentid";

	public static final String WORKLOG_COMMENT_TIME ="commenttime";

	public   static final String WORKLOG_DATA_TOTAL ="totaldate";

	public static final String WORKLOG_READTIME = "readtime";
	public static final String WORKLOG_READLIST ="readlist";
	/**
	 * A separate int group; RINGUP 0 and APPRAISE_SHOW 1 reuse values from the groups above.
	 */
	public final static int SUBMINT_WORKLOG = 3;
	public final static int RINGUP = 0;
	public final static int APPRAISE_SHOW = 1;
	public final static int APPRAISE_HIDE = 2;

}
