package com.cyvonia.cam.android.phone;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import com.baidu.location.LocationClient;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.attendrank.bean.AttendRankingBean;
import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.choosemultipics.ImageItem;
import com.cyvonia.cam.android.communication.db.AnnouncementDbHelper;
import com.cyvonia.cam.android.communication.db.DeptInfoDbHelper;
import com.cyvonia.cam.android.communication.db.GroupInfoDbHelper;
import com.cyvonia.cam.android.communication.db.GroupMemberDbHelper;
import com.cyvonia.cam.android.communication.db.MsgRecentDbHelper;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.communication.db.SplashImgInfoDbHelper;
import com.cyvonia.cam.android.communication.db.StaffInfoDbHelper;
import com.cyvonia.cam.android.communication.db.VersionDbHelper;
import com.cyvonia.cam.android.communication.http.DoNotifyTask;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.ContactVersionSpUtil;
import com.cyvonia.cam.android.customerinfo.util.CustomerVersionSpUtil;
import com.cyvonia.cam.android.customervisit.util.RelatedVersionSpUtil;
import com.cyvonia.cam.android.customervisit.util.VisitVersionSpUtil;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.customform.bean.FormRedDot;
import com.cyvonia.cam.android.customform.bean.LruCacheUnit;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.plugin.voice.RecordLayout;
import com.cyvonia.cam.android.customform.task.FormToFunctionUtil;
import com.cyvonia.cam.android.expensemanage.db.BankDBHelper;
import com.cyvonia.cam.android.expensemanage.db.CityDBHelper;
import com.cyvonia.cam.android.meeting.db.MeetFileDbHelper;
import com.cyvonia.cam.android.meeting.db.MeetMemberDbHelper;
import com.cyvonia.cam.android.meeting.db.MeetRemindEventDbHelper;
import com.cyvonia.cam.android.meeting.db.MeetReplyDbHelper;
import com.cyvonia.cam.android.meeting.db.MeetingCheckDbHelper;
import com.cyvonia.cam.android.meeting.db.MeetingDbHelper;
import com.cyvonia.cam.android.meeting.db.PictureDbHelper;
import com.cyvonia.cam.android.meeting.util.MeetVersionSpUtil;
import com.cyvonia.cam.android.meetingroom.bean.MRConfigBean;
import com.cyvonia.cam.android.mission.db.MissionEstimateDbHelper;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.db.MissionLogDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.db.MissionPicDbHelper;
import com.cyvonia.cam.android.mission.db.MissionRemindEventDbHelper;
import com.cyvonia.cam.android.mission.util.MissionVersionSpUtil;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.db.ExternalFileDbHelper;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend;
import com.cyvonia.cam.android.phone.broadcast.AlarmReceiver;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.bean.FunctionCardBean;
import com.cyvonia.cam.android.phone.checklist.DataSubordinate;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.config.SpUtil;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.db.LocationCheckDbHelper;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.modle.CheckedScope;
import com.cyvonia.cam.android.phone.modle.RowSettringBean;
import com.cyvonia.cam.android.phone.statistics.bean.Statistics;
import com.cyvonia.cam.android.phone.transfer.db.AttachmentFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;
import com.cyvonia.cam.android.phone.transfer.utils.RunnableControl;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.FunctionUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RedDotUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.register.activity.EnterOrRegisterActivity;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用：保存登录后的全局状态、各租户的数据库和缓存；设置项保存在 PropertiesConfig 中
 */
public class CAMApp extends Application {
	public static int ALL_DEPTS_STAFFS_STYLE;
	public static int APPLY_STATE;
	public static int APPLY_TYPE;
	public static int CHAT_TOOL_NUM = 5;
	public static int NUM;
	public static int USER_OWN_DEPT_STAFFS;
	public static ArrayList<Activity> activities = new ArrayList<>();
	public HashMap<String, ArrayList<CustfSubForm>> addSubMap = new HashMap<>();
	public HashMap<String, HashMap<String, CustfSubForm>> alterSubMap = new HashMap<>();
	public static String assetManagementUrl;
	public static AttendRankingBean attendRankingBean;
	public static int attendance_audit;
	public static HashMap<String, ExternalDealtBean> batExternalDealtBeanMap = new HashMap<>();
	public static int busitravel_approval;
	public ConnectionDetector cd;
	public String channelId;
	public String channelName;
	public HashMap<String, UploadFile> chatUpLoadMap = new HashMap<>();
	public static JSONArray checkRules;
	public static int checkType;
	public static boolean checking;
	public static boolean ci_IsCanAddCus;
	public static boolean ci_IsServiceSearch;
	public static String ci_NoSearchDataTip;
	public ArrayList<HashMap<String, Object>> citys = new ArrayList<>();
	public String copyRight;
	public boolean cusCheckIsRun;
	public HashMap<String, HashMap<String, String>> delSubMap = new HashMap<>();
	public static long deltaTime;
	public BroadcastReceiver dismissProgressBarReceiver;
	public static String endTime;
	public static String extWorkName;
	public static int faceAcTime;
	public static int faceSetting;
	public int fileSizeLimit = 50; // MB, read by the forms that attach files; the file picker's own default
	public static HashMap<String, FormRedDot> formRedDotMap = new HashMap<>();
	public static boolean hasUnbindPermission;
	public static boolean isAccreditSchedule;
	public static boolean isAchievementOpen;
	public static boolean isAddressBookOpen;
	public static boolean isAllographOpen;
	public boolean isAppInside;
	public static boolean isApplyBuyOpen;
	public static boolean isApplyGenerlOpen;
	public static boolean isApplyReimbursementOpen;
	public static boolean isApplySalesOpen;
	public static boolean isAttendAuditOpen;
	public static boolean isAttendBlockUpOpen;
	public static boolean isAttendCheckOpen;
	public static boolean isAttendMainSwitchOpen;
	public static boolean isAttendRankingOpen;
	public static boolean isAttendanceMachineOpen;
	public static boolean isBaoxiaoAccountBook;
	public static boolean isBaoxiaoApply;
	public static boolean isBaoxiaoAudit;
	public static boolean isBusinessAccount;
	public static boolean isBusinessApplyOpen;
	public static boolean isBusinessAuditOpen;
	public static boolean isChangeFaceOpen;
	public static boolean isChangeShiftAuditOpen;
	public static boolean isChangeShiftOpen;
	public static boolean isChatOpen;
	public static boolean isChatReadStateOpen;
	public static boolean isChatWaterMarkOpen;
	public static boolean isCheckByAlarm;
	public static boolean isCheckCorrection;
	public static boolean isCheckedIn;
	public static boolean isCloudOpen;
	public static boolean isCtripOrder;
	public static boolean isCurDayCheck;
	public static boolean isCusVisitMarketSupport;
	public static boolean isCustomerApplyOpen;
	public static boolean isCustomerAssignVisitOpen;
	public static boolean isCustomerAuditOpen;
	public static boolean isCustomerNextRequiredOpen;
	public static boolean isCustomerOpen;
	public static boolean isCustomerVisitForcePhoto;
	public static boolean isCustomerVisitOpen;
	public static boolean isCyvoniaStatistics;
	public static boolean isDoorControlOpen;
	public static boolean isEIPMeetManage;
	public static boolean isEIPNoticeOpen;
	public static boolean isEvaStaffOpen;
	public static boolean isEvaStaffVisible;
	public static boolean isExperience;
	public static boolean isFaceAuditOpen;
	public static boolean isFaceOpen;
	public static boolean isFileManageOpen;
	public static boolean isFirstAlarm;
	public static boolean isFlowCenterOpen;
	public static boolean isGHStartOpen;
	public static boolean isGeneralNoticeOpen;
	public static boolean isHasDealt;
	public static boolean isHelpLeave;
	public static boolean isLeaveAgreeNeedReason;
	public static boolean isLeaveApplyOpen;
	public static boolean isLeaveAuditOpen;
	public static boolean isLianChangDataDisplyOpen;
	public static boolean isMR;
	public static boolean isMRAuditOpen;
	public static boolean isMRBookOpen;
	public static boolean isMRManageOpen;
	public static boolean isManagerSchedule;
	public boolean isMatesDialog;
	public static boolean isMatesLocationOpen;
	public static boolean isMeetingOpen;
	public static boolean isMeetingSummaryOpen;
	public static boolean isMissionOpen;
	public static boolean isMissionTrack;
	public static boolean isMissionlogPicOnlyTakePhoto;
	public static boolean isMyActivityOpen;
	public static boolean isMySchedule;
	public static boolean isMyScheduleOpen;
	public static boolean isNeedVerifySimChange;
	public static boolean isNeedVerifySimIn;
	public static boolean isNewEip;
	public static boolean isNews;
	public static boolean isNonsupportMap;
	public static boolean isNoticeSendOpen;
	public static boolean isNvwa;
	public static boolean isNvwaCms;
	public static boolean isOpenAutocheckService;
	public static boolean isOpenMyAttendence;
	public static boolean isOverWorkApplyOpen;
	public static boolean isOverWorkAuditOpen;
	public static boolean isOvertimeCheck;
	public static boolean isOvertimeNonsupportChooseType;
	public static boolean isOvertimeNonsupportWriteReason;
	public static boolean isPatchClockApplyOpen;
	public static boolean isPatchClockAuditOpen;
	public static boolean isPatcheckApplyOpen;
	public static boolean isPatcheckAuditOpen;
	public static boolean isPatcheckNeedPhoto;
	public static boolean isPhoneAlter;
	public static boolean isPhoneCheckOpen;
	public static boolean isPhoneNOAuditOpen;
	public static boolean isPhonebookOpen;
	public static boolean isPressHome;
	public static boolean isProjectCheckAuditOpen;
	public static boolean isProjectCostStatisticsOpen;
	public static boolean isProjectFillCheckAuditOpen;
	public static boolean isProjectFillCheckOpen;
	public static boolean isProjectOpen;
	public static boolean isProjectPickFaceOpen;
	public static boolean isProjectWorkAuditOpen;
	public static boolean isProjectWorkOpen;
	public static boolean isPush;
	public boolean isQueryCard;
	public static boolean isRecentOrChat;
	public static boolean isReqMyAttendenceCouont;
	public static boolean isResumeLeaveOpen;
	public static boolean isRoot;
	public static boolean isRuleChangeApplyOpen;
	public static boolean isRuleChangeAuditOpen;
	public static boolean isSalaryOpen;
	public static boolean isScheduleOpen;
	public static boolean isScreenOff;
	public boolean isScreenPwdAlive;
	public static boolean isSelectContent;
	public static boolean isServerHasAuditStatus;
	public static boolean isShareApk2OtherOpen;
	public static boolean isShowAD;
	public boolean isShowAge;
	public boolean isShowTel;
	public static boolean isStaffCodeEnable;
	public static boolean isStaffManage;
	public static boolean isStatisticsAttendance;
	public static boolean isSupervise;
	public static boolean isUploadCheckLog;
	public static boolean isUrgeTodo;
	public static boolean isVideoMeetingOpen;
	public static boolean isWelfared;
	public static boolean isWifiPickOpen;
	public static boolean isWorkApplyOpen;
	public static boolean isWorkAuditOpen;
	public static boolean isWorkCommissioned;
	public static boolean isWorkEntrust;
	public static boolean isWorkPlaceOpen;
	public static boolean isWorkTack;
	public static boolean isWorklogApplyOpen;
	public static boolean isWorklogNeedLocation;
	public static boolean isWorklogOnlyPhoto;
	public static boolean isWorklogPicNeedWatermark;
	public static HashMap<Integer, Integer> jqRedWarnDotMap = RedDotUtil.initJQRedDotMap();
	public long lastLockScreenTime;
	public HashMap<String, LatelyFileDbHelper> latelyFileDBMap = new HashMap<>();
	public static int leave_approval;
	public static String lockPassword;
	public String masterId;
	public SharedPreferences matesDialog;
	public static ArrayList<NewMission> missionList = new ArrayList<>();
	public static int missionMode;
	public MRConfigBean mrConfigBean;
	public HashMap<String, MsgRecentDbHelper> msgRecentDBMap = new HashMap<>();
	public HashMap<String, MsgRecordDbHelper> msgRecordDBMap = new HashMap<>();
	public static boolean needSaveDeviceCode2SD;
	public static long offworkto;
	public static int[] osFaceImg = {R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4,
			R.drawable.face5, R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9, R.drawable.face10,
			R.drawable.face11, R.drawable.face12, R.drawable.face13, R.drawable.face14, R.drawable.face15,
			R.drawable.face16, R.drawable.face17, R.drawable.face18, R.drawable.face19};
	public static int overtime_approval;
	public int privacyValue;
	public String push_Id;
	public String scheduleId;
	public int screenLockInterval;
	public static String selfId;
	public HashMap<String, ShareDocDbHelper> shareDocDBmap = new HashMap<>();
	public static String staffId;
	public static int staffMaxCount;
	public static String startTime;
	public static String tenant;
	public static String tenantName;
	public String title;
	public String typeid;
	public static String uname;
	public BroadcastReceiver uploadPicsNoProjectSucReceiver;
	public BroadcastReceiver uploadPicsProjectSucReceiver;
	public static String uplodFileUrl;
	public String urgeTodoId;
	public static String userId;
	public int videoReturnTab;
	public static long workFrom;
	public static long workTo;
	public static String worktime;
	private ArrayList<String> abnormalAttdStaffIDs = new ArrayList<>();
	private int alertStartTime;
	private int alertStopTime;
	private Intent announcIntent;
	private ArrayList<Announcement> announceList = new ArrayList<>();
	private HashMap<String, String> appInfos = new HashMap<>();
	private Activity applyActivity;
	private HashMap<String, Object> asyncTaskMap = new HashMap<>();
	private static int attCount;
	private boolean attendApproval;
	private boolean attendAudit;
	private boolean attendCheck;
	private long attendDate;
	private String avmeetId;
	private ArrayList<String> beforeRenamePhotoList = new ArrayList<>();
	private ArrayList<String> beforeRenameProveList = new ArrayList<>();
	private boolean busiApproval;
	private boolean business;
	private int businessApproval;
	private int businessRole;
	private static int busitravel;
	private int changeShiftAffirmApproval;
	private int changeShiftAuditApproval;
	private HashMap<String, ArrayList<ChatMessage>> chatMsgMap = new HashMap<>();
	private Map<String, Integer> chatToolMap = new LinkedHashMap<String, Integer>();
	private int checkInterval;
	private boolean checkListLocViewRun;
	private boolean checkPic;
	private Project checkProject;
	private ArrayList<String> checkStaffIDs = new ArrayList<>();
	private ArrayList<CheckedScope> checkedScope = new ArrayList<>();
	private HashMap<String, ArrayList<ScheduleBean>> comMap = new HashMap<>();
	private boolean commuNotifyEnable;
	private boolean commuSound;
	private boolean commuVibrator;
	private HashMap<String, Object> contentMap = new HashMap<>();
	private long currentNotifyTime;
	private int currentViewIndex;
	private String customerAuditId;
	private ArrayList<CustomerBean> customerList = new ArrayList<>();
	private HashMap<String, String> customerMap = new HashMap<>();
	private ArrayList<Dept> depts = new ArrayList<>();
	private HashMap<String, DoNotifyTask> doNotifyTaskMap = new HashMap<>();
	private EnterOrRegisterActivity egActivity;
	private boolean enableRepealLeave = true;
	private String evaStaffId;
	private HashMap<Object, Bitmap> faceDrawableMap = new HashMap<>();
	private Map<String, Integer> faceMap = new HashMap<String, Integer>();
	private FaceUtil faceUtil;
	private String filePath;
	private HashMap<String, Object> filemap = new HashMap<>();
	private boolean finishBaseInfo;
	private boolean forcedPic;
	private boolean fromNotice;
	private HashMap<String, ArrayList<ScheduleBean>> fuullDayMap = new HashMap<>();
	private boolean hasAlterPhone;
	private boolean haveLeaveReason;
	private ArrayList<FunctionCardBean> homeCardList = new ArrayList<>();
	private boolean homeNeedRed;
	private List<ImageItem> imageList;
	private boolean isFromNotice;
	private int isUpdate;
	private boolean leave;
	private boolean leaveApproval;
	private static int leaveCount;
	private HashMap<String, String> leaveTypePicTip = new HashMap<>();
	private boolean loadProFinish;
	private boolean locPick;
	private boolean locViewRun;
	private int logSetting;
	private HashMap<String, HashMap<String, Integer>> logUploadProgressMap = new HashMap<>();
	private long logdate;
	private long loginPicVersion;
	private Context mContext;
	private int mExitTime;
	private boolean manager;
	private HashMap<String, Staff> managerStaffMap = new HashMap<>();
	private int maxAttentionCount;
	private int msgNoticeType;
	private ArrayList<Map<String, Object>> myAttendList = new ArrayList<>();
	private boolean needMemo;
	private ArrayList<String> newPhotoList = new ArrayList<>();
	private int notice_noRead;
	private int offset;
	private ArrayList<HashMap<String, Object>> oldPhotoList = new ArrayList<>();
	private boolean overApproval;
	private boolean overTime;
	private int overtimeApproval;
	private static int overtimeCount;
	private int patchClockApproval;
	private String patchClockId;
	private int patchcheckApproval;
	private boolean patcheck;
	private boolean patcheckApproval;
	private String patcheckId;
	private int phoneAudit;
	private int phonebookStyle;
	private ArrayList<Project> proList = new ArrayList<>();
	private boolean projecCheckIsRun;
	private ArrayList<ProjectFaces> projectFaces = new ArrayList<>();
	private static boolean push;
	private String pushMeetingId;
	private String pushMissionId;
	private String pushUserID;
	private HashMap<Long, ReadMsg> readAnnounceMap = new HashMap<>();
	private HashMap<String, ReadMsg> readMsgMap = new HashMap<>();
	private boolean receiveNotice;
	private boolean receiveNoticeChanged;
	private String recommendUrl;
	private RecordLayout.RecordFinishHandler recordHanlder;
	private boolean register;
	private int related;
	private String reportUrl;
	private int role;
	private HashMap<String, RowSettringBean> rowSettingMap = new HashMap<>();
	private HashMap<String, String> selectMap = new HashMap<>();
	private boolean showVisitDot;
	private int splashImgDuration;
	private long splashStartShowTime;
	private Activity stActivity;
	private int staffcount;
	private HashMap<String, ArrayList<Statistics>> statisticsMap = new HashMap<>();
	private boolean stopNotify;
	private HashMap<String, Object> summaryMap = new HashMap<>();
	private Intent timerIntent;
	private String todoid;
	private String token;
	private ArrayList<String> uncheckStaffIDs = new ArrayList<>();
	private boolean updateAlarmBySetting;
	private HashMap<String, HashMap<String, Integer>> uploadApplyProgressMap = new HashMap<>();
	private HashMap<String, HashMap<String, Integer>> uploadLeaveProgressMap = new HashMap<>();
	private HashMap<String, HashMap<String, Integer>> uploadProgressMap = new HashMap<>();
	private ArrayList<FunctionBean> usedFunctions = new ArrayList<>();
	private boolean userMockLocation;
	private String userprotocolurl;
	private int visitState;
	private int workAudit;
	private boolean workLogRemind;
	private String workLogRemindTime;
	private boolean worklog;

