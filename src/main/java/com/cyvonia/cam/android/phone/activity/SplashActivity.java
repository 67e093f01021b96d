/*
 * Runs the app's startup screen. It goes full screen and shows a stored splash image when one is
 * current. It asks once for agreement to a user agreement, then hands off to either a password
 * check or a login task. Control runs onCreate → afterPermission → afterAgreeAgreement, which
 * picks a path by whether the launching intent has an action and whether CAMApp.isFECO() is true.
 * Results come back through two Handlers (LoginTaskStartByThread, PassCheckHandler) and two
 * broadcast receivers, which may install an APK, show an exit dialog or start mainIntent.
 * initLayoutParams must run after setContentView because it looks up views and builds the
 * toastDialog that the later paths show.
 */
package com.cyvonia.cam.android.phone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.bean.PushChatBean;
import com.cyvonia.cam.android.communication.bean.SplashImgBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.splash.task.DoCheckUser;
import com.cyvonia.cam.android.phone.splash.task.ExitTask;
import com.cyvonia.cam.android.phone.splash.task.LoginTask;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.tutorial.SplashTutorialIntent;
import com.cyvonia.cam.android.phone.update.UpdateApkService;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.TenementDialog;
import com.cyvonia.cam.android.phone.view.UserAgreementDialog;
import com.cyvonia.cam.android.register.activity.PassWordCheckActivity;
import com.cyvonia.cam.android.register.activity.UserPwdLoginActivity;
import com.cyvonia.cam.android.register.task.PassWordCheckTask;
import com.cyvonia.cam.android.register.utils.DeviceInfoHelper;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends BaseActivity{
	private static final String TAG = "SplashActivity";
	private static final int MSG_GO_MAIN = 0x1;
	public static final int FORRESULT_PERMISSION = 1024;
	public static final String EXTRA_CHECKTYPE = "checktype";
	public static final String EXTRA_ISLOGIN = "islogin";
	public static final String EXTRA_OPERATIONPWD = "operationpwd";
	public static final String INTENT_REQUESTURL = "requesturl";
	public static final String EXTRA_ISMODIFY = "ismodify";
	public static final String EXTRA_ISINIT = "isinit";
	private LoginTask loginTask;//初始化任务
	private CAMApp app = null;//应用application
	private LayoutProportion proprotion;//界面布局属性
	private Handler handler;//消息
	private UpdateBroadcastReceiver updateReceiver;//更新广播
	private UpdataPicReceiver picReceiver;//图片采集上传广播接受器
	private AlertDialog.Builder toastDialog = null;//弹出框
	private RelativeLayout mindDivision = null;//应用界面
	private RelativeLayout copyRightDivision = null;//版权信息
	private FrameLayout baffleAnimation = null;//浮层信息
	private ImageView mindImg = null;//应用名称
	/**
	 * Read in onActivityResult: for a failed 4023 result, 0 routes to collectFaceFail and any
	 * other value to recogFaceFail. The local String named action in onCreate and
	 * afterAgreeAgreement shadows this field and never changes it.
	 */
	public int action = -1;//是否为人脸识别标记
	private String[] permissions = { "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE" };// 需要添加的权限
	private FrameLayout mSplashContainer;
	static int DialogAction_Exit = 0;
	static int DialogAction_MessageFirst = 1;
	static int DialogAction_MessageAgain = 2;
	static int DialogAction_DoNothine = 3;
	static int DialogAction_NoButton = 4;

	private int noticeType = 0;// 判断是否点了通知消息进入app的，0为不是，10为聊天消息，12为公告消息
	/**
	 * Volatile because the delayed Runnable in onCreate clears it on the main thread while
	 * checkIsClickNotice reads it in a loop on a background thread.
	 */
	private volatile boolean isCanCheckClick = true;//判断是否可以点击推送标志点,只限制1秒

	private Drawable splashBgDrawable = null;// 启动图背景图
	/**
	 * Set in getShowDrawable from the matching splash record; only values from 1 to 10 are passed
	 * on to the app, converted to milliseconds.
	 */
	private int splashImgDuration = 0;// 启动图显示时长，单位为秒
	public static final int COLLECT_FACE = 0x401;
	
	//判断是否有跳转
	public SplashTutorialIntent mainIntent = null;//跳转的界面
	/**
	 * Checked before mainIntent in adGoMain, so a pending tenant dialog takes precedence over
	 * opening the main screen.
	 */
	public TenementDialog tenementDialog = null;//租户弹窗的窗口
	
	@Override
	@TargetApi(19)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 设置为全屏显示 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// noticeType is read again in startLogin, so an intent replaced through onNewIntent is
		// picked up there.
		if (getIntent() != null) {
			// 有点击通知消息进入app的情况下，获取通知额外创建的数据
			this.noticeType = getIntent().getIntExtra("notification", 0);
		}
		// 创建下载记录文件
		Toolkit.createDownRecorderFile(this);
		// 创建上传记录文件
		Toolkit.createUploadRecorderFile(this);
		Intent intent = getIntent();
		String action = intent.getAction();
		app = (CAMApp) getApplication();

		// Loaded before any layout work so that initLayoutParams can decide whether to use it as
		// the window background.
		splashBgDrawable = getShowDrawable();

		// 1秒后不再检测推送点击
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing the flag ends the polling loop in checkIsClickNotice about one second
				// after creation, and that loop then starts the login.
				isCanCheckClick = false;
			}
		}, 1000);
		

		afterPermission();
	}
	private UserAgreementDialog userAgreementDialog = null;

	/**
	 * Continues only once the stored "userAgree" flag is non-empty. On the first run the dialog is
	 * shown, and in this method only its agree button saves the flag and moves on.
	 */
	private void afterPermission() {
		String userAgree = CAMApp.getInstance()
				.getSpUtil("UserAgreement").getData("userAgree");
		if (TextUtils.isEmpty(userAgree)) {
			userAgreementDialog = new UserAgreementDialog(this);
			userAgreementDialog.setUrl("https://jqcloud-privateitem.oss-cn-beijing.aliyuncs.com/privacypolicy/daka.html");
			userAgreementDialog.setAgreeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CAMApp.getInstance().getSpUtil("UserAgreement")
					.saveData("userAgree", "agree");
					userAgreementDialog.dismiss();
					// SDK initialisation is triggered here only on the first agreement; when the
					// flag is already stored, this method does not call initSDK.
					CAMApp.getInstance().initSDK();
					afterAgreeAgreement();
				}
			});
			userAgreementDialog.show();
		} else {
			afterAgreeAgreement();
		}
	}

	private void afterAgreeAgreement(){
		Intent intent = getIntent();
		String action = intent.getAction();
		// A launch with no intent action also starts the background notification poll. For
		// non-FECO builds that poll is what later calls startLogin through LoginTaskStartByThread.
		if (action == null) {
			new Thread(new checkIsClickNotice()).start();
			// The pixel format is set before setContentView, and initLayoutParams follows it
			// because it finds views in the inflated layout.
			getWindow().setFormat(PixelFormat.RGBX_8888);
			setContentView(R.layout.activity_splash);
			initLayoutParams();
			if (CAMApp.isFECO()) {
				passWordCheck();
			}
		} else {
			getWindow().setFormat(PixelFormat.RGBX_8888);
			setContentView(R.layout.activity_splash);
			initLayoutParams();
			if (CAMApp.isFECO()) {
				DeviceInfoHelper deviceInfoHelper=new DeviceInfoHelper(this);
				// A non-empty device id leads to the password check and an empty one to the
				// username/password login screen. Both paths run after a one-second delay so the
				// splash stays visible.
				String deviceId = deviceInfoHelper.get("");
				if(deviceId.length() > 0){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							passWordCheck();
						}
					}, 1000);
				}else{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							gotoUserLogin();
						}
					}, 1000);
				}
				
			} else {
				// With an intent action on a non-FECO build, the login starts at once and no
				// notification poll is run.
				startLogin();
				mSplashContainer = findViewById(R.id.splash_container);
			}
		}

	}

	public void loadSplashAd() {
	}

	/**
	 * Does nothing when both tenementDialog and mainIntent are null.
	 */
	private void adGoMain() {
		if(tenementDialog != null){//租户信息窗口
			tenementDialog.showDialog();
		}else if(mainIntent != null){//主界面
			startActivity(mainIntent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 根据界面布局，设置图片的各项参数 */
	@SuppressLint("NewApi")
	private void initLayoutParams() {
		LayoutInflater localLayoutInflater = LayoutInflater.from(this);
		// This one builder is reused by startLogin, UpdateBroadcastReceiver and PassCheckHandler.
		// Because it is cancelable with DialogCancelListener, dismissing any of those dialogs with
		// back finishes the activity.
		toastDialog = new AlertDialog.Builder(this);
		toastDialog.setCancelable(true);
		toastDialog.setOnCancelListener(new DialogCancelListener());

		int paramInt2 = app.getStatusHeight();

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);

		// The proportion object is stored on the application and also passed to the bind screen in
		// displayBindViewListener.
		proprotion = new LayoutProportion(localDisplayMetrics.heightPixels,
				localDisplayMetrics.widthPixels, paramInt2);
		app.setProportion(proprotion);
		mindImg = findViewById(R.id.splash_mind);
		mindImg.getLayoutParams().height = proprotion.spalashMindIH;
		mindImg.getLayoutParams().width = proprotion.spalashMindIW;

		baffleAnimation = findViewById(R.id.splash_mind_frame);
		baffleAnimation.getLayoutParams().height = proprotion.spalashMindIH;
		baffleAnimation.getLayoutParams().width = proprotion.spalashMindIW;

		Animation fadeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fadein_animation_leftgoright);
		fadeAnimation.setFillAfter(true);

		if (CAMApp.isFECO() == false) {
			baffleAnimation.startAnimation(fadeAnimation);
		} else {
			baffleAnimation.setVisibility(View.GONE);
		}

		if (CAMApp.isFECO()) {
			RelativeLayout parentLayout = findViewById(R.id.splash_layout);
			mindImg.setVisibility(View.GONE);
			CAMApp.getInstance().setSplashStartShowTime(
					System.currentTimeMillis());
		} else {
			// A current splash image replaces the window background and hides the animated overlay
			// and name image. Without one, the app's splash duration is reset to 0.
			if(splashBgDrawable != null){
				RelativeLayout parentLayout = findViewById(R.id.splash_layout);
				getWindow().setBackgroundDrawable(splashBgDrawable);
				baffleAnimation.setVisibility(View.GONE);
				mindImg.setVisibility(View.GONE);
				CAMApp.getInstance().setSplashStartShowTime(
						System.currentTimeMillis());
			}else{
				CAMApp.getInstance().setSplashImgDuration(0);
			}
			 
		}
		// The top spacer takes 36% of the screen height; for example, a 2000-pixel screen gives
		// (int)(2000 × 0.36) = 720.
		int height = (int) (proprotion.screenH*0.36);
		View topView = findViewById(R.id.slognTopView);

		ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
		layoutParams.height = height;
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, normally
	 * the main thread. The background poll therefore gets startLogin run on that thread.
	 */
	private Handler LoginTaskStartByThread = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startLogin();
			super.handleMessage(msg);
		}
	};

	private void startLogin() {
		// Re-read here rather than trusting the value from onCreate, since onNewIntent may have
		// replaced the intent.
		noticeType = getIntent().getIntExtra("notification", 0);
		String tenantId = getIntent().getStringExtra("tenant_id");//推送获取租户信息
		PushChatBean bean = null;
		PushAnnounceBean announceBean = null;
		if(noticeType == 10){//聊天消息
			bean = (PushChatBean) getIntent().getSerializableExtra("push_chat_bean");
		}else if(noticeType == 12){//公告消息
			announceBean = (PushAnnounceBean) getIntent().getSerializableExtra("push_announce_bean");
		}
		// Gives the calling thread a Looper when it is not the main thread, so handlers or dialogs
		// created further down have one.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			Looper.prepare();
		}
		// When the isConnected() check fails, a login-fail dialog with an exit button is shown and
		// no LoginTask is created.
		if (!app.cd.isConnected()) {
			toastDialog
					.setTitle(R.string.login_fail)
					.setMessage("没有检测到网络")
					.setView(null)
					.setPositiveButton(R.string.dialog_exit,
							new ExitTask(SplashActivity.this)).show();
		} else {
			// A null or blank tenant_id means a normal start. Otherwise the tenant and any push
			// bean are set on the task before queryHomeServer, so the notification's data reaches
			// it.
			if(tenantId == null || tenantId.trim().length() == 0){
				loginTask = new LoginTask(this, app, noticeType, handler,
						new displayBindViewListener(), map);
				loginTask.queryHomeServer();
			}else{//从通知进来
				loginTask = new LoginTask(this, app, noticeType, handler,
						new displayBindViewListener(), map);
				loginTask.setTenant(tenantId);
				if(bean != null){
					loginTask.setPushChatBean(bean);
				}
				if(announceBean != null){
					loginTask.setPushAnnounceBean(announceBean);
				}
				loginTask.queryHomeServer();

			}
		}
	}

	/**
	 * Returns a drawable only for the first stored record whose start–end window contains the
	 * current time. The loop stops at that record even when its name is empty or its bitmap fails
	 * to load, and in those cases null is returned.
	 */
	private Drawable getShowDrawable() {
		Drawable result = null;
		ArrayList<SplashImgBean> splashImgBeans = CAMApp.getInstance().getSplashImgInfoDbHelper().getAllImgInfo();
		if(splashImgBeans != null){
			for(int i=0;i<splashImgBeans.size();i++){
				long curTime = System.currentTimeMillis();
				if(splashImgBeans.get(i) != null && curTime <= splashImgBeans.get(i).getEndTime() && curTime >= splashImgBeans.get(i).getStartTime()){
					if(!StringUtil.isEmpty(splashImgBeans.get(i).getName())){
						String splashImgPath = FileUtils.getLoginImagePathDir() + File.separator +  splashImgBeans.get(i).getName();
						Bitmap bitmap = ImageUtils.tryGetBitmap(splashImgPath,
								-1, 1000000);
						if (bitmap == null) {
							break;
						}
						splashImgDuration = splashImgBeans.get(i).getDuration();
						// A duration of 3 becomes 3000 ms for the app. A duration of 0 or above 10
						// leaves the app's value unchanged.
						if(splashImgDuration != 0 && splashImgDuration <= 10 ){
							CAMApp.getInstance().setSplashImgDuration(splashImgDuration*1000);
						}
						Drawable drawable = new BitmapDrawable(getResources(), bitmap);
						result = drawable;
					}
					break;
				}
			}
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent param) {
		super.onNewIntent(param);
		// Without setIntent, getIntent() would keep returning the first intent, and startLogin
		// would read stale notification extras.
		setIntent(param);
	}

	private void regitstReceiver() {
		// The null check keeps repeated onResume calls from registering the receiver twice.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within the app.
		if (updateReceiver == null) {
			IntentFilter updateFilter = new IntentFilter(
					"update_apk_filter");
			updateReceiver = new UpdateBroadcastReceiver();
			ContextCompat.registerReceiver(this, updateReceiver, updateFilter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	private void unRegistReceiver() {
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		unRegistReceiver();
		// Both receivers are registered in onResume but released only here, so they stay active
		// while the activity is paused.
		if (picReceiver != null) {
			unregisterReceiver(picReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		regitstReceiver();
		if (picReceiver == null) {
			IntentFilter picUpdateFilter = new IntentFilter(
					"pic_update_progress_filter");
			picReceiver = new UpdataPicReceiver();
			ContextCompat.registerReceiver(this, picReceiver, picUpdateFilter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		super.onResume();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(UpdateApkService.getSaveFileName());
		// Returns silently when the downloaded file is missing, and the activity stays open.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(Build.VERSION.SDK_INT>=24) {//判读版本是否在7.0以上
			Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.cyvonia.cam.android.phone.fileprovider",apkfile);//在AndroidManifest中的android:authorities值
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(uri, "application/vnd.android.package-archive");
		}else{
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
		}
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A non-OK result reports failure through loginTask. An OK result only notifies the face
		// utility's handler with message 4023.
		case 4023:
			if (resultCode != RESULT_OK) {
				if (action == 0) {
					loginTask.collectFaceFail("图片信息获取失败");
				} else {
					loginTask.recogFaceFail("图片信息获取失败");
				}
			} else {
				app.getFaceUtil().getNotifyChangePhoto().sendEmptyMessage(4023);
			}
			break;
		case 4024:
			if (resultCode == RESULT_OK) {
				// An OK result with an empty "extra_data" counts as a recognition failure.
				// Otherwise it is handled like a successful 4023 result.
				if (TextUtils.isEmpty(data.getStringExtra("extra_data"))) {
					loginTask.recogFaceFail("人脸识别失败，请重新识别");
				} else {
					app.getFaceUtil().getNotifyChangePhoto().sendEmptyMessage(4023);
				}
			} else if (resultCode == RESULT_CANCELED && data != null
					&& data.getBooleanExtra("extra_initfail", false)) {
				// 识别初始化失败时改为拍照
				app.getFaceUtil().function = 33;
				// Function 33 is the same value UpdataPicReceiver handles for recognition
				// progress.
				app.getFaceUtil().doTakePhoto();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both close the splash and consume the key; every other key goes to the
		// default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
			return super.onKeyDown(keyCode, event);
		}
		finish();
		return true;
	}

	class UpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// A missing "progress" extra reads as 0 and is forwarded to the task as progress. 100
			// installs the APK and -1 shows an exit dialog.
			int progress = paramIntent.getIntExtra("progress", 0);
			if (progress == 100) {
				installApk();
			} else if (progress == -1) {
				toastDialog
						.setTitle("提示")
						.setMessage("更新失败")
						.setView(null)
						.setPositiveButton(R.string.dialog_exit,
								new ExitTask(SplashActivity.this)).show();
			} else if (loginTask != null) {
				loginTask.upddateProgress(progress);
			}
		}
	}

	/**
	 * Passed to every LoginTask created in startLogin. When the server requires binding, it opens
	 * the bind screen with the request URL, layout proportion and notice type, then closes the
	 * splash.
	 */
	class displayBindViewListener implements DoCheckUser.BindListener {

		@Override
		public void displayBind(RequestURL requestURL) {
			Intent intent = new Intent(SplashActivity.this, BindNewUserView.class);
			intent.putExtra("request_url", requestURL);
			intent.putExtra("layout_proportion", proprotion);
			intent.putExtra("notice_type", noticeType);
			startActivity(intent);
			finish();
		}
	}

	private void gotoUserLogin() {
		Intent intent = new Intent(SplashActivity.this,UserPwdLoginActivity.class);
		intent.putExtra(EXTRA_CHECKTYPE, 0);
		intent.putExtra(EXTRA_ISLOGIN, true);
		startActivity(intent);
		// The current time is recorded as the last lock-screen time before the splash finishes.
		CAMApp.getInstance().lastLockScreenTime = System.currentTimeMillis();
		finish();
	}
	
	/**
	 * Same as the no-argument version, but also sets the modify flag and passes isInit to the
	 * login screen.
	 */
	private void gotoUserLogin(boolean isInit) {
        Intent intent = new Intent(SplashActivity.this,
                UserPwdLoginActivity.class);
        intent.putExtra(EXTRA_CHECKTYPE, 0);
        intent.putExtra(EXTRA_ISLOGIN, true);
        intent.putExtra(EXTRA_ISMODIFY, true);
        intent.putExtra(EXTRA_ISINIT, isInit);
        startActivity(intent);
        CAMApp.getInstance().lastLockScreenTime = System.currentTimeMillis();
        finish();
    }
	
	private void gotoPassWordCheck(boolean isInit) {
        Intent intent = new Intent(SplashActivity.this, PassWordCheckActivity.class);
        // Forwards the notification type so the password screen can continue to the pushed
        // content.
        intent.putExtra("notification", noticeType);
        intent.putExtra(EXTRA_ISLOGIN, true);
        intent.putExtra(EXTRA_ISINIT, isInit);
        startActivity(intent);
        CAMApp.getInstance().lastLockScreenTime = System.currentTimeMillis();
        finish();
    }
	 
	private void passWordCheck() {
        // The check reports back through PassCheckHandler, created here on the calling thread,
        // which is the main thread in both callers.
        PassWordCheckTask task = new PassWordCheckTask(this, new PassCheckHandler(), null);
        task.check();
    }
	
    @SuppressLint("HandlerLeak")
    private class PassCheckHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 opens login, what 2 shows msg.obj as an error, and what 0 expects msg.obj to
            // be a Boolean init flag.
            switch (msg.what) {
			case 1:
				gotoUserLogin();
				break;
			case 2:
				// The dialog is used when initLayoutParams has already built the builder;
				// otherwise a short toast shows the same text.
				if (toastDialog != null) {
					toastDialog
							.setTitle(R.string.login_fail)
							.setMessage((String) msg.obj)
							.setView(null)
							.setPositiveButton(R.string.dialog_exit,
									new ExitTask(SplashActivity.this)).show();
				} else {
					T.showShort(SplashActivity.this,
							(String) msg.obj);
				}
				break;
			case 0:
				boolean isInit=(Boolean)msg.obj;
				// An init state goes to the password-check screen; otherwise the login screen
				// opens in modify mode.
				if(isInit){
					gotoPassWordCheck(isInit);
				}
				else{
					gotoUserLogin(isInit);
				}
			    break;
			default:
				break;
			}
        }
    }
	
	/****
	 * 判断是否点击通知
	 */
	private class checkIsClickNotice implements Runnable {
		@Override
		public void run() {
			// Polls until the one-second flag clears. If the app reports a clicked notification
			// first, the splash finishes without logging in; otherwise startLogin is posted to the
			// main-thread handler.
			while (isCanCheckClick) {
				if (app.getIsClickNotice()) {// 用户点击了推送
					finish();
					return;
				}
			}
			LoginTaskStartByThread.sendEmptyMessage(0);
		}
	}

	/**
	 * 取消弹出框监听器
	 * 
	 */
	class DialogCancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Fires when any dialog built from toastDialog is cancelled, for example with the back
			// key.
			finish();
		}
	}
	
	private class UpdataPicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Missing extras read as 0, which matches no case, so such broadcasts are ignored.
				int function = intent.getIntExtra("function",
						0);
				int progress = intent
						.getIntExtra("progress", 0);
				switch (function) {
				case 32:
					// Acts only once mainIntent has been set. Progress 100 then reports through
					// recogFaceFail, prompting the user to run face recognition.
					if (progress == 100) {
						if (mainIntent != null) {
							loginTask
									.recogFaceFail("您的信息已采集完毕，请进行人脸识别");
						}
					}
					break;
				case 33:
					// Progress 101 reports a recognition failure. Progress 100 opens mainIntent
					// with the slide transition and closes the splash, but only when mainIntent is
					// set.
					if (progress == 101) {
						loginTask.recogFaceFail("人脸识别失败，请重新识别");
					} else if (progress == 100) {
						if (mainIntent != null) {
							T.show(SplashActivity.this, "人脸识别成功");
							startActivity(mainIntent);
							finish();
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
