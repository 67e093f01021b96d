/*
 * Holds the key names used in JSON payloads, plus two int notification flags. JSONParseHelper and
 * ParseMsgContentUtil look fields up through these keys, so changing a value changes which key
 * each parser reads. Some constants share a string: TITLE and TITLE_SHARE are both "title", and
 * TYPE and NOTICE_TYPE are both "type". They therefore refer to the same key name, just used in
 * different payloads.
 */
package com.cyvonia.cam.android.communication.util;

public class JsonConsts {
	/**
	 * parseGroup reads RECID, NAME, DESCRIPTION, CREATETIME, OWNER and READONLY into a Group.
	 */
	public static final String RECID = "recid";
	public static final String NICKNAME = "nickname";
	public static final String NAME = "name";
	public static final String STAFFNAME = "staffname";
	public static final String DEPTNAME = "deptname";
	/**
	 * parseTypename reads this key; an empty or missing value leaves the default preview label.
	 */
	public static final String TYPENAME = "typename";
	public static final String ICON = "icon";
	public static final String CODE = "code";
	/**
	 * Also read by parseFileBody as the file description, defaulting to "".
	 */
	public static final String DESCRIPTION = "description";
	public static final String RETINFO = "retinfo";
	public static final String DEVICEID = "device_id";
	public static final String STAFFSTATES = "staff_states";
	/**
	 * parseGroup defaults this to -1, while parseFileBody defaults it to 0 and stores it as the
	 * file date.
	 */
	public static final String CREATETIME = "createtime";
	
	public static final String VOICE = "voice";
	/**
	 * Read by parseFileBody, defaulting to "".
	 */
	public static final String OSSID = "ossid";
	public static final String INSCRIBETIME = "inscribetime";
	public static final String ISATTENTION = "isattention";
	public static final String MISSEDCARDCOUNT = "missedcardcount";
	public static final String ARGS = "args";
	public static final String CUSTOMLIST = "customlist";
	public static final String KIND = "kind";
	public static final String ICONCUSTOM = "iconcustom";
	
	
	/**
	 * parseFileBody reads FILE_PROGRESS ("file_progress"), not this key, for file progress.
	 */
	public static final String PROGRESS = "progress";
	public static final String CUT = "cut";
	public static final String FUNCTION = "function";
	public static final String FORM = "form";
	
	public static final String EXTRA_DEPTS = "extra_depts";
	public static final String SESSIONID = "session_id";
	
	public static final String URL = "url";
	public static final String HEADS = "heads";

	
	
	public static final String IDS = "ids";
	public static final String USERID = "userid";
	public static final String STAFFID = "staff_id";
	/**
	 * Announcement title. It has the same string value as TITLE_SHARE.
	 */
	public static final String TITLE = "title";
	/**
	 * Read both as announcement text and as the plain characters of rich-text content.
	 */
	public static final String TEXT = "text";
	/**
	 * Announcement date; parseAnnouncement uses -1 when it is absent.
	 */
	public static final String DATE = "date";
	public static final String SIGNATURE = "signature";
	/**
	 * The parsers here look up picture and voice entries under PATH, not under this key.
	 */
	public static final String PICINFO = "picinfo";
	/**
	 * parseFileBody reads the file type here with default 1. NOTICE_TYPE has the same string
	 * value.
	 */
	public static final String TYPE = "type";
	/**
	 * Read by parseFileBody; MD5, FILE_NAME and SIZE default to "", "" and 0.
	 */
	public static final String MD5 = "md5";
	public static final String FILE_NAME = "filename";
	public static final String SIZE = "size";
	public static final String CONTENT = "content";
	/**
	 * Used in two roles: as the array of picture or voice entries in a server message, and as a
	 * plain string path inside a file body.
	 */
	public static final String PATH = "path";
	/**
	 * parseFileBody stores this value as the file's runnable id.
	 */
	public static final String THREADID = "threadid";
	public static final String MESSAGE = "message";
	public static final String CLIENTTYPE = "client_type";
	public static final String READLIST = "readlist";
	public static final String NOREADLIST = "noreadlist";
	public static final String NOTAPPROVEDCOUNT = "notapprovedcount";
	public static final String MUTE = "mute";
	public static final String OFFSITECOUNT = "offsitecount";
	public static final String NEEDCHECKCOUNT = "needcheckcount";
	public static final String LEAVECOUNT = "leavecount";
	public static final String NOTIFYTIME = "notify_time";
	/**
	 * Every picture and voice parser reads this key. When it is missing, the current server time
	 * is used.
	 */
	public static final String UPLOADTIME = "uploadtime";
	public static final String KEY = "key";
	public static final String STAFFIDS = "staffids";


