/*
 * Runs the reminder window that pops up when a check-in or check-out alert fires, sized as a
 * dialog at four fifths of the screen width. On creation it starts the alarm sound and vibration,
 * wakes the screen and lifts the keyguard, then shows a list of options that reports back through
 * the selected handler. Message 0 runs check(), which builds a LoginTask; any other value defers
 * the alert by that many minutes, stores the new alarm time and posts a notification under id 153.
 * While a LoginTask exists, local broadcasts feed it the uploaded face photo id and project data.
 * The FINISH broadcast fades the window and closes it three seconds later.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.LocationClient;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.splash.task.DoCheckUser;
import com.cyvonia.cam.android.phone.splash.task.LoginTask;
import com.cyvonia.cam.android.phone.subview.DeferCheckDialogItems;
import com.cyvonia.cam.android.phone.subview.TransProDialog;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstallSoftInfo;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.ImageDialog;
import com.cyvonia.cam.android.utils.SimUtil;
import com.cyvonia.cam.android.utils.other.PermissionUtil;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class DeferCheckDialog extends BaseActivity{
	public final static int CAMERA_WITH_DATA = 3023;
	public final static String EXTRA_IS_SOUND = "extra_is_sound";
	public final static String EXTRA_IS_VIBRATOR = "extra_is_vibrator";
	public final static String FINISH = "finish_deferCheckDialog";
	public final static int REQUEST_CODE_CHECKIN = 1;
	public final static int REQUEST_CODE_CHECKOUT = 2;
	public final static int SHOW_BIG_PHOTO = 3024;
	/**
	 * On the FINISH action this shows an ImageDialog, hides the window's own views and makes it
	 * fully transparent, then calls finish() after 3000 ms so the dialog can stay on screen for
	 * that time.
	 */
	private BroadcastReceiver finish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals(FINISH)) {
				ImageDialog dia = new ImageDialog(DeferCheckDialog.this);
				dia.setCanceledOnTouchOutside(true);
				dia.showDialog();
				hideAll();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 3000);
			}
		}
	};
	public final static String TAG = "respone DeferCheckDialog";
	private boolean vibrate;
	private Button cancelDefer;
	private TextView tv_title;
	private ImageView iv_title; // 标题栏icon
	private boolean playSound;
	/**
	 * 2 * 60 * 1000 = 120000 ms; the looping alarm stops after this long, and the screen wake lock
	 * and its cleanup use half of it, 60000 ms.
	 */
	private final int DELAY_STOP_DURATION = 2 * 60 * 1000;
	private String tenantId = null;
	private FacePicBroadcastReceiver facePicReceiver;
	/**
	 * Read from the "ischeckin" extra with a default of true; it picks the title text, the check
	 * type given to LoginTask, and the slot that pushOffCheckAlarm writes (0 for check-in, 1 for
	 * check-out).
	 */
	private boolean isCheckIn = true;
	public RelativeLayout bafflePlate = null;
	private LocationClient position = null;
	private WindowManager.LayoutParams layoutParams = null;
	private DeferCheckDialogItems items = null;
	private ProjectCheckReceiver projectCheckReceiver;
	private Handler notifyPhotoGridHandler;
	private TransProDialog dialog = null;
	private Vibrator vibrator = null;
	private MediaPlayer mMediaPlayer = null;
	private PowerManager.WakeLock mWakeLock = null;
	private KeyguardManager.KeyguardLock keyguardLock = null;
	RelativeLayout body;
	private RelativeLayout divide_line, title;
	boolean isFirst = true;

	/**
	 * When set, camera and big-photo results from onActivityResult go to this handler; otherwise
	 * they are broadcast with cameraIntent.
	 */
	public void setNotifyPhotoGridHandler(Handler notifyPhotoGridHandler) {
		this.notifyPhotoGridHandler = notifyPhotoGridHandler;
	}

	CAMApp app;
	private LayoutProportion proportion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_defer_check);
		body = (RelativeLayout) findViewById(R.id.defer_check_body);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		DisplayMetrics metrics = getResources().getDisplayMetrics();  
		getWindowManager();
		layoutParams = getWindow().getAttributes();
		// Integer math: a 1080 px wide screen gives 1080 * 4 / 5 = 864 px.
		layoutParams.width = metrics.widthPixels*4/5;
		getWindow().setAttributes(layoutParams);
		getWindow().setGravity(Gravity.CENTER);
		title = (RelativeLayout) findViewById(R.id.defer_check_rl);
		title.getLayoutParams().height = proportion.titleH;
		iv_title = (ImageView) findViewById(R.id.defer_check_title_icon);
		if (CAMApp.isFECO()) {
			iv_title.setImageResource(R.drawable.feco_logo);
			Helper.setHeightAndWidth(iv_title,
					DensityUtil.dip2px(this, 35),
		    		DensityUtil.dip2px(this, 35));
		}
		tv_title = (TextView) findViewById(R.id.defer_check_title_textview);
		divide_line = (RelativeLayout) findViewById(R.id.defer_divideline_rl);
		cancelDefer = (Button) findViewById(R.id.cancel_defer_check);
		cancelDefer.getLayoutParams().height = app.getProportion().submitH;
		cancelDefer.setOnClickListener(new CancelOnclickListener());
		Intent intent = getIntent();
		isCheckIn = intent.getBooleanExtra("ischeckin", true);
		if (isCheckIn) {
			tv_title.setText("哒咔办公签到提醒");
		} else {
			tv_title.setText("哒咔办公签退提醒");
		}
		playSound = intent.getBooleanExtra(EXTRA_IS_SOUND, true);
		vibrate = intent.getBooleanExtra(EXTRA_IS_VIBRATOR, true);
		tenantId = intent.getStringExtra("tenantid");
		items = new DeferCheckDialogItems(this, selected);
		items.setCheckNowType(isCheckIn);
		body.addView(items);
		// A measure spec of 0 is UNSPECIFIED with size 0, so the items view reports its natural
		// height before layout, and the waiting plate is then sized to cover it exactly.
		items.measure(0, 0);
		int itemsH = items.getMeasuredHeight();
		bafflePlate = (RelativeLayout) findViewById(R.id.defer_check_baffle);
		Helper.setProgressFor6((ProgressBar)findViewById(R.id.defer_progress));
		bafflePlate.getLayoutParams().height = itemsH;
		Helper.waitingOff(bafflePlate);
		// The sound flag goes to the parameter that starts the alarm sound and the vibrate flag to
		// the one that starts vibration; this also wakes the screen and disables the keyguard,
		// which stopShowAction later undoes.
		playShowAction(this, playSound, vibrate);
		// 加载项目
		ProjectSetting proj = new ProjectSetting();
		// Fills the application's project list in the background so the project data is ready
		// before a check is posted.
		proj.execute("");
		initSoundEffect();
		registerFinishReceiver();
		registerFacePicReceiver();
	}

	private void registerFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter(FINISH);
		ContextCompat.registerReceiver(this, finish, intentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	// 声音
	public SoundPool sp;
	public int music;
	public int musicCheckIn;
	public int musicCheckOut;
	public RingtoneManager rm;
	public Cursor cursor;
	public SharedPreferences sps;
	public SharedPreferences.Editor spe;
	public int index;
	public ArrayList<String> ringList;

	private void initSoundEffect() {
		if (sp == null) {
			// Created once per activity; the three load ids are kept so the check sounds can be
			// played by id later.
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			// 标准打卡提醒音
			music = sp.load(this, R.raw.checksound, 1);
			musicCheckIn = sp.load(this, R.raw.checkin, 1);
			musicCheckOut = sp.load(this, R.raw.checkout, 1);
			// 初始化提示音样式
			ringList = new ArrayList<String>();
			ringList.add("默认");
			ringList.add("人声");
			rm = new RingtoneManager(this);
			rm.setType(RingtoneManager.TYPE_NOTIFICATION);
			cursor = rm.getCursor();
			if (cursor.moveToFirst()) {
				do {
					ringList.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				} while (cursor.moveToNext());
			}
		}
		sps = this.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
		index = sps.getInt("position", 0);
		CAMLog.i("ringtone", "index=" + index);
		// 所选提示音不存在时重置为默认并保存
		if (index >= ringList.size()) {
			index = 0;
			spe = sps.edit();
			spe.putInt("position", index);
			spe.putString("title", ringList.get(index));
			spe.commit();
		} else if (index == 0) {
		} else if (index == 1) {
		} else if (sps.getString("title", "").equals(ringList.get(index))) {
		} else {
			index = 0;
			spe = sps.edit();
			spe.putInt("position", index);
			spe.putString("title", ringList.get(index));
			spe.commit();
		}
	}

	private LoginTask loginTask;

	/**
	 * Delegates to the LoginTask, which exists only after check() has run, so calling this earlier
	 * hits a null task.
	 */
	public void initFaceDialog(int mode, boolean check, int code) {
		loginTask.initFaceDialog(mode, check, code);
	}

	/**
	 * Called from every onResume; the receiver object is created once and reused.
	 */
	private void registReceiver() {
		if (projectCheckReceiver == null) {
			projectCheckReceiver = new ProjectCheckReceiver();
		}
		IntentFilter filter = new IntentFilter("project_check_filter");
		ContextCompat.registerReceiver(this, projectCheckReceiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void unregistRec() {
		if (projectCheckReceiver != null) {
			try {
				unregisterReceiver(projectCheckReceiver);
			} catch (Throwable e) {
			}
		}
	}
	
	private void unregistFinish() {
		if (finish != null) {
			try {
				unregisterReceiver(finish);
			} catch (Throwable e) {
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregistRec();
		unregistFinish();
		unregistFacePicReceiver();
	}

	private Intent cameraIntent;

	@Override
	protected void onResume() {
		registReceiver();
		// Rebuilt on every resume and used as the fallback carrier for photo results when no
		// notifyPhotoGridHandler is set.
		cameraIntent = new Intent("intent_filter_back2checkmemo");
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// For 100, 101 and 102, any result other than RESULT_OK (-1) undoes hideAll: the views
		// become visible again, the option selection is cleared and the window alpha goes back to
		// 1.
		case 100:
			if (-1 != resultCode) {
				title.setVisibility(View.VISIBLE);
				divide_line.setVisibility(View.VISIBLE);
				body.setVisibility(View.VISIBLE);
				items.cleanSelected();
				layoutParams.alpha = 1.0f;
				getWindow().setAttributes(layoutParams);
			}
			break;
		case 101:
			if (-1 != resultCode) {
				title.setVisibility(View.VISIBLE);
				divide_line.setVisibility(View.VISIBLE);
				body.setVisibility(View.VISIBLE);
				items.cleanSelected();
				layoutParams.alpha = 1.0f;
				getWindow().setAttributes(layoutParams);
			}
			break;
		case 102:
			if (-1 != resultCode) {
				title.setVisibility(View.VISIBLE);
				divide_line.setVisibility(View.VISIBLE);
				body.setVisibility(View.VISIBLE);
				items.cleanSelected();
				layoutParams.alpha = 1.0f;
				getWindow().setAttributes(layoutParams);
			}
			break;
		// A cancelled capture returns at once without calling super; a good one is announced by
		// message or broadcast with CAMERA_WITH_DATA as the marker.
		case CAMERA_WITH_DATA:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (notifyPhotoGridHandler != null) {
				notifyPhotoGridHandler.sendEmptyMessage(CAMERA_WITH_DATA);
			} else if (cameraIntent != null) {
				cameraIntent.putExtra("intent_notify", CAMERA_WITH_DATA);
				sendBroadcast(cameraIntent);
			}
			break;
		case SHOW_BIG_PHOTO:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// Reached only with RESULT_OK, so data is expected to be non-null here.
			String[] paths = data.getStringArrayExtra("urls");
			if (notifyPhotoGridHandler != null) {
				Message msg = new Message();
				msg.what = SHOW_BIG_PHOTO;
				msg.obj = paths;
				notifyPhotoGridHandler.sendMessage(msg);
			} else if (cameraIntent != null) {
				cameraIntent.putExtra("intent_notify", SHOW_BIG_PHOTO);
				cameraIntent.putExtra("intent_paths", paths);
				sendBroadcast(cameraIntent);
			}
			break;
		// Any result other than OK closes the whole reminder window; OK tells the face utility's
		// handler to refresh its photo.
		case 4023:
			if (resultCode != Activity.RESULT_OK) {
				this.finish();
				return;
			}
			app.getFaceUtil().getNotifyChangePhoto().sendEmptyMessage(4023);
			break;
		case 4024:
			if (-1 == resultCode) {
				// With RESULT_OK the photo counts as usable only if the "extra_data" string is
				// present and non-empty; otherwise a failure toast is shown and nothing else
				// happens.
				if (TextUtils.isEmpty(data.getStringExtra("extra_data"))) {
					T.showShort(this, "图片信息获取失败");
				} else {
					app.getFaceUtil().getNotifyChangePhoto().sendEmptyMessage(4023);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// On cancel, a true "extra_initfail" flag starts a new photo capture; in every
				// cancel case the waiting plate is switched off.
				if (data != null && data.getBooleanExtra("extra_initfail", false)) {
					app.getFaceUtil().doTakePhoto();
				}
				Helper.waitingOff(bafflePlate);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set by the first face photo broadcast; nothing here clears it, so later photo broadcasts to
	 * this activity are ignored.
	 */
	private boolean checking = false;

	/**
	 * 打卡
	 */
	public void check() {
		//检查位置权限是否开启
		boolean isloaction = true;
		// The check stops in this call unless at least one of the two location ops passes; the
		// grant callback does nothing, so the user has to choose an option again after granting.
		if (!PermissionUtil.checkOp(this, 0) && !PermissionUtil.checkOp(this, 1)){
			isloaction = false;
			String failTip = "请开启定位权限后再打卡";
			T.showShort(CAMApp.getInstance(), failTip);
			String[] permission = {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION};
			Helper.getPermission(app, permission, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissionList) {
					super.onPermissionDenied(deniedPermissionList);
					T.showShort(CAMApp.getInstance(), "无定位权限");
				}
			});
		}
		// Then, in order, a SIM check (only when the app flag asks for it) and an
		// installed-mock-app check each end the attempt with a long toast.
		if (isloaction){
			if (CAMApp.isNeedVerifySimIn) {
				if (!SimUtil.isSimInPhone(this)) {
					T.showLong(CAMApp.getInstance(), "请插入手机卡后再打卡");
					return;
				}
			}
			String soft = InstallSoftInfo.isInstallMock(this);
			if (!StringUtil.isEmpty(soft)) {
				T.showLong(CAMApp.getInstance(), "请卸载" + soft + "后再打卡");
				return;
			}
			
			// The deferral notification is removed and the waiting plate switched on before the
			// network work starts; failures reached from LoginTask rely on hideBaffleLayout to
			// switch it off.
			cancelNotification();
			Helper.waitingOn(bafflePlate);
			// Both branches create the same task and call queryHomeServer; only the tenant branch
			// also passes the tenant id and the check type as "true" or "false".
			if (tenantId != null) {
				loginTask = new LoginTask(this, app, 0, new Handler(),
						new displayBindViewListener(), map);
				loginTask.setTenant(tenantId);
				loginTask.setCheckType(String.valueOf(isCheckIn));
				loginTask.queryHomeServer();
			} else {
				loginTask = new LoginTask(this, app, 0, new Handler(),
						new displayBindViewListener(), map);
				loginTask.queryHomeServer();
			}
		}
	}

	// 删除推迟打卡提醒通知
	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// Uses the same id 153 that changeNotificationContent posts with, so a check clears any
		// pending deferral notice.
		notificationManager.cancel(153);
	}
	
	/**
	 * 更改通知栏
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void changeNotificationContent(int time, String alarmTime) {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// On API 26 and above, notifications need a channel, so it is created once if the shared
		// channel id is not yet registered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = notificationManager;
			NotificationChannel mChannel = manager
					.getNotificationChannel(CAMApp.getInstance().channelId);

			if (mChannel == null) {
				mChannel = new NotificationChannel(CAMApp.getInstance().channelId,
						CAMApp.getInstance().channelName,
						NotificationManager.IMPORTANCE_DEFAULT);
				manager.createNotificationChannel(mChannel);
			}
		}

		int what = time;
		String contentText = "打卡提醒推迟";
		// The text uses whole hours once the deferral reaches 60 minutes, by integer division: 90
		// gives "1小时", 30 gives "30分钟".
		if (what >= 60) {
			contentText += what / 60 + "小时";
		} else {
			contentText += what + "分钟";
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle("哒咔办公");
		builder.setTicker(contentText);
		builder.setContentText(contentText);
		builder.setAutoCancel(true);
		final Intent intent = new Intent(this, CAMActivity.class);
		intent.putExtra("notification", 0);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting under id 153 replaces any earlier deferral notice instead of stacking a new one.
		notificationManager.notify(153, notification);
	}

	private void registerFacePicReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_face_progress_intent_filter");
		// The receiver is created and registered only once, since the method checks for an
		// existing instance first.
		if (facePicReceiver == null) {
			facePicReceiver = new FacePicBroadcastReceiver();
			ContextCompat.registerReceiver(this, facePicReceiver, filter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	private void unregistFacePicReceiver() {
		if (facePicReceiver != null) {
			try {
				unregisterReceiver(facePicReceiver);
			} catch (Throwable e) {
			}
		}
	}

	private class FacePicBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first broadcast is handled, and the flag is set even when no LoginTask
			// exists yet, so a photo that arrives before check() is dropped along with any later
			// ones.
			if (!checking) {
				String ossid = intent.getStringExtra("ossid");
				if (loginTask != null) {
					String method = PropertiesUtil.getPropertiesConfig(DeferCheckDialog.this, app.getTenant(), "face_method");
					// When the tenant's "face_method" property is "1", the face utility is put in
					// state 3 before the photo id is checked.
					if (method != null && method.equals("1")) {
						CAMApp.getInstance().getFaceUtil().setFaceState(3);
					}
					loginTask.faceCheck(ossid);
				}
				checking = true;
			}
		}

	}

	/**
	 * Unpacks every project, mission, picture and customer extra from the broadcast and passes
	 * them to LoginTask.ProjectPost in its parameter order; the data is dropped if check() has not
	 * yet created a task.
	 */
	private class ProjectCheckReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("project_check_filter")) {
				String projStr = intent.getStringExtra("memo");

				String ProjectId = intent.getStringExtra("projectid");
				String ProjContentID = intent.getStringExtra("contentid");

				ArrayList<String> picids = intent
						.getStringArrayListExtra("picids");
				ArrayList<String> list = intent
						.getStringArrayListExtra("image_path");
				boolean checkType = intent.getBooleanExtra("checktype", false);
				ArrayList missions = (ArrayList) intent
						.getSerializableExtra("projectworks");
				ArrayList mission = (ArrayList) intent
						.getSerializableExtra("missionworks");
				String cusId = intent.getStringExtra("cusid");
				String cusType = intent.getStringExtra("custype");
				String cusContent = intent.getStringExtra("cuscontent");
				if (loginTask != null) {
					loginTask.ProjectPost(projStr, list, missions, mission,
							checkType, ProjectId, picids, ProjContentID, cusId,
							cusType, cusContent);
				}
			}
		}

	}

	/**
	 * Builds the line shown with the deferral, with the formatted alarm time placed inside the
	 * check-in or check-out wording.
	 */
	private String buildDeferNotificationContent(boolean isCheckIn,
			String alarmTime) {
		String tip = null;
		if (isCheckIn) {
			tip = "哒咔办公设为" + alarmTime + "签到提醒";
		} else {
			tip = "哒咔办公设为" + alarmTime + "签退提醒";
		}
		return tip;
	}

	/**
	 * 隐藏等待屏幕
	 */
	public void hideBaffleLayout() {
		if (bafflePlate != null) {
			Helper.waitingOff(bafflePlate);
		}
	}

	/**
	 * 等待屏显示
	 */
	public void showTransBaffleLayout() {
		if (bafflePlate != null) {
			dialog = new TransProDialog(this, R.style.Dialog);
			dialog.show();
		}
	}

	/**
	 * 等待屏隐藏
	 */
	public void hideTransBaffleLayout() {
		if (dialog != null)
			dialog.dismiss();
	}

	public void setPosition(LocationClient position) {
		this.position = position;
	}

	/**
	 * Hides the title, divider and body and sets the window alpha to 0, so the window stays in
	 * place but cannot be seen; the restore branches in onActivityResult reverse this.
	 */
	public void hideAll() {
		title.setVisibility(View.INVISIBLE);
		divide_line.setVisibility(View.INVISIBLE);
		body.setVisibility(View.INVISIBLE);
		layoutParams.alpha = 0.0f;
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * Receives the user's choice from DeferCheckDialogItems; the alarm, wake lock and keyguard are
	 * stopped before either branch, so the ringing always ends once an option is picked.
	 */
	Handler selected = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CAMApp.getInstance().setLoadProFinish(true);
			stopShowAction(DeferCheckDialog.this);
			if (msg.what == 0) {
				check();
			} else {
				// Any non-zero value is a deferral length in minutes; the app records the deferral
				// flag and the current tenant before the new alarm time is worked out.
				app.saveDeferCheckFlag("true");
				// 记录打卡提醒推迟按钮操作者所属企业
				app.setCurrentTenantID(tenantId);
				String actualAlarmTime = pushOffCheckAlarm(msg.what);
				String contentText = buildDeferNotificationContent(isCheckIn,
						actualAlarmTime);
				changeNotificationContent(msg.what, contentText);
				finish();
			}
		}
	};

	/**
	 * Returns the new alarm time formatted for display, after storing it in the app for the
	 * current check type and updating the matching alert start or stop time.
	 */
	private String pushOffCheckAlarm(int intervalMinutes) {
		final long currentTime = System.currentTimeMillis();
		// The multiplication is done in int before widening to long, so it stays exact up to 35791
		// minutes and wraps above that; 30 minutes gives 1,800,000 ms.
		final long alarmTime = currentTime + intervalMinutes * 60 * 1000;
		app.setAlarmTime(alarmTime, isCheckIn ? 0 : 1);
		// 提醒给最新一次设置的打卡时间点
		if (isCheckIn) {
			app.setAlertStartTime(Helper.FormatTime2Time(DateFormatUtil.SHORT_TIME.format(alarmTime)));
		} else {
			app.setAlertStopTime(Helper.FormatTime2Time(DateFormatUtil.SHORT_TIME.format(alarmTime)));
		}
		return DateFormatUtil.LEAVE_TIME_FORMATE.format(alarmTime);
	}
	
	/**
	 * Returns true for the back key, so back is swallowed and the window can only be closed
	 * through its options; other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * A tap outside the window silences the sound and vibration but keeps the window open, and the
	 * event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(DeferCheckDialog.this, event)) {
				// 点击边界外
				stopAlarmSound(DeferCheckDialog.this);
				stopAlarmVibrator(DeferCheckDialog.this);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * The event coordinates are relative to this window, so the touch is outside when it lies
	 * beyond the decor view's edges by more than the window touch slop: with a slop of 16 and
	 * width 864, x = 880 is inside and x = 881 is outside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	
	private void playAlarmVibrator(Context context) {
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// A vibration pattern alternates off and on periods, starting with off, so thirty 1000 ms
		// entries give fifteen off/on pairs, about 30 seconds; a repeat index of -1 plays the
		// pattern once.
		long[] pattern = new long[30];
		for (int i = 0; i < pattern.length; i++) {
			pattern[i] = 1000;
		}
		vibrator.vibrate(pattern, -1);
	}

	private void stopAlarmVibrator(Context context) {
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	private void playAlarmSound(Context context) {
		final AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		final int ringerMode = audioManager.getRingerMode();
		// Sound plays only in normal ringer mode, so silent and vibrate modes get no sound at all;
		// the user's default alarm tone is looped until stopped.
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			Uri url = RingtoneManager.getActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_ALARM);
			if (url != null) {
				mMediaPlayer = MediaPlayer.create(context, url);
				if (mMediaPlayer != null) {
					mMediaPlayer.setLooping(true);
					mMediaPlayer.start();
					delayStopAlarmSound();
				}
			}
		}
	}

	private void stopAlarmSound(Context context) {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Stops the player after 120000 ms even if it was already stopped by a tap or a choice.
	 */
	private void delayStopAlarmSound() {
		try {
			Handler delayHandle = new Handler();
			delayHandle.postDelayed(new Runnable() {
				@Override
				public void run() {
					mMediaPlayer.stop();
					boolean isFirstAlarm = CAMApp.isFirstAlarm;
				}
			}, DELAY_STOP_DURATION);
		} catch (Throwable e) {
		}
	}

	/**
	 * The dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on and holds it for 60000 ms.
	 */
	private void brightScreen() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		int levelAndFlags = PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP;
		mWakeLock = powerManager.newWakeLock(levelAndFlags, "putoffchecklight");
		mWakeLock.acquire(DELAY_STOP_DURATION / 2);
		// After the same 60000 ms the field is cleared, so offScreen does not release a lock whose
		// timeout has already ended it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mWakeLock = null;
			}
		}, DELAY_STOP_DURATION / 2);
	}

	private void offScreen() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Lifts the keyguard so the reminder shows over the lock screen; lockScreen relies on this
	 * lock having been created first.
	 */
	private void lockOffScreen() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("putoffchecklock");
		keyguardLock.disableKeyguard();
	}

	/**
	 * The keyguard comes back 60 seconds after the alarm is stopped, not right away.
	 */
	private void lockScreen() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				keyguardLock.reenableKeyguard();
			}
		}, 60 * 1000);
	}

	/**
	 * The first boolean starts the looping alarm sound and the second starts vibration; the screen
	 * wake-up and keyguard release always run.
	 */
	private void playShowAction(Context context, boolean after,
			boolean playSound) {

		if (after) {
			playAlarmSound(context);
		}
		if (playSound) {
			playAlarmVibrator(context);
		}
		brightScreen();
		lockOffScreen();
	}

	/**
	 * Stops vibration and sound, releases any wake lock still held, then schedules the keyguard to
	 * be re-enabled.
	 */
	private void stopShowAction(Context context) {
		stopAlarmVibrator(context);
		stopAlarmSound(context);
		offScreen();
		lockScreen();
	}

	/**
	 * When LoginTask reports that the user has to bind, this opens BindNewUserView with the
	 * request URL and layout proportion, then closes this window.
	 */
	class displayBindViewListener implements DoCheckUser.BindListener {
		@Override
		public void displayBind(RequestURL requestUrl) {
			Intent intent = new Intent();
			intent.setClass(DeferCheckDialog.this, BindNewUserView.class);
			intent.putExtra("request_url", requestUrl);
			intent.putExtra("layout_proportion", app.getProportion());
			intent.putExtra("notice_type", 0);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Dismissing clears the deferral notice, stops the alarm, closes the window and stops any
	 * location client given through setPosition.
	 */
	private class CancelOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			cancelNotification();
			stopShowAction(DeferCheckDialog.this);
			finish();
			if (position != null) {
				position.stop();
			}
		}
	}

	/**
	 * 
	 * 项目加载线程，从数据库读取当前租户的项目并保存在应用数据中
	 * 
	 */
	public class ProjectSetting extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... param) {
			CAMApp app = CAMApp.getInstance();
			// Reads the projects of the application's current tenant from its database, not the
			// tenant passed in the intent, and stores them in the application.
			app.setProList(app.getProjectDbHelper(app.getTenant()).getProjects());
			return null;
		}
	}

};
