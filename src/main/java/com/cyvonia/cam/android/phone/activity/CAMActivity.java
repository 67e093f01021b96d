package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.http.RequestNotify;
import com.cyvonia.cam.android.communication.task.CheckBaseInfoRunnable;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RedDotUtil;
import com.cyvonia.cam.android.register.activity.PassWordCheckActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CAMActivity
 * @Description: 主界面：底部四个tab（首页、工作台、沟通、我的）
 *
 */
public class CAMActivity extends AbstractActivityGroup {
	private static final String TAG = "CAMActivity";
	/** 沟通未读消息数 */
	public static int commu_noread = 0;
	/** 有待上传的考勤照片 */
	public static boolean has_wait_photo = false;
	/** 有待上传的请假证明 */
	public static boolean has_wait_prove = false;
	/** 当前用户是否为人事 */
	public static boolean isHR = false;
	private static int attCount = 0;// 考勤审核
	private static int leaveCount = 0;// 请假审批
	private static int locCount = 0;// 位置采集
	private static int msgNoticeCount = 0;// 消息通知
	private static int has_audit_phone = 0;// 换手机审核
	private static int overtimeCount = 0;// 加班审批
	private static int busitravelCount = 0;// 出差审批
	/** 正在显示的主界面，供各处刷新小红点 */
	private static CAMActivity current = null;

	private final BadgeView[] tabBadges = new BadgeView[4];
	private Handler notifyPhotoGridHandler;
	private boolean positionFlag = false;
	private CAMApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		if (!isSignedIn(getIntent())) {
			// 没有登录的员工（注销后、进程重建后）：交给启动页登录，带上推送的数据
			startActivity(new Intent(this, SplashActivity.class).putExtras(getIntent()));
			finish();
			return;
		}
		current = this;
		initUser(getIntent());
		// 点击推送进入：推送类型交给首页打开对应界面
		setPushType(getIntent().getIntExtra("notification", 0));
		for (int i = 0; i < tabBadges.length; i++) {
			tabBadges[i] = new BadgeView(this, getShowBadgeView(i));
			RedDotUtil.initBadgeParam(tabBadges[i]);
		}
		switchTabs(0);
		refreshTabsRedDot();
		// 基础数据（部门、员工、群组）没有就下载，都在就开始收消息
		new Thread(new CheckBaseInfoRunnable(baseInfoHandler)).start();
	}

	private final Handler baseInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				RequestNotify.post(null);
			}
		}
	};

	/** 登录时带来用户信息，或已有登录的员工（注销清空租户信息） */
	private boolean isSignedIn(Intent intent) {
		return intent.hasExtra("userjson") || (CAMApp.selfId != null && !TextUtils.isEmpty(
				new PropertiesConfig().loadConfig(this).getProperty("tenant_inst_info", "")));
	}

	/**
	 * 登录返回的用户信息（SplashTutorialIntent 的 userjson）
	 */
	private void initUser(Intent intent) {
		String tenant = intent.getStringExtra("tenant");
		if (tenant != null) {
			app.setCurrentTenantID(tenant);
		}
		String userjson = intent.getStringExtra("userjson");
		if (userjson == null) {
			return;
		}
		try {
			JSONObject user = new JSONObject(userjson);
			String staffid = user.optString("staffid");
			CAMApp.selfId = staffid;
			CAMApp.staffId = staffid;
			CAMApp.userId = staffid;
			CAMApp.uname = user.optString("staff");
			app.setManager(user.optBoolean("ismanager"));
			CAMApp.isMR = user.optBoolean("ismanager");
			app.setStaffcount(user.optInt("staffcount"));// 下属人数
			isHR = user.optBoolean("ishr");
			CAMApp.hasUnbindPermission = user.optBoolean("unbindpermission");
			app.setReportUrl(user.optString("reporturl"));// 考勤报告
			app.setRecommendUrl(user.optString("recommendurl"));// 精品推荐
			app.screenLockInterval = user.optInt("screenlockinterval");// 锁屏间隔（分钟）
			CAMApp.isExperience = user.optBoolean("experience");// 体验账号
		} catch (JSONException e) {
			CAMLog.v(TAG, e.toString());
		}
	}

	/** 回到主界面；带退出标记时退出应用 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.getBooleanExtra(PassWordCheckActivity.EXIT_APP, false)) {
			finish();
		} else if (intent.getIntExtra("notification", 0) != 0) {
			setPushType(intent.getIntExtra("notification", 0));
			switchTabs(0);
		}
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initBottom() {
		setContentView(R.layout.activity_cam);
		initBottomBtn(R.id.cam_bottom);
	}

	@Override
	protected void initBlank() {
		initBlankLay(R.id.cam_bottom_baffler);
	}

	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.cam_container);
	}

	/**
	 * 刷新某个tab的小红点：0首页 1工作台 2沟通 3我的
	 */
	public static void changeShowRedDot(int index) {
		if (current == null) {
			return;
		}
		BadgeView badge = current.tabBadges[index];
		boolean visible;
		switch (index) {
		case 0:
			visible = RedDotUtil.isAttendTabBadgeViewVisible();
			break;
		case 1:
			visible = RedDotUtil.workTabBadgeViewCount() > 0;
			break;
		case 2:
			visible = commu_noread > 0;
			badge.setText(commu_noread > 99 ? "99+" : String.valueOf(commu_noread));
			break;
		default:
			visible = RedDotUtil.isMoreTabBadgeViewVisible();
			break;
		}
		if (visible) {
			badge.show();
		} else {
			badge.hide();
		}
	}

	/** 刷新全部tab的小红点 */
	public static void refreshTabsRedDot() {
		for (int i = 0; i < 4; i++) {
			changeShowRedDot(i);
		}
	}

	/**
	 * 待办条数变化：1考勤审核 5位置采集 6消息通知 7加班/出差 10审批，都在首页和工作台显示
	 */
	public static void changeShowRemind(int type) {
		CAMLog.v(TAG, "remind " + type + ": att=" + attCount + " leave=" + leaveCount
				+ " loc=" + locCount + " msg=" + msgNoticeCount + " phone=" + has_audit_phone
				+ " overtime=" + overtimeCount + " busitravel=" + busitravelCount);
		changeShowRedDot(0);
		changeShowRedDot(1);
	}

	/** 打卡中时用蒙版盖住底部tab */
	public static void EditBaffler(boolean show) {
		if (bottomBaffler != null) {
			bottomBaffler.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public static void setAttCount(int count) {
		attCount = count;
	}

	public static void setLeaveCount(int count) {
		leaveCount = count;
	}

	public static void setLocCount(int count) {
		locCount = count;
	}

	public static void setMsgNoticeCount(int count) {
		msgNoticeCount = count;
	}

	public static void setHas_audit_phone(int count) {
		has_audit_phone = count;
	}

	public static void setOvertimeCount(int count) {
		overtimeCount = count;
	}

	public static void setbusitravelCount(int count) {
		busitravelCount = count;
	}

	/** 考勤备注中的照片表格，照片变化时通知 */
	public void setNotifyPhotoGridHandler(Handler handler) {
		this.notifyPhotoGridHandler = handler;
	}

	/** 首页定位 */
	public void startPosition() {
		app.getLocationClientInstance().start();
	}

	public void stopPosition() {
		app.getLocationClientInstance().stop();
	}

	public void reposition() {
		app.getLocationClientInstance().requestLocation();
	}

	public void setPositionFlag(boolean flag) {
		positionFlag = flag;
	}
}