	/**
	 * parseGroup reads this with optBoolean, so it is false when absent.
	 */
	public static final String READONLY = "readonly";
	public static final String GROUPIDS = "groupids";
	public static final String DEPT = "dept";
	public static final String DEPTS = "depts";
	public static final String MONTHWORNING = "monthwarning";
	public static final String ABNORMALCOUNT = "abnormalcount";
	public static final String ABSENTEEISMCOINT = "absenteeismcount";
	public static final String LASTNOTIFYTIME = "last_notify_time";
	
	
	public static final String CHATHISTORY = "chathistory";
	public static final String EMAIL = "email";
	public static final String DEFAULT_MOBILE = "default_mobile";
	public static final String POST = "post";
	public static final String BIRTHDAY = "birthday";
	
	public static final String MOBILE = "mobile";
	public static final String PASSWORD = "password";
	public static final String HEADER = "header";
	public static final String BODY = "body";
	public static final String TENANT = "tenant";
	public static final String USER = "user";
	public static final String TITLE_SHARE = "title";
	public static final String IMGURL_SHARE = "imgUrl";
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String INSCRIBE = "inscribe";
	public static final String COLOR = "color";
	public static final String FILES = "files";
	/**
	 * Holds the picture name in picture entries and the voice name in voice entries.
	 */
	public static final String PICNAME = "picname";
	/**
	 * Read as the file id in file bodies, picture and voice entries and rich-text images, usually
	 * defaulting to "".
	 */
	public static final String FILE_ID = "fileid";
	public static final String FID = "fid";
	/**
	 * The file status key is "status"; it is separate from STATE ("state").
	 */
	public static final String FILE_STATUS = "status";
	public static final String FILE_PROGRESS = "file_progress";
	/**
	 * LOC_ADDRESS, LOC_LAT and LOC_LNG equal the literal keys that parseChatLocation reads
	 * directly.
	 */
	public static final String LOC_ADDRESS = "address";
	public static final String LOC_LAT = "lat";
	public static final String LOC_LNG = "lng";
	public static final String LEVEL = "level";
	public static final String OLDPASSWORD = "old_password";
	public static final String NEWPASSWORD = "new_password";
	public static final String MOBILENUM = "mobile_number";
	public static final String EXTRA_DOUBT_TIP = "extra_doubt_tip";
	public static final String GROUPNAME = "groupname";
	/**
	 * parseGroup stores this value as the group's creator id.
	 */
	public static final String OWNER = "owner";
	public static final String VERIFICATION_CODE = "verification_code";
	public static final String GROUPS = "groups";
	public static final String CHANGED_PICS = "changed_pics";
	public static final String DEL_PICS = "del_pics";
	public static final String STAFF = "staff";
	
