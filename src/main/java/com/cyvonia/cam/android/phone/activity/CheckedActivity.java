/*
 * Builds the attendance home screen and runs phone check-in from it. onCreate picks a card layout
 * from the preferences saved for this tenant, user and version code, falling back to the last card
 * configuration or a three-card default. It then adds one view per enabled card into checkedBody,
 * and each card's query reports back through its own Handler to fill that card. Check-in goes
 * through checkFace's device and permission guards and then checkedIn, which hands off to the
 * location listener; DoQueryList writes the static check counts and flags that repaint the check
 * card. onResume re-queries the cards only after the first resume, and every receiver registered
 * in onCreate or onResume is unregistered in onDestroy.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.application.service.UploadApplyPicService;
import com.cyvonia.cam.android.attendrank.bean.AttendRankingBean;
import com.cyvonia.cam.android.attendrank.task.QueryAttendRankingTask;
import com.cyvonia.cam.android.attendsts.bean.AttendSts;
import com.cyvonia.cam.android.attendsts.task.AttendStsTask;
import com.cyvonia.cam.android.communication.activity.MsgDetailActivity;
import com.cyvonia.cam.android.communication.activity.MsgListActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.QueryNotiesTask;
import com.cyvonia.cam.android.communication.task.SystemMsgReadTask;
import com.cyvonia.cam.android.communication.task.SystemMsgTask;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.customform.bean.CustfFormItem;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.task.FormToFunctionUtil;
import com.cyvonia.cam.android.customform.task.GetFormRedTask;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.mission.service.UploadMissionService;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.newmission.task.NewMissionListTask;
import com.cyvonia.cam.android.nvwa.task.NvwaFuncRedTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.GetHomeCardListTask;
import com.cyvonia.cam.android.phone.asynctask.SingleStaffMsgHttp;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.bean.FunctionCardBean;
import com.cyvonia.cam.android.phone.check.CheckLocationListener;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.dragview.view.DragView;
import com.cyvonia.cam.android.phone.face.service.UploadFacePicService;
import com.cyvonia.cam.android.phone.face.task.SilentUpdateCollectFaceTask;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.modle.CheckedScope;
import com.cyvonia.cam.android.phone.modle.Todobean;
import com.cyvonia.cam.android.phone.remind.FunctionRedDotTask;
import com.cyvonia.cam.android.phone.remind.MyAttAbnormalcountTask;
import com.cyvonia.cam.android.phone.service.GuardService;
import com.cyvonia.cam.android.phone.service.TimerService;
import com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService;
import com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService;
import com.cyvonia.cam.android.phone.service.UpLocationService;
import com.cyvonia.cam.android.phone.task.GetNearTodoListTask;
import com.cyvonia.cam.android.phone.task.QueryRuleTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.BindConfigInSD;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckLogUtil;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.HomeCardHelper;
import com.cyvonia.cam.android.phone.util.InstallSoftInfo;
import com.cyvonia.cam.android.phone.util.MultipleJudge;
import com.cyvonia.cam.android.phone.util.PushUtils;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.AttendanceRankCardView;
import com.cyvonia.cam.android.phone.view.AttendanceStatisticsCardView;
import com.cyvonia.cam.android.phone.view.CheckCardView;
import com.cyvonia.cam.android.phone.view.DIYCardView;
import com.cyvonia.cam.android.phone.view.EIPNoticeCardView;
import com.cyvonia.cam.android.phone.view.GtasksView;
import com.cyvonia.cam.android.phone.view.LeftRightScrollView;
import com.cyvonia.cam.android.phone.view.MapCardView;
import com.cyvonia.cam.android.phone.view.MeetingCardView;
import com.cyvonia.cam.android.phone.view.MessageAndNotificationCardView;
import com.cyvonia.cam.android.phone.view.MissionCardView;
import com.cyvonia.cam.android.phone.view.NoticeCardView;
import com.cyvonia.cam.android.register.activity.RegisterActivity;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;
import com.cyvonia.cam.android.utils.SimUtil;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;
import com.cyvonia.cam.android.utils.transfer.service.UploadPicService;
import com.tencent.map.geolocation.TencentLocationManager;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤界面
 */
public class CheckedActivity extends CheckBaseActivity{
	/** 公示 **/
	public static final int NOTICE_SEND_START = 1;
	/**
	 * Value NoticeEditFinishReceiver treats as "not editing"; any state other than
	 * NOTICE_SEND_START (1) reloads the notice card.
	 */
	public static final int NOTICE_SEND_SUCESS = 0;
	/**
	 * Extra key read by NoticeEditFinishReceiver; it defaults to 0 when the sender leaves it out,
	 * which counts as finished editing.
	 */
	public static final String NOTICE_SEND_STATE = "isnoticestate";
	/**
	 * Request code for the function editor; its result removes the deleted functions first, then
	 * appends the added ones, then posts the used-function list.
	 */
	public static final int ADD_FUNCTION_FLAG = 100;
	/**
	 * Action that ExitEditReceiver listens for to leave the function grid's edit mode.
	 */
	public static final String EXIT_EDIT_FITER = "exit_edit_filter";
	/**
	 * Action that UpdateReadDotReceiver listens for; each broadcast repaints the red dots on the
	 * common-functions card.
	 */
	public static final String UPDATE_READ_DOT_FITER = "update_read_dot_filter";
	public static final String UPLOAD_PHOTO_SUCCESS = "upload_photo_success";
	public static final String UPLOAD_SUCCESS = "upload_success";
	
	/**
	 * Static flags shared by every instance: DoQueryList writes them from the check-count reply,
	 * and setCheckStatus copies them onto each available shift rule. Both start true, so the
	 * buttons show the "needs check" background until the first reply arrives.
	 */
	public static boolean needcheckin = true;
	public static boolean needcheckout = true;
	/**
	 * Counts from the same reply; setCheckCount shows a count only when it is above zero.
	 */
	public static int checkinCount;
	public static int checkOutCount;
	
	/**
	 * True while a notice is being edited; getNoticeListHandler then leaves the notice card in its
	 * loading state even after data arrives.
	 */
	private boolean isNoticeEdit = false;
	/**
	 * Message code getAttendanceStsListHandler turns into the no-data view.
	 */
	private static final int ATT_ALL_SHOW = 2;
	/**
	 * Request code for the card editor; its result rebuilds checkedBody from scratch and then asks
	 * for location permission if a check card is present.
	 */
	public static final int FUNCTION_CARD_DIY_WITH_DATA = 1024;
	/**
	 * Request codes 404 to 407 each re-query a single card after a screen opened from that card
	 * returns.
	 */
	public static final int CARD_MEETINGNEEDREFRESH = 404;
	public static final int CARD_MISSIONNEEDREFRESH = 405;
	public static final int CARD_STSNEEDREFRESH = 406;
	public static final int CARD_NOTICENEEDREFRESH = 407; 
	public static final int FORRESULT_PERMISSION = 1066;
	
	private int LAST_VIEWID;
	private CAMApp app;
	private UpdateReceiver receiver;
	private LayoutInflater inflater;
	// 头像
	private CircleTextImageView face;
	private ImageWorker mImageWorker;	
	/**
	 * Built in the delayed task of onResume; photo results 3023 and 3024 broadcast through it when
	 * no notifyPhotoGridHandler is set. A result that arrives before that task has run is dropped.
	 */
	private Intent cameraIntent;
	/**
	 * When set, photo results go to this handler as messages instead of the cameraIntent
	 * broadcast.
	 */
	private Handler notifyPhotoGridHandler;
	private LayoutProportion proportion;
	/**
	 * Times of the last ranking and statistics queries; onResume skips a new query until 30
	 * seconds have passed since these.
	 */
	private long attdRankLastTime;
	private long attdStaticsLastTime;
	/**
	 * Set true each time setLocInfo finishes handling a location update on the UI thread.
	 */
	private boolean isFinishRefreshMap;
	/**
	 * Up to three top ranking rows kept here so that BaseInfoFinish can show them once the
	 * base-info download service finishes.
	 */
	private ArrayList<AttendRankingBean> staffList;

	private NoticeEditFinishReceiver noticeEditFinishReceiver;
	private LinearLayout happyMood;
	private LinearLayout genaralMood;
	private LinearLayout sadMood;
	private TextView selectMood;
	
	private RequestURL requestUrl;
	private UploadStartEndReceiver uploadStartEndReceiver;
	private CheckAlarmReceiver checkAlarmReceiver;
	private UpProveStartEndReceiver upProveStartEndReceiver;
	private UpdateReadDotReceiver dotReceiver;
	private FacePicBroadcastReceiver facePicReceiver;
	private UpdateAvatarFinish updateAvatarFinish;
	private ExitEditReceiver exitEditReceiver;
	private FunctionRefreshReceiver functionReceiver;
	private CustomDialog faceCheckFailDialog;
	private CustomDialog mCustomDialog;
	
	private BaseInfoFinish mBaseInfoFinish;

	/**
	 * Each card view is created the first time its card is laid out and reused on later rebuilds.
	 * A null field means the card has not been shown, and the refresh paths in onResume test for
	 * that. The map card is rebuilt on every pass of initHomeCardList.
	 */
	private CheckCardView checkCardView = null;
	private DragView functionlay = null;
	private GtasksView gtasksView = null;
	private AttendanceRankCardView attendanceRankCardView = null;
	private AttendanceStatisticsCardView attendanceStatisticsCardView =null;
	private MeetingCardView meetingCardView = null;
	private MessageAndNotificationCardView messageAndNotificationCardView = null;
	private MissionCardView missionCardView = null;
	private NoticeCardView noticeCardView = null;
	private MapCardView mapCardView = null;
	private EIPNoticeCardView eipNoticeCardView = null;
	private DIYCardView diyCardView = null;
	/**
	 * Deduplicated card list behind the current layout; isHasCard and isHasCheckFunction read it,
	 * and both return false while it is null.
	 */
	private ArrayList<FunctionCardBean> homeCardList = null;
	/**
	 * 20dp converted to pixels in onCreate and added to most card heights.
	 */
	private int dp20 = 0;