	private static CAMApp instance;
	private final PropertiesConfig config = new PropertiesConfig();

	public static CAMApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		cd = new ConnectionDetector(this);
		channelId = getPackageName();
		channelName = getPackageName();
		matesDialog = getSharedPreferences("mates_dialog", Context.MODE_PRIVATE);
		initServerUrl();
		Properties properties = config.loadConfig(this);
		tenant = properties.getProperty("last_tenant");
		checksound = Boolean.valueOf(properties.getProperty("check_sound", "true"));
		checkvibrator = Boolean.valueOf(properties.getProperty("check_vibrator", "true"));
		// 设置 → 定位方式 saved by LocationMethodSettingActivity
		locationMethod = new com.cyvonia.cam.android.phone.util.LocationMethodHelper(this)
				.get(com.cyvonia.cam.android.phone.util.LocationMethodHelper.LOCATIONMETHOD, 0);
		// 聊天工具：顺序即 ChatActivity 中工具格的编号（相册、拍照、位置、文件、视频会议）
		chatToolMap.put("图片", R.drawable.chat_tool_pic);
		chatToolMap.put("拍照", R.drawable.chat_tool_camera);
		chatToolMap.put("位置", R.drawable.chat_tool_location);
		chatToolMap.put("文件", R.drawable.chat_tool_file);
		chatToolMap.put("视频会议", R.drawable.chat_tool_video);
	}

	/**
	 * 服务器地址：关于界面保存的 homeurl / byssl 配置，启动时设置到 RequestURL
	 */
	public void initServerUrl() {
		String homeurl = config.loadConfig(this).getProperty("homeurl");
		if (!TextUtils.isEmpty(homeurl)) {
			RequestURL.homeUrl = homeurl;
			RequestURL.url = homeurl;
			RequestURL.newUrl = homeurl;
			RequestURL.testUrl = homeurl;
		}
	}

	/** 同意用户协议后初始化第三方SDK */
	public void initSDK() {
		getLocationClientInstance();
	}

	/** 配置中的开关：是否为FECO版本 */
	public static boolean isFECO() {
		return instance != null && Boolean.valueOf(instance.config.loadConfig(instance).getProperty("isfeco", "false"));
	}

	/** 是否用https访问服务器（配置 byssl，1为是） */
	public boolean isRequestBySSLClient() {
		return "1".equals(config.loadConfig(this).getProperty("byssl", "1"));
	}

	/** 服务器时间：本机时间加上登录时算出的时间差 */
	public static Date getServerTime() {
		return new Date(getServerTimeLong());
	}

	public static long getServerTimeLong() {
		return System.currentTimeMillis() + deltaTime;
	}

	public static boolean projectShowStatic() {
		return projectCheckModel != 0;
	}

	private String getConfig(String key, String def) {
		return config.loadConfig(this).getProperty(key, def);
	}

	private void setConfig(String key, String value) {
		config.saveProperty(this, key, value);
	}

	public boolean getConfigIsBindSucAfter41() {
		return Boolean.valueOf(getConfig("isbindsucafter41", "false"));
	}

	public void setConfigIsBindSucAfter41(boolean value) {
		setConfig("isbindsucafter41", String.valueOf(value));
	}

	public boolean getConfigIsUploaded() {
		return Boolean.valueOf(getConfig("isuploadeddeviceinfo", "false"));
	}

	public void setConfigIsUploadedDeviceInfo(boolean value) {
		setConfig("isuploadeddeviceinfo", String.valueOf(value));
	}

	public boolean getConfigIsApkDownLoaded() {
		return Boolean.valueOf(getConfig("isapkdownloaded", "false"));
	}

	public void setConfigIsApkDownLoaded(boolean value) {
		setConfig("isapkdownloaded", String.valueOf(value));
	}

	public String getConfigDownloadPath() {
		return getConfig("downloadpath", "");
	}

	public void setConfigDownloadPath(String path) {
		setConfig("downloadpath", path);
	}

	public boolean getConfigDefaultCheckList() {
		return Boolean.valueOf(getConfig("defaultchecklist", "false"));
	}

	public void setConfigDefaultCheckList(boolean value) {
		setConfig("defaultchecklist", String.valueOf(value));
	}

	public boolean getConfigDefaultCheckView() {
		return Boolean.valueOf(getConfig("defaultcheckview", "false"));
	}

	public void setConfigDefaultCheckView(boolean value) {
		setConfig("defaultcheckview", String.valueOf(value));
	}

	public String getConfigPhoneNum() {
		return getConfig("phonenumcanget", "");
	}

	public void setConfigPhoneNumCanGet(String phone) {
		setConfig("phonenumcanget", phone);
	}

	public void setConfigIsCheckInOrOut(boolean value) {
		setConfig("ischeckinorout", String.valueOf(value));
	}

	public void setConfigIsCustomCameraFailed(boolean value) {
		setConfig("iscustomcamerafailed", String.valueOf(value));
	}

	public void setConfigIsSilentUpdateRun(boolean value) {
		setConfig("issilentupdaterun", String.valueOf(value));
	}

	public void setConfigIsUpdateRun(boolean value) {
		setConfig("isupdaterun", String.valueOf(value));
	}

	public void setConfigLastTenant(String tenant) {
		setConfig("last_tenant", tenant);
	}

	public void setConfigTenantCode(String tenant, int code) {
		setConfig("tenantcode_" + tenant, String.valueOf(code));
	}

	public void saveDeferCheckFlag(String flag) {
		setConfig("defer_check", flag);
	}

	public void savePhoneNum(String phone) {
		setConfig("phone_number", phone);
	}

	/** 老版本以手机号作身份时保存的号码，没有时为null */
	public String getPhoneNumber() {
		String phone = getConfig("phone_number", "");
		return TextUtils.isEmpty(phone) ? null : phone;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/** 设备码：首次使用时生成并保存在配置中 */
	public String getDeviceCode() {
		String code = getConfig("devicecode_create", "");
		if (TextUtils.isEmpty(code)) {
			code = UUID.randomUUID().toString().replace("-", "");
			setConfig("devicecode_create", code);
		}
		return code;
	}

	public String getRomDeviceCode() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getPhoneDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getISMI() {
		return getConfig("imsi", "");
	}

	/** 当前连接的wifi的mac（BSSID），未连接时为空 */
	public String getWifiMac() {
		android.net.wifi.WifiInfo info = getWifiInfo();
		String mac = info == null ? null : info.getBSSID();
		return mac == null || "02:00:00:00:00:00".equals(mac) ? "" : mac;
	}

	/** 当前连接的wifi名称（去掉引号），未连接时为空 */
	public String getSSID() {
		android.net.wifi.WifiInfo info = getWifiInfo();
		String ssid = info == null || getWifiMac().isEmpty() ? null : info.getSSID();
		return ssid == null ? "" : ssid.replace("\"", "").trim();
	}

	private android.net.wifi.WifiInfo getWifiInfo() {
		try {
			return ((android.net.wifi.WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE))
					.getConnectionInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public String getAPP_ID() {
		return getConfig("face_appid", "");
	}

	public String getAPP_SECRETID() {
		return getConfig("face_secretid", "");
	}

	public String getAPP_SECRETKEY() {
		return getConfig("face_secretkey", "");
	}

	public boolean getOvertimeListStyle() {
		return Boolean.valueOf(getConfig("overtime_list_style", "false"));
	}

	public void SaveOvertimeCheckListStyle(boolean style) {
		setConfig("overtime_list_style", String.valueOf(style));
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public int getStatusHeight() {
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public LayoutProportion getProportion() {
		if (proportion == null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			proportion = new LayoutProportion(dm.heightPixels, dm.widthPixels, getStatusHeight());
		}
		return proportion;
	}

	public void setProportion(LayoutProportion proportion) {
		this.proportion = proportion;
	}

	public RequestURL getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(RequestURL requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void setEipRequestUrl(RequestURL requestUrl) {
		this.requestUrl = requestUrl;
	}

	/** 进程被回收后由配置重建请求地址：上次的租户和设备码 */
	public RequestURL getRequestUrlInConfig() throws ConfigException {
		Properties properties = config.loadConfig(this);
		String lastTenant = properties.getProperty("last_tenant", "");
		if (TextUtils.isEmpty(lastTenant)) {
			throw new ConfigException();
		}
		// 租户的服务器地址取自保存的租户信息，cookie 取自配置
		try {
			JSONArray tenants = new JSONObject(properties.getProperty("tenant_inst_info", "{}"))
					.optJSONArray("tenantlist");
			for (int i = 0; tenants != null && i < tenants.length(); i++) {
				JSONObject t = tenants.optJSONObject(i);
				if (t != null && lastTenant.equals(t.optString("tenantid"))
						&& !TextUtils.isEmpty(t.optString("host"))) {
					RequestURL.url = (isRequestBySSLClient() ? "https://" : "http://") + t.optString("host");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpJson.setCookie(properties.getProperty("cookie", ""));
		RequestURL url = new RequestURL();
		url.setNumber(getDeviceCode());
		url.initIdentity(1);
		url.setTenant(lastTenant);
		return url;
	}

	public String getTenant() {
		return tenant;
	}

	public void setCurrentTenantID(String tenantId) {
		tenant = tenantId;
	}

	public String getUserprotocolurl() {
		return userprotocolurl;
	}

	public void setUserprotocolurl(String userprotocolurl) {
		this.userprotocolurl = userprotocolurl;
	}

	public String getSelfId() {
		return selfId;
	}

	public Staff getSelfStaff() {
		if (selfId == null || tenant == null) {
			return null;
		}
		return getStaffMap(tenant, false).get(selfId);
	}

	public String getStaffName() {
		Staff self = getSelfStaff();
		return self == null ? uname : self.getName();
	}

	public boolean getIsClickNotice() {
		return fromNotice;
	}

	public boolean isFromNotice() {
		return fromNotice;
	}

	public void setIsFromNotice(boolean fromNotice) {
		this.fromNotice = fromNotice;
	}

	public boolean isChecksound() {
		return checksound;
	}

	public void setChecksound(boolean checksound) {
		this.checksound = checksound;
	}

	public boolean isCheckvibrator() {
		return checkvibrator;
	}

	public void setCheckvibrator(boolean checkvibrator) {
		this.checkvibrator = checkvibrator;
	}

	public int getTipNumber() {
		return tipNumber;
	}

	public void setTipNumber(int tipNumber) {
		this.tipNumber = tipNumber;
	}

	public ListData<DataSubordinate> getStaffInfoList() {
		return staffInfoList;
	}

	public void setStaffInfoList(ListData<DataSubordinate> staffInfoList) {
		this.staffInfoList = staffInfoList;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ArrayList<String> getAlwayShowProjIds() {
		return alwayShowProjIds;
	}

	public void setAlwayShowProjIds(ArrayList<String> ids) {
		alwayShowProjIds = ids;
	}

	public DataAttend getDataAttend() {
		return dataAttend;
	}

	public void setDataAttend(DataAttend dataAttend) {
		this.dataAttend = dataAttend;
	}

	public ArrayList<DataAttend> getDataAttendList() {
		return dataAttendList;
	}

	public void setDataAttendList(ArrayList<DataAttend> list) {
		dataAttendList = list;
	}

	public void setDefinitionMap(HashMap<String, Object> map) {
		definitionMap = map;
	}

	public void setLeaveApproval(boolean leaveApproval) {
		this.leaveApproval = leaveApproval;
	}

	public void setLeaveApproval(int count) {
		leave_approval = count;
	}

	public void setmContext(Context context) {
		mContext = context;
	}

	public static int getProjectCheckModel() {
		return projectCheckModel;
	}

	public static void setProjectCheckModel(int model) {
		projectCheckModel = model;
	}

	public static int getLocationMethod() {
		return locationMethod;
	}

	public static void setLocationMethod(int method) {
		locationMethod = method;
	}

	public static boolean getProCheckNeedOnsite() {
		return proCheckNeedOnsite;
	}

	public static void setProCheckNeedOnsite(boolean needOnsite) {
		proCheckNeedOnsite = needOnsite;
	}

	public int getMaxUploadPhotoNum() {
		return 9;
	}

	public int getLogPicLimt() {
		return 9;
	}

	public int getLimitDay() {
		return limitDay;
	}

	public int getProjectWorkLimit() {
		return projectWorkLimit;
	}

	public String getProjVersionKey() {
		return "project_version_" + tenant + "_" + selfId;
	}

	public HashMap<Integer, Integer> getRedDotMap() {
		return redDotMap;
	}

	public long getLastNotifyTime() {
		return lastNotifyTime;
	}

	public void setLastNotifyTime(long time) {
		lastNotifyTime = time;
	}

	public long getCurrentNotifyTime() {
		return currentNotifyTime;
	}

	public void setLastExitTime() {
		lastExitTime = System.currentTimeMillis();
	}

	public void setAllParamsToDefaultValue() {
		requestUrl = null;
		selfId = null;
		uname = null;
		tenant = null;
		staffMaps.clear();
		deptMaps.clear();
		groupMaps.clear();
		resetAllDbHelper();
	}

	public String getAlertStartTimeString() {
		return minuteString(alertStartTime);
	}

	public String getAlertStopTimeString() {
		return minuteString(alertStopTime);
	}

	/** 提醒时间：-1 为不提醒，1440 以下为提前/延后的分钟数，1440 起为 1440 + 当天的分钟数 */
	public boolean getAlertStartOn() {
		return alertStartTime >= 0;
	}

	public boolean getAlertStopOn() {
		return alertStopTime >= 0;
	}

	/** AlarmTimeActivity 读的提醒时间：提前/延后为分钟数（-1 不提醒），指定时间为"HH:mm" */
	private static String minuteString(int minutes) {
		return Helper.isAbsouluteTime(minutes) ? Helper.getFormatTime(minutes) : String.valueOf(minutes);
	}

	public void setAlarmTime(long time, int type) {
		alarmTimes.put(type, time);
		setAlarm(time, type, tenant);
	}

	public void setAlarmTime4Push(long time, int type, String id) {
		alarmTimes.put(type, time);
		pushAlarmIds.put(type, id);
		setAlarm(time, type, id);
	}

	/** 上下班打卡提醒：到时由 AlarmReceiver 弹出提醒（type -1 或 time 0 为取消） */
	private void setAlarm(long time, int type, String tenantId) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(AlarmReceiver.WORK_TYPE,
				type == AlarmReceiver.WORKTYPE_GOWORK);
		intent.putExtra("tenantid", tenantId);
		PendingIntent pi = PendingIntent.getBroadcast(this,
				AlarmReceiver.ALARM_REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pi);
		if (time > 0 && type != AlarmReceiver.WORKTYPE_NO_NOTIFY) {
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		}
	}

	public void setWorkLogAlarmTime(long time, boolean remind) {
		workLogAlarmTime = time;
		workLogRemind = remind;
	}

	public void setNotdisturbSet(String ids) {
		fillSet(ids, notdisturbStaffSet, notdisturbGroupSet);
	}

	public void setTopSet(String ids) {
		fillSet(ids, topStaffSet, topGroupSet);
	}

	/** JSON: {"staff":[id...],"group":[id...]} */
	private static void fillSet(String json, HashSet<String> staffs, HashSet<String> groups) {
		staffs.clear();
		groups.clear();
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray s = obj.optJSONArray("staff");
			for (int i = 0; s != null && i < s.length(); i++) {
				staffs.add(s.optString(i));
			}
			JSONArray g = obj.optJSONArray("group");
			for (int i = 0; g != null && i < g.length(); i++) {
				groups.add(g.optString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public HashSet<String> getNotdisturbStaffSet() {
		return notdisturbStaffSet;
	}

	public HashSet<String> getNotdisturbGroupSet() {
		return notdisturbGroupSet;
	}

	public HashSet<String> getTopStaffSet() {
		return topStaffSet;
	}

	public HashSet<String> getTopGroupSet() {
		return topGroupSet;
	}

	public HashMap<String, String> getPrivacyStaffMap() {
		return privacyStaffMap;
	}

	public void setPrivacyStaff(HashMap<String, String> map) {
		privacyStaffMap = map;
	}

	public void setPushId(HashMap<String, Object> map) {
		pushIdMap = map;
		// 待办推送（34）：PushUtils 按待办ID、表单类型和标题打开待办
		todoid = getPushid("todoid", false);
		typeid = getPushid("formtypeid", false);
		title = getPushid("title", false);
	}

	public void setPushEIPId(HashMap<String, Object> map) {
		setPushId(map);
	}

	/** 推送带来的单据ID，按类型取（推送里单据ID的名称），remove 为真时取后清除 */
	public String getPushid(int type, boolean remove) {
		if (pushIdMap == null) {
			return null;
		}
		if (type == 5) {// 日志：checkid;staffid
			return getPushid("checkid", remove) + ";" + getPushid("staffid", remove);
		}
		return getPushid(pushIdName(type), remove);
	}

	private String getPushid(String name, boolean remove) {
		Object id = remove ? pushIdMap.remove(name) : pushIdMap.get(name);
		return id == null ? null : id.toString();
	}

	/** 推送类型对应的单据ID名称（推送里和各处 setPushId 放入的名称） */
	private static String pushIdName(int type) {
		switch (type) {
		case 2:
		case 3:
		case 16:
			return "leaveid";
		case 4:
			return "attendanceid";
		case 6:
			return "locationid";
		case 17:
		case 18:
		case 19:
			return "busitravelid";
		case 20:
		case 21:
		case 22:
			return "extworkid";
		case 25:
			return "applyid";
		case 45:
			return "changeshiftid";
		case 103:
			return "sysmsgid";
		case 101:
		case 102:
		case 104:
		case 105:
			return "fillcheckid";
		default:
			return String.valueOf(type);
		}
	}

	public void setUploadServiceTenant(String tenant, int function) {
		uploadServiceTenant.put(function, tenant);
	}

	public String getUploadServiceTenant(int function) {
		return uploadServiceTenant.get(function);
	}

	public void setStatisticsMap(String key, ArrayList<Statistics> list) {
		statisticsMap.put(key, list);
	}

	public void setDoNotifyTaskInstance(String key, DoNotifyTask task) {
		doNotifyTaskMap.put(key, task);
	}

	public void setBlankstaffMap(HashMap<String, Object> map) {
		blankMap = map;
	}

	public HashMap<String, Object> getBlankMap() {
		return blankMap;
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getBlankMap(String path) {
		Object map = blankMap.get(path);
		if (!(map instanceof HashMap)) {
			map = new HashMap<String, Object>();
			blankMap.put(path, map);
		}
		return (HashMap<String, Object>) map;
	}

	/** 目录下的文件名 */
	public String[] getFileList(String path) {
		String[] files = new File(path).list();
		return files == null ? new String[0] : files;
	}

	public LruCache<String, LruCacheUnit> getLruCache() {
		return lruCache;
	}

	public LruCacheUnit getCacheUnit(String path) {
		return lruCache.get(path);
	}

	public CollectFace getCollectFace(String staffId) {
		return collectFaceMap.get(staffId);
	}

	public void removeCollectFace(String staffId) {
		collectFaceMap.remove(staffId);
	}

	public CollectFace getApplyFace(String staffId) {
		return applyFaceMap.get(staffId);
	}

	public void removeApplyFace(String staffId) {
		applyFaceMap.remove(staffId);
	}

	/** 所管项目：每次取人脸列表都会再给一次，同一项目只记一次 */
	public void addProjectFace(ProjectFaces face) {
		for (ProjectFaces p : projectFaces) {
			if (p.projectid != null && p.projectid.equals(face.projectid)) {
				return;
			}
		}
		projectFaces.add(face);
	}

	public void addImageList(List<ImageItem> list) {
		if (imageList == null) {
			imageList = new ArrayList<ImageItem>();
		}
		imageList.addAll(list);
	}

	public void clearImageList() {
		if (imageList != null) {
			imageList.clear();
		}
	}

	public void clearProject() {
		proList.clear();
	}

	public void clearGroupInfoMap() {
		groupMaps.clear();
	}

	public void clearGroupMemberMap() {
		groupMemberMaps.clear();
	}

	public int getManagerDeptSize() {
		return managerDept == null ? 0 : managerDept.size();
	}

	public void minusLeaveApproval() {
		if (leave_approval > 0) leave_approval--;
	}

	public void minusOvertimeApproval() {
		if (overtime_approval > 0) overtime_approval--;
	}

	public void minusBusinessApproval() {
		if (businessApproval > 0) businessApproval--;
	}

	public void minusChangeShiftAffirmApproval() {
		if (changeShiftAffirmApproval > 0) changeShiftAffirmApproval--;
	}

	public void minusChangeShiftAuditApproval() {
		if (changeShiftAuditApproval > 0) changeShiftAuditApproval--;
	}

	public void minusWorkAudit() {
		if (workAudit > 0) workAudit--;
	}

	public void minusPatchcheckApproval(int count) {
		patchcheckApproval = Math.max(0, patchcheckApproval - count);
	}

	private static void putProgress(HashMap<String, HashMap<String, Integer>> map, String id, String name, int progress) {
		synchronized (map) {
			HashMap<String, Integer> inner = map.get(id);
			if (inner == null) {
				inner = new HashMap<String, Integer>();
				map.put(id, inner);
			}
			inner.put(name, progress);
		}
	}

	private static void removeProgress(HashMap<String, HashMap<String, Integer>> map, String id, String name) {
		synchronized (map) {
			HashMap<String, Integer> inner = map.get(id);
			if (inner != null) {
				inner.remove(name);
				if (inner.isEmpty()) {
					map.remove(id);
				}
			}
		}
	}

	public void updateUploadProgressMap(String id, String name, int progress) {
		putProgress(uploadProgressMap, id, name, progress);
	}

	public void updateUploadLeaveProgressMap(String id, String name, int progress) {
		putProgress(uploadLeaveProgressMap, id, name, progress);
	}

	public void updateUploadApplyProgressMap(String id, String name, int progress) {
		putProgress(uploadApplyProgressMap, id, name, progress);
	}

	public void updateLogUploadProgressMap(String id, String name, int progress) {
		putProgress(logUploadProgressMap, id, name, progress);
	}

	public void updateFaceProgressMap(String id, String name, int progress) {
		putProgress(faceProgressMap, id, name, progress);
	}

	public void updateUploadAvatarProgressMap(String id, String name, int progress) {
		putProgress(avatarProgressMap, id, name, progress);
	}

	public void updateUploadChatProgressMap(String id, String name, int progress) {
		putProgress(chatProgressMap, id, name, progress);
	}

	public void removeMapFromLogUploadProgressMap(String id, String name) {
		removeProgress(logUploadProgressMap, id, name);
	}

	public void removeMapFromUploadApplyProgressMap(String id, String name) {
		removeProgress(uploadApplyProgressMap, id, name);
	}

	public void removeMapFromUploadFaceProgressMap(String id, String name) {
		removeProgress(faceProgressMap, id, name);
	}

	public ImageWorker getImageWorkerObj() {
		if (imageWorker == null) {
			imageWorker = new ImageWorker(this);
		}
		return imageWorker;
	}

	public ImageWorker getAvatarImageWorkerObj() {
		if (avatarImageWorker == null) {
			avatarImageWorker = new ImageWorker(this);
		}
		return avatarImageWorker;
	}

	public ImageWorker getFaceAuditImageWorkerObj() {
		if (faceAuditImageWorker == null) {
			faceAuditImageWorker = new ImageWorker(this);
		}
		return faceAuditImageWorker;
	}

	public void resetImageWorkerObj() {
		imageWorker = null;
		avatarImageWorker = null;
		faceAuditImageWorker = null;
	}

	public CustfImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new CustfImageLoader(this);
		}
		return imageLoader;
	}

	public LocationClient getLocationClientInstance() {
		if (locationClient == null) {
			locationClient = new LocationClient(this);
		}
		return locationClient;
	}

	public FunctionUtil getFunctionUtil() {
		if (functionUtil == null) {
			functionUtil = new FunctionUtil();
		}
		return functionUtil;
	}

	public FormToFunctionUtil getFormUtil() {
		if (formUtil == null) {
			formUtil = new FormToFunctionUtil();
		}
		return formUtil;
	}

	public RunnableControl getDownFileRunnableControlInst() {
		if (downFileControl == null) {
			downFileControl = new RunnableControl(3);
		}
		return downFileControl;
	}

	public RunnableControl getMultiFileUpControlInst() {
		if (multiFileUpControl == null) {
			multiFileUpControl = new RunnableControl(3);
		}
		return multiFileUpControl;
	}

	public RunnableControl getSimpleFileRunnableControlInst() {
		if (simpleFileControl == null) {
			simpleFileControl = new RunnableControl(1);
		}
		return simpleFileControl;
	}

	public RunnableControl getSingleEsRunnableControlInst() {
		if (singleEsControl == null) {
			singleEsControl = new RunnableControl(1);
		}
		return singleEsControl;
	}

	public SpUtil getSpUtil(String name) {
		SpUtil util = spUtils.get(name);
		if (util == null) {
			util = new SpUtil(this, name);
			spUtils.put(name, util);
		}
		return util;
	}

	/** 通讯录：人员表，按租户缓存，reload 为真时从数据库重新读取 */
	public HashMap<String, Staff> getStaffMap(String tenant, boolean reload) {
		HashMap<String, Staff> map = staffMaps.get(tenant);
		if (map == null || reload) {
			map = new HashMap<String, Staff>();
			List<Staff> staffs = getStaffInfoDbHelper(tenant).getStaff(true);
			for (int i = 0; staffs != null && i < staffs.size(); i++) {
				map.put(staffs.get(i).getId(), staffs.get(i));
			}
			staffMaps.put(tenant, map);
		}
		return map;
	}

	public HashMap<String, Dept> getDeptMap(String tenant, boolean reload) {
		HashMap<String, Dept> map = deptMaps.get(tenant);
		if (map == null || reload) {
			map = new HashMap<String, Dept>();
			List<Dept> list = getDeptInfoDbHelper(tenant).getDepts(false);
			for (int i = 0; list != null && i < list.size(); i++) {
				map.put(list.get(i).getId(), list.get(i));
			}
			deptMaps.put(tenant, map);
		}
		return map;
	}

	public HashMap<String, Group> getGroupMap(String tenant, boolean reload) {
		HashMap<String, Group> map = groupMaps.get(tenant);
		if (map == null || reload) {
			map = new HashMap<String, Group>();
			List<Group> list = getGroupInfoDbHelper(tenant).getGroup(false);
			for (int i = 0; list != null && i < list.size(); i++) {
				map.put(list.get(i).getId(), list.get(i));
			}
			groupMaps.put(tenant, map);
		}
		return map;
	}

	public ArrayList<Dept> getDepts() {
		depts.clear();
		depts.addAll(getDeptMap(getTenant(), false).values());
		return depts;
	}

	public synchronized StaffInfoDbHelper getStaffInfoDbHelper(String tenant) {
		StaffInfoDbHelper helper = staffDbMap.get(tenant);
		if (helper == null) {
			helper = new StaffInfoDbHelper(this, tenant);
			staffDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized DeptInfoDbHelper getDeptInfoDbHelper(String tenant) {
		DeptInfoDbHelper helper = deptDbMap.get(tenant);
		if (helper == null) {
			helper = new DeptInfoDbHelper(this, tenant);
			deptDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized GroupInfoDbHelper getGroupInfoDbHelper(String tenant) {
		GroupInfoDbHelper helper = groupDbMap.get(tenant);
		if (helper == null) {
			helper = new GroupInfoDbHelper(this, tenant);
			groupDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized AnnouncementDbHelper getAnnouncementDbHelper(String tenant) {
		AnnouncementDbHelper helper = announcementDbMap.get(tenant);
		if (helper == null) {
			helper = new AnnouncementDbHelper(this, tenant);
			announcementDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized AttachmentFileDbHelper getAttachmentDbHelper(String tenant) {
		AttachmentFileDbHelper helper = attachmentDbMap.get(tenant);
		if (helper == null) {
			helper = new AttachmentFileDbHelper(this, tenant);
			attachmentDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized CustomerInfoDbHelper getCustomerDbHelper(String tenant) {
		CustomerInfoDbHelper helper = customerDbMap.get(tenant);
		if (helper == null) {
			helper = new CustomerInfoDbHelper(this, tenant);
			customerDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized EditHistoryDB getHistoryDbHelper(String tenant) {
		EditHistoryDB helper = historyDbMap.get(tenant);
		if (helper == null) {
			helper = new EditHistoryDB(this, tenant);
			historyDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized MissionInfoDbHelper getMissionInfoDbHelper(String tenant) {
		MissionInfoDbHelper helper = missionInfoDbMap.get(tenant);
		if (helper == null) {
			helper = new MissionInfoDbHelper(this, tenant);
			missionInfoDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized MissionLogDbHelper getMissionLogDbHelper(String tenant) {
		MissionLogDbHelper helper = missionLogDbMap.get(tenant);
		if (helper == null) {
			helper = new MissionLogDbHelper(this, tenant);
			missionLogDbMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized MsgRecentDbHelper getMsgRecentDbHelper(String tenant) {
		MsgRecentDbHelper helper = msgRecentDBMap.get(tenant);
		if (helper == null) {
			helper = new MsgRecentDbHelper(this, tenant);
			msgRecentDBMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized MsgRecordDbHelper getMsgRecordDbHelper(String tenant) {
		MsgRecordDbHelper helper = msgRecordDBMap.get(tenant);
		if (helper == null) {
			helper = new MsgRecordDbHelper(this, tenant);
			msgRecordDBMap.put(tenant, helper);
		}
		return helper;
	}

	public synchronized SplashImgInfoDbHelper getSplashImgInfoDbHelper() {
		if (splashImgInfoDbHelper == null) {
			splashImgInfoDbHelper = new SplashImgInfoDbHelper(this);
		}
		return splashImgInfoDbHelper;
	}

	public synchronized void resetMsgRecordDbHelper() {
		msgRecordDBMap.clear();
	}

	/** 切换租户后各租户的数据库重新打开 */
	public synchronized void resetAllDbHelper() {
		staffDbMap.clear();
		deptDbMap.clear();
		groupDbMap.clear();
		announcementDbMap.clear();
		attachmentDbMap.clear();
		customerDbMap.clear();
		historyDbMap.clear();
		missionInfoDbMap.clear();
		missionLogDbMap.clear();
		msgRecentDBMap.clear();
		msgRecordDBMap.clear();
		latelyFileDBMap.clear();
		shareDocDBmap.clear();
		staffMaps.clear();
		deptMaps.clear();
		groupMaps.clear();
		tenantDbHelpers.clear();
	}

	private LayoutProportion proportion;
	private RequestURL requestUrl;
	private String phoneNum;
	private boolean checksound = true;
	private boolean checkvibrator = true;
	private int tipNumber;
	private ListData<DataSubordinate> staffInfoList;
	private String address;
	private ArrayList<String> alwayShowProjIds = new ArrayList<String>();
	private DataAttend dataAttend;
	private ArrayList<DataAttend> dataAttendList = new ArrayList<DataAttend>();
	private HashMap<String, Object> definitionMap = new HashMap<String, Object>();
	private static int projectCheckModel;
	private static int locationMethod;
	private static boolean proCheckNeedOnsite;
	private int limitDay = 7;
	private int projectWorkLimit;
	private HashMap<Integer, Integer> redDotMap = RedDotUtil.initRedDotMap();
	private long lastNotifyTime;
	private long lastExitTime;
	private final HashMap<Integer, Long> alarmTimes = new HashMap<Integer, Long>();
	private final HashMap<Integer, String> pushAlarmIds = new HashMap<Integer, String>();
	private long workLogAlarmTime;
	private final HashSet<String> notdisturbStaffSet = new HashSet<String>();
	private final HashSet<String> notdisturbGroupSet = new HashSet<String>();
	private final HashSet<String> topStaffSet = new HashSet<String>();
	private final HashSet<String> topGroupSet = new HashSet<String>();
	private HashMap<String, String> privacyStaffMap = new HashMap<String, String>();
	private HashMap<String, Object> pushIdMap = new HashMap<String, Object>();
	private final HashMap<Integer, String> uploadServiceTenant = new HashMap<Integer, String>();
	private HashMap<String, Object> blankMap = new HashMap<String, Object>();
	private LruCache<String, LruCacheUnit> lruCache = new LruCache<String, LruCacheUnit>(100);
	private final HashMap<String, CollectFace> collectFaceMap = new HashMap<String, CollectFace>();
	private final HashMap<String, CollectFace> applyFaceMap = new HashMap<String, CollectFace>();
	private final HashMap<String, HashMap<String, Integer>> faceProgressMap = new HashMap<String, HashMap<String, Integer>>();
	private final HashMap<String, HashMap<String, Integer>> avatarProgressMap = new HashMap<String, HashMap<String, Integer>>();
	private final HashMap<String, HashMap<String, Integer>> chatProgressMap = new HashMap<String, HashMap<String, Integer>>();
	private HashMap<String, HashMap<String, Object>> groupMemberMaps = new HashMap<String, HashMap<String, Object>>();
	private ImageWorker imageWorker;
	private ImageWorker avatarImageWorker;
	private ImageWorker faceAuditImageWorker;
	private CustfImageLoader imageLoader;
	private LocationClient locationClient;
	private FunctionUtil functionUtil;
	private FormToFunctionUtil formUtil;
	private RunnableControl downFileControl;
	private RunnableControl multiFileUpControl;
	private RunnableControl simpleFileControl;
	private RunnableControl singleEsControl;
	private final HashMap<String, SpUtil> spUtils = new HashMap<String, SpUtil>();
	private final HashMap<String, HashMap<String, Staff>> staffMaps = new HashMap<String, HashMap<String, Staff>>();
	private final HashMap<String, HashMap<String, Dept>> deptMaps = new HashMap<String, HashMap<String, Dept>>();
	private final HashMap<String, HashMap<String, Group>> groupMaps = new HashMap<String, HashMap<String, Group>>();
	private final HashMap<String, StaffInfoDbHelper> staffDbMap = new HashMap<String, StaffInfoDbHelper>();
	private final HashMap<String, DeptInfoDbHelper> deptDbMap = new HashMap<String, DeptInfoDbHelper>();
	private final HashMap<String, GroupInfoDbHelper> groupDbMap = new HashMap<String, GroupInfoDbHelper>();
	private final HashMap<String, AnnouncementDbHelper> announcementDbMap = new HashMap<String, AnnouncementDbHelper>();
	private final HashMap<String, AttachmentFileDbHelper> attachmentDbMap = new HashMap<String, AttachmentFileDbHelper>();
	private final HashMap<String, CustomerInfoDbHelper> customerDbMap = new HashMap<String, CustomerInfoDbHelper>();
	private final HashMap<String, EditHistoryDB> historyDbMap = new HashMap<String, EditHistoryDB>();
	private final HashMap<String, MissionInfoDbHelper> missionInfoDbMap = new HashMap<String, MissionInfoDbHelper>();
	private final HashMap<String, MissionLogDbHelper> missionLogDbMap = new HashMap<String, MissionLogDbHelper>();
	private SplashImgInfoDbHelper splashImgInfoDbHelper;

	/** 其他各租户数据库，按类名和租户缓存，resetAllDbHelper 时清空 */
	private final HashMap<String, Object> tenantDbHelpers = new HashMap<String, Object>();

	public synchronized BankDBHelper getBankDbHelper(String tenant) {
		BankDBHelper helper = (BankDBHelper) tenantDbHelpers.get("BankDBHelper:" + tenant);
		if (helper == null) {
			helper = new BankDBHelper(this, tenant);
			tenantDbHelpers.put("BankDBHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized CityDBHelper getCiryDbHelper(String tenant) {
		CityDBHelper helper = (CityDBHelper) tenantDbHelpers.get("CityDBHelper:" + tenant);
		if (helper == null) {
			helper = new CityDBHelper(this, tenant);
			tenantDbHelpers.put("CityDBHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized CustContactDbHelper getCusContactDbHelper(String tenant) {
		CustContactDbHelper helper = (CustContactDbHelper) tenantDbHelpers.get("CustContactDbHelper:" + tenant);
		if (helper == null) {
			helper = new CustContactDbHelper(this, tenant);
			tenantDbHelpers.put("CustContactDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized ExternalFileDbHelper getExternalDbHelper(String tenant) {
		ExternalFileDbHelper helper = (ExternalFileDbHelper) tenantDbHelpers.get("ExternalFileDbHelper:" + tenant);
		if (helper == null) {
			helper = new ExternalFileDbHelper(this, tenant);
			tenantDbHelpers.put("ExternalFileDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized GroupMemberDbHelper getGroupMemberDbHelper(String tenant) {
		GroupMemberDbHelper helper = (GroupMemberDbHelper) tenantDbHelpers.get("GroupMemberDbHelper:" + tenant);
		if (helper == null) {
			helper = new GroupMemberDbHelper(this, tenant);
			tenantDbHelpers.put("GroupMemberDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized LatelyFileDbHelper getLatelyFileDbHelper(String tenant) {
		LatelyFileDbHelper helper = (LatelyFileDbHelper) tenantDbHelpers.get("LatelyFileDbHelper:" + tenant);
		if (helper == null) {
			helper = new LatelyFileDbHelper(this, tenant);
			tenantDbHelpers.put("LatelyFileDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized LocationCheckDbHelper getLocationCheckHelper(String tenant) {
		LocationCheckDbHelper helper = (LocationCheckDbHelper) tenantDbHelpers.get("LocationCheckDbHelper:" + tenant);
		if (helper == null) {
			helper = new LocationCheckDbHelper(this, tenant);
			tenantDbHelpers.put("LocationCheckDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MeetingCheckDbHelper getMeetCheckDbHelper(String tenant) {
		MeetingCheckDbHelper helper = (MeetingCheckDbHelper) tenantDbHelpers.get("MeetingCheckDbHelper:" + tenant);
		if (helper == null) {
			helper = new MeetingCheckDbHelper(this, tenant);
			tenantDbHelpers.put("MeetingCheckDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MeetRemindEventDbHelper getMeetEventDbHelper(String tenant) {
		MeetRemindEventDbHelper helper = (MeetRemindEventDbHelper) tenantDbHelpers.get("MeetRemindEventDbHelper:" + tenant);
		if (helper == null) {
			helper = new MeetRemindEventDbHelper(this, tenant);
			tenantDbHelpers.put("MeetRemindEventDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MeetFileDbHelper getMeetFileDbHelper(String tenant) {
		MeetFileDbHelper helper = (MeetFileDbHelper) tenantDbHelpers.get("MeetFileDbHelper:" + tenant);
		if (helper == null) {
			helper = new MeetFileDbHelper(this, tenant);
			tenantDbHelpers.put("MeetFileDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MeetMemberDbHelper getMeetMemberDbHelper(String tenant) {
		MeetMemberDbHelper helper = (MeetMemberDbHelper) tenantDbHelpers.get("MeetMemberDbHelper:" + tenant);
		if (helper == null) {
			helper = new MeetMemberDbHelper(this, tenant);
			tenantDbHelpers.put("MeetMemberDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MeetReplyDbHelper getMeetReplyDbHelper(String tenant) {
		MeetReplyDbHelper helper = (MeetReplyDbHelper) tenantDbHelpers.get("MeetReplyDbHelper:" + tenant);
		if (helper == null) {
			helper = new MeetReplyDbHelper(this, tenant);
			tenantDbHelpers.put("MeetReplyDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MeetingDbHelper getMeetingDbHelper(String tenant) {
		MeetingDbHelper helper = (MeetingDbHelper) tenantDbHelpers.get("MeetingDbHelper:" + tenant);
		if (helper == null) {
			helper = new MeetingDbHelper(this, tenant);
			tenantDbHelpers.put("MeetingDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MissionEstimateDbHelper getMissionEstDbHelper(String tenant) {
		MissionEstimateDbHelper helper = (MissionEstimateDbHelper) tenantDbHelpers.get("MissionEstimateDbHelper:" + tenant);
		if (helper == null) {
			helper = new MissionEstimateDbHelper(this, tenant);
			tenantDbHelpers.put("MissionEstimateDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MissionRemindEventDbHelper getMissionEventDbHelper(String tenant) {
		MissionRemindEventDbHelper helper = (MissionRemindEventDbHelper) tenantDbHelpers.get("MissionRemindEventDbHelper:" + tenant);
		if (helper == null) {
			helper = new MissionRemindEventDbHelper(this, tenant);
			tenantDbHelpers.put("MissionRemindEventDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MissionFileDbHelper getMissionFileDbHelper(String tenant) {
		MissionFileDbHelper helper = (MissionFileDbHelper) tenantDbHelpers.get("MissionFileDbHelper:" + tenant);
		if (helper == null) {
			helper = new MissionFileDbHelper(this, tenant);
			tenantDbHelpers.put("MissionFileDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MissionMemberDbHelper getMissionMemberDbHelper(String tenant) {
		MissionMemberDbHelper helper = (MissionMemberDbHelper) tenantDbHelpers.get("MissionMemberDbHelper:" + tenant);
		if (helper == null) {
			helper = new MissionMemberDbHelper(this, tenant);
			tenantDbHelpers.put("MissionMemberDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized MissionPicDbHelper getMissionPicDbHelper(String tenant) {
		MissionPicDbHelper helper = (MissionPicDbHelper) tenantDbHelpers.get("MissionPicDbHelper:" + tenant);
		if (helper == null) {
			helper = new MissionPicDbHelper(this, tenant);
			tenantDbHelpers.put("MissionPicDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized PictureDbHelper getPictuerDbHelper(String tenant) {
		PictureDbHelper helper = (PictureDbHelper) tenantDbHelpers.get("PictureDbHelper:" + tenant);
		if (helper == null) {
			helper = new PictureDbHelper(this, tenant);
			tenantDbHelpers.put("PictureDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized ProjectDBHelper getProjectDbHelper(String tenant) {
		ProjectDBHelper helper = (ProjectDBHelper) tenantDbHelpers.get("ProjectDBHelper:" + tenant);
		if (helper == null) {
			helper = new ProjectDBHelper(this, tenant);
			tenantDbHelpers.put("ProjectDBHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized ShareDocDbHelper getShareDocDbHelper(String tenant) {
		ShareDocDbHelper helper = (ShareDocDbHelper) tenantDbHelpers.get("ShareDocDbHelper:" + tenant);
		if (helper == null) {
			helper = new ShareDocDbHelper(this, tenant);
			tenantDbHelpers.put("ShareDocDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public synchronized VersionDbHelper getVersionDbHelper(String tenant) {
		VersionDbHelper helper = (VersionDbHelper) tenantDbHelpers.get("VersionDbHelper:" + tenant);
		if (helper == null) {
			helper = new VersionDbHelper(this, tenant);
			tenantDbHelpers.put("VersionDbHelper:" + tenant, helper);
		}
		return helper;
	}

	public VisitVersionSpUtil getSpCommentVersionUtil(String tenant) {
		return new VisitVersionSpUtil(this, "comment_version_" + tenant);
	}

	public ContactVersionSpUtil getSpContactVersionUtil(String tenant) {
		return new ContactVersionSpUtil(this, "contact_version_" + tenant);
	}

	public CustomerVersionSpUtil getSpCustomerVersionUtil(String tenant) {
		return new CustomerVersionSpUtil(this, "customer_version_" + tenant);
	}

	public MeetVersionSpUtil getSpMeetVersionUtil(String tenant) {
		return new MeetVersionSpUtil(this, "meet_version_" + tenant);
	}

	public MissionVersionSpUtil getSpMissionVersionUtil(String tenant) {
		return new MissionVersionSpUtil(this, "mission_version_" + tenant);
	}

	public RelatedVersionSpUtil getSpRelatedVersionUtil(String tenant) {
		return new RelatedVersionSpUtil(this, "related_version_" + tenant);
	}

	public VisitVersionSpUtil getSpVisitVersionUtil(String tenant) {
		return new VisitVersionSpUtil(this, "visit_version_" + tenant);
	}

	public void setSelfStaff(Staff staff) {
		if (staff != null) {
			selfId = staff.getId();
			uname = staff.getName();
			if (tenant != null) {
				getStaffMap(tenant, false).put(staff.getId(), staff);
			}
		}
	}

	public void updateStaffMap(String staffId, Staff staff) {
		if (tenant != null) {
			getStaffMap(tenant, false).put(staffId, staff);
		}
	}

	public String getStaffPhone(String tenant, String staffId) {
		Staff staff = getStaffMap(tenant, false).get(staffId);
		return staff == null ? null : staff.getMobile();
	}

	/** 下载到的人员放进人员表，并存库（人员表是库的缓存，getStaffMap(tenant, true)从库重读） */
	public void setStaffMap(String tenant, ArrayList<Staff> staffs) {
		HashMap<String, Staff> map = getStaffMap(tenant, false);
		for (int i = 0; staffs != null && i < staffs.size(); i++) {
			map.put(staffs.get(i).getId(), staffs.get(i));
		}
		if (staffs != null) {
			getStaffInfoDbHelper(tenant).replaceStaff(staffs);
		}
	}

	public void delStaffMap(String tenant, ArrayList<String> ids) {
		HashMap<String, Staff> map = getStaffMap(tenant, false);
		for (int i = 0; ids != null && i < ids.size(); i++) {
			map.remove(ids.get(i));
		}
		getStaffInfoDbHelper(tenant).delStaffs(ids);
	}

	public void setDeptMap(String tenant, ArrayList<Dept> depts) {
		HashMap<String, Dept> map = getDeptMap(tenant, false);
		for (int i = 0; depts != null && i < depts.size(); i++) {
			map.put(depts.get(i).getId(), depts.get(i));
		}
		if (depts != null) {
			getDeptInfoDbHelper(tenant).replaceDept(depts);
		}
	}

	public void delDeptMap(String tenant, ArrayList<String> ids) {
		HashMap<String, Dept> map = getDeptMap(tenant, false);
		for (int i = 0; ids != null && i < ids.size(); i++) {
			map.remove(ids.get(i));
		}
		getDeptInfoDbHelper(tenant).delDepts(ids);
	}

	public void setGroupMap(String tenant, ArrayList<Group> groups) {
		HashMap<String, Group> map = getGroupMap(tenant, false);
		for (int i = 0; groups != null && i < groups.size(); i++) {
			map.put(groups.get(i).getId(), groups.get(i));
		}
		if (groups != null) {
			getGroupInfoDbHelper(tenant).replaceGroup(groups);
		}
	}

	public void delGroupMap(String tenant, ArrayList<String> ids) {
		HashMap<String, Group> map = getGroupMap(tenant, false);
		for (int i = 0; ids != null && i < ids.size(); i++) {
			map.remove(ids.get(i));
		}
		getGroupInfoDbHelper(tenant).delGroups(ids);
	}

	public void updateGroup(String tenant, Group group) {
		getGroupMap(tenant, false).put(group.getId(), group);
		getGroupInfoDbHelper(tenant).replaceGroup(group);
	}

	/** 讨论组成员：租户 -> 组ID -> 人员ID */
	private HashMap<String, ArrayList<String>> memberList(String tenant, String groupId) {
		HashMap<String, ArrayList<String>> groups = groupMembers.get(tenant);
		if (groups == null) {
			groups = new HashMap<String, ArrayList<String>>();
			groupMembers.put(tenant, groups);
		}
		if (!groups.containsKey(groupId)) {
			groups.put(groupId, new ArrayList<String>());
		}
		return groups;
	}

	public void setMemberList(String tenant, String groupId, ArrayList<String> staffIds) {
		memberList(tenant, groupId).put(groupId, new ArrayList<String>(staffIds));
	}

	public void addMember(String tenant, String groupId, ArrayList<String> staffIds) {
		ArrayList<String> list = memberList(tenant, groupId).get(groupId);
		for (String id : staffIds) {
			if (!list.contains(id)) {
				list.add(id);
			}
		}
	}

	public void delMember(String tenant, String groupId, ArrayList<String> staffIds, String operator) {
		memberList(tenant, groupId).get(groupId).removeAll(staffIds);
	}

	public ArrayList<String> getStaffidList(String tenant, String groupId) {
		return memberList(tenant, groupId).get(groupId);
	}

	public void notdisturbSetChange(String id, boolean isGroup, boolean on) {
		changeSet(isGroup ? notdisturbGroupSet : notdisturbStaffSet, id, on);
	}

	public void topSetChange(String id, boolean isGroup, boolean on) {
		changeSet(isGroup ? topGroupSet : topStaffSet, id, on);
	}

	private static void changeSet(HashSet<String> set, String id, boolean on) {
		if (on) {
			set.add(id);
		} else {
			set.remove(id);
		}
	}

	public void setConfigIsReadAttdReport(String key, boolean read) {
		setConfig("isreadattdreport_" + key, String.valueOf(read));
	}

	public String getToken() {
		return token;
	}

	private final HashMap<String, HashMap<String, ArrayList<String>>> groupMembers = new HashMap<String, HashMap<String, ArrayList<String>>>();

	public void setAnnounceList(ArrayList<Announcement> announceList) {
		this.announceList = announceList;
	}

	public void setChatMsgMap(HashMap<String, ArrayList<ChatMessage>> chatMsgMap) {
		this.chatMsgMap = chatMsgMap;
	}

	public void setCheckedScope(ArrayList<CheckedScope> checkedScope) {
		this.checkedScope = checkedScope;
	}

	public void setManagerStaffMap(HashMap<String, Staff> managerStaffMap) {
		this.managerStaffMap = managerStaffMap;
	}

	public void setNotice_noRead(int notice_noRead) {
		this.notice_noRead = notice_noRead;
	}

	public void setPhonebookStyle(int phonebookStyle) {
		this.phonebookStyle = phonebookStyle;
	}

	public void setRowSettingMap(HashMap<String, RowSettringBean> rowSettingMap) {
		this.rowSettingMap = rowSettingMap;
	}

	public void setLogUploadProgressMap(HashMap<String, HashMap<String, Integer>> logUploadProgressMap) {
		this.logUploadProgressMap = logUploadProgressMap;
	}

	public void setUploadApplyProgressMap(HashMap<String, HashMap<String, Integer>> uploadApplyProgressMap) {
		this.uploadApplyProgressMap = uploadApplyProgressMap;
	}

	public void setUploadLeaveProgressMap(HashMap<String, HashMap<String, Integer>> uploadLeaveProgressMap) {
		this.uploadLeaveProgressMap = uploadLeaveProgressMap;
	}

	public void setUploadProgressMap(HashMap<String, HashMap<String, Integer>> uploadProgressMap) {
		this.uploadProgressMap = uploadProgressMap;
	}

	public String getFilePath() {
		return filePath;
	}

	/** 管理的部门：保存部门ID，取时从部门表得到部门 */
	public void setManagerDept(ArrayList<String> managerDept) {
		this.managerDept = managerDept;
	}

	public ArrayList<Dept> getManagerDept() {
		ArrayList<Dept> list = new ArrayList<Dept>();
		if (managerDept == null || tenant == null) {
			return list;
		}
		HashMap<String, Dept> map = getDeptMap(tenant, false);
		for (String id : managerDept) {
			if (map.containsKey(id)) {
				list.add(map.get(id));
			}
		}
		return list;
	}

	private ArrayList<String> managerDept = new ArrayList<String>();

	/** 有电话功能的设备才能用手机号绑定 */
	public boolean isPhoneDevice() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public void putCollectFace(String staffId, CollectFace face) {
		collectFaceMap.put(staffId, face);
	}

	public void putApplyFace(String staffId, CollectFace face) {
		applyFaceMap.put(staffId, face);
	}

	public void setCustomerList(ArrayList<CustomerBean> customerList) {
		this.customerList = customerList;
	}

	public void setLruCache(LruCache<String, LruCacheUnit> lruCache) {
		this.lruCache = lruCache;
	}

	public void setProList(ArrayList<Project> proList) {
		this.proList = proList;
	}

	public void setCheckProject(Project checkProject) {
		this.checkProject = checkProject;
	}

	/** 点击推送公告进入时的公告 */
	public void setPushAnnounceBean(PushAnnounceBean bean) {
		pushAnnounceBean = bean;
	}

	private PushAnnounceBean pushAnnounceBean;


	public void setAbnormalAttdStaffIDs(ArrayList<String> abnormalAttdStaffIDs) {
		this.abnormalAttdStaffIDs = abnormalAttdStaffIDs;
	}

	public void setAlertStartTime(int alertStartTime) {
		this.alertStartTime = alertStartTime;
	}

	public void setAlertStopTime(int alertStopTime) {
		this.alertStopTime = alertStopTime;
	}

	public void setAppInfos(HashMap<String, String> appInfos) {
		this.appInfos = appInfos;
	}

	public static void setAttCount(int value) {
		attCount = value;
	}

	public void setAttendApproval(boolean attendApproval) {
		this.attendApproval = attendApproval;
	}

	public void setAttendAudit(boolean attendAudit) {
		this.attendAudit = attendAudit;
	}

	public void setAttendCheck(boolean attendCheck) {
		this.attendCheck = attendCheck;
	}

	public void setAttendDate(long attendDate) {
		this.attendDate = attendDate;
	}

	public void setAvmeetId(String avmeetId) {
		this.avmeetId = avmeetId;
	}

	public void setBeforeRenamePhotoList(ArrayList<String> beforeRenamePhotoList) {
		this.beforeRenamePhotoList = beforeRenamePhotoList;
	}

	public void setBeforeRenameProveList(ArrayList<String> beforeRenameProveList) {
		this.beforeRenameProveList = beforeRenameProveList;
	}

	public void setBusiApproval(boolean busiApproval) {
		this.busiApproval = busiApproval;
	}

	public void setBusiness(boolean business) {
		this.business = business;
	}

	public void setBusinessApproval(int businessApproval) {
		this.businessApproval = businessApproval;
	}

	public static void setBusitravel(int value) {
		busitravel = value;
	}

	public void setChangeShiftAffirmApproval(int changeShiftAffirmApproval) {
		this.changeShiftAffirmApproval = changeShiftAffirmApproval;
	}

	public void setChangeShiftAuditApproval(int changeShiftAuditApproval) {
		this.changeShiftAuditApproval = changeShiftAuditApproval;
	}

	public void setCheckInterval(int checkInterval) {
		this.checkInterval = checkInterval;
	}

	public void setCheckListLocViewRun(boolean checkListLocViewRun) {
		this.checkListLocViewRun = checkListLocViewRun;
	}

	public void setCheckPic(boolean checkPic) {
		this.checkPic = checkPic;
	}

	public void setCheckStaffIDs(ArrayList<String> checkStaffIDs) {
		this.checkStaffIDs = checkStaffIDs;
	}

	public void setCommuNotifyEnable(boolean commuNotifyEnable) {
		this.commuNotifyEnable = commuNotifyEnable;
	}

	public void setCommuSound(boolean commuSound) {
		this.commuSound = commuSound;
	}

	public void setCommuVibrator(boolean commuVibrator) {
		this.commuVibrator = commuVibrator;
	}

	public void setCurrentNotifyTime(long currentNotifyTime) {
		this.currentNotifyTime = currentNotifyTime;
	}

	public void setCurrentViewIndex(int currentViewIndex) {
		this.currentViewIndex = currentViewIndex;
	}

	public void setCustomerAuditId(String customerAuditId) {
		this.customerAuditId = customerAuditId;
	}

	public void setCustomerMap(HashMap<String, String> customerMap) {
		this.customerMap = customerMap;
	}

	public void setEgActivity(EnterOrRegisterActivity egActivity) {
		this.egActivity = egActivity;
	}

	public void setEnableRepealLeave(boolean enableRepealLeave) {
		this.enableRepealLeave = enableRepealLeave;
	}

	public void setEvaStaffId(String evaStaffId) {
		this.evaStaffId = evaStaffId;
	}

	public void setFaceUtil(FaceUtil faceUtil) {
		this.faceUtil = faceUtil;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFinishBaseInfo(boolean finishBaseInfo) {
		this.finishBaseInfo = finishBaseInfo;
	}

	public void setForcedPic(boolean forcedPic) {
		this.forcedPic = forcedPic;
	}

	public void setHasAlterPhone(boolean hasAlterPhone) {
		this.hasAlterPhone = hasAlterPhone;
	}

	public void setHaveLeaveReason(boolean haveLeaveReason) {
		this.haveLeaveReason = haveLeaveReason;
	}

	public void setHomeCardList(ArrayList<FunctionCardBean> homeCardList) {
		this.homeCardList = homeCardList;
	}

	public void setHomeNeedRed(boolean homeNeedRed) {
		this.homeNeedRed = homeNeedRed;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public void setLeave(boolean leave) {
		this.leave = leave;
	}

	public static void setLeaveCount(int value) {
		leaveCount = value;
	}

	public void setLeaveTypePicTip(HashMap<String, String> leaveTypePicTip) {
		this.leaveTypePicTip = leaveTypePicTip;
	}

	public void setLoadProFinish(boolean loadProFinish) {
		this.loadProFinish = loadProFinish;
	}

	public void setLocPick(boolean locPick) {
		this.locPick = locPick;
	}

	public void setLocViewRun(boolean locViewRun) {
		this.locViewRun = locViewRun;
	}

	public void setLogSetting(int logSetting) {
		this.logSetting = logSetting;
	}

	public void setLogdate(long logdate) {
		this.logdate = logdate;
	}

	public void setLoginPicVersion(long loginPicVersion) {
		this.loginPicVersion = loginPicVersion;
	}

	public void setManager(boolean manager) {
		this.manager = manager;
	}

	public void setMaxAttentionCount(int maxAttentionCount) {
		this.maxAttentionCount = maxAttentionCount;
	}

	public void setMsgNoticeType(int msgNoticeType) {
		this.msgNoticeType = msgNoticeType;
	}

	public void setMyAttendList(ArrayList<Map<String, Object>> myAttendList) {
		this.myAttendList = myAttendList;
	}

	public void setNeedMemo(boolean needMemo) {
		this.needMemo = needMemo;
	}

	public void setNewPhotoList(ArrayList<String> newPhotoList) {
		this.newPhotoList = newPhotoList;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOldPhotoList(ArrayList<HashMap<String, Object>> oldPhotoList) {
		this.oldPhotoList = oldPhotoList;
	}

	public void setOverApproval(boolean overApproval) {
		this.overApproval = overApproval;
	}

	public void setOverTime(boolean overTime) {
		this.overTime = overTime;
	}

	public void setOvertimeApproval(int overtimeApproval) {
		this.overtimeApproval = overtimeApproval;
	}

	public static void setOvertimeCount(int value) {
		overtimeCount = value;
	}

	public void setPatchClockApproval(int patchClockApproval) {
		this.patchClockApproval = patchClockApproval;
	}

	public void setPatchClockId(String patchClockId) {
		this.patchClockId = patchClockId;
	}

	public void setPatchcheckApproval(int patchcheckApproval) {
		this.patchcheckApproval = patchcheckApproval;
	}

	public void setPatcheck(boolean patcheck) {
		this.patcheck = patcheck;
	}

	public void setPatcheckApproval(boolean patcheckApproval) {
		this.patcheckApproval = patcheckApproval;
	}

	public void setPatcheckId(String patcheckId) {
		this.patcheckId = patcheckId;
	}

	public void setPhoneAudit(int phoneAudit) {
		this.phoneAudit = phoneAudit;
	}

	public void setProjecCheckIsRun(boolean projecCheckIsRun) {
		this.projecCheckIsRun = projecCheckIsRun;
	}

	public static void setPush(boolean value) {
		push = value;
	}

	public void setPushMeetingId(String pushMeetingId) {
		this.pushMeetingId = pushMeetingId;
	}

	public void setPushMissionId(String pushMissionId) {
		this.pushMissionId = pushMissionId;
	}

	public void setPushUserID(String pushUserID) {
		this.pushUserID = pushUserID;
	}

	public void setReadAnnounceMap(HashMap<Long, ReadMsg> readAnnounceMap) {
		this.readAnnounceMap = readAnnounceMap;
	}

	public void setReadMsgMap(HashMap<String, ReadMsg> readMsgMap) {
		this.readMsgMap = readMsgMap;
	}

	public void setReceiveNotice(boolean receiveNotice) {
		this.receiveNotice = receiveNotice;
	}

	public void setReceiveNoticeChanged(boolean receiveNoticeChanged) {
		this.receiveNoticeChanged = receiveNoticeChanged;
	}

	public void setRecordHanlder(RecordLayout.RecordFinishHandler recordHanlder) {
		this.recordHanlder = recordHanlder;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public void setRelated(int related) {
		this.related = related;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setSelectMap(HashMap<String, String> selectMap) {
		this.selectMap = selectMap;
	}

	public void setShowVisitDot(boolean showVisitDot) {
		this.showVisitDot = showVisitDot;
	}

	public void setSplashImgDuration(int splashImgDuration) {
		this.splashImgDuration = splashImgDuration;
	}

	public void setSplashStartShowTime(long splashStartShowTime) {
		this.splashStartShowTime = splashStartShowTime;
	}

	public void setStActivity(Activity stActivity) {
		this.stActivity = stActivity;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public void setRecommendUrl(String recommendUrl) {
		this.recommendUrl = recommendUrl;
	}

	public void setStaffcount(int staffcount) {
		this.staffcount = staffcount;
	}

	public void setStopNotify(boolean stopNotify) {
		this.stopNotify = stopNotify;
	}

	public void setSummaryMap(HashMap<String, Object> summaryMap) {
		this.summaryMap = summaryMap;
	}

	public void setTimerIntent(Intent timerIntent) {
		this.timerIntent = timerIntent;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUncheckStaffIDs(ArrayList<String> uncheckStaffIDs) {
		this.uncheckStaffIDs = uncheckStaffIDs;
	}

	public void setUpdateAlarmBySetting(boolean updateAlarmBySetting) {
		this.updateAlarmBySetting = updateAlarmBySetting;
	}

	public void setUsedFunctions(ArrayList<FunctionBean> usedFunctions) {
		this.usedFunctions = usedFunctions;
	}

	public void setWorkAudit(int workAudit) {
		this.workAudit = workAudit;
	}

	public void setWorkLogRemind(boolean workLogRemind) {
		this.workLogRemind = workLogRemind;
	}

	public void setWorkLogRemindTime(String workLogRemindTime) {
		this.workLogRemindTime = workLogRemindTime;
	}

	public void setWorklog(boolean worklog) {
		this.worklog = worklog;
	}

	public static void setWorktime(String value) {
		worktime = value;
	}

	public void setmExitTime(int mExitTime) {
		this.mExitTime = mExitTime;
	}

	public ArrayList<String> getAbnormalAttdStaffIDs() {
		return abnormalAttdStaffIDs;
	}

	public int getAlertStartTime() {
		return alertStartTime;
	}

	public int getAlertStopTime() {
		return alertStopTime;
	}

	public Intent getAnnouncIntent() {
		return announcIntent;
	}

	public ArrayList<Announcement> getAnnounceList() {
		return announceList;
	}

	public HashMap<String, String> getAppInfos() {
		return appInfos;
	}

	public Activity getApplyActivity() {
		return applyActivity;
	}

	public HashMap<String, Object> getAsyncTaskMap() {
		return asyncTaskMap;
	}

	public long getAttendDate() {
		return attendDate;
	}

	public String getAvmeetId() {
		return avmeetId;
	}

	public ArrayList<String> getBeforeRenamePhotoList() {
		return beforeRenamePhotoList;
	}

	public ArrayList<String> getBeforeRenameProveList() {
		return beforeRenameProveList;
	}

	public int getBusinessRole() {
		return businessRole;
	}

	public int getChangeShiftAffirmApproval() {
		return changeShiftAffirmApproval;
	}

	public int getChangeShiftAuditApproval() {
		return changeShiftAuditApproval;
	}

	public HashMap<String, ArrayList<ChatMessage>> getChatMsgMap() {
		return chatMsgMap;
	}

	public Map<String, Integer> getChatToolMap() {
		return chatToolMap;
	}

	public int getCheckInterval() {
		return checkInterval;
	}

	public Project getCheckProject() {
		return checkProject;
	}

	public ArrayList<String> getCheckStaffIDs() {
		return checkStaffIDs;
	}

	public ArrayList<CheckedScope> getCheckedScope() {
		return checkedScope;
	}

	public HashMap<String, ArrayList<ScheduleBean>> getComMap() {
		return comMap;
	}

	public HashMap<String, Object> getContentMap() {
		return contentMap;
	}

	public int getCurrentViewIndex() {
		return currentViewIndex;
	}

	public String getCustomerAuditId() {
		return customerAuditId;
	}

	public ArrayList<CustomerBean> getCustomerList() {
		return customerList;
	}

	public HashMap<String, String> getCustomerMap() {
		return customerMap;
	}

	public HashMap<String, DoNotifyTask> getDoNotifyTaskMap() {
		return doNotifyTaskMap;
	}

	public String getEvaStaffId() {
		return evaStaffId;
	}

	public HashMap<Object, Bitmap> getFaceDrawableMap() {
		return faceDrawableMap;
	}

	public Map<String, Integer> getFaceMap() {
		return faceMap;
	}

	public FaceUtil getFaceUtil() {
		return faceUtil;
	}

	public HashMap<String, Object> getFilemap() {
		return filemap;
	}

	public HashMap<String, ArrayList<ScheduleBean>> getFuullDayMap() {
		return fuullDayMap;
	}

	public ArrayList<FunctionCardBean> getHomeCardList() {
		return homeCardList;
	}

	public List<ImageItem> getImageList() {
		return imageList;
	}

	public HashMap<String, String> getLeaveTypePicTip() {
		return leaveTypePicTip;
	}

	public int getLogSetting() {
		return logSetting;
	}

	public HashMap<String, HashMap<String, Integer>> getLogUploadProgressMap() {
		return logUploadProgressMap;
	}

	public long getLogdate() {
		return logdate;
	}

	public HashMap<String, Staff> getManagerStaffMap() {
		return managerStaffMap;
	}

	public int getMaxAttentionCount() {
		return maxAttentionCount;
	}

	public ArrayList<Map<String, Object>> getMyAttendList() {
		return myAttendList;
	}

	public ArrayList<String> getNewPhotoList() {
		return newPhotoList;
	}

	public int getNotice_noRead() {
		return notice_noRead;
	}

	public int getOffset() {
		return offset;
	}

	public ArrayList<HashMap<String, Object>> getOldPhotoList() {
		return oldPhotoList;
	}

	public int getPatchClockApproval() {
		return patchClockApproval;
	}

	public String getPatchClockId() {
		return patchClockId;
	}

	public int getPatchcheckApproval() {
		return patchcheckApproval;
	}

	public int getPhoneAudit() {
		return phoneAudit;
	}

	public int getPhonebookStyle() {
		return phonebookStyle;
	}

	public ArrayList<Project> getProList() {
		return proList;
	}

	public ArrayList<ProjectFaces> getProjectFaces() {
		return projectFaces;
	}

	public String getPushMissionId() {
		return pushMissionId;
	}

	public String getPushUserID() {
		return pushUserID;
	}

	public HashMap<Long, ReadMsg> getReadAnnounceMap() {
		return readAnnounceMap;
	}

	public HashMap<String, ReadMsg> getReadMsgMap() {
		return readMsgMap;
	}

	public String getRecommendUrl() {
		return recommendUrl;
	}

	public RecordLayout.RecordFinishHandler getRecordHanlder() {
		return recordHanlder;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public int getRole() {
		return role;
	}

	public HashMap<String, RowSettringBean> getRowSettingMap() {
		return rowSettingMap;
	}

	public HashMap<String, String> getSelectMap() {
		return selectMap;
	}

	public int getSplashImgDuration() {
		return splashImgDuration;
	}

	public long getSplashStartShowTime() {
		return splashStartShowTime;
	}

	public Activity getStActivity() {
		return stActivity;
	}

	public int getStaffcount() {
		return staffcount;
	}

	public HashMap<String, ArrayList<Statistics>> getStatisticsMap() {
		return statisticsMap;
	}

	public String getTodoid() {
		return todoid;
	}

	public ArrayList<String> getUncheckStaffIDs() {
		return uncheckStaffIDs;
	}

	public HashMap<String, HashMap<String, Integer>> getUploadApplyProgressMap() {
		return uploadApplyProgressMap;
	}

	public HashMap<String, HashMap<String, Integer>> getUploadLeaveProgressMap() {
		return uploadLeaveProgressMap;
	}

	public HashMap<String, HashMap<String, Integer>> getUploadProgressMap() {
		return uploadProgressMap;
	}

	public ArrayList<FunctionBean> getUsedFunctions() {
		return usedFunctions;
	}

	public int getVisitState() {
		return visitState;
	}

	public String getWorkLogRemindTime() {
		return workLogRemindTime;
	}

	public Context getmContext() {
		return mContext;
	}

	public boolean isAttendApproval() {
		return attendApproval;
	}

	public boolean isAttendAudit() {
		return attendAudit;
	}

	public boolean isAttendCheck() {
		return attendCheck;
	}

	public boolean isBusiApproval() {
		return busiApproval;
	}

	public boolean isBusiness() {
		return business;
	}

	public boolean isChatOpened() {
		return isChatOpen;
	}

	public boolean isCheckListLocViewRun() {
		return checkListLocViewRun;
	}

	public boolean isCheckPic() {
		return checkPic;
	}

	public boolean isCommuNotifyEnable() {
		return commuNotifyEnable;
	}

	public boolean isCommuSound() {
		return commuSound;
	}

	public boolean isCommuVibrator() {
		return commuVibrator;
	}

	public boolean isEnableRepealLeave() {
		return enableRepealLeave;
	}

	public boolean isForcedPic() {
		return forcedPic;
	}

	public boolean isHasAlterPhone() {
		return hasAlterPhone;
	}

	public boolean isHaveLeaveReason() {
		return haveLeaveReason;
	}

	public boolean isLeave() {
		return leave;
	}

	public boolean isLeaveApproval() {
		return leaveApproval;
	}

	public boolean isLoadProFinish() {
		return loadProFinish;
	}

	public boolean isLocPick() {
		return locPick;
	}

	public boolean isLocViewRun() {
		return locViewRun;
	}

	public boolean isManager() {
		return manager;
	}

	public boolean isNeedMemo() {
		return needMemo;
	}

	public boolean isOverApproval() {
		return overApproval;
	}

	public boolean isOverTime() {
		return overTime;
	}

	public boolean isPatcheck() {
		return patcheck;
	}

	public boolean isPatcheckApproval() {
		return patcheckApproval;
	}

	public boolean isProjecCheckIsRun() {
		return projecCheckIsRun;
	}

	public boolean isReceiveNotice() {
		return receiveNotice;
	}

	public boolean isReceiveNoticeChanged() {
		return receiveNoticeChanged;
	}

	public boolean isShowVisitDot() {
		return showVisitDot;
	}

	public boolean isStopNotify() {
		return stopNotify;
	}

	public boolean isUpdateAlarmBySetting() {
		return updateAlarmBySetting;
	}

	public boolean isUserMockLocation() {
		return userMockLocation;
	}

	public boolean isWorkLogRemind() {
		return workLogRemind;
	}
}