	public static final String CHATSESSION = "chat_session";
	public static final String CLIENTSESSION = "client_session";
	public static final String PARENT = "parent";
	public static final String ACTION = "action";
	public static final String DESC_SHARE = "desc";
	public static final String URL_SHARE = "link";
	public static final String LIST = "list";
	public static final String STAFFVERSION = "staff_version";
	public static final String GROUPVERSION = "group_version";
	public static final String DEPTVERSION = "dept_version";
	public static final String DEL_CHATMSG_FILTER = "del_chatmsg_filter";
	public static final String MSG = "msg";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	/**
	 * Rich-text content keeps its image list under this key, and each entry carries POS and
	 * FILE_ID.
	 */
	public static final String IMAGES = "images";
	public static final String VERSION = "version";
	public static final String APPLY_TYPE = "applytype";
	public static final String APPLY_ID = "applyid";
	public static final String DETAILID = "detailid";
	public static final String DEL_ANNOUNCE_FILTER = "del_announce_filter";
	public static final String MEMEBERS = "members";
	/**
	 * The voice length in a voice entry. parseVoiceBodyArray writes it, and the voice array
	 * parsers read it with a default of 0.
	 */
	public static final String LENGTH = "length";
	public static final String TOP = "top";
	public static final String NODISTURB = "nodisturb";
	public static final String TOP_VERSION = "top_version";
	public static final String NODISTURB_VERSION = "nodisturb_version";
	public static final String PARENT_ID = "parentId";
	public static final String EDGE = "edge";
	public static final String DELETEDSTAFFS = "deleted_staffs";
	public static final String DELETEDDEPTS = "deleted_depts";
	public static final String CHANGEDSTAFFS = "changed_staffs";
	public static final String CHANGEDDEPTS = "changed_depts";
	public static final String EXTRA = "extra";
	public static final String FILENUM = "filenum";
	public static final String MONTHTARGET = "monthtarget";
	public static final String NOTICE_RECIPIENTS = "recipients";
	public static final String NOTICE_PERMISSIONRECIPIENTS = "perrecipients";
	/**
	 * Same string value as TYPE.
	 */
	public static final String NOTICE_TYPE = "type";
	public static final String NOTICE_DEPTLIST = "deptlist";
	public static final String NOTICE_STAFFLIST = "stafflist";
	public static final String NOTICE_ISFEEDBACK = "isfeedback";
	public static final String NOTICE_READINGTIME = "readingtime";
	public static final String NOTICE_SHOWRECIPIENTS = "showrecipients";
	public static final String NOTICE_SUM = "sum";
	public static final String NOTICE_OFFSET= "offset";
	public static final String NOTICE_LIMIT = "limit";
	public static final String NOTICE_HASMORE= "hasmore";
	public static final String NOTICE_PEOPLENUMBER= "peopleofnub";
	public static final String NOTICE_READCOUNT = "readcount";
	public static final String IS_AUDIT = "isaudit";
	public static final String IS_SELECTABLE = "isSelectable";
	public static final String COUNT = "count";
	public static final String RECENT_LIST = "recentList";
	public static final String ISMERGE = "ismerge";
	public static final String STATE = "state";
	public static final String IS_EDIT = "isedit";
	public static final String EXTEND_FIELD = "extendfield";
	public static final String EXTR_REPEAL = "extr_repeal"; // 更多菜单撤回
	public static final String MAX_LENGTH = "maxlength";
	public static final String CHECKEXPLAIN="checkexplain";
	public static final String RECORDID="recordid";

	public static final String GROUPID = "group_id";

	public static final String ID = "id";
	public static final String ADDMEMBERS = "add_members";
	public static final String REMOVEMEMBERS = "remove_members";
	public static final String DEPTID = "deptid";
	public static final String FAX = "fax";
	public static final String GENDER = "gender";
	public static final String GROUP = "group";
	public static final String ICONID = "icon_id";
	public static final String ISREAD = "isread";
	public static final String MESSAGES = "messages";
	public static final String OFFICETEL = "office_tel";
	/**
	 * A rich-text image's position; optInt makes it 0 when absent.
	 */
	public static final String POS = "pos";
	public static final String QUERY = "query";
	public static final String REASON = "reason";
	public static final String RESULT = "result";
	public static final String STATEDESCRIPTION = "state_description";
	public static final String VISIBILITY = "visibility";
	public static final String ZIPCODE = "zipcode";
	public final static int NO_SOUND = 1;								//无声音
	public final static int NO_SOUND_AND_NOTICE = 2;					//无声音与通知
	public final static String SOUND = "sound";
	public final static String QUALITY = "quality";
	public final static String TEL_NUMBER = "number";					//电话号
	public final static String TEL_EXTENSION = "extension";				//电话分机号
	public final static String TEL_CCODE = "c_code";					//电话国家编码+86
	public final static String TEL_ACODE = "a_code";					//电话地区编码0731

}