	public String[] permissions= new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };
	/**
	 * Location pair checked by checkFace, isLocAccess and the card-editor result before
	 * positioning starts.
	 */
	public String[] locPermissions= new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION };
	/**
	 * Storage pair that reqPermissions asks for, only so the device code can be saved to external
	 * storage.
	 */
	public String[] storePermissions= new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };
	/**
	 * ShowMultiTurnsStatus repaints the shift buttons only while this is true.
	 */
	private boolean isMapCheck = true;
	private boolean isFirstResume = true;
	/**
	 * True until the end of the first onResume; while true, onResume skips the card re-queries
	 * because initHomeCardList already started them.
	 */
	private boolean first = true;
	/**
	 * Lets onStart run queryHaveChecked only once; later refreshes come from onResume and
	 * ruleHandler.
	 */
	boolean FirstStart = true;
	/**打卡界面蒙板*/
	public RelativeLayout baffle_lay;
	/**蒙板*/
	public RelativeLayout bafflePlate = null;
	
	/**
	 * Vertical container that receives the card views, in home-card-list order, with the DIY card
	 * always added last.
	 */
	private LinearLayout checkedBody;
	/**功能列表框*/
	private LeftRightScrollView checkedBodyScroll;
	/**标题栏*/
	private RelativeLayout checkedTitle;
	/**打卡界面公告*/
	private TextView xtxxTv;
	/**标题栏显示文字*/
	private TextView titleText;
	private Button titlePlate;

	private ImageView shortcutKey;
	private Handler delayLoadHandler = new Handler();
	/**
	 * Day marker for checkRules: when it no longer falls on today, the shift rules are queried
	 * again and this is moved to now.
	 */
	private long loginDate;
	private int pushType = 0;
	/**
	 * Makes queryTodo turn on the to-do card's loading overlay only for its first call.
	 */
	private boolean isFristQueryTask = false;
	
	/**
	 * Newest system message and whether more exist; SystemMsgOnClickListener opens the list when
	 * there are more, otherwise the detail of this one.
	 */
	private Msgbean newestMsg = null;
	private boolean hasmoreMsg = false;

	
	/** 没有地址时,间隔多长时间刷新一下 **/
	private final long OUTOFTIME2LOC = 6 * 1000 + 500;
	private long startLocTime = 0;
	private final int outTime = 30000;

	
	public CheckedActivity() {
		super();
	}
	
	public void setNotifyPhotoGridHandler(Handler notifyPhotoGridHandler) {
		this.notifyPhotoGridHandler = notifyPhotoGridHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before the base class onCreate runs, so its views already exist
		// by then.
		setContentView(R.layout.activity_checked_main);
		super.onCreate(savedInstanceState);
		this.app = (CAMApp) getApplication();
		loginDate = System.currentTimeMillis();
		// 登录时没有带回班次规则：先按无班次显示，onResume 的 checkRules 随即查询
		if (CAMApp.checkRules == null) {
			CAMApp.checkRules = new JSONArray();
			// A loginDate of 0 is never today, so the checkRules call in onResume is certain to
			// query the rules.
			loginDate = 0;
		}
		// The string key is the value of Context.VIBRATOR_SERVICE.
		this.vibrator = (Vibrator)this.app.getSystemService("vibrator");
		this.inflater = LayoutInflater.from(this);
		requestUrl = app.getRequestUrl();
		this.proportion = app.getProportion();
		this.addrStr = null;
		reqPermissions();
		this.locationMethod = CAMApp.getLocationMethod();
		dp20 = DensityUtil.dip2px(this, 20);
		photoUtil= new FaceUtil(this, app);
		app.setFaceUtil(photoUtil);
		// 标题栏设置
		initCheckTitle();
		fillCheckRules();
		registerCheckAlarmSuc();
		Intent intent=getIntent();
		// initLocation must run before the cards are built, because initHomeCardList passes the
		// listener it creates into the map card's constructor.
		initLocation();
		
		pushType = intent.getIntExtra("pushType", 0);
		HomeCardHelper helper = new HomeCardHelper(this);
		// Saved layouts are keyed by tenant + self id + version code, so a new user or a new build
		// lands in this first-run branch.
		if (StringUtil.isEmpty(helper.get(app.getTenant() + app.getSelfId() + app.getVersionCode(), ""))) {
			// First run for this key: fall back to the last saved card configuration, or to the
			// three-card default when there is none or it fails to parse.
			String container = helper.getLastCardConfig();
			if(!StringUtil.isEmpty(container)){
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(container);
					ArrayList<FunctionCardBean> oldCardList = HomeCardHelper.Array2CardList(jsonObj);

					app.setHomeCardList(oldCardList);
				} catch (JSONException e) {
					app.setHomeCardList(initDefault3FunctionCard());
					e.printStackTrace();
				}
			}else{
				app.setHomeCardList(initDefault3FunctionCard());
			}
			// The DIY card always goes after the configured cards. The overlay stays on until
			// HomeCardListFinishHandler receives the server's list and turns it off.
			initHomeCardList();
			addDIYLay();
			Helper.waitingOn(baffle_lay);
			
			// sp中没值则首次进来,请求卡片列表放入sp
			new GetHomeCardListTask(this, new HomeCardListFinishHandler(), null)
					.queryHomeList();
		} else {

			// A layout is already saved for this key; it is drawn at once, and the server is asked
			// again only when app.isQueryCard is set.
			String homeCardListStr = helper.get(app.getTenant() + app.getSelfId()
					+ app.getVersionCode(), "");
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(homeCardListStr);
				ArrayList<FunctionCardBean> oldCardList = HomeCardHelper.Array2CardList(jsonObj);

				app.setHomeCardList(oldCardList);
			} catch (JSONException e) {
				app.setHomeCardList(initDefault3FunctionCard());
				e.printStackTrace();
			}
			initHomeCardList();
			addDIYLay();
			
			if (app.isQueryCard) {
				Helper.waitingOn(baffle_lay);
				new GetHomeCardListTask(this, new HomeCardListFinishHandler(),
						null).queryHomeList();
			}
		}
		
		// Every receiver registered from here on has a matching unregister call in onDestroy.
		IntentFilter filter = new IntentFilter("upload_startend_intent_filter");
		uploadStartEndReceiver = new UploadStartEndReceiver();
		registerReceiver(uploadStartEndReceiver, filter);
		registProveStartEndReceiver();
		registReadDotReceiver();
		registerUploadBroad();
		registerUpdateAvatarSuc();
		registerExitEdit();
		registerFacePicReceiver();
		registerNoticeEditFinishReceiver();
		// Coordinates are zeroed before the location service starts, so no stale position from an
		// earlier session is shown.
		clearLocation();
		starLocServie();
		// Push extras on the launch intent are handled here; onNewIntent does the same for later
		// intents.
		PushUtils.setPush(getIntent(), this, app);
		showExperienceTip();
		checkUpdateNoAD();
	}
	
	/**
	 * Experience accounts see the demo notice and never start the silent face update; every other
	 * account starts SilentUpdateCollectFaceTask instead.
	 */
	private void showExperienceTip() {
		if(CAMApp.isExperience) {
			final BlueDialog mDialog = new BlueDialog(this);
			mDialog.setCanceledOnTouchOutside(true);
			double proportionH = (double) proportion.layoutH;
			// Both buttons are 7% of the layout height, e.g. 1920 px gives 134 px.
			mDialog.setPositiveButtonHeigth((int) (proportionH * 0.07));
			mDialog.setNegativeButtonHeigth((int) (proportionH * 0.07));
			mDialog.setTitle("提示");
			mDialog.setMessage("您已进入模拟演示账号，该账号中显示的是模拟内容，希望可以有助于您了解哒咔办公平台");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton("我知道了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}else{
			SilentUpdateCollectFaceTask sFaceTask = new SilentUpdateCollectFaceTask(this);
			sFaceTask.start();
		}
	}
	
	/**
	 * 通知外勤位置服务
	 * @see void
	 */
	private void starLocServie() {
		// Runs on a worker thread because it reads and rewrites the properties file and starts
		// services. The key_uplocation property holds JSON with the tenant that enabled location
		// uploading, and an entry for a different tenant is cleared.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PropertiesConfig config = new PropertiesConfig();
				String isAutoStart = config.loadConfig(getApplicationContext())
						.getProperty("key_uplocation");
				boolean isStartFlag = false;
				boolean isOpenAutocheck = CAMApp.isOpenAutocheckService;
				// The flag is reset before the service starts so the auto-check service is started
				// only once per process. Later, isStartFlag is set only if the flag was true here.
				if (CAMApp.isOpenAutocheckService) {
					CAMApp.isOpenAutocheckService = false;
					Intent intent = new Intent(CheckedActivity.this,
							UpLocationService.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("check", true);
					intent.putExtras(bundle);
					startService(intent);
				}
				// TimerService is already running: if the stored tenant differs from the current
				// one, or the JSON cannot be read, the property is cleared. In the tenant-mismatch
				// case the service is also sent the stop flag.
				if (UploadServiceIsRuning()) {
					if (!StringUtil.isEmpty(isAutoStart)) {
						try {
							JSONObject json = new JSONObject(isAutoStart);
							String tenant = json.optString("tenant");
							if (!tenant.equals(app.getTenant())) {
								isStartFlag = false;
									config.saveProperty(
											getApplicationContext(),
											"key_uplocation", "");
								Intent intent = new Intent(
										CheckedActivity.this,
										TimerService.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("stop",true);
								intent.putExtras(bundle);
								startService(intent);
							}
						} catch (Exception e) {
								config.saveProperty(getApplicationContext(),"key_uplocation", "");
						}
					}
				} else {
					if (!StringUtil.isEmpty(isAutoStart)) {
						try {
							JSONObject json = new JSONObject(isAutoStart);
							String tenant = json.optString("tenant");
							if (!tenant.equals(app.getTenant())) {
								config.saveProperty(getApplicationContext(),"key_uplocation", "");
								}
						} catch (Exception e) {
								config.saveProperty(getApplicationContext(),"key_uplocation", "");
						}
					}
					// Starting TimerService (with the first flag) and GuardService needs both the
					// auto-check flag as it was on entry and a non-empty property string.
					if (isOpenAutocheck
							&&!StringUtil.isEmpty(isAutoStart)) {
						isStartFlag = true;
					}
					if (isStartFlag) {
						Intent intent = new Intent(CheckedActivity.this,
								TimerService.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("first", true);
						intent.putExtras(bundle);
						startService(intent);
						Intent guardIntent = new Intent(CheckedActivity.this,GuardService.class);
						startService(guardIntent);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onStart() {
		// The first start asks the server for today's check counts; DoQueryList applies the reply
		// whenever it returns.
		if (FirstStart ) {
			queryHaveChecked();
			FirstStart=false;
		}
		CAMLog.v("respone", "======onStart============");
		super.onStart();
	}
	/**
	 * 清空位置信息
	 * @see void
	 */
	private void clearLocation() {
		// Zero coordinates and a null address are the "no location" state; isHasLocation reports
		// false for them.
		addrStr = null;
		radius = 0.0f;
		longitude = 0.0;
		latitude = 0.0;
	}

	/**
	 * 显示考勤界面
	 * @param isNative
	 */
	@Deprecated
	public void showCheckUI(boolean isNative) {
		// Turns map check mode back on, stores it as the default check view, and repaints every
		// shift's buttons.
		isMapCheck = true;
		app.setConfigDefaultCheckView(true);
		ShowMultiTurnsStatus();
	}
	
	private void initCheckTitle() {
		// bafflePlate is the loading overlay placed inside baffle_lay; the Helper.waitingOn and
		// Helper.waitingOff calls elsewhere act on these layouts.
		bafflePlate = (RelativeLayout) inflater.inflate(
				R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) bafflePlate.findViewById(R.id.progressBar1));
		titlePlate = (Button) findViewById(R.id.title_baffle);
		face = (CircleTextImageView) findViewById(R.id.user_face);
		checkedTitle = (RelativeLayout) findViewById(R.id.checked_title);
		titleText = (TextView) findViewById(R.id.title_check_text);
		xtxxTv=(TextView)findViewById(R.id.checked_xtxx);
		
		checkedBody=(LinearLayout)findViewById(R.id.checked_boay);
		checkedBodyScroll = (LeftRightScrollView)findViewById(R.id.checked_body_scroll);
		shortcutKey = (ImageView) findViewById(R.id.title_add_img);
		ImageView scanImg = (ImageView) findViewById(R.id.scanImg);
		baffle_lay = (RelativeLayout) findViewById(R.id.checked_baffle_lay);
		baffle_lay.addView(bafflePlate);
		// The shortcut and scan icons are half the title height and the avatar 70% of it, e.g.
		// titleH 120 px gives 60 px icons and an 84 px avatar.
		shortcutKey.getLayoutParams().height = ((int) (0.5 * proportion.titleH));
		shortcutKey.getLayoutParams().width = ((int) (0.5 * proportion.titleH));
		scanImg.getLayoutParams().height = ((int) (0.5 * proportion.titleH));
		scanImg.getLayoutParams().width = ((int) (0.5 * proportion.titleH));
		checkedTitle.getLayoutParams().height = (proportion.titleH);
		face.getLayoutParams().height = (int) (0.7 * proportion.titleH);
		face.getLayoutParams().width = (int) (0.7 * proportion.titleH);
		face.setTextColor(Color.WHITE);
		CAMLog.v("respone", "checkedActivity userName=" + (CAMApp.uname));
		// The shortcut icon is shown only when the shortcut function list is non-empty; onResume
		// repeats this check.
		if ( app.getFunctionUtil().getShortcutFunction() != null && app.getFunctionUtil().getShortcutFunction().size() > 0) {
			shortcutKey.setVisibility(View.VISIBLE);
		} else {
			shortcutKey.setVisibility(View.GONE);
		}
		
		// Experience accounts get a register prompt in the title, and tapping it opens
		// registration.
		if(CAMApp.isExperience){
			titleText.setText(CAMApp.uname + "  点击注册企业");
			titleText.setOnClickListener(new ReGisterOnclick());
		}else{
			titleText.setText(CAMApp.uname);
		}
		shortcutKey.setOnClickListener(new openShortcutKey());
		xtxxTv.setOnClickListener(new SystemMsgOnClickListener());

		scanImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CheckedActivity.this, ScanQrCodeActivity.class));
				CheckedActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}	

	/** 初始化 头像 **/
	public void initHead() {
		// Tag 0 marks the avatar view for the image loader before any avatar image is requested.
		face.setTag(0);
		this.mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		this.mImageWorker.restore();
		if (this.mImageWorker == null) {
			this.mImageWorker = ImageWorker.getInstance(this);
		}
		this.mImageWorker.setIsThumb(true);
		this.mImageWorker.setImageFadeIn(false);
		this.mImageWorker.setLoadingImage(R.drawable.chat_default_head);

		// Own staff record lookup order: application cache, then this tenant's staff database,
		// then a server request through querySelf. Until the reply arrives the avatar shows
		// initials and has no click handler.
		Staff staff = app.getSelfStaff();
		if (staff == null) {
			// selfstaff为空时首先从数据库取值,若数据库也没有就请求单个接口
			if (!StringUtil.isEmpty(app.getTenant())) {
				staff = app.getStaffInfoDbHelper(app.getTenant()).selectStaff(app.getSelfId());
			}
		}
		if (staff != null) {
			face.setOnClickListener(new FaceOnclick(staff));
			loadAvatar(staff.getIconCustom(), face, 0, staff);
		} else {
			querySelf();
			loadAvatar(null, face, 0, staff);
		}
	}
	
	private void querySelf() {
		// The request carries only the user's own staff id; querySelfHandler receives the reply.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("staff", app.getSelfId());
		}catch (JSONException e) {
			e.printStackTrace();
		}
		SingleStaffMsgHttp.post(CheckedActivity.this, querySelfHandler, jObj);
	}

	private Handler querySelfHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success a Staff is rebuilt from the reply. The avatar is redrawn only when the
			// reply has an icon object, and no profile click handler is attached on this path.
			if(msg.what == 0){
				JSONObject obj = (JSONObject)msg.obj;
				Staff staff = new Staff();
				staff.setId(app.getSelfId());
				staff.setName(obj.optString("name"));
				staff.setDefaultMobile(obj.optString("default_mobile"));
				staff.setDeptid(obj.optString("dept"));
				staff.setBirthday(obj.optLong("birthday"));
				staff.setGender(obj.optInt("gender"));
				staff.setTitle(obj.optString("title"));
				JSONObject jSon  = obj.optJSONObject("icon");
				if(jSon != null){
					AvatarImage avatarImage = new AvatarImage();
					avatarImage.setName(jSon.optString("name"));
					avatarImage.setType(jSon.optInt("type"));
					avatarImage.setFileId(jSon.optString("fileid"));
					staff.setIconCustom(avatarImage);
					loadAvatar(staff.getIconCustom(), face, 0,staff);
				}	
					
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 加载头像
	 * @param avatar
	 * @param face2
	 * @param tag
	 * @see void
	 */
	private void loadAvatar(AvatarImage avatar, CircleTextImageView face2,
			int tag, Staff staff) {
		// Initials are the last two characters of the name, e.g. "ABCDE" becomes "DE"; names of
		// two characters or fewer are used whole. The app user name stands in when there is no
		// staff record.
		String name;
		if (staff != null) {
			if(staff.getName().length()>2){
				name = staff.getName().substring(staff.getName().length() - 2);
			}else{
				name = staff.getName();
			}
		} else {
			if(CAMApp.uname.length()>2){
				name = CAMApp.uname.substring(CAMApp.uname.length() - 2);
			}else{
				name = CAMApp.uname;
			}
		}
		if (avatar != null) {
			// Avatar type 0 uses fill colour 17 with initials. Type 1 picks the colour from the
			// avatar name as a 1-based index, e.g. "3" selects osFaceImg[2]. Type 2 loads a
			// picture, and any other type leaves the view unchanged.
			switch (avatar.getType()) {
			case 0:
				face2.setFillColorResource(CAMApp.osFaceImg[17]);
				face2.setImageDrawable(null);
				face2.setText(name);
				break;
			case 1:
				face2.setFillColorResource(CAMApp.osFaceImg[Integer
						.valueOf(avatar.getName()) - 1]);
				face2.setImageDrawable(null);
				face2.setText(name);
				break;
			case 2:
				face2.setText("");
				setHeadImage(face2, avatar, tag, staff);
				break;
			default:
				break;
			}
		} else {
			face2.setFillColorResource(CAMApp.osFaceImg[17]);
			face2.setImageDrawable(null);
			face2.setText(name);
		}
	}

	/**
	 * Draws the type 1 or type 2 avatar of a given staff record; any other type or a null avatar
	 * falls back to colour 17 with initials.
	 */
	private void setHeadImage(CircleTextImageView face, AvatarImage avatar,
			int isThumb, Staff staff) {
		String name;
		if(staff.getName().length()>2){
			name = staff.getName().substring(staff.getName().length() - 2);
		}else{
			name = staff.getName();
		}
		if (avatar != null) {
			if (avatar.getType() == 1) {
				face.setFillColorResource(CAMApp.osFaceImg[Integer
						.parseInt(avatar.getName()) - 1]);
				face.setImageDrawable(null);
				face.setText(name);
			} else if (avatar.getType() == 2) {
				String urlDiy = avatar.getName();
				if(!StringUtil.isEmpty(urlDiy )){					
				// For a type 2 picture, the upload time is the number between the first "_" and
				// the first ".", e.g. "x_12345.jpg" gives 12345. A name without "." uses
				// everything after "_".
				int index = urlDiy.indexOf(".");
				PicInfo picInfo = new PicInfo();
				picInfo.setPicName(urlDiy);
				if (!StringUtil.isEmpty(avatar.getFileId())) {
					picInfo.setFileId(avatar.getFileId());
				}
				try {
					if (index == -1) {
						// 文件名不带扩展名时取"_"之后的全部
						picInfo.setUploadTime(Long.valueOf(urlDiy
								.substring(urlDiy.indexOf("_") + 1,
										urlDiy.length())));
					} else {
						picInfo.setUploadTime(Long.valueOf(urlDiy
								.substring(urlDiy.indexOf("_") + 1, index)));
					}
				} catch (Exception e) {
				}
				if (picInfo.getUploadTime() == 0) {
					face.setFillColorResource(CAMApp.osFaceImg[17]);
					face.setImageDrawable(null);
					face.setText(name);
				} else {
					picInfo.setStaffID(CAMApp.getInstance().getSelfId());
					face.setTag(0);
					face.setText("");
					mImageWorker.loadImage(0, picInfo, face, null, "small",
							null, 5);
				}
			}else{
				face.setFillColorResource(CAMApp.osFaceImg[17]);
				face.setImageDrawable(null);
				face.setText(name);
			}
			}
		} else {
			face.setFillColorResource(CAMApp.osFaceImg[17]);
			face.setImageDrawable(null);
			face.setText(name);
		}
	}
	/**
	 * 获取手机打卡次数
	 * @see void
	 */
	public void queryHaveChecked() {
		// Posts the staff id to the check-count path and lets DoQueryList apply the reply. With no
		// request URL, only the overlay is turned off. With CAMApp.selfId null, the request goes
		// out without a body.
		if(requestUrl !=null){
		HttpPost httpPost = new HttpPost(requestUrl.req(RequestURL.Path.CheckCount));
		if(CAMApp.selfId != null){
		JSONObject data = new JSONObject();
			try {
				data.put("querycount ", true);
				data.put("staffid", CAMApp.selfId);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}

			StringEntity entity = null;
			try {
				entity = new StringEntity(data.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
			
				e.printStackTrace();
			}
			httpPost.setEntity(entity);
		}
		DoQueryList request = new DoQueryList(this, null, null);
		request.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
		}else{
			Helper.waitingOff(baffle_lay);
		}
	}
	
	/**
	 * 根据打卡方式显示考勤状态
	 * @see void
	 */
	private void ShowMultiTurnsStatus() {
		// Repaints the buttons once per shift rule, but only in map check mode and only while the
		// check card exists.
		if (isMapCheck) {//地图打卡模式
			for (int i = 0; i < rules.length; i++) {
				if(checkCardView != null){
					showButtonPermission(i);
				}
			}
		}
	}
	/**
	 * 设置所有可用班次的打卡状态
	 * @param isNeedCheckin
	 * @param isNeedCheckout
	 * @see void
	 */
	private void setCheckStatus(boolean isNeedCheckin, boolean isNeedCheckout) {
		// Applies the same check-in and check-out flags to every non-null available shift;
		// unavailable shifts keep their own flags.
		for (int i = 0; i < rules.length; i++) {
			if (rules[i] != null && rules[i].isAvaiable()) {
				rules[i].needcheckin = isNeedCheckin;
				rules[i].needcheckout = isNeedCheckout;
			}
		}
	}
	
	/**
	 * Resume refresh. On the first resume only positioning, rules, avatar, form red dots, system
	 * message and the delayed UI work run, since onCreate already started each card's query; later
	 * resumes also re-query every card that exists.
	 */
	@Override
	@Deprecated
	protected void onResume() {
		super.onResume();
		// onResume always sets this, so the next onPause stops positioning.
		isNeedStopPosition = true;
		setCheckSoundVibrator();
		CAMApp.getInstance().setCurrentViewIndex(0);
		// The function receiver is registered before checkEipFunction, so the refresh broadcast
		// that call may send is received here. The null check in registerFunctionReceiver keeps
		// repeated resumes from registering it twice.
		registerFunctionReceiver();
		checkEipFunction();
		initHead();
		
		checkRules();
		
		if (app.getFunctionUtil().getShortcutFunction() != null && app.getFunctionUtil().getShortcutFunction().size() > 0) {
			shortcutKey.setVisibility(View.VISIBLE);
		} else {
			shortcutKey.setVisibility(View.GONE);
		}
		if (delayLoadHandler == null) {
			delayLoadHandler = new Handler();
		}
		// Deferred by 200 ms: builds the camera broadcast intent, resumes the map, repaints the
		// shift buttons and starts the upload checks on a worker thread. Those checks start
		// services and post to main-thread handlers.
		delayLoadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cameraIntent = new Intent("intent_filter_back2checkmemo");
				if (mapCardView != null) {
					mapCardView.mapResume();
				}
				if (rules != null) {
					for (int i = 0; i < rules.length; i++) {
						if (checkCardView != null) {
							showButtonPermission(i);
						}
					}
				}
				new Thread(new CheckUploadOrUpProveTipRunnable()).start();
			}
		}, 200);
		
		// Positioning starts only when some enabled card offers checking and location access is
		// available.
		if(isHasCheckFunction() && isLocAccess()){
			startPosition();
		}
		
		// On the first resume the counts already stored in the static fields are painted; later
		// resumes ask the server again.
		if (checkCardView != null) {
			if(first){
				updateCheckCountShow();
			}else{
			queryHaveChecked();
		}
		}
		
		/**
		 * 距上次查询大于等于30秒才查
		 */
		if (attendanceStatisticsCardView != null  && !first) {
			AttendStsTask attStsTask = new AttendStsTask(this,new getAttendanceStsListHandler(), null);
			if(app.getSelfStaff() !=null){
				// attdStaticsLastTime is also set when the card is created, so a resume 20 s after
				// creation skips this query and one at 31 s runs it. Without an own staff record
				// the card shows no data instead.
				if(System.currentTimeMillis() - attdStaticsLastTime >= 30 * 1000){
					attStsTask.exe("",0,System.currentTimeMillis());
					attdStaticsLastTime = System.currentTimeMillis();
				}
			}else{
				attendanceStatisticsCardView.setLoding(false);
				attendanceStatisticsCardView.showNoData();
			}	
		}
		
		if(meetingCardView !=null && !first){
		new MRBookTask(this, new getMeetingListHandler(), null).getMyMeetList4HomeCard(0,0,3);
		}
		
		if(CAMApp.isMissionOpen && !first){
			NewMissionListTask missionTask = new NewMissionListTask(this,new getMissionListHandler(), null);
			missionTask.limit = 3;
			missionTask.exe();
		}
		
		// Same 30-second throttle for the ranking card; attdRankLastTime is set both here and when
		// the card is first built.
		long intervalMillis = 30 * 1000;
		if(attendanceRankCardView != null && !first  && System.currentTimeMillis() - attdRankLastTime >= intervalMillis){
				QueryAttendRankingTask rankingTask = new QueryAttendRankingTask(this, new getAttendanceRankListHandler(), null);
				rankingTask.exe(0);
				attdRankLastTime = System.currentTimeMillis();
		}

		if (noticeCardView != null && !first) {
				new QueryNotiesTask(this, new getNoticeListHandler(), null).queryTop3(0);
		}
		
		if (messageAndNotificationCardView != null && !first) {
			messageAndNotificationCardView.queryList();
		}
		// 常用功能红点
		if(isHasCard(2) && !first){
			queryReadDot();
		}
		// Form red dots are fetched on every resume, including the first, through the Nvwa task
		// when CAMApp.isNvwa is set and through GetFormRedTask otherwise.
		if (app.getFormUtil().hasFunction()) {
			if (CAMApp.isNvwa) {
				NvwaFuncRedTask httpTask = new NvwaFuncRedTask(this, null, null);
				httpTask.getFuncsRed();
			} else {
				// 调用判断表单功能有无红点
				new GetFormRedTask(this, null, null).exe();
			}
		}
		//待办
		if(isHasCard(1) && !first){
			queryTodo();
		}
		
		// With no fix and no address the map shows its grey state; otherwise it is re-centred on
		// the last known location.
		if(mapCardView != null && !first){
			if(Helper.isLocFailed(latitude,longitude) && StringUtil.isEmpty(addrStr)){
				mapCardView.moveToGrayWorld();
			}else{
				mapCardView.setMapLoc(latitude,longitude,radius,addrStr);
			}
		}
		
		CAMApp.getInstance().resetImageWorkerObj();
		initSoundEffect();
		refreshSystemMsg();
		CAMLog.v("respone", "======checkedactivity onResume======");
		// Cleared last, so every block above saw the first-resume value.
		if(first){
			first = false;
		}
	}

	/**
	 * Only keys present in the properties file override the app settings; Boolean.valueOf turns
	 * anything other than "true" (ignoring case) into false.
	 */
	private void setCheckSoundVibrator() {
		PropertiesConfig config = new PropertiesConfig();
		Properties props = config.loadConfig(this);
		if (app == null) {
			app = CAMApp.getInstance();
		}
		if (props.containsKey("check_sound")) {
			app.setChecksound(Boolean.valueOf(props.getProperty("check_sound")));
		}
		if (props.containsKey("check_vibrator")) {
			app.setCheckvibrator(Boolean.valueOf(props.getProperty("check_vibrator")));
		}
	}

	/**
	 * 跨天后重新查询班次
	 * @see void
	 */
	private void checkRules(){
		// Runs on every resume but queries only after the date changes. The overlay shown here is
		// hidden by ruleHandler whatever the outcome.
		if (!ScheduleUtils.isTody(loginDate, System.currentTimeMillis())) {
			loginDate = System.currentTimeMillis();
			baffle_lay.setVisibility(View.VISIBLE);
			new QueryRuleTask(this, this.ruleHandler, null).query();
		}
	}

	private Handler ruleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the rules are stored app-wide, the first shift's times and locations are
			// parsed, the shift rules are refilled and today's counts are queried again.
			if (msg.what == 0) {
				JSONArray result = (JSONArray) msg.obj;
				CAMApp.checkRules = result;
				initTurnlist(result);
				if(checkCardView != null){
					checkCardView.setCheckTime();
				}
				fillCheckRules();
				queryHaveChecked();
			}
			baffle_lay.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads only the first shift in the array, with defaults for missing fields, and rebuilds the
	 * allowed check locations from its locations list. An empty array makes get(0) throw; the
	 * exception is caught and the existing scope is kept.
	 */
	public void initTurnlist( JSONArray result) {
		try {
			JSONObject j = (JSONObject) result.get(0);
			String worktime = j.optString("worktime", "上班时间:9:00-18:00");
			CAMApp.setWorktime(worktime);
			CAMApp.workFrom = j.optLong("workfrom", 0);
			CAMApp.workTo = j.optLong("workto", 0);
			CAMApp.offworkto = j.optLong("offworkto", 0);
			JSONArray locations = j.optJSONArray("locations");
			ArrayList<CheckedScope> list = new ArrayList<CheckedScope>();
			if (locations != null && locations.length() > 0) {
				for (int i = 0; i < locations.length(); i++) {
					CheckedScope bean = new CheckedScope();
					j = locations.getJSONObject(i);
					bean.setAccuracy(j.optInt("accuracy"));
					bean.setLat(j.optDouble("lat"));
					bean.setLng(j.optDouble("lng"));
					bean.setName(j.optString("name"));
					list.add(bean);
				}
			}
			CAMApp.getInstance().setCheckedScope(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 功能列表为空时从本地定义文件加载客户化功能
	 */
	private void checkEipFunction() {
		// Runs when the static function list is empty: for new EIP and for Nvwa tenants the
		// functions are loaded from the local definition file. When any are found, the refresh
		// broadcast makes FunctionRefreshReceiver reload the common-functions grid.
		if (CAMApp.isNewEip) {
			FormToFunctionUtil formUtil = CAMApp.getInstance()
					.getFormUtil();
			if (FormToFunctionUtil.functionList.size() <= 0) {
				ArrayList<CustfFormItem> menuList = DefinitionFileHelper
						.getFunctionList(CheckedActivity.this, CAMApp.getInstance().getTenant());
				if (menuList.size() > 0) {
					formUtil = CAMApp.getInstance().getFormUtil();
					formUtil.setFunction(menuList);
					Intent callBackIntent = new Intent(
							"fresh_function_intent_filter");
					sendBroadcast(callBackIntent);
				}
			}
		}
		if (CAMApp.isNvwa) {
			FormToFunctionUtil formUtil = CAMApp.getInstance()
					.getFormUtil();
			if (FormToFunctionUtil.functionList.size() <= 0) {
				ArrayList<CustfFormItem> functionList = DefinitionFileHelper
						.getNvwaFunctionList(CheckedActivity.this, CAMApp
								.getInstance().getTenant());
				if (functionList.size() > 0) {
					formUtil = CAMApp.getInstance().getFormUtil();
					formUtil.setFunction(functionList);
					Intent callBackIntent = new Intent(
							"fresh_function_intent_filter");
					sendBroadcast(callBackIntent);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		CAMLog.v("respone", "======checkedactivity onNewIntent======");
		PushUtils.setPush(intent, this, app);
		super.onNewIntent(intent);
	}
	
	/**
	 * 暂停时停止定位
	 * @see void
	 */
	@Override
	protected void onPause() {
		// The map is paused and vibration stopped; positioning stops only when isNeedStopPosition
		// is still true, and onResume sets it back to true each time.
		super.onPause();
		CAMLog.v("respone", "======checkedactivity onPause======");
		if(mapCardView != null){
			mapCardView.mapPause();
		}
		vibrator.cancel();
		if(isNeedStopPosition){
		stopPosition();
		}
	}

	@Override
	protected void onDestroy() {
		// Each unregister helper swallows failures, because some receivers may never have been
		// registered in this session; BaseInfoFinish is registered only when a ranking reply
		// arrives while the base-info service runs.
		unRegisterFinishBaseInfo();
		unregistUpCheckStartEndRec();
		unregistProveStartEndRec();
		unregistFunctionReceiver();
		unregistReadDotRec();
		unregistRec();
		unRegisterAvatarReceiver();
		unregistExitEdit();
		unregistFacePicReceiver();
		unregisterNoticeEditFinishReceiver();
		stopPosition();
		if (checkAlarmReceiver != null) {
			try {
				unregisterReceiver(checkAlarmReceiver);
			} catch (Throwable ignored) {
			}
		}
		
		try {
			// The release path depends on index: 0 and 1 take the first branch, and a larger value
			// selects ringtone index - 2, e.g. index 4 stops ringtone 2. Errors are ignored so
			// destruction always finishes.
			if(index==0||index==1){
				if(sp!=null){
					sp.unload(music);
					sp.unload(musicCheckIn);
					sp.unload(musicCheckOut);
					sp.release();
				}
			}else{
				rm.getRingtone(index-2).stop();
				rm.stopPreviousRingtone();
			}
		} catch (Throwable ignored) {
		}
		// Drops the pending system-message refresh so requestRunnable cannot fire after this
		// activity is gone.
		msgReqHandler.removeCallbacks(requestRunnable);
		super.onDestroy();
	}
	
	private void unregistUpCheckStartEndRec() {
		if(uploadStartEndReceiver != null){
			try {
				unregisterReceiver(uploadStartEndReceiver);
			} catch (Throwable ignored) {
			}
		}
	}
	/**
	 * 设置打卡按钮状态
	 * @param isCheck
	 * @param isNeedCheckin
	 * @param isNeedCheckout
	 * @see void
	 */
	public void showCheckBtnStatus(boolean isCheck, boolean isNeedCheckin, boolean isNeedCheckout) {
		if (checkCardView != null) {
			checkCardView.setCheckBtnStatus(isCheck,isNeedCheckin,isNeedCheckout);
		}
	}
	
	public void clearLocationData() {
		addrStr = null;
		radius = 0.0f;
		longitude = 0.0;
		latitude = 0.0;
	}
	
	/**
	 * 处理功能编辑、卡片刷新和照片选取的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes arrive from the function editor, the card editor, the single-card screens
		// and the photo screens. The early returns in several cases skip the super call at the
		// end.
		switch (requestCode) {
		case ADD_FUNCTION_FLAG:
			if (resultCode != Activity.RESULT_OK) {
					return;
			}
			ArrayList<FunctionBean> delList = (ArrayList<FunctionBean>) data.getSerializableExtra("del_functions");
			ArrayList<FunctionBean> addList = (ArrayList<FunctionBean>) data.getSerializableExtra("functions");
			
			// Deletions run before additions; true tells delFunction that additions will follow.
			// Added functions are appended at the end of the grid.
			if(delList!=null && delList.size()>0) {
				if(addList!=null && addList.size() >0) {
					functionlay.delFunction(delList, true);
				} else {
					functionlay.delFunction(delList, false);
				}
			}
			
			if(addList != null && addList.size() > 0) {
				//追加到末尾
				functionlay.addFunction(addList);
			}
			app.getFunctionUtil().postUpdateTask(app.getUsedFunctions());
			
			break;
		case FUNCTION_CARD_DIY_WITH_DATA:
			// Rebuilds the whole layout from the card list. The invalidate is posted to the main
			// thread from a short-lived thread, so it runs after the current result has been
			// handled.
			checkedBody.removeAllViews();
			initHomeCardList();
			addDIYLay();
			final Handler handler=new Handler();
			Thread thread=new Thread(new Runnable()  
	        {  
	            @Override  
	            public void run()  
	            {  
	            	handler.post(new Runnable()  
	                {  
	                    @Override  
	                    public void run()  
	                    {  
	                    	checkedBody.invalidate();  
	                    }  
	                });  
	            }  
	        });  
			thread.start();
			break;
			
		case CARD_MEETINGNEEDREFRESH:
			// Calls the card view without a null check, so this result code is only safe while the
			// meeting card exists; the mission and statistics cases below have the same
			// precondition.
			meetingCardView.setLoding(true);
			new MRBookTask(this, new getMeetingListHandler(), null).getMyMeetList4HomeCard(0,0,3);
			break;
			
		case CARD_MISSIONNEEDREFRESH:
			missionCardView.setLoding(true);
			new NewMissionListTask(this,new getMissionListHandler(), null).exe();
			break;
			
		case CARD_STSNEEDREFRESH:
			AttendStsTask attStsTask = new AttendStsTask(this,new getAttendanceStsListHandler(), null);
			attendanceStatisticsCardView.setLoding(true);
			if(app.getSelfStaff() !=null){
				attStsTask.exe("",0,System.currentTimeMillis());
			}else{
				attendanceStatisticsCardView.setLoding(false);
				attendanceStatisticsCardView.showNoData();
			}
			break;
			
		case CARD_NOTICENEEDREFRESH:
			if (noticeCardView != null) { 
				noticeCardView.setLoding(true);
				new QueryNotiesTask(this, new getNoticeListHandler(), null).queryTop3(0);
			}
			break;
			
		case 3023:
			// 本地照片
			if (resultCode != Activity.RESULT_OK) {
				CAMApp.checking = false;
				return;
			}
			if (notifyPhotoGridHandler != null) {
				notifyPhotoGridHandler.sendEmptyMessage(3023);
			} else {
				if (cameraIntent != null) {
					cameraIntent.putExtra("intent_notify",3023);
					sendBroadcast(cameraIntent);
				}
			}
			break;
			
		case 3024:
			// 多张照片
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// The selected paths reach the photo grid either as the message object or as the
			// intent_paths extra of the broadcast.
			String[] paths = data.getStringArrayExtra("urls");
			if (notifyPhotoGridHandler != null) {
				Message msg = new Message();
				msg.what = 3024;
				msg.obj = paths;
				notifyPhotoGridHandler.sendMessage(msg);
			} else {
				if (cameraIntent != null) {
					cameraIntent.putExtra("intent_notify", 3024);
					cameraIntent.putExtra("intent_paths", paths);
					sendBroadcast(cameraIntent);
				}
			}
			break;

		case 3025:
			// 存储卡中的图片
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// A storage pick is delivered only through notifyPhotoGridHandler; an empty path shows
			// a not-found message.
			String selectedImagePath = getPath(data.getData());
			if (!TextUtils.isEmpty(selectedImagePath)) {
				if (notifyPhotoGridHandler != null) {
					Message msg = new Message();
					msg.what = 3025;
					msg.obj =selectedImagePath;
					notifyPhotoGridHandler.sendMessage(msg);
				}
			} else {
				T.showShort(CheckedActivity.this, "未在存储卡中找到这个文件");
			}
			break;
			
		case 4024:
			// Camera results count only while the check page (view index 0) is current.
			if(app.getCurrentViewIndex()!=0){
				return;
			}
			
			// 拍照
			if (-1 == resultCode) {
				String fileStr=data.getStringExtra("extra_data");
				if(TextUtils.isEmpty(fileStr)){
					T.showShort(CheckedActivity.this,"图片信息获取失败");
				}else{
					Helper.waitingOn(baffle_lay);
					CAMApp.checking = true;
					photoUtil.getNotifyChangePhoto().sendEmptyMessage(4023);
				}
			} else if (resultCode == 0) {
				// 从拍照的返回
				if (data != null && data.getBooleanExtra("extra_initfail", false)) {
					Helper.waitingOn(baffle_lay);
					CAMApp.checking = true;
					photoUtil.doTakePhoto();
				}
			}
			break;
		case 4023:
			if (resultCode != RESULT_OK) {
				CAMApp.checking = false;
				Helper.waitingOff(baffle_lay);
				return;
			}
			Helper.waitingOn(baffle_lay);
			photoUtil.getNotifyChangePhoto().sendEmptyMessage(4023);
			break;
		default:
			break;
		}
		// After the card editor returns, location permission is requested again when a check card
		// is present, and positioning starts on grant.
		if(requestCode == FUNCTION_CARD_DIY_WITH_DATA){
			if (isHasCheckFunction()) {
				Helper.getPermission(app, locPermissions,
						new PermissionManager.PermissionsListener() {
							@Override
							public void onPermissionGranted() {
								startPosition();
							}

							@Override
							public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
								super.onPermissionDenied(deniedPermissions);
							}
						});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setClockViewAddress(String str) {
		setAdress(str);
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public float getRadius() {
		return radius;
	}

	@Override
	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	public String getAddrStr() {
		return addrStr;
	}

	@Override
	public long getIntervalTime() {
		return intervalTime;
	}

	@Override
	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
		app.setAddress(addrStr);
		setClockViewAddress(addrStr);
	}

	@Override
	public Vibrator getVibrator() {
		return vibrator;
	}

	/**
	 * Reads the preferences file named by the argument, using that same name as the key, with a
	 * fixed default when it is absent.
	 */
	public String getDate(String name) {
		SharedPreferences dateshare = getSharedPreferences(
				name, MODE_PRIVATE);
		return dateshare.getString(name, "2014");
	}
	
	/**
	 * 注册班次提醒广播
	 * @see void
	 */
	private void registerCheckAlarmSuc() {
		IntentFilter intent = new IntentFilter("checkalarm_finish_intent_filter");
		checkAlarmReceiver = new CheckAlarmReceiver();
		registerReceiver(checkAlarmReceiver, intent);
	}
	
	/**
	 * 校验班次提醒
	 */
	private class CheckAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to true, so a bare broadcast marks both check-in and
			// check-out as needed.
			boolean isCheck = intent.getBooleanExtra("check_type", true);
			boolean isNeedCheckin = intent.getBooleanExtra("needcheckin", true);
			boolean isNeedCheckout = intent.getBooleanExtra("needcheckout", true);
			showCheckBtnStatus(isCheck,isNeedCheckin,isNeedCheckout);
		}
	}

	/**
	 * 检验上传图片标识
	 * @see void
	 */
	private void checkUploadTip(){
		// For the check-photo upload (slot 0): if the service runs for the current tenant the
		// badge goes on. Otherwise saved failed uploads restart the service with badge code 2, or
		// an empty list sends 1 then 3, so the badge ends off. Called from a worker thread and
		// from UploadStartEndReceiver; the handler was created on the main thread.
		if(showWaitUploadTip != null){
			if(ServiceUtil.isServiceRunning(this, "com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService")){
				if(app != null){
					String tenant=app.getUploadServiceTenant(0);
					boolean isRunning=tenant.equals(CAMApp.tenant);
					if(isRunning){
						showWaitUploadTip.sendEmptyMessage(0);
						showWaitUploadTip.sendEmptyMessage(4);
					}
				}
			}else{
				ArrayList<PicInfo> picInfoList = FailUploadConfig.getFailPicInfoList(
						FailUploadConfig.getFailUploadInfo(this,app.getTenant(),0));
				if(picInfoList.size()>0){
					Intent service = new Intent(this,UpLoadCheckOutPicService.class);
					service.putExtra("files", picInfoList);
					service.putExtra("tenantid", app.getTenant());
					service.putExtra("staffid", app.getSelfId());
					startService(service);
					showWaitUploadTip.sendEmptyMessage(2);
				}else{
					showWaitUploadTip.sendEmptyMessage(1);
					showWaitUploadTip.sendEmptyMessage(3);
				}
			}
		}
	}
	
	/**
	 * Every code except 3 turns the check-photo badge on; only code 3 clears it.
	 */
	private Handler showWaitUploadTip = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// startEnd is runing
			case 0:
				CAMActivity.has_wait_photo = true;
				showMyAttendProBadge(true);
				break;
			case 1:
				CAMActivity.has_wait_photo = true;
				showMyAttendProBadge(true);
				break;
			case 2:
				CAMActivity.has_wait_photo = true;
				showMyAttendProBadge(true);
				break;
			case 3:
				CAMActivity.has_wait_photo = false;
				showMyAttendProBadge(false);
				break;
			case 4:
				CAMActivity.has_wait_photo = true;
				showMyAttendProBadge(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 校验请假图片
	 * @see void
	 */
	public void checkUpProveTip(){
		// Same pattern as checkUploadTip for leave-proof photos (slot 3): running for this tenant
		// sends 2, restarted failed uploads send 1, nothing pending sends 0.
		if(showWaitUpProveTip != null){
			if(ServiceUtil.isServiceRunning(this, "com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService")){
				if(app != null){
					String tenant=app.getUploadServiceTenant(3);
					boolean isRunning=tenant.equals(CAMApp.tenant);
					if(isRunning){
						showWaitUpProveTip.sendEmptyMessage(2);
					}
				}
			}else{
				ArrayList<PicInfo> picInfoList = FailUploadConfig.getLeaveFailPicInfoList(
						FailUploadConfig.getFailUploadInfo(this,app.getTenant(),3));
				if(picInfoList.size()>0){
					Intent service = new Intent(this,UpLoadLeaveProPicService.class);
					service.putExtra("files", picInfoList);
					service.putExtra("tenantid", app.getTenant());
					service.putExtra("staffid", app.getSelfId());
					startService(service);
					showWaitUpProveTip.sendEmptyMessage(1);
				}else{
					showWaitUpProveTip.sendEmptyMessage(0);
				}
			}
		}
	}
	
	/**
	 * Each code also sets the shared wait-proof flag and refreshes red dot 0 after the badge
	 * change.
	 */
	private Handler showWaitUpProveTip = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 0 - 无未上传图片
			case 0:
				showLeaveProBadge(false);
				CAMActivity.has_wait_prove = false;
				CAMActivity
						.changeShowRedDot(0);
				break;
			// 1 - 有未上传图片
			case 1:
				showLeaveProBadge(true);
				CAMActivity.has_wait_prove = true;
				CAMActivity
						.changeShowRedDot(0);
				break;
			// 2 - startEnd is runing
			case 2:
				showLeaveProBadge(true);
				CAMActivity.has_wait_prove = true;
				CAMActivity
						.changeShowRedDot(0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Restarts the apply-photo upload (slot 8) from saved failures when its service is not
	 * running; no badge is shown. The face, mission and meeting checks below repeat this with
	 * slots 11, 15 and 20.
	 */
	public void checkUpApplyTip() {
		boolean isServiceRunning = ServiceUtil.isServiceRunning(CheckedActivity.this,"com.cyvonia.cam.android.application.service.UploadApplyPicService");
		if (!isServiceRunning) {
			ArrayList<PicInfo> picInfoList = FailUploadConfig.getApplyFailPicInfoList(
					FailUploadConfig.getFailUploadInfo(CheckedActivity.this, app.getTenant(), 8));
			if (picInfoList.size() > 0) {
				Intent service = new Intent(CheckedActivity.this,UploadApplyPicService.class);
				service.putExtra("files", picInfoList);
				service.putExtra("tenantid", app.getTenant());
				service.putExtra("staffid", app.getSelfId());
				startService(service);
			}
		}
	}
	
	public void checkUpFaceTip(){
		boolean isServiceRunning = ServiceUtil.isServiceRunning(CheckedActivity.this,"com.cyvonia.cam.android.phone.face.service.UploadFacePicService");
		if(!isServiceRunning){
			ArrayList<PicInfo> picInfoList = FailUploadConfig.getFailPicInfoList(
					FailUploadConfig.getFailUploadInfo(CheckedActivity.this, app.getTenant(), 11));
			if(picInfoList.size()>0){
				Intent service = new Intent(CheckedActivity.this,UploadFacePicService.class);
				service.putExtra("files", picInfoList);
				service.putExtra("tenantid", app.getTenant());
				service.putExtra("staffid", app.getSelfId());
				startService(service);
			}
		}
	}
	
	public void missionUpFaceTip(){
		boolean isServiceRunning = ServiceUtil.isServiceRunning(CheckedActivity.this,"com.cyvonia.cam.android.mission.service.UploadMissionService");
		if(!isServiceRunning){
			ArrayList<PicInfo> picInfoList = FailUploadConfig.getFailPicInfoList(
					FailUploadConfig.getFailUploadInfo(CheckedActivity.this, app.getTenant(), 15));
			if(picInfoList.size()>0){
				Intent service = new Intent(CheckedActivity.this,UploadMissionService.class);
				service.putExtra("files", picInfoList);
				service.putExtra("tenantid", app.getTenant());
				service.putExtra("staffid", app.getSelfId());
				startService(service);
			}
		}
	}
	
	public void meetUpPciTip(){
		boolean isServiceRunning = ServiceUtil.isServiceRunning(CheckedActivity.this,"com.cyvonia.cam.android.utils.transfer.service.UploadPicService");
		if(!isServiceRunning){
			ArrayList<PicInfo> picInfoList = FailUploadConfig.getFailPicInfoList(
					FailUploadConfig.getFailUploadInfo(CheckedActivity.this, app.getTenant(), 20));
			if(picInfoList.size()>0){
				Intent service = new Intent(CheckedActivity.this,UploadPicService.class);
				service.putExtra("files", picInfoList);
				// The meeting upload is the only one started with a function extra (20) and
				// without a staff id.
				service.putExtra("funtion", 20);
				service.putExtra("tenantid", app.getTenant());
				startService(service);
			}
		}
	}
	
	private void registerUploadBroad() {
		IntentFilter intent = new IntentFilter("upload_todo_list_filter");
		// Registers once per instance; later calls find the receiver already set.
		if (receiver == null) {
			receiver = new UpdateReceiver();
			registerReceiver(receiver, intent);
		}
	}
	
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the finished item from the to-do card by id. For function 12, the value this
			// activity gives mission to-do items, removal happens only when no update_mission
			// extra is present.
			String uploadId = intent.getStringExtra("id");
			int function = intent.getIntExtra("function", -1);
			if (function == 12) {
				int mission = intent.getIntExtra("update_mission", -1);
				if (mission == -1 && gtasksView != null) {
					gtasksView.deleTask(uploadId);
				}
			} else {
				if (gtasksView != null) {
					gtasksView.deleTask(uploadId);
				}
			}
		}
	}

	private void unregistRec() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Throwable ignored) {
			}
		}
	}
	
	private void registProveStartEndReceiver() {
		IntentFilter intent = new IntentFilter("upload_leave_startend_intent_filter");
		upProveStartEndReceiver = getProveStartEndRecInstance();
		registerReceiver(upProveStartEndReceiver, intent);
	}
	
	private void unregistProveStartEndRec() {
		if (upProveStartEndReceiver != null) {
			try {
				unregisterReceiver(upProveStartEndReceiver);
			} catch (Throwable ignored) {
			}
		}
	}
	
	private UpProveStartEndReceiver getProveStartEndRecInstance() {
		if (upProveStartEndReceiver == null) {
			upProveStartEndReceiver = new UpProveStartEndReceiver();
		}
		return upProveStartEndReceiver;
	}
	
	/**
	 * 读取新未读数
	 */
	private void registReadDotReceiver() {
		if (dotReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(UPDATE_READ_DOT_FITER);
			dotReceiver = new UpdateReadDotReceiver();
			registerReceiver(dotReceiver, intentFilter);
		}
	}
	
	private void unregistReadDotRec() {
		if (dotReceiver != null) {
			try {
				unregisterReceiver(dotReceiver);
			} catch (Throwable ignored) {
			}
		}
	}
	
	// 判断TimerService是否运行
	private boolean UploadServiceIsRuning() {
		// Scans up to 100 running services for TimerService by class name.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
		boolean tag = false;
		for (int i = 0; i < serviceList.size(); i++) {
			if ("com.cyvonia.cam.android.phone.service.TimerService".equals(serviceList
					.get(i).service.getClassName()) == true) {
				tag = true;
				break;
			}
		}
		return tag;

	}
	
	// 查询未读数
	public void queryReadDot() {
		// The read-dot query carries the tenant's stored visit version; the abnormal-attendance
		// count is queried only when CAMApp.isReqMyAttendenceCouont is set.
		long version = CAMApp.getInstance().getSpVisitVersionUtil(CAMApp.getInstance().getTenant()).getVersion();
		new FunctionRedDotTask(this, null, null).exe(null, version);
		if (CAMApp.isReqMyAttendenceCouont) {
			MyAttAbnormalcountTask myAttAbnTask = new MyAttAbnormalcountTask(
					this, null, null);
			myAttAbnTask.exe();
		}
	}
	
	/** 查询待办 **/
	private void queryTodo() {
		if(gtasksView !=null && !isFristQueryTask){
		gtasksView.setbaffleLay(true);
		isFristQueryTask = true;
		}
		GetNearTodoListTask query = new GetNearTodoListTask(this, todoHandler,null);
		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(RequestURL.Path.nearTodo));
		query.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
	}
	
	private void unRegisterAvatarReceiver() {
		if (updateAvatarFinish != null) {
			try {
				unregisterReceiver(updateAvatarFinish);
			} catch (Throwable ignored) {
			}
		}
	}
	
	private void registerUpdateAvatarSuc() {
		IntentFilter intent = new IntentFilter("upload_avatar_startend_intent_filter");
		updateAvatarFinish = getUpdateAvatarReceiver();
		registerReceiver(updateAvatarFinish, intent);
	}

	private UpdateAvatarFinish getUpdateAvatarReceiver() {
		if (updateAvatarFinish == null) {
			updateAvatarFinish = new UpdateAvatarFinish();
		}
		return updateAvatarFinish;
	}
	
	private void registerExitEdit() {
		IntentFilter intent = new IntentFilter(EXIT_EDIT_FITER);
		exitEditReceiver = new ExitEditReceiver();
		registerReceiver(exitEditReceiver, intent);
	}
	
	private void unregistExitEdit() {
		if (exitEditReceiver != null) {
			try {
				unregisterReceiver(exitEditReceiver);
			} catch (Throwable ignored) {
			}
		}
	}
	
	private void registerFacePicReceiver() {
		IntentFilter intent = new IntentFilter("update_face_progress_intent_filter");
		facePicReceiver = new FacePicBroadcastReceiver();
		registerReceiver(facePicReceiver, intent);
	}
	
	private void unregistFacePicReceiver() {
		if (facePicReceiver != null) {
			try {
				unregisterReceiver(facePicReceiver);
			} catch (Throwable ignored) {
			}
		}
	}
	
	/**
	 * The overlay goes off first whatever the result. Code 0 stores the server's list and saves it
	 * under the same key onCreate reads, so the next launch takes the saved-layout branch. Code 2
	 * shows the full default layout without saving it; other codes keep the current layout.
	 */
	private class HomeCardListFinishHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Helper.waitingOff(baffle_lay);
			ArrayList<FunctionCardBean> homeCardList;
			switch (msg.what) {
			case 0:
				homeCardList = (ArrayList<FunctionCardBean>) msg.obj;
				app.setHomeCardList(homeCardList);
				HomeCardHelper helper = new HomeCardHelper(CheckedActivity.this);
				helper.save(app.getTenant() + app.getSelfId() + app.getVersionCode(), HomeCardHelper.cardList2Json(homeCardList).toString());
				
				if (homeCardList != null) {
					checkedBody.removeAllViews();
					initHomeCardList();
					addDIYLay();
				}
				break;

			case 2:
				app.setHomeCardList(initDefaultFunctionCard());
				checkedBody.removeAllViews();
				initHomeCardList();
				addDIYLay();
				break;

			default:
				break;
			}
		}
	}


	public String getCheckinTime() {
		return checkinTime;
	}

	public String getCheckouttime() {
		return checkouttime;
	}
	
	/**
	 * Set in an instance initializer, so it exists before any handler can post it; each run calls
	 * refreshSystemMsg again.
	 */
	private final Runnable requestRunnable;
	
	{
		final CheckedActivity activity = this;
		requestRunnable = () -> activity.refreshSystemMsg();
	}
	
	private void refreshSystemMsg() {
		// 系统消息提醒
		SystemMsgTask systemMsgTask = new SystemMsgTask(this, systemMsgHandler, null);
		// Asks for the newest system message; systemMsgHandler shows it and may schedule the next
		// call.
		systemMsgTask.exe(1, 0, true);
	}
	
	/**
	 * After a message is marked read, the banner is updated only when a titled message comes back;
	 * this handler never hides the banner.
	 */
	private Handler systemMsgReadHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				newestMsg = (Msgbean)msg.obj;
				hasmoreMsg = msg.arg1 == 1 ? true:false;
				if(newestMsg != null && !StringUtil.isEmpty(newestMsg.getTitle())){
					xtxxTv.setVisibility(View.VISIBLE);
					xtxxTv.setText(newestMsg.getTitle());
					xtxxTv.setSelected(true);
				}
			}
		};
	};
	
	/**
	 * Shows the newest message title in the scrolling banner or hides the banner when there is
	 * none. arg1 of 1 means more messages exist.
	 */
	private Handler systemMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				newestMsg = (Msgbean) msg.obj;
				hasmoreMsg = msg.arg1 == 1 ? true : false;
				if (newestMsg != null
						&& !StringUtil.isEmpty(newestMsg.getTitle())) {
					xtxxTv.setVisibility(View.VISIBLE);
					xtxxTv.setText(newestMsg.getTitle());
					xtxxTv.setSelected(true);
				} else {
					xtxxTv.setVisibility(View.GONE);
				}
				// 0表示不刷新
				int interval = msg.arg2;
				// arg2 is a refresh interval in seconds, e.g. 60 schedules the next refresh after
				// 60000 ms. Removing the pending callback first keeps a single refresh queued even
				// though onResume also calls refreshSystemMsg.
				if (interval > 0) {
					if (msgReqHandler != null) {
						msgReqHandler.removeCallbacks(requestRunnable);
					}
					msgReqHandler.postDelayed(requestRunnable, interval * 1000);
				}
			}
		};
	};
	
	/**
	 * Main-thread handler that holds the scheduled system-message refresh; onDestroy clears it.
	 */
	private final Handler msgReqHandler = new Handler();
	
	/**
	 * Guards run in this order before a check: location permission (requested, then retried on
	 * grant), SIM card when required, installed mock-location apps, developer mode, multi-instance
	 * apps, then the virtual-device result. Any failing guard stops the check; a mock app or
	 * developer mode also greys the map and clears the location.
	 */
	public void checkFace(final boolean type) {
		if (PermissionUtil.check(this, locPermissions).size() > 0 && !CheckLocationListener.hasLocPermissionByLocSuccesTimes()) {
			T.showShort(CAMApp.getInstance(), "请开启定位权限后再打卡");
			Helper.getPermission(CAMApp.getInstance(), locPermissions, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					checkFace(type);
				}

				@Override
				public void onPermissionDenied(
						@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
					super.onPermissionDenied(deniedPermissions);
					T.showShort(CAMApp.getInstance(), "无定位权限");
				}
			});
			return;
		}
		if(CAMApp.isNeedVerifySimIn && !SimUtil.isSimInPhone(this)){
			T.showLong(CAMApp.getInstance(), "请插入手机卡后再打卡");
			return;
		}
		String mockApp = InstallSoftInfo.isInstallMock(this);
		if(!StringUtil.isEmpty(mockApp)){
			moveGrayAndClear();
			T.showLong(CAMApp.getInstance(), "请卸载" + mockApp + "后再打卡");
			return;
		}
		if(Helper.isEnableDevelopModel()){
			moveGrayAndClear();
			T.showLong(CAMApp.getInstance(), "请关闭开发者模式后再打卡");
			return;
		}
		CAMLog.e("mface", "facesetting=" + CAMApp.faceSetting);
		int ver = Helper.isVirtual(this);
		boolean ismultip=MultipleJudge.isMultip(this);
		CAMLog.e("MultipleJudge", "MultipleJudge 结果："+ismultip);
		if(ismultip){
			showCustomDialog("请关闭多开程序再进行操作");
			return;
		}
		if (ver != 0) {
			showCustomDialog("当前机型不支持打卡("+ver+")");
		} else {
			// Passing every guard resets the face state to 2 and clears the last face file id.
			// checkUploadPicFlag lets FacePicBroadcastReceiver accept the next face result.
			app.setCurrentViewIndex(0);
			checkUploadPicFlag = true;
			photoUtil.setFaceState(2);
			photoUtil.faceFileId = "";
			checkedIn(type);
		}
	}
	
	/**
	 * 弹出ROOT提示,确认后继续打卡
	 * @param type
	 * @see void
	 */
	private void showRootDialog(final boolean type){
		// The positive button, labelled cancel, only closes the dialog; the negative button
		// continues the check.
		final BlueDialog mDialog = new BlueDialog(
				this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");
		mDialog.setCancelable(false);
		mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		mDialog.setMessage("检测到您的手机已经ROOT，您的此次设备异常打卡记录将会上传到后台");
		mDialog.setPositiveButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		mDialog.setNegativeButton("继续打卡",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						checkedIn(type);
					}
				});
		mDialog.showDialog();
	}
	
	public void initFaceDialog(final boolean type, final int state,
			boolean successPic, int error) {
		faceCheckFailDialog = new CustomDialog(
				this);
		faceCheckFailDialog.setCanceledOnTouchOutside(true);
		faceCheckFailDialog.setTitle("提示");
		faceCheckFailDialog.setCancelable(false);
		faceCheckFailDialog.setNegativeButton(
				R.string.dialog_negative, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						faceCheckFailDialog.dismiss();
					}

				});
		// When the picture itself succeeded, the user can retry the face upload with a cleared
		// file id. Otherwise the user may continue with face state 1.
		if (successPic) {
			faceCheckFailDialog.setMessage("人脸识别失败");
			faceCheckFailDialog.setPositiveButton(
					R.string.dialog_again, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							faceCheckFailDialog.dismiss();
							checkUploadPicFlag = true;
							photoUtil.faceFileId = "";
							Helper.waitingOn(bafflePlate);
							photoUtil.uploadImg("");
						}
					});
		} else {
			faceCheckFailDialog.setMessage("人脸识别失败，是否继续打卡");
			faceCheckFailDialog.setPositiveButton(
					R.string.dialog_continue, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 继续
							faceCheckFailDialog.dismiss();
							Helper.waitingOn(bafflePlate);
							photoUtil.setFaceState(1);
							checkedIn(type);
						}
					});
		}
		faceCheckFailDialog.showDialog();

	}

	public void checkedIn(final Boolean type) {
		// The overlay goes on first. Every failure branch here turns it off again; the check path
		// through the listener leaves it on.
		Helper.waitingOn(baffle_lay);
		try{
			T.hideToast();
		}catch(Throwable ignored){
			
		}
		if (listener != null)
			listener.setCheckType(type);
		// Removes notification 153 before checking.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(153);
		boolean fake = app.isUserMockLocation();
		// Checks only when connected and the app does not report a mock location; a null listener
		// means the location engine could not be created in initLocation.
		if (app.cd.isConnected() && !fake) {
			if (listener == null) {
				Helper.waitingOff(baffle_lay);
				T.showLong(CAMApp.getInstance(), "定位引擎初始化失败，请退出重试");
			} else {
			listener.resetLocationTimes();
			listener.check();
			}
		}else{
			if (fake) {
				Helper.waitingOff(baffle_lay);
				Helper.showShutOffFakeLoaction(this,"不签了");
			} else {
				Helper.waitingOff(baffle_lay);
				new AlertDialog.Builder(this).setTitle("请打开网络").show();
			}
		}
		// Every call clears the push flag that pushCheck sets.
		isPushChek = false;
	}
	

	private boolean isPushChek = false;
	
	private boolean isHasLocation() {
		//10分钟内缓存地址
		boolean isHasAddress = System.currentTimeMillis()
				- getIntervalTime() < 10 * 60 * 1000;
		// The cached location counts only within 10 minutes of intervalTime and with non-zero
		// coordinates and an address, e.g. 9 minutes old is used and 11 minutes old is not.
		return (isHasAddress && !Helper.isZero(getLatitude())
				&& !Helper.isZero(getLongitude()) && !StringUtil
					.isEmpty(getAddrStr()));
	}

	private void showCustomDialog(String msg) {
		// One dialog instance is reused; its message and button are set again on each call.
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.setCancelable(false);
		mCustomDialog.setTitle("提示");
		mCustomDialog.setMessage(msg);
		mCustomDialog.setPositiveButton("确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCustomDialog.dismiss();
					}
				});
		mCustomDialog.showDialog();
	}
	
	public void initLocation() {
		// The TencentLocationManager is created once, after recording privacy consent, and uses
		// the application context.
		if (tencentLocManager == null) {
			TencentLocationManager.setUserAgreePrivacy(true);
			tencentLocManager = TencentLocationManager
					.getInstance(CAMApp.getInstance());
		}
		// High-accuracy mode with bd09ll coordinates, a 4000 ms scan interval, GNSS, address and
		// POI list. The option is applied to the client on every call.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(4000);
		option.setOpenGnss(true);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(true);
		if (position == null) {
			try {
				position = CAMApp.getInstance()
						.getLocationClientInstance();
			} catch (Exception e) {
				e.printStackTrace();
				T.showLong(CAMApp.getInstance(), "定位引擎初始化失败，请退出重试");
			}
		}
		if (position != null) {
			position.setLocOption(option);
			// The listener is created once and kept; only its map refresh callback is replaced on
			// each call.
			if(listener == null){
				listener = new CheckLocationListener(CheckedActivity.this,
						new CheckBaseActivity.MapCheckFinishListener(), position, tencentLocManager,
						null, true);
			}
			listener.setRefreshMapLocListener(new mapRefreshLoc());
		}
	}
	
	/**
	 * 根据班次设置打卡按钮的背景, 班次不可用时禁用按钮
	 * 
	 * @param num
	 */
	public void showButtonPermission(int num) {
		// Available shifts get the normal background when a check is still needed and the "_p"
		// background when not. An unavailable shift disables both buttons. Every index paints the
		// same two buttons, so after a loop over all rules the last rule's state is what remains.
		if(checkCardView != null){
			CheckRule rule = rules[num];
			if (rule != null && rule.isAvaiable()) {
				if (rule.needcheckin) {
					checkCardView.getCheckin_btn().setBackgroundResource(R.drawable.checked_btn_bg);
				} else {
					checkCardView.getCheckin_btn().setBackgroundResource(R.drawable.checked_btn_bg_p);
				}
				if (rule.needcheckout) {
					checkCardView.getCheckout_btn().setBackgroundResource(R.drawable.checked_btn_bg);
				} else {
					checkCardView.getCheckout_btn().setBackgroundResource(R.drawable.checked_btn_bg_p);
				}
			} else {
				checkCardView.checkButtonUnailable();
				checkCardView.getCheckin_btn().setClickable(false);
				checkCardView.getCheckout_btn().setClickable(false);
			}
		}
	}
	
	
	/**
	 * Counts above zero show as "<n>次", e.g. 2 shows "2次"; zero or less blanks the label.
	 */
	public void setCheckCount() {
		if (checkCardView != null) {
			if (checkinCount > 0) {
				checkCardView.getCheckedInCount().setText(checkinCount + "次");
			} else {
				checkCardView.getCheckedInCount().setText("");
			}

			if (checkOutCount > 0) {
				checkCardView.getCheckedOutCount().setText(
						checkOutCount + "次");
			} else {
				checkCardView.getCheckedOutCount().setText("");
			}
		}
	}
	
	

	/**
	 * Bridges location listener updates into setLocInfo.
	 */
	public class mapRefreshLoc implements CheckLocationListener.RefreshMapLocListener {
		@Override
		public void onRefreshMap(double latitude, double longitude,
				float accuracy, String addr, boolean isMockLoc) {
			setLocInfo(latitude, longitude, accuracy, addr, isMockLoc);
		}
	}
	
	private void setLocInfo(final double latitude, final double longitude, final float radius,
			final String addrStr,final boolean isMock) {
		// Runs on the UI thread because the listener may report from another thread. A failed fix
		// shows a hint only while the check page is current and set as the default view. A mock
		// location greys the map and clears the stored location; a real fix moves the map.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Helper.isLocFailed(latitude,longitude)) {
					if (app.getCurrentViewIndex() == 0 && app.getConfigDefaultCheckView()) {
						Toast.makeText(CheckedActivity.this, "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试",
								Toast.LENGTH_LONG).show();
					}
				} else {
					if (!app.isUserMockLocation() && !isMock) {
						CAMLog.v("respone mapcheck UI",latitude + " " + longitude);
						if (mapCardView != null) {
							mapCardView.setMapLoc(latitude, longitude, radius, addrStr);
						}
					} else {
						if(app.isUserMockLocation() || isMock){
							if(mapCardView != null){
								mapCardView.moveToGrayWorld();
							}
							clearLocationData();
						}
					}		
				}
				isFinishRefreshMap = true;
			}
		});
	}
	
	/**
	 * Positioning is switched on only when the location listener exists; setMapLoc also records
	 * when it started.
	 */
	public void startPosition() {
		if(listener!=null){
			setMapLoc();
		}
	}
	
	public void setMapLoc() {
		if(listener!=null){
			listener.setIsMapLoc(true);
		}
		startLocTime = System.currentTimeMillis();
	}
	
	@Override
	public void setAdress(String str) {
		// Forwards the address as message 0 to setWidthHandler on the main thread.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = str;
		setWidthHandler.sendMessage(msg);
	}

	/**
	 * Sets the shared flag and refreshes red dot 3 of the function grid; showMyAttendProBadge does
	 * the same for dot 0.
	 */
	public void showLeaveProBadge(boolean has_wait_prove) {
		CAMActivity.has_wait_prove = has_wait_prove;
		DragView.changeShowRedDot(3);
	}

	public void showMyAttendProBadge(boolean has_wait_photo) {
		CAMActivity.has_wait_photo = has_wait_photo;
		DragView.changeShowRedDot(0);
	}
	
	public void updateReadDot(){
		if(functionlay != null){
			functionlay.update();
		}
	}
	
	/**
	 * Card source: the app-wide list, or else the list saved under the tenant + self id + version
	 * code key.
	 */
	private void initHomeCardList() {
		if (app.getHomeCardList() != null) {
			homeCardList = app.getHomeCardList();
		} else {
			HomeCardHelper helper = new HomeCardHelper(CheckedActivity.this);
			String homeCardListStr = helper.get(app.getTenant() + app.getSelfId()
					+ app.getVersionCode(), "");

			JSONObject dataJson;

			try {
				dataJson = new JSONObject(homeCardListStr);
			} catch (JSONException e) {
				e.printStackTrace();
				dataJson = null;
			}
			homeCardList = HomeCardHelper.Array2CardList(dataJson);
		}
		// Cards are deduplicated by card number before layout, and the home red dot follows
		// whether the common-functions card is enabled.
		homeCardList = mergeCard(homeCardList);
		if (isHasCard(2)) {
			app.setHomeNeedRed(true);
			CAMActivity
					.changeShowRedDot(0);
		} else {
			app.setHomeNeedRed(false);
			CAMActivity
					.changeShowRedDot(0);
		}
		// Enabled cards are added in list order. Reused views are added again, and a view that
		// already has a parent cannot be added, so checkedBody must be emptied first; every call
		// after the one on an empty body in onCreate is preceded by removeAllViews.
		int length = homeCardList.size();
		for (int i = 0; i < length; i++) {
			if (homeCardList.get(i).isUsing()) {
				switch (homeCardList.get(i).getCardNumber()) {
				// 待办
				case 1:
					if (gtasksView == null) {
						gtasksView = new GtasksView(CheckedActivity.this, app);
						gtasksView.setbaffleLay(true);
						queryTodo();
						checkedBody.addView(gtasksView);
						gtasksView.getLayoutParams().height = (proportion.titleH * 3);
					} else {
						checkedBody.addView(gtasksView);
					}
					break;

				// 常用功能
				case 2:
					if (functionlay == null) {
						functionlay = new DragView(CheckedActivity.this);
						functionlay.setParentScrollView(checkedBodyScroll);
						queryReadDot();
						checkedBody.addView(functionlay);
					} else {
						checkedBody.addView(functionlay);
					}
					break;

				// 打卡
				case 3:
					// The check card appears only with the attendance main switch on, the block-up
					// switch off and phone checking on. It is painted from the static flags and
					// counts as they stand.
					if (CAMApp.isAttendMainSwitchOpen
							&& !CAMApp.isAttendBlockUpOpen
							&& CAMApp.isPhoneCheckOpen) {
							if (checkCardView == null) {
								checkCardView = new CheckCardView(
										CheckedActivity.this);
								checkedBody.addView(checkCardView);
							} else {
								checkedBody.addView(checkCardView);
							}
						setCheckStatus(needcheckin, needcheckout);
						if (checkCardView != null) {
							setCheckCount();
						}
						ShowMultiTurnsStatus();

					}
					break;
					
				// 考勤统计
				case 4:
					if (CAMApp.isAttendMainSwitchOpen && CAMApp.isMR) {
						if (attendanceStatisticsCardView == null) {
							attendanceStatisticsCardView = new AttendanceStatisticsCardView(CheckedActivity.this);
							AttendStsTask attStsTask = new AttendStsTask(CheckedActivity.this,new getAttendanceStsListHandler(), null);
							attendanceStatisticsCardView.setLoding(true);
							attStsTask.exe("",0,System.currentTimeMillis());
							attdStaticsLastTime = System.currentTimeMillis();
							checkedBody.addView(attendanceStatisticsCardView);
						} else {
							checkedBody.addView(attendanceStatisticsCardView);
						}
						// With timeLay_h 100 and dp20 40 the statistics card is 690 px; meeting
						// and mission cards use 6.7 (710 px) and notice, message, EIP and map
						// cards 5.2 (560 px).
						attendanceStatisticsCardView.getLayoutParams().height = (int) (6.5 * proportion.timeLay_h) + dp20;

					}
					break;

				// 会议
				case 5:
					if (CAMApp.isMeetingOpen) {
						if (meetingCardView == null) {
							meetingCardView = new MeetingCardView(
									CheckedActivity.this);
							meetingCardView.setLoding(true);
							new MRBookTask(this, new getMeetingListHandler(),
									null).getMyMeetList4HomeCard(0,0,3);
							checkedBody.addView(meetingCardView);
						} else {
							checkedBody.addView(meetingCardView);
						}
						meetingCardView.getLayoutParams().height = (int) (6.7 * proportion.timeLay_h) + dp20;

					}
					break;

				// 任务
				case 6:
					if (CAMApp.isMissionOpen) {
						if (missionCardView == null) {
							missionCardView = new MissionCardView(
									CheckedActivity.this);
							missionCardView.setLoding(true);
							new NewMissionListTask(
									CheckedActivity.this,
									new getMissionListHandler(), null).exe();
							checkedBody.addView(missionCardView);
						} else {
							checkedBody.addView(missionCardView);
						}
						missionCardView.getLayoutParams().height = (int) (6.7 * proportion.timeLay_h) + dp20;
					}
					
					break;

					// 考勤排名
				case 7:
					if(CAMApp.isAttendRankingOpen){
						if (attendanceRankCardView == null) {
							attendanceRankCardView = new AttendanceRankCardView(CheckedActivity.this);
							attendanceRankCardView.setLoding(true);
							new QueryAttendRankingTask(
									CheckedActivity.this,
									new getAttendanceRankListHandler(), null).exe(0);
							attdRankLastTime = System.currentTimeMillis();
							checkedBody.addView(attendanceRankCardView);
						} else {
							checkedBody.addView(attendanceRankCardView);
						}
						// Integer division happens first: bottomH 180 gives 180 / 9 = 20, 20 * 23
						// = 460, then 460 * 1.5 = 690 px.
						attendanceRankCardView.getLayoutParams().height = (int) (proportion.bottomH / 9 * 23 * 1.5);

					}
					break;
					
					// 公告
				case 8:
					if (CAMApp.isGeneralNoticeOpen) {
						if (noticeCardView == null) {
							noticeCardView = new NoticeCardView(
								CheckedActivity.this);
							noticeCardView.setLoding(true);
							new QueryNotiesTask(CheckedActivity.this,
									new getNoticeListHandler(), null)
									.queryTop3(0);
							checkedBody.addView(noticeCardView);
						} else {
							checkedBody.addView(noticeCardView);
						}
						noticeCardView.getLayoutParams().height = (int) (5.2 * proportion.timeLay_h) + dp20;
					}

					break;
					
				// 消息通知
				case 9:
					// Only a reused message card queries here; the EIP card below follows the same
					// pattern.
					if (messageAndNotificationCardView == null) {
						messageAndNotificationCardView = new MessageAndNotificationCardView(
								CheckedActivity.this);
						checkedBody.addView(messageAndNotificationCardView);
					} else {
						checkedBody.addView(messageAndNotificationCardView);
						messageAndNotificationCardView.queryList();
					}
					messageAndNotificationCardView.getLayoutParams().height = (int) (5.2 * proportion.timeLay_h) + dp20;
					break;

				// EIP公告
				case 11:
					if (CAMApp.isEIPNoticeOpen) {
						if (eipNoticeCardView == null) {
							eipNoticeCardView = new EIPNoticeCardView(
								CheckedActivity.this);
							checkedBody.addView(eipNoticeCardView);
						} else {
							checkedBody.addView(eipNoticeCardView);
							eipNoticeCardView.queryList();
						}
						eipNoticeCardView.getLayoutParams().height = (int) (5.2 * proportion.timeLay_h) + dp20;
						
					}
					break;

					// 地图
				case 10:
					if (!CAMApp.isNonsupportMap && CAMApp.isPhoneCheckOpen) {
						// A new map card is built on every pass with the current listener. It is
						// centred at once only when a fix and an address are already known.
						mapCardView = null;
						mapCardView = new MapCardView(
								CheckedActivity.this, listener);
						
						checkedBody.addView(mapCardView);
						if(!Helper.isLocFailed(latitude,longitude) && !StringUtil.isEmpty(addrStr)){
							mapCardView.setMapLoc(latitude, longitude, radius, addrStr);
						}
						mapCardView.getLayoutParams().height = (int) (5.2 * proportion.timeLay_h) + dp20;

					}
					break;

				default:
					break;
				}
			}
		}

	}
	
	/**
	 * Meeting bookings become to-do items with function 11 and a title made from the meeting's
	 * period and topic.
	 */
	private ArrayList<Todobean> mrBean2TodoBean(ArrayList<MRBookBean> meetList) {
		ArrayList<Todobean> todoList = new ArrayList<Todobean>();
		if (meetList != null) {
			for (int i = 0; i < meetList.size(); i++) {
				MRBookBean model = meetList.get(i);
				Todobean tmpTodo = new Todobean();
				tmpTodo.setFunction(11);
				tmpTodo.setTitle("您在"
						+ Helper.getPeriodString(new Date(model.getStartTime()),
								new Date(model.getEndTime())) + "有"
						+ model.getTopic() + "会议");
				tmpTodo.setObject(model);
				todoList.add(tmpTodo);
			}
		}
		return todoList;
	}
	
	private void addDIYLay() {
		// A fresh DIY card goes at the end each time, bottomH / 9 * 23 pixels tall, e.g. 180 gives
		// 460.
		diyCardView = new DIYCardView(CheckedActivity.this);
		checkedBody.addView(diyCardView);
		diyCardView.getLayoutParams().height = (proportion.bottomH / 9 * 23);
	}
	
	/**
	 * The first card seen for each card number wins, e.g. two check cards with functions 56 and 57
	 * keep only the 56 one. An empty list returns an empty list.
	 */
	public static ArrayList<FunctionCardBean> mergeCard(
			ArrayList<FunctionCardBean> cardList) {
		int length = cardList.size();
		ArrayList<FunctionCardBean> newCardList = new ArrayList<FunctionCardBean>();
		for (int i = 0; i < length; i++) {
			if (!isContains(newCardList, cardList.get(i))) {
				newCardList.add(cardList.get(i));
			}
		}
		return newCardList;
	}

	/**
	 * arrayList中包含card return boolean
	 */
	public static boolean isContains(ArrayList<FunctionCardBean> cardList,
			FunctionCardBean card) {
		// Matches by card number only and scans the whole list.
		int length = cardList.size();
		boolean isContain = false;
		for (int i = 0; i < length; i++) {
			if (cardList.get(i).getCardNumber() == card.getCardNumber()) {
				isContain = true;
			}
		}
		return isContain;
	}
	
	/**
	 * Full default layout built from twelve slots. The map slot is skipped when maps are
	 * unsupported or phone checking is off, leaving 11 cards and a gap at serial 2.
	 */
	private ArrayList<FunctionCardBean> initDefaultFunctionCard() {
		ArrayList<FunctionCardBean> cardList = new ArrayList<FunctionCardBean>();
		for (int i = 0; i < 12; i++) {
			FunctionCardBean card = new FunctionCardBean();
			card.setCardSerial(i);
			card.setType(0);
			card.setUsing(true);
			switch (i) {
			case 0:
				card.setCardNumber(1);
				card.setFunctionNumber(53);
				card.setCardName("待办事项");
				cardList.add(card);
				break;

			case 1:
				card.setCardNumber(2);
				card.setFunctionNumber(58);
				card.setCardName("常用功能");
				cardList.add(card);
				break;

			case 2:
				if (!CAMApp.isNonsupportMap && CAMApp.isPhoneCheckOpen) {
					card.setCardNumber(10);
					card.setFunctionNumber(66);
					card.setCardName("地图");
					cardList.add(card);
				}
				break;

			case 3:
				card.setCardNumber(3);
				card.setFunctionNumber(56);
				card.setCardName("打卡");
				cardList.add(card);
				break;
			// The second check card (function 57) shares card number 3 with the first, so
			// mergeCard drops it.
			case 4:
				card.setCardNumber(3);
				card.setFunctionNumber(57);
				card.setCardName("打卡");
				cardList.add(card);
				break;
			case 5:
				card.setCardNumber(4);
				card.setFunctionNumber(1);
				card.setCardName("考勤统计");
				cardList.add(card);
				break;
			case 6:
				card.setCardNumber(5);
				card.setFunctionNumber(13);
				card.setCardName("会议");
				cardList.add(card);
				break;
			case 7:
				card.setCardNumber(6);
				card.setFunctionNumber(14);
				card.setCardName("任务");
				cardList.add(card);
				break;
			case 8:
				card.setCardNumber(7);
				card.setFunctionNumber(55);
				card.setCardName("考勤排名");
				cardList.add(card);
				break;
			case 9:
				card.setCardNumber(8);
				card.setFunctionNumber(54);
				card.setCardName("公告");
				cardList.add(card);
				break;
			case 10:
				card.setCardNumber(9);
				card.setFunctionNumber(34);
				card.setCardName("消息通知");
				cardList.add(card);
				break;
			case 11:
				card.setCardNumber(11);
				card.setFunctionNumber(49);
				card.setCardName("新闻通知");
				cardList.add(card);
				break;
			}
		}

		return cardList;
	}

	/**
	 * Minimal default: to-do, common functions and check cards, all enabled.
	 */
	private ArrayList<FunctionCardBean> initDefault3FunctionCard() {
		ArrayList<FunctionCardBean> cardList = new ArrayList<FunctionCardBean>();
		for (int i = 0; i < 3; i++) {
			FunctionCardBean card = new FunctionCardBean();
			card.setCardSerial(i);
			card.setType(0);
			card.setUsing(true);
			switch (i) {
			case 0:
				card.setCardNumber(1);
				card.setFunctionNumber(53);
				card.setCardName("待办事项");
				cardList.add(card);
				break;

			case 1:
				card.setCardNumber(2);
				card.setFunctionNumber(58);
				card.setCardName("常用功能");
				cardList.add(card);
				break;

			case 2:
				card.setCardNumber(3);
				card.setFunctionNumber(56);
				card.setCardName("打卡");
				cardList.add(card);
				break;

			}
		}

		return cardList;
	}

	/**
	 * Appends the first three staff rows from the tenant's staff table; it needs at least three
	 * rows.
	 */
	private ArrayList<Staff> getTestData(ArrayList<Staff> staff) {
		List<Staff> datas = app.getStaffInfoDbHelper(app.getTenant()).getStaff(false);
		for (int i = 0; i < 3; i++) {
			staff.add(datas.get(i));
		}
		return staff;
	}
	
	
	public CheckCardView getCheckCardView() {
		return checkCardView;
	}

	public DragView getFunctionlay() {
		return functionlay;
	}

	public GtasksView getGtasksView() {
		return gtasksView;
	}

	public AttendanceRankCardView getAttendanceRankCardView() {
		return attendanceRankCardView;
	}
	
	public AttendanceStatisticsCardView getAttendanceStatisticsCardView() {
		return attendanceStatisticsCardView;
	}

	public MeetingCardView getMeetingCardView() {
		return meetingCardView;
	}

	public MessageAndNotificationCardView getMessageAndNotificationCardView() {
		return messageAndNotificationCardView;
	}

	public MissionCardView getMissionCardView() {
		return missionCardView;
	}

	public NoticeCardView getNoticeCardView() {
		return noticeCardView;
	}

	public DIYCardView getDiyCardView() {
		return diyCardView;
	}

	public MapCardView getMapCardView() {
		return mapCardView;
	}
	
	public ScrollView getCheckedBodyScroll() {
		return checkedBodyScroll;
	}
	
	class SendMood extends BaseAsyncTask {

		ArrayList<Comment> commentList;
		WorkLog worklog;
		Comment comment;
		int flag;

		public SendMood(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks,
				int flag) {
			super(context, handler, mTasks);
			this.flag = flag;
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			super.onPostExecute(object);
			if (isCancelled()) {
				return;
			}
			// Shows a message only on failure, preferring explanation over message when it is
			// non-empty.
			if (!Helper.check(object)) {
				String explanation = object.optString("explanation", "");
				String message = "";
				message = explanation.equals("") ? object.optString("message",
						"") : explanation;
				Toast.makeText(CheckedActivity.this, message, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private class FunctionRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the function grid when the function list changes, e.g. after
			// checkEipFunction loads it from file.
			if (functionlay != null) {
				functionlay.initFuntionList();
			}
		}
	}
	
	public void pushCheck(){
		// Sets the push flag, turns positioning on, then runs the same guarded check as a manual
		// check-in; checkedIn clears the flag again.
		isPushChek = true;
		startPosition();
		checkFace(true);
	}
	
	class openShortcutKey implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// INVISIBLE keeps the icon's space in the title; onResume shows it again when shortcut
			// functions exist.
			shortcutKey.setVisibility(View.INVISIBLE);
			Intent intent = new Intent();
			intent.setClass(CheckedActivity.this, HomeDialogActivity.class);
			startActivity(intent);
		}
	}
	
	class FaceOnclick implements View.OnClickListener {
		Staff staff;

		public FaceOnclick(Staff staff) {
			this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			v.startAnimation(AnimationUtils.loadAnimation(CheckedActivity.this,
					R.anim.grid_item_alpha_anim));
			Intent intent = new Intent(CheckedActivity.this,
					ProfileEditingActivity.class);
			// Opens profile editing for the staff id captured when initHead attached this
			// listener.
			intent.putExtra("extra_staff_id", staff.getId());
			startActivity(intent);
			CheckedActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

		}
	}
	
	class ReGisterOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CheckedActivity.this, RegisterActivity.class);
			// The more extra is passed to RegisterActivity along with the open request.
			intent.putExtra("more", true);
			startActivity(intent);
			CheckedActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	}
	
	class DoQueryList extends BaseAsyncTask {

		public DoQueryList(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks) {
			super(context, handler, mTasks);
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			super.onPostExecute(object);
			// A cancelled request only turns the overlay off and skips the repaint below.
			if (isCancelled()) {
				Helper.waitingOff(baffle_lay);
				return;
			}
			if (Helper.check(object)) {
				// Missing fields default to 0 counts and true flags. For example, CHECK_IN 1 with
				// needcheckin false gives "1次", the pressed check-in background and a blank
				// check-out count.
				JSONObject resultObject = object.optJSONObject("checktimes");
				if (resultObject != null) {
					int checkinCountTemp= resultObject.optInt("CHECK_IN", 0);
					int checkOutCountTemp = resultObject.optInt("CHECK_OUT", 0);
					 needcheckin = resultObject.optBoolean("needcheckin", true);
					 needcheckout = resultObject.optBoolean("needcheckout", true);
					checkinCount = checkinCountTemp;
					checkOutCount = checkOutCountTemp;
					
					
					setCheckStatus(needcheckin, needcheckout);
					
					if (checkCardView != null) {
						setCheckCount();
					}
					
					
					 
				}
			}
            // Runs for success and failure alike, so the buttons are repainted from whatever flags
            // the rules hold now.
            ShowMultiTurnsStatus();
		}
	}
	
	private class getMeetingListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			meetingCardView.setLoding(false);
			// Any non-zero code falls back to up to three meetings from the local database; code 0
			// converts the server's list.
			if(msg.what != 0){
				ArrayList<Todobean> meetingData4HomeCard = app
						.getMeetingDbHelper(app.getTenant())
						.getTodoMeetings(0, 3);
				meetingCardView.initValue(meetingData4HomeCard);
			}else{
				ArrayList<MRBookBean> meetList = (ArrayList<MRBookBean>) msg.obj;
				ArrayList<Todobean> todoList = mrBean2TodoBean(meetList);
				meetingCardView.initValue(todoList);
			}
		}

	}
	
	
	
	private class getMissionListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 请求返回时卡片可能已为空
			if (missionCardView != null) {
				missionCardView.setLoding(false);
				if (CAMApp.missionList.size() > 0) {
					ArrayList<Todobean> missionData4HomeCard = new ArrayList<Todobean>();
					int listSize = CAMApp.missionList.size() < 3 ? CAMApp.missionList
							.size() : 3;	
					for (int i = 0; i < listSize; i++) {
						NewMission mission = CAMApp.missionList.get(i);
						Todobean todo = new Todobean();
						todo.setFunction(12);
						todo.setTitle("您有未完成的" + mission.title + "任务");
						todo.setObject(mission);
						missionData4HomeCard.add(todo);
					}
					missionCardView.initValue(missionData4HomeCard);
				} else {
					ArrayList<Todobean> todoList = new ArrayList<Todobean>();
					missionCardView.initValue(todoList);
				}
			}
		}
	}
	
	private class getNoticeListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// While a notice is being edited the loading state is kept on, but the data is
				// still filled in.
				if (!isNoticeEdit) {
					noticeCardView.setLoding(false);
				}
				ListData listData = (ListData) msg.obj;
				noticeCardView.initValue(listData);
				break;

			case 2:
				noticeCardView.showNoData();
				break;
			}
		}
	}

	private class getAttendanceRankListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				ArrayList<AttendRankingBean> rankList = (ArrayList<AttendRankingBean>) bundle
						.get("bundle_ranking");
				staffList = new ArrayList<AttendRankingBean>();
				int rankSize = rankList.size();
				// Only the top three rows are kept. When the base-info download service is
				// running, display waits for its finish broadcast.
				int length = rankSize < 3 ? rankSize : 3;
				for (int i = 0; i < length; i++) {
					staffList.add(rankList.get(i));
				}

				if (ServiceUtil.isServiceRunning(CheckedActivity.this,
						"com.cyvonia.cam.android.communication.service.DownLoadBaseInfoService")) {
					registerFinishBaseInfo();
				} else {
					attendanceRankCardView.setLoding(false);
					attendanceRankCardView.initValue(staffList);
				}
				break;

			case 2:
				attendanceRankCardView.showNoData();
				attendanceRankCardView.setLoding(false);
				break;
			}
		}

	}
	
	private class getAttendanceStsListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			attendanceStatisticsCardView.setLoding(false);
			switch (msg.what) {
			case 0:
				ArrayList<AttendSts> data = (ArrayList<AttendSts>) msg.obj;
				// Only the first statistics row is shown; an empty or null list shows no data.
				if(data != null && data.size() >0){
				attendanceStatisticsCardView.initValue(data.get(0));
				}else{
					attendanceStatisticsCardView.showNoData();
				}
				break;
			case ATT_ALL_SHOW:
				attendanceStatisticsCardView.showNoData();
				break;
			}
		}
}
	
	/**
	 * Returns one shared receiver, so repeated ranking replies never create a second instance.
	 */
	private BaseInfoFinish getBaseInfoFinish() {
		if (mBaseInfoFinish == null) {
			mBaseInfoFinish = new BaseInfoFinish();
		}
		return mBaseInfoFinish;
	}

	private void registerFinishBaseInfo() {
		IntentFilter intent = new IntentFilter("intent_filter_finish_baseinfo");
		mBaseInfoFinish = getBaseInfoFinish();
		registerReceiver(mBaseInfoFinish, intent);
	}

	private void unRegisterFinishBaseInfo() {
		if (mBaseInfoFinish != null) {
			try {
				unregisterReceiver(mBaseInfoFinish);
			} catch (Throwable ignored) {
			}
		}
	}

	// 接收基础数据服务完成
	private class BaseInfoFinish extends BroadcastReceiver {
		/**
		 * Shows the stored top-three ranking once the base-info service reports completion.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (attendanceRankCardView != null) {
				attendanceRankCardView.setLoding(false);
				attendanceRankCardView.initValue(staffList);
			}
		}
	}
	
	/**
	 * True for an enabled check card (functions 56 or 57) with the attendance switches as
	 * initHomeCardList requires, or an enabled map card (66) with maps supported and phone
	 * checking on.
	 */
	private boolean isHasCheckFunction() {
		if(homeCardList==null){
			return false;
		}
		int length = homeCardList.size();
		boolean isHas = false;
		for (int i = 0; i < length; i++) {
			if (homeCardList.get(i).getFunctionNumber() == 56
					|| homeCardList.get(i).getFunctionNumber() == 57) {
				if (CAMApp.isAttendMainSwitchOpen
						&& !CAMApp.isAttendBlockUpOpen
						&& CAMApp.isPhoneCheckOpen
						&& homeCardList.get(i).isUsing()) {
					isHas = true;
					break;
				}
			}
			if (homeCardList.get(i).getFunctionNumber() == 66) {
				if (!CAMApp.isNonsupportMap
						&& CAMApp.isPhoneCheckOpen
						&& homeCardList.get(i).isUsing()) {
					isHas = true;
					break;
				}
			}
		}
		// Otherwise an enabled common-functions card (58) counts when its grid holds a function of
		// type 56 or 57.
		if (!isHas) {
			for (int i = 0; i < length; i++) {
				if (homeCardList.get(i).getFunctionNumber() == 58
						&& homeCardList.get(i).isUsing()) {
					if (functionlay != null) {
						ArrayList<FunctionBean> functions = functionlay.getmList();
						int funcLength = functions.size();
						for (int j = 0; j < funcLength; j++) {
							if (functions.get(j).getType() == 57
									|| functions.get(j).getType() == 56) {
								isHas = true;
								break;
							}
						}
					}
				}
			}
		}
		return isHas;
	}
	
	public void updateCheckCountShow(){
		setCheckStatus(needcheckin, needcheckout);
		setCheckCount();
		for (int i = 0; i < rules.length; i++) {
			showButtonPermission(i);
			// setCheckFinish is called once per shift rule, right after that rule's buttons are
			// repainted.
			if (listener != null) {
				listener.setCheckFinish();
			}
		}
	}
	
	public boolean isLocAccess() {
		// True when no location permission is missing, or when the listener's count of successful
		// fixes shows that location works anyway.
		if(PermissionUtil.check(this, locPermissions).size() <= 0 || CheckLocationListener.hasLocPermissionByLocSuccesTimes()){
			return true;
		}
		return false;
	}
	
	private void registerNoticeEditFinishReceiver() {
		// The receiver instance is created once and reused on later registrations.
		noticeEditFinishReceiver = getNoticeEditFinishReceiver();
		IntentFilter intent = new IntentFilter("notice_edit_finish_filter");
		registerReceiver(noticeEditFinishReceiver, intent);
	}
	
	private NoticeEditFinishReceiver getNoticeEditFinishReceiver(){
		if(noticeEditFinishReceiver == null){
			noticeEditFinishReceiver = new NoticeEditFinishReceiver();
		}
		return noticeEditFinishReceiver;
	}
	
	private void unregisterNoticeEditFinishReceiver() {
		if (noticeEditFinishReceiver != null) {
			try {
				unregisterReceiver(noticeEditFinishReceiver);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class NoticeEditFinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// State 1 marks editing in progress and only shows loading; any other state ends
			// editing and reloads the top three notices.
			int state = intent.getIntExtra(NOTICE_SEND_STATE, 0);
			
			if(state == 1){
				isNoticeEdit = true;
			}else{
				isNoticeEdit = false;
			}
			if (noticeCardView != null) {
				if(state == 1){
					noticeCardView.setLoding(true);
				}else{
					noticeCardView.setLoding(true);
					new QueryNotiesTask(CheckedActivity.this, new getNoticeListHandler(), null).queryTop3(0);
				}
			}
		}
	}
	
	private class UpProveStartEndReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String tenant = intent.getStringExtra("tenant");
			int run_status = intent.getIntExtra("run_status", 2);
			if (tenant != null && tenant.equals(app.getTenant())) {
				// A non-zero run_status is forwarded as the handler code: 1 means pending uploads,
				// 2, the default, means running. 0 triggers a fresh check. Broadcasts for other
				// tenants are ignored.
				if(run_status !=0){
				showWaitUpProveTip.sendEmptyMessage(run_status);
				}else{
					checkUpProveTip();
				}
			}
		}
	}
	
	private class UpdateReadDotReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repaints the grid's red dots when counts change.
			updateReadDot();
		}
	}
	
	private void registerFunctionReceiver() {
		// Registered once per instance, on the first onResume.
		if (functionReceiver == null) {
			IntentFilter intent = new IntentFilter("fresh_function_intent_filter");
			functionReceiver = new FunctionRefreshReceiver();
			registerReceiver(functionReceiver, intent);
		}
	}
	
	private void unregistFunctionReceiver() {
		if (functionReceiver != null) {
			try {
				unregisterReceiver(functionReceiver);
			} catch (Throwable ignored) {
			}
		}
	}

	private class UploadStartEndReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores other tenants. A finished upload re-runs checkUploadTip; a started or failed
			// one turns the badge on with code 2.
			String tenant = intent.getStringExtra("tenant");
			boolean is_running = intent.getBooleanExtra("is_running", false);
			if (tenant != null && tenant.equals(app.getTenant())) {
				if(!is_running){
				checkUploadTip();
				}else{
					CAMLog.v("respone checkedactivity","receiver fail or start");
					showWaitUploadTip.sendEmptyMessage(2);
				}
			}
		}
	}
	
	/**
	 * True only when a card with this number is in the list and enabled.
	 */
	private boolean isHasCard(int card) {
		if(homeCardList==null){
			return false;
		}
		int length = homeCardList.size();
		boolean isHas = false;
		for (int i = 0; i < length; i++) {
			if (homeCardList.get(i).getCardNumber() == card && homeCardList.get(i).isUsing()) {
				isHas = true;
				break;
			}
		}
		return isHas;
	}
	
	private class FacePicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handled only on the check page while checkFace's flag is set, and the flag is
			// cleared after any broadcast, so only the first result counts. A non-empty id
			// continues the check; the face_method value "1" switches the face state to 3. An
			// empty id shows the failure dialog.
			if (app.getCurrentViewIndex() == 0 && checkUploadPicFlag) {
				String photoStr = intent.getStringExtra("ossid");
				CheckLogUtil.saveCheckLog("ossid=" + photoStr);
				if (!StringUtil.isEmpty(photoStr)) {
					photoUtil.faceFileId = photoStr;
					String value = PropertiesUtil.getPropertiesConfig(
							CheckedActivity.this, app.getTenant(),
							"face_method");
					if (value != null && value.equals("1")) {
						photoUtil.setFaceState(3);
					}
					checkedIn(photoUtil.isCheckType());
				} else {
					Helper.waitingOff(bafflePlate);
					initFaceDialog(photoUtil.isCheckType(),
							3,
							photoUtil.forcefacesuccess, -1);
				}
				CAMApp.checking = false;
			}
			checkUploadPicFlag = false;
		}
	}
	
	private class ExitEditReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dereferences the function grid directly, so this broadcast needs the
			// common-functions card to exist.
			functionlay.setEditModel(false);
			CAMActivity.EditBaffler(false);
			functionlay.hideBaffler();
		}
	}
	
	private class UpdateAvatarFinish extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra("run_status", 0);
			// Only a successful type 2 avatar update reloads the title avatar. It uses the same
			// "_" and "." name parsing as setHeadImage and skips loading when the upload time is
			// 0.
			if (status == 0) {
				AvatarImage avatar = (AvatarImage) intent
						.getSerializableExtra("avatar");
				if (face != null && avatar != null && avatar.getType() != 1
						&& avatar.getType() == 2) {
					face.setText("");
					String urlDiy = avatar.getName();
					if (!StringUtil.isEmpty(urlDiy)) {
						int index = urlDiy.indexOf(".");
						PicInfo picInfo = new PicInfo();
						picInfo.setPicName(urlDiy);
						try {
							if (index == -1) {
								// 文件名不带扩展名时取"_"之后的全部
								picInfo.setUploadTime(Long
										.valueOf(urlDiy.substring(urlDiy
												.indexOf("_") + 1,
												urlDiy.length())));
							} else {
								picInfo.setUploadTime(Long
										.valueOf(urlDiy.substring(
												urlDiy.indexOf("_") + 1,
												index)));
							}
						} catch (Exception e) {
						}
						if (picInfo.getUploadTime() != 0) {
							picInfo.setStaffID(CAMApp.getInstance()
									.getSelfId());
							face.setTag(0);
							mImageWorker.loadImage(0, picInfo, face, null,
									"small", null, 5);
						}
					}
				}

			}
		}
	}
	
	private class CheckUploadOrUpProveTipRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// A short pause before the checks; then the upload slots 0, 3, 8, 11, 15 and 20
				// are checked in turn.
				Thread.sleep(100);
			} catch (Exception e) {

			}
			checkUploadTip();
			checkUpProveTip();
			checkUpApplyTip();
			checkUpFaceTip();
			missionUpFaceTip();
			meetUpPciTip();
		}
	}
	
	Handler setWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			super.handleMessage(msg);
		}
	};
	
	private class SystemMsgOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			
			Intent intent = null;
			// More than one message opens the list; otherwise the detail of the newest message
			// opens and that message is marked read.
			if(hasmoreMsg){
				intent = new Intent(CheckedActivity.this,MsgListActivity.class);
				intent.putExtra("back", "返回");
			}else{
				intent = new Intent(CheckedActivity.this,MsgDetailActivity.class);
				intent.putExtra("back", "返回");
				intent.putExtra("msgbean", newestMsg);
				if(newestMsg != null){
					SystemMsgReadTask readTask = new SystemMsgReadTask(CheckedActivity.this, systemMsgReadHandler, null);
					readTask.exe(newestMsg.getId());
				}
			}
			startActivity(intent);
			// The banner is hidden after any tap until the next refresh shows a message again.
			xtxxTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the to-do card with at most three items, topping up with missions. Code 0 starts from
	 * the server list and code 1 from the local meeting table.
	 */
	private Handler todoHandler = new Handler( ) {
		@Override
		public void handleMessage(Message msg) {
			int function = msg.what;
			switch (function) {
			case 0:
				ArrayList<Todobean> list = (ArrayList<Todobean>) msg.obj;
				if(list!=null){
				// Missing items are filled from the mission list, e.g. one server item and five
				// missions add two missions; with one mission only one is added.
				int differ=3-list.size();
					if(differ>0){
						if(differ>0 && CAMApp.missionList.size()>0){
							if (CAMApp.missionList.size() < differ) {
								differ = CAMApp.missionList.size();
							}
							for (int i = 0; i < differ; i++) {
								NewMission mission = CAMApp.missionList.get(i);
								Todobean bean = new Todobean();
								bean.setFunction(12);
								bean.setTitle("您有未完成的" + mission.title + "任务");
								bean.setObject(mission);
								list.add(bean);
							}
						}
					}
				}
				if (gtasksView != null) {
					if (list.size() > 0) {
						 gtasksView.setList((ArrayList<Todobean>) list);
						 gtasksView.setNoData(false);
					} else {
						gtasksView.setNoData(true);
					}
				}
				break;
			case 1:
				ArrayList<Todobean> data = new ArrayList<Todobean>();
				ArrayList<Todobean> meetingData = app.getMeetingDbHelper(app.getTenant())
						.getTodoMeetings(0, 3);
				data.addAll(meetingData);
				int differ=3-data.size();
				if(differ>0){
					if(differ>0 && CAMApp.missionList.size()>0){
						if (CAMApp.missionList.size() < differ) {
							differ = CAMApp.missionList.size();
						}
						for (int i = 0; i < differ; i++) {
							NewMission mission = CAMApp.missionList.get(i);
							Todobean bean = new Todobean();
							bean.setFunction(12);
							bean.setTitle("您有未完成的" + mission.title + "任务");
							bean.setObject(mission);
							data.add(bean);
						}
					}
				}
					if (gtasksView != null) {
						gtasksView.setList(data);
					}
				break;
			}

		// The overlay goes off after every reply code.
		if (gtasksView != null) {
			gtasksView.setbaffleLay(false);
		}
		super.handleMessage(msg);
		}
	};
	private void moveGrayAndClear(){
		// Greys the map and forgets the stored location after a failed device check.
		if(mapCardView != null){
			mapCardView.moveToGrayWorld();
		}
		clearLocationData();
	}
	
	private void reqPermissions(){
		final SharedPreferences sharedPreference = CheckedActivity.this.getSharedPreferences("PermissionDenied_Share",
				Activity.MODE_PRIVATE);
		boolean hasSavePermissionDenied = sharedPreference.getBoolean(
				"hasSavePermissionDenied", false);
		// Asks only when storage permission is missing, the device code still needs saving and the
		// user has not refused before. A refusal is saved, so the dialog does not come back; a
		// grant saves the device code and clears the need flag.
		if(PermissionUtil.check(this, storePermissions).size() > 0 && CAMApp.needSaveDeviceCode2SD && !hasSavePermissionDenied){
			final CustomDialog mDialog = new CustomDialog(
					this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n保存身份设备码到sd卡上需要存储权限，是否申请存储权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							Helper.getPermission(CAMApp.getInstance(), storePermissions, new PermissionManager.PermissionsListener() {
								@Override
								public void onPermissionGranted() {
									BindConfigInSD.saveBindConfigInSD(
											app.getRomDeviceCode(),
											CheckedActivity.this);
									CAMApp.needSaveDeviceCode2SD = false;
								}

								@Override
								public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
									super.onPermissionDenied(deniedPermissions);
									SharedPreferences.Editor edit = sharedPreference.edit();
									edit.putBoolean("hasSavePermissionDenied", true);
									edit.apply();
								}
							});
						}
					});
			mDialog.setNegativeButton(R.string.dialog_no,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						mDialog.dismiss();
						}
					});
			mDialog.showDialog();
		}
	}
	
	private void checkUpdateNoAD(){
	}
	
}
