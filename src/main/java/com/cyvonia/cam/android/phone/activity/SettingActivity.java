/*
 * Runs a settings screen that swaps one of several body views into a single container and keeps
 * the title bar's back buttons and title text in step with it. The bodies are built once in
 * onCreate and receive Handlers from this class, and they post messages to ask for push settings,
 * an attention staff list, a time picker or a work-log reminder change. Push settings are loaded
 * from the server when that body opens, applied to the body and to the app object, and sent back
 * in one query when the user leaves it. currentView records which body is shown and drives both
 * back navigation and saved-state restoration, while app holds the values shared with other
 * screens.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.newlog.task.LogRemindChangTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.DataSubordinate;
import com.cyvonia.cam.android.phone.checklist.DoQuerySubordinate;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.setting.DoQueryNotification;
import com.cyvonia.cam.android.phone.setting.QueryNotification;
import com.cyvonia.cam.android.phone.setting.model.PushSettingBean;
import com.cyvonia.cam.android.phone.subview.TimeSelect;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.BodyAttentionStaffs;
import com.cyvonia.cam.android.phone.view.BodyPushSetting;
import com.cyvonia.cam.android.phone.view.BodySetting;
import com.cyvonia.cam.android.phone.view.BodySlientTime;
import com.cyvonia.cam.android.phone.view.alterPhone.QueryAlterPhoneTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseWatcherActivity {

	/**
	 * Container whose single child is the body currently shown; every switch calls removeAllViews
	 * before addView, so at most one body is attached at a time.
	 */
	RelativeLayout body;
	private LayoutProportion proportion;
	CAMApp app;

	private ImageView back;
	private RelativeLayout backLayout;
	private TextView titleTextView;
	private RelativeLayout title;
	private TextView titleStaffCount;
	private TextView titleLeftbracket;
	private TextView titleRightbracket;
	private ImageView backPushSetting;
	private RelativeLayout backPushSettingLayout;

	private RelativeLayout baffle;

	private ImageView backAttenStaff = null;
	private RelativeLayout backAttenStaffLayout = null;

	private BodySetting bodySetting = null;
	private BodyPushSetting bodyPushSetting = null;
	private BodyAttentionStaffs bodyAttendStaffs = null;
	private BodySlientTime bodySilentTime = null;

	/**
	 * Four values in the order start hour, start minute, end hour, end minute. It is filled from
	 * the server's silent time, a picker result or the stored reminder time, and it presets the
	 * next time picker that opens.
	 */
	private int[] silentInitValue = null;

	/**
	 * Values held in currentView. BODY_ALTER_PHONE is only compared against in this class, and it
	 * makes back navigation skip the push-settings upload.
	 */
	private static final int BODY_SETTING = 0;
	private static final int BODY_PUSH_SETTING = 1;
	private static final int BODY_ATTENTION_STAFFS = 2;
	private static final int BODY_ALTER_PHONE = 3;
	private int currentView = BODY_SETTING;
	/**
	 * Attention list type last opened (0, 1 or 2), or -1 when none was opened; it is saved and
	 * restored so the same list can be reopened after a rebuild.
	 */
	private int currentAttentionType = -1;

	private Animation addCountAnimation = null;
	private Animation deleteCountAnimation = null;

	/**
	 * Set when onCreate had to reload the request URL from config. back2PushSetFromStaffs then
	 * applies the saved pushSettingBean once and clears the flag, and goPushSettingFunction also
	 * clears it.
	 */
	private boolean isKill = false;

	/**
	 * Push settings restored from the saved bundle; they are read only while isKill is true.
	 */
	private PushSettingBean pushSettingBean = null;

	int hasAlterPhone = 2;
	public static int auditResult;// 审核结果

	boolean isSetting = true;
	private RequestURL requestUrl;
	public static final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 2;
	public static final int MSG_RESET_SENDPHONE_BTN_TEXT = 3;
	public static final int SUBMIT_SUCCES = 4;
	public static final int REPEAL_SUCCESS = 5;
	public static final int REPEAL_ERROR = 6;

	String reason = "";
	private String newphone = "";
	/**
	 * what values that goSilentTimeHandler expects, choosing which end of the silent period the
	 * picker edits.
	 */
	public static final int START_TIME = 0;
	public static final int STOP_TIME = 1;
	private static final int JSON_SUCCES = 0;
	private static final int JSON_PROTOCOL_ERROR = 1;
	private QueryAlterPhoneTask AlterPhoneTask;
	/**
	 * Work-log reminder mode received from BodySetting: 1 picks a new time, 2 enables reminding
	 * with the stored time, and 3 disables it. workLogStateHandler reads it to decide what to
	 * store after the server replies.
	 */
	private int state = 1;
	/**
	 * Reminder on/off value copied into the app once the server accepts the change.
	 */
	private boolean worklogRemind = false;
	private HashMap<String, Object> AlterPhoneinfo = null;

	public boolean isWorklogRemind() {
		return worklogRemind;
	}

	public void setWorklogRemind(boolean worklogRemind) {
		this.worklogRemind = worklogRemind;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getNewphone() {
		return newphone;
	}

	public void setNewphone(String newphone) {

		this.newphone = newphone;
	}

	public HashMap<String, Object> getAlterPhoneinfo() {
		return AlterPhoneinfo;
	}

	public void setAlterPhoneinfo(HashMap<String, Object> alterphoneinfo) {
		this.AlterPhoneinfo = alterphoneinfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		body = (RelativeLayout) findViewById(R.id.setting_body);

		app = (CAMApp) getApplication();
		// Drops any cached subordinate list so push settings fetch a fresh one. A restored bundle
		// below may put a saved list back.
		app.setStaffInfoList(null);
		requestUrl = app.getRequestUrl();
		// A null URL in the app object means its state was lost, so the URL is reloaded from
		// config and only then is the saved bundle applied. With a non-null URL the bundle is
		// ignored and the screen starts at BODY_SETTING.
		if (requestUrl == null) {
			isKill = true;
			try {
				requestUrl = app.getRequestUrlInConfig();
				app.setRequestUrl(requestUrl);
				if (savedInstanceState != null) {
					currentView = savedInstanceState.getInt("currentview",
							BODY_SETTING);
					currentAttentionType = savedInstanceState.getInt(
							"currentstafftype", -1);

					// The defaults, -1 for times and true for sound and vibration, apply only when
					// a key is absent from the bundle.
					app.setAlertStartTime(savedInstanceState.getInt(
							"starttime", -1));
					app.setAlertStopTime(savedInstanceState.getInt("stoptime",
							-1));
					app.setChecksound(savedInstanceState.getBoolean(
							"enablesound", true));
					app.setCheckvibrator(savedInstanceState.getBoolean(
							"enablevibrator", true));
					app.setStaffInfoList((ListData) savedInstanceState
							.getSerializable("substaffs"));
					silentInitValue = savedInstanceState
							.getIntArray("silentvalue");
					pushSettingBean = (PushSettingBean) savedInstanceState
							.getSerializable("pushsetting");
				}
			} catch (ConfigException e) {
				// Without a config URL the splash screen is launched, but this method still goes
				// on setting up the views.
				startActivity(new Intent(this, SplashActivity.class));
			}
		}
		// The app's layout proportion object supplies the title height and back button sizes used
		// below.
		proportion = app.getProportion();

		// Animations played on the staff count in the title, one when the count grows and one when
		// it shrinks (see changeStaffCount).
		addCountAnimation = AnimationUtils.loadAnimation(this,
				R.anim.select_date_enter);
		deleteCountAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slidey_out2in);

		title = (RelativeLayout) findViewById(R.id.setting_title);
		title.getLayoutParams().height = proportion.titleH;
		titleTextView = (TextView) title
				.findViewById(R.id.setting_title_textview);
		titleLeftbracket = (TextView) title
				.findViewById(R.id.setting_title_left_kh);
		titleRightbracket = (TextView) title
				.findViewById(R.id.setting_title_right_kh);
		titleStaffCount = (TextView) title.findViewById(R.id.setting_title_count);

		backLayout = (RelativeLayout) findViewById(R.id.setting_back_layout);
		back = (ImageView) findViewById(R.id.setting_back);
		back.getLayoutParams().width = proportion.title_backW;
		back.getLayoutParams().height = proportion.title_backH;

		backPushSetting = (ImageView) findViewById(R.id.setting_back_push_setting);
		backPushSetting.getLayoutParams().width = proportion.title_backW;
		backPushSetting.getLayoutParams().height = proportion.title_backH;
		backPushSettingLayout = (RelativeLayout) findViewById(R.id.setting_back_push_setting_layout);

		backAttenStaff = (ImageView) findViewById(R.id.setting_back_attention_staff);
		backAttenStaff.getLayoutParams().width = proportion.title_backW;
		backAttenStaff.getLayoutParams().height = proportion.title_backH;
		backAttenStaffLayout = (RelativeLayout) findViewById(R.id.setting_back_attention_staff_layout);

		// The loading overlay has to exist before the bodies are built, because attention queries
		// receive it as their loading indicator.
		initBaffle();

		// Each body gets the Handler through which it asks this activity to navigate;
		// BodySlientTime gets none.
		bodySetting = new BodySetting(this, app, requestUrl, goPushSettingHandler);
		bodyPushSetting = new BodyPushSetting(this, app, requestUrl,
				goAttentionStaffList, goSilentTimeHandler);
		bodyAttendStaffs = new BodyAttentionStaffs(this, null, app,
				changeStaffCount);
		bodySilentTime = new BodySlientTime(this, app);

		// Restores the last shown body. Push settings go through back2PushSetFromStaffs, which
		// applies the saved bean when isKill is set, and an attention list is reopened only if its
		// type was saved. Any other value, such as BODY_ALTER_PHONE, leaves the container empty.
		switch (currentView) {
		case BODY_SETTING:
			body.addView(bodySetting);
			break;
		case BODY_PUSH_SETTING:
			back2PushSetFromStaffs();
			break;
		case BODY_ATTENTION_STAFFS:
			if (currentAttentionType != -1)
				goAttentionStaffFunction(currentAttentionType);
			else
				body.addView(bodySetting);
			break;
		default:
			break;
		}

		// The main back button leaves the screen with a slide-right transition;
		// overridePendingTransition takes effect only when it follows finish.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baffle.setVisibility(View.GONE);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// The two other back buttons each step back one level: from an attention list to push
		// settings, and from push settings to the main body.
		backAttenStaffLayout.setOnClickListener(new Back2PushSetFromStaffOnclickListener());
		backPushSettingLayout.setOnClickListener(new Back2SetFromPushSetClickListener());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (data.hasExtra("time")) {
				int time = data.getIntExtra("time", -1);
				CAMLog.v("respone", "cam , alarm setting :" + time);
				// Marks the alarm as changed from settings; onPause resets the flag.
				app.setUpdateAlarmBySetting(true);
				switch (requestCode) {
				case 1:
					bodySetting.updateAlarmTime(requestCode, time);
					break;
				case 2:
					bodySetting.updateAlarmTime(requestCode, time);
					break;
				case 3:
					// The interval is written to the properties config as text, so 15 is stored as
					// "15".
					PropertiesConfig config = new PropertiesConfig();
					config.saveProperty(this,
							"alert_interval", time + "");
					bodySetting.updateAlarmIntervalTime(requestCode, time);
					break;
				default:
					break;
				}
			}
		}

		// Runs for every non-null result, so codes 1 to 3 also pass through here but match no
		// case.
		if (data != null) {
			CAMLog.i("ringtone", "------onActivityResult------");
			switch (requestCode) {
			case 56:
				String title = data.getStringExtra("title");
				bodySetting.setCheckEffect(title);
				break;
			case 4:
				bodySetting.setLocationText(resultCode);
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// Clears the flag set in onActivityResult so it only holds while this screen is in front.
		app.setUpdateAlarmBySetting(false);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentview", currentView);
		outState.putInt("currentstafftype", currentAttentionType);
		outState.putBoolean("enablesound", app.isChecksound());
		outState.putBoolean("enablevibrator", app.isCheckvibrator());
		outState.putInt("starttime", app.getAlertStartTime());
		outState.putInt("stoptime", app.getAlertStopTime());
		outState.putSerializable("substaffs", app.getStaffInfoList());
		outState.putIntArray("silentvalue", silentInitValue);
		outState.putSerializable(
				"pushsetting",
				bodyPushSetting
						.getPushSettingInfo(getAttentionStaffs(app
								.getStaffInfoList())));
		super.onSaveInstanceState(outState);
	}

	/**
	 * Inflates the loading overlay with its progress bar into the baffle layout and hides it; it
	 * is shown while server queries run.
	 */
	private void initBaffle() {
		baffle = (RelativeLayout) findViewById(R.id.attention_staffs_baffle_plate);
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout baffle_plate = (RelativeLayout) inflater.inflate(
				R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) baffle_plate
				.findViewById(R.id.progressBar1));
		baffle.addView(baffle_plate);
		baffle.setVisibility(View.GONE);
	}

	/**
	 * Returns from an attention list to push settings and hides the title count. The
	 * checked-attention summary is rebuilt from the app's staff list, except on the first call
	 * after a restore, when the saved bean is applied instead.
	 */
	private void back2PushSetFromStaffs() {
		currentView = BODY_PUSH_SETTING;
		backAttenStaffLayout.setVisibility(View.GONE);
		backLayout.setVisibility(View.GONE);
		backPushSettingLayout.setVisibility(View.VISIBLE);
		titleTextView.setText("推送设置");
		titleLeftbracket.setVisibility(View.GONE);
		titleRightbracket.setVisibility(View.GONE);
		titleStaffCount.setVisibility(View.GONE);
		if (!isKill) {
			String[] attentionStaffs = getAttentionStaffs(app
					.getStaffInfoList());
			bodyPushSetting.setCheckAttentionStaffs(attentionStaffs[1]);
		} else {
			bodyPushSetting.setPushSettingInfo(pushSettingBean);
			isKill = false;
		}
		body.removeAllViews();
		body.addView(bodyPushSetting);
	}

	/**
	 * Leaves push settings for the main body and sends the current choices to the server.
	 * PushSetConfirmListener only logs the reply, so a failed upload does not undo the screen
	 * change.
	 */
	private void back2SetFromPushset() {
		currentView = BODY_SETTING;
		baffle.setVisibility(View.GONE);
		backAttenStaffLayout.setVisibility(View.GONE);
		backPushSettingLayout.setVisibility(View.GONE);
		backLayout.setVisibility(View.VISIBLE);
		titleTextView.setText("设置");
		body.removeAllViews();
		body.addView(bodySetting);
		QueryNotification query = new QueryNotification(this,
				new PushSetConfirmListener(), false, requestUrl);
		query.query(bodyPushSetting.isAcceptPush(), getPushExtraInfo());
	}

	/**
	 * Makes the same screen change as back2SetFromPushset but sends no push settings.
	 */
	private void backToFromSeting() {
		currentView = BODY_SETTING;
		baffle.setVisibility(View.GONE);
		backAttenStaffLayout.setVisibility(View.GONE);
		backPushSettingLayout.setVisibility(View.GONE);
		backLayout.setVisibility(View.VISIBLE);
		titleTextView.setText("设置");
		body.removeAllViews();
		body.addView(bodySetting);
	}

	private class Back2PushSetFromStaffOnclickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			back2PushSetFromStaffs();
		}
	}

	private class Back2SetFromPushSetClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// From BODY_ALTER_PHONE the button only returns to the main body; otherwise push
			// settings are uploaded on the way out.
			if (currentView == BODY_ALTER_PHONE) {
				backToFromSeting();
			} else {
				back2SetFromPushset();
			}
		}
	}

	/**
	 * msg.what carries the attention type 0, 1 or 2 chosen in push settings.
	 */
	Handler goAttentionStaffList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			goAttentionStaffFunction(msg.what);
		}
	};

	/**
	 * The picker it opens reports its result through timeHandler, and the back buttons are set so
	 * that the push-settings back button stays active.
	 */
	Handler goSilentTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			backLayout.setVisibility(View.GONE);
			backPushSettingLayout.setVisibility(View.VISIBLE);
			backAttenStaffLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case START_TIME:
				showSelectTimeDialog(true, silentInitValue);
				break;

			case STOP_TIME:
				showSelectTimeDialog(false, silentInitValue);
				break;
			}
		}

	};

	/**
	 * Receives a four-int array from the silent time picker, keeps a copy as the next picker's
	 * preset and shows the times in push settings.
	 */
	Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int[] localTime = (int[]) msg.obj;
			int starthour = localTime[0];
			int startminute = localTime[1];
			int endhour = localTime[2];
			int endminute = localTime[3];
			silentInitValue = new int[] { starthour, startminute, endhour,
					endminute };
			bodyPushSetting.setSilentTime(localTime);
		}
	};
	/**
	 * Receives the reminder time from the dialog opened by goPushSettingHandler and posts it to
	 * the work-log reminder endpoint with reminding switched on. Only the start hour and minute
	 * are sent, formatted by BodySlientTime.getStartTime, and workLogStateHandler handles the
	 * reply.
	 */
	Handler remindTimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int[] localTime = (int[]) msg.obj;
			int starthour = localTime[0];
			int startminute = localTime[1];
			int endhour = localTime[2];
			int endminute = localTime[3];
			silentInitValue = new int[] { starthour, startminute, endhour,
					endminute };
			bodySetting.setWorkLogTime(localTime);
			LogRemindChangTask logremindtask = new LogRemindChangTask(
					SettingActivity.this, workLogStateHandler, null);
			String path = requestUrl.req(RequestURL.Path.WorkLogRemind);
			HttpPost httpPost = new HttpPost(path);
			JSONObject postJSONObject = new JSONObject();
			// A failed JSON put is ignored, so the request can go out without the time field.
			try {
				postJSONObject.put("remind_writelog", true);
				postJSONObject.put("remind_writelog_time",
						BodySlientTime.getStartTime(starthour, startminute));
			} catch (Exception e) {
			}
			StringEntity postEntity = null;
			try {
				postEntity = new StringEntity(postJSONObject.toString(),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			isSetting = false;
			httpPost.setEntity(postEntity);
			HttpJson json9 = new HttpJson(httpPost);
			logremindtask.execute(json9);
		}
	};
	/**
	 * Handles the reply to a work-log reminder request. Codes 9702 and 1 reset BodySetting's
	 * switch to the value stored in the app, and code 1 also shows the server's message; code 0
	 * carries the alarm time in milliseconds.
	 */
	Handler workLogStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9702:
				// operation not supported
				bodySetting.renewWorkLogRemind(app.isWorkLogRemind());
				break;
			case 0:
				// The alarm time is formatted as the reminder time string. A success toast appears
				// only for a newly picked time (state 1) with a non-zero alarm; states 1 and 2
				// store the alarm, flag and time in the app, while state 3 stores only the flag.
				long alarmTime = (Long) msg.obj;
				String time = DateFormatUtil.LEAVE_TIME_FORMATE
						.format(new Date(alarmTime));
				CAMLog.v("respone", "tiem="
						+ DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
								.format(new Date(alarmTime)));
				if (alarmTime != 0 && state == 1)
					Toast.makeText(SettingActivity.this, "设置成功",
							Toast.LENGTH_SHORT).show();
				if (getState() == 1 || getState() == 2) {
					app.setWorkLogAlarmTime(alarmTime, isWorklogRemind());
					app.setWorkLogRemind(isWorklogRemind());
					app.setWorkLogRemindTime(time);
				} else if (getState() == 3) {
					app.setWorkLogRemind(isWorklogRemind());
				}
				break;
			case 1:
				String errorMsg = "同步设置失败，" + (String) msg.obj;
				Toast.makeText(SettingActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				bodySetting.renewWorkLogRemind(app.isWorkLogRemind());
				break;

			default:
				break;
			}
		}
	};

	/**
	 * msg.what is the number of checked staff and msg.arg1 the direction: 0 plays the shrink
	 * animation, 2 the grow animation and 1 none. A count of 0 hides the bracketed count in the
	 * title.
	 */
	Handler changeStaffCount = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int count = msg.what;
			if (count == 0) {
				titleLeftbracket.setVisibility(View.GONE);
				titleRightbracket.setVisibility(View.GONE);
				titleStaffCount.setVisibility(View.GONE);
			} else {
				titleLeftbracket.setVisibility(View.VISIBLE);
				titleRightbracket.setVisibility(View.VISIBLE);
				titleStaffCount.setVisibility(View.VISIBLE);
				titleStaffCount.setText(String.valueOf(count));
				switch (msg.arg1) {
				case 0:
					titleStaffCount.startAnimation(deleteCountAnimation);
					break;
				case 1:
					break;
				case 2:
					titleStaffCount.startAnimation(addCountAnimation);
					break;
				}
			}
		}
	};

	/**
	 * Requests from BodySetting: what 1 is ignored, 2 changes the work-log reminder with msg.obj
	 * as the Integer mode, and any other value opens push settings.
	 */
	Handler goPushSettingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			case 2:
				worklogRemind = true;
				LogRemindChangTask leaveremindtask = new LogRemindChangTask(
						SettingActivity.this, workLogStateHandler, null);
				String leavepath = requestUrl.req(RequestURL.Path.WorkLogRemind);
				HttpPost leaveHttpPost = new HttpPost(leavepath);
				JSONObject leavePostJSONObject = new JSONObject();
				// state is set before the request goes out, so workLogStateHandler sees the mode
				// that its reply belongs to.
				state = (Integer) msg.obj;
				if (state == 1) {
					// Splits the stored "HH:mm" time at the colon and uses it for both start and
					// end, so "18:30" becomes {18, 30, 18, 30}. The picker's result then goes
					// through remindTimeHandler.
					String remindtime = app.getWorkLogRemindTime();
					silentInitValue = new int[] {
							Integer.valueOf(remindtime.substring(0,
									remindtime.indexOf(":"))),
							Integer.valueOf(remindtime.substring(remindtime
									.indexOf(":") + 1)),
							Integer.valueOf(remindtime.substring(0,
									remindtime.indexOf(":"))),
							Integer.valueOf(remindtime.substring(remindtime
									.indexOf(":") + 1)) };
					ShowRemindTimeDialog(true, silentInitValue);
				} else if (state == 2) {
					worklogRemind = true;
					StringEntity leavepostEntity = null;
					try {
						leavePostJSONObject.put("remind_writelog", true);
						leavePostJSONObject.put("remind_writelog_time",
								app.getWorkLogRemindTime());

						leavepostEntity = new StringEntity(
								leavePostJSONObject.toString(), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					leaveHttpPost.setEntity(leavepostEntity);
					HttpJson leavejson9 = new HttpJson(leaveHttpPost);
					leaveremindtask.execute(leavejson9);
				} else if (state == 3) {
					worklogRemind = false;
					StringEntity leavepostEntity = null;
					try {
						leavePostJSONObject.put("remind_writelog", false);
						leavePostJSONObject.put("remind_writelog_time",
								app.getWorkLogRemindTime());
						leavepostEntity = new StringEntity(
								leavePostJSONObject.toString(), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					leaveHttpPost.setEntity(leavepostEntity);
					HttpJson leavejson9 = new HttpJson(leaveHttpPost);
					leaveremindtask.execute(leavejson9);
				}
				break;
			default:
				goPushSettingFunction();
				break;
			}

		}
	};

	/**
	 * Shows the attention list for a type and asks the server for its staff, with the overlay as
	 * loading indicator. A type outside 0 to 2 still switches to the list, but it queries nothing
	 * and keeps the old title.
	 */
	private void goAttentionStaffFunction(int attentionType) {
		backLayout.setVisibility(View.GONE);
		backPushSettingLayout.setVisibility(View.GONE);
		backAttenStaffLayout.setVisibility(View.VISIBLE);
		currentView = BODY_ATTENTION_STAFFS;
		currentAttentionType = attentionType;
		switch (currentAttentionType) {
		case 0:
			bodyAttendStaffs.setAttentionType(0);
			bodyAttendStaffs.query(requestUrl, baffle);
			titleTextView.setText("未打卡关注");
			break;
		case 1:
			bodyAttendStaffs.setAttentionType(1);
			bodyAttendStaffs.query(requestUrl, baffle);
			titleTextView.setText("打卡关注");
			break;
		case 2:
			bodyAttendStaffs.setAttentionType(2);
			bodyAttendStaffs.query(requestUrl, baffle);
			titleTextView.setText("异常考勤关注");
			break;
		}
		body.removeAllViews();
		body.addView(bodyAttendStaffs);
	}

	/**
	 * Opens the silent time picker at the bottom of the screen. The preset values are copied into
	 * a new array so the picker does not share silentInitValue, and the window is widened to the
	 * screen width after show.
	 */
	private void showSelectTimeDialog(boolean isStartOrEnd, int[] initValus) {
		TimeSelect timeSelect = new TimeSelect(this, R.style.Dialog,
				timeHandler, isStartOrEnd, false);
		// With no preset, the picker keeps its own starting values.
		if (initValus != null) {
			timeSelect.setInitValus(new int[] { initValus[0], initValus[1],
					initValus[2], initValus[3] }, isStartOrEnd);
		}
		Window minWin = timeSelect.getWindow();
		minWin.setGravity(Gravity.BOTTOM);
		minWin.setWindowAnimations(R.style.selectdatestyle);
		timeSelect.show();

		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams params = timeSelect.getWindow().getAttributes(); // 获取对话框当前的参数值
		params.gravity = Gravity.BOTTOM;
		params.width = defaultDisplay.getWidth();// 设置对话框的宽度为屏幕的宽度
		minWin.setAttributes(params);
	}

	/**
	 * Opens the same bottom, full-width picker for the work-log reminder. It reports to
	 * remindTimeHandler and is preset through initValus rather than setInitValus.
	 */
	private void ShowRemindTimeDialog(boolean isStartOrEnd, int[] initValus) {
		TimeSelect timeSelect = new TimeSelect(this, R.style.Dialog,
				remindTimeHandler, isStartOrEnd, true);
		if (initValus != null) {
			timeSelect.initValus(new int[] { initValus[0], initValus[1],
					initValus[2], initValus[3] });
		}
		Window minWin = timeSelect.getWindow();
		minWin.setGravity(Gravity.BOTTOM);
		minWin.setWindowAnimations(R.style.selectdatestyle);
		timeSelect.show();

		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams params = timeSelect.getWindow().getAttributes(); // 获取对话框当前的参数值
		params.gravity = Gravity.BOTTOM;
		params.width = defaultDisplay.getWidth();// 设置对话框的宽度为屏幕的宽度
		minWin.setAttributes(params);
	}

	/**
	 * Starts loading push settings. The overlay is shown and the back buttons switch at once, but
	 * the body is swapped only after loadPushSetInfoListener receives the settings.
	 */
	private void goPushSettingFunction() {
		isKill = false;
		baffle.setVisibility(View.VISIBLE);
		backAttenStaffLayout.setVisibility(View.GONE);
		backLayout.setVisibility(View.GONE);
		backPushSettingLayout.setVisibility(View.VISIBLE);
		
		QueryNotification query = new QueryNotification(this,
				new loadPushSetInfoListener(), true, requestUrl);
		query.querySetting();
	}

	/**
	 * Applies the loaded push settings to the app object and to BodyPushSetting, then shows that
	 * body.
	 */
	private class loadPushSetInfoListener implements
			DoQueryNotification.PushSettingSuccessListener {

		@Override
		public void onSuccessRec(JSONObject response) {
			// The three staff ID lists are stored first; querySubStafflist later uses them to mark
			// the subordinates.
			app.setUncheckStaffIDs(getUncheckStaffIDs(response));
			app.setCheckStaffIDs(getCheckStaffIDs(response));
			app.setAbnormalAttdStaffIDs(getAbnormalStaffIDs(response));
			app.setMaxAttentionCount(getMaxAttentionCount(response));
			try {
				// Keys read with get are required, so a missing one throws a JSONException, which
				// is caught below, and the body is not shown. Keys read with optBoolean default to
				// false when absent.
				boolean isAcceptPush = (Boolean) response.get("accept_push");
				boolean isAcceptUncheckPush = (Boolean) response.getJSONObject(
						"nocheck_push").get("accept_push");
				boolean isAcceptCheckPush = (Boolean) response.getJSONObject(
						"check_push").get("accept_push");
				boolean isAcceptAbnormalAttdPush = (Boolean) response
						.getJSONObject("abnormal_attd_push").get("accept_push");
				boolean isAcceptLeavePush = (Boolean) response.get("leave_push");
				boolean isAcceptLocpickPush = (Boolean) response
						.get("locpick_push");
				boolean isAcceptLogPush = (Boolean) response.get("log_push");
				boolean isAcceptOvertimePush = response
						.optBoolean("extwork_push");
				boolean isAcceptMeetingPush = response
						.optBoolean("meeting_push");
				boolean isAcceptBusinessPush = response
						.optBoolean("busitravel_push");
				boolean isAcceptTaskPush = response.optBoolean("worktask_push");
				boolean isAcceptPushApplyPush = response
						.optBoolean("workapply_push");
				boolean isAcceptPushFacePush = response
						.optBoolean("facerecognition_push");
				boolean isAcceptVisitPush = response.optBoolean("visit_push");
				boolean isAcceptProjectPush = response.optBoolean("project_push");
				boolean isAcceptPatcheckPush = response.optBoolean("patchcheck_push");
				boolean isAcceptPatchClockPush = response.optBoolean("new_patchcheck_push");
				boolean isAcceptEvaStaffPush = response.optBoolean("evaluatestaff_push");
				boolean isAcceptSchedulePush = response.optBoolean("schedule_push");
				boolean isAcceptMeetingRoomPush = response.optBoolean("meetingroom_push");
				// Silent times arrive as "HH:mm" and are split at the colon into the four-int
				// layout of silentInitValue; for example, "22:00" and "07:30" give {22, 0, 7, 30}.
				String silentstart = (String) response.getJSONObject(
						"silent_time").get("start_time");
				String silentend = (String) response.getJSONObject(
						"silent_time").get("stop_time");
				boolean isenableSilenttime = (Boolean) response.getJSONObject(
						"silent_time").get("enable");
				int[] silentTime = { Integer.valueOf(silentstart.substring(0,
						silentstart.indexOf(":"))),
						Integer.valueOf(silentstart.substring(silentstart
								.indexOf(":") + 1)),
						Integer.valueOf(silentend.substring(0,
								silentend.indexOf(":"))),
						Integer.valueOf(silentend.substring(silentend
								.indexOf(":") + 1)) };
				silentInitValue = silentTime;

				// The array order matches the index that each setter below reads.
				boolean[] pushAttentionStatus = { isAcceptPush,
						isAcceptUncheckPush, isAcceptCheckPush,
						isAcceptAbnormalAttdPush, isAcceptLeavePush,
						isAcceptLocpickPush, isAcceptLogPush, isAcceptOvertimePush, 
						isAcceptMeetingPush, isAcceptBusinessPush, isAcceptTaskPush,
						isAcceptPushApplyPush, isAcceptPushFacePush, isAcceptVisitPush,
						isAcceptProjectPush, isAcceptPatcheckPush, isAcceptPatchClockPush, 
						isAcceptEvaStaffPush, isAcceptSchedulePush, isAcceptMeetingRoomPush};

				bodyPushSetting.setEnableSilentTime(isenableSilenttime);
				bodyPushSetting.setSilentTime(silentTime);

				bodyPushSetting.setAcceptPush(pushAttentionStatus[0]);
				bodyPushSetting.setCheckAcceptPush(pushAttentionStatus[2]);
				bodyPushSetting.setAcceptLeavePush(pushAttentionStatus[4]);
				bodyPushSetting.setAcceptLocpickPush(pushAttentionStatus[5]);
				bodyPushSetting.setEnbaleWorkLogRemind(pushAttentionStatus[6]);
				bodyPushSetting.setAcceptOvertimePush(pushAttentionStatus[7]);
				bodyPushSetting.setEnbaleMeetPush(pushAttentionStatus[8]);
				bodyPushSetting.setAcceptBusinessPush(pushAttentionStatus[9]);
				bodyPushSetting.setEnbaleMissionPush(pushAttentionStatus[10]);
				bodyPushSetting.setAcceptApplyPush(pushAttentionStatus[11]);
				bodyPushSetting.setAcceptFacePush(pushAttentionStatus[12]);
				bodyPushSetting.setAcceptVisitPush(pushAttentionStatus[13]);
				bodyPushSetting.setAcceptProjectPush(pushAttentionStatus[14]);
				bodyPushSetting.setAcceptPatcheckPush(pushAttentionStatus[15]);
				bodyPushSetting.setAcceptPatchClockPush(pushAttentionStatus[16]);
				bodyPushSetting.setAcceptEvaStaffPush(pushAttentionStatus[17]);
				bodyPushSetting.setAcceptSchedulePush(pushAttentionStatus[18]);
				bodyPushSetting.setAcceptMRPush(pushAttentionStatus[19]);
			
				// With CAMApp.isMR set, the subordinate list must be loaded before the body is
				// shown, and the overlay stays up until querySubStafflist hides it.
				if(CAMApp.isMR){
					querySubStafflist();
				}else{
					// Without that flag, the body is shown at once and no attention names are
					// filled in.
					baffle.setVisibility(View.GONE);
					titleTextView.setText("推送设置");
					body.removeAllViews();
					body.addView(bodyPushSetting);
					currentView = BODY_PUSH_SETTING;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Collects the strings under staff_ids in nocheck_push, in array order; getCheckStaffIDs
		 * and getAbnormalStaffIDs do the same for their own keys.
		 */
		private ArrayList<String> getUncheckStaffIDs(JSONObject response) {
			JSONObject uncheckObject = response.optJSONObject("nocheck_push");
			JSONArray array = uncheckObject.optJSONArray("staff_ids");
			ArrayList<String> staffIDs = new ArrayList<String>();
			for (int i = 0; i < array.length(); ++i) {
				staffIDs.add(array.optString(i));
			}
			return staffIDs;
		}

		private ArrayList<String> getCheckStaffIDs(JSONObject response) {
			JSONObject checkObject = response.optJSONObject("check_push");
			JSONArray array = checkObject.optJSONArray("staff_ids");
			ArrayList<String> staffIDs = new ArrayList<String>();
			for (int i = 0; i < array.length(); ++i) {
				staffIDs.add(array.optString(i));
			}
			return staffIDs;
		}

		private ArrayList<String> getAbnormalStaffIDs(JSONObject response) {
			JSONObject abnormalObject = response
					.optJSONObject("abnormal_attd_push");
			JSONArray array = abnormalObject.optJSONArray("staff_ids");
			ArrayList<String> staffIDs = new ArrayList<String>();
			for (int i = 0; i < array.length(); ++i) {
				staffIDs.add(array.optString(i));
			}
			return staffIDs;
		}

		/**
		 * Returns 0 when the key is missing.
		 */
		private int getMaxAttentionCount(JSONObject response) {
			return response.optInt("max_attention_count");
		}

		@Override
		public void onFailRec() {
			// On failure the main body stays in place, since it was never replaced; only the
			// overlay and back buttons are restored and a message is shown.
			baffle.setVisibility(View.GONE);
			backPushSettingLayout.setVisibility(View.GONE);
			backLayout.setVisibility(View.VISIBLE);
			Toast.makeText(SettingActivity.this, "未能获取推送设置信息",
					Toast.LENGTH_SHORT).show();
		}
	}

	private class PushSetConfirmListener implements DoQueryNotification.PushSettingSuccessListener {

		@Override
		public void onSuccessRec(JSONObject response) {
			CAMLog.v("respone", "推送设置成功");
		}

		@Override
		public void onFailRec() {
			CAMLog.v("respone", "推送设置失败");
		}
	}

	/**
	 * Builds the upload map under the same keys that onSuccessRec reads, so loaded settings go
	 * back to the server in the same shape. The staff ID lists come from the attention body's map.
	 * A JSON failure is only printed and leaves the affected object partly filled.
	 */
	private HashMap<String, Object> getPushExtraInfo() {
		HashMap<String, Object> extraInfo = new HashMap<String, Object>();
		JSONObject uncheckObj = new JSONObject();
		JSONObject checkObj = new JSONObject();
		JSONObject abnormalObj = new JSONObject();
		JSONObject silentObj = new JSONObject();
		try {
			uncheckObj.put("accept_push", bodyPushSetting.isAcceptUncheckPush());
			uncheckObj.put("staff_ids",
					bodyAttendStaffs.getPushSetStaffMap().get("nocheck_staff"));

			checkObj.put("accept_push", bodyPushSetting.isAcceptCheckPush());
			checkObj.put("staff_ids",
					bodyAttendStaffs.getPushSetStaffMap().get("check_satff"));

			abnormalObj.put("accept_push",
					bodyPushSetting.isAcceptAbnormalAttdPush());
			abnormalObj.put("staff_ids",
					bodyAttendStaffs.getPushSetStaffMap().get("abnormal_attd_staff"));
			
			silentObj.put("enable", bodyPushSetting.isEnbaleSilentTime());
			silentObj.put("start_time", bodyPushSetting.getSilentStartTime());
			silentObj.put("stop_time", bodyPushSetting.getSilentStopTime());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		extraInfo.put("nocheck_push", uncheckObj);
		extraInfo.put("check_push", checkObj);
		extraInfo.put("abnormal_attd_push", abnormalObj);
		extraInfo.put("leave_push", bodyPushSetting.isAcceptLeavePush());
		extraInfo.put("extwork_push", bodyPushSetting.isAcceptOvertimePush());
		extraInfo.put("locpick_push", bodyPushSetting.isAcceptLocPickPush());
		extraInfo.put("silent_time", silentObj);
		extraInfo.put("log_push", bodyPushSetting.isEnbaleWorkLogRemind());
		extraInfo.put("meeting_push", bodyPushSetting.isEnbaleMeetPush());
		extraInfo.put("busitravel_push", bodyPushSetting.isAcceptBusinessPush());
		extraInfo.put("worktask_push", bodyPushSetting.isEnbaleMissionPush());
		extraInfo.put("workapply_push", bodyPushSetting.isAcceptApplyPush());
		extraInfo.put("facerecognition_push",
				bodyPushSetting.isAcceptFacePush());
		extraInfo.put("visit_push", bodyPushSetting.isAcceptVisitPush());
		extraInfo.put("project_push", bodyPushSetting.isAcceptProjectPush());
		extraInfo.put("patchcheck_push", bodyPushSetting.isAcceptPatcheckPush());
		extraInfo.put("new_patchcheck_push", bodyPushSetting.isAcceptPatchClockPush());
		extraInfo.put("evaluatestaff_push", bodyPushSetting.isAcceptEvaStaffPush());
		extraInfo.put("schedule_push", bodyPushSetting.isAcceptSchedulePush());
		extraInfo.put("meetingroom_push", bodyPushSetting.isAcceptMRPush());
		return extraInfo;
	}

	/**
	 * Shows push settings with the checked-attention summary. Without a cached subordinate list it
	 * fetches one, marks each staff member's attention flags from the app's ID lists and caches
	 * the result; otherwise it uses the cached list at once.
	 */
	private void querySubStafflist() {
		if (app.getStaffInfoList() == null) {
			baffle.setVisibility(View.VISIBLE);
			DoQuerySubordinate query4Subordinate = new DoQuerySubordinate(
					this, null);
			query4Subordinate
					.setListener(new DoQuerySubordinate.Listener4Subordinate() {

						@Override
						public void onBind() {
							baffle.setVisibility(View.GONE);
						}

						@Override
						public void onReceiveWrongData(String msg) {
							// A bad reply only shows a dialog, so the body is not switched and
							// currentView is unchanged.
							baffle.setVisibility(View.GONE);
							new AlertDialog.Builder(SettingActivity.this).setTitle(
									getString(R.string.query_error)).setMessage(
									msg).setPositiveButton(
									R.string.dialog_positive, null).show();
						}

						@Override
						public void onReceiveRightData(
								ListData<DataSubordinate> staffListData,
								boolean isNextPage) {
							baffle.setVisibility(View.GONE);
							// The three marking passes run in turn on the same list, so one staff
							// member can carry several flags.
							ListData<DataSubordinate> listData = setUncheckAttentionStatus(staffListData);
							listData = setCheckAttentionStatus(listData);
							listData = setAbnormalAttdAttentionStatus(listData);
							app.setStaffInfoList(listData);
							String[] attentionStaffs = getAttentionStaffs(listData);
							bodyPushSetting
									.setCheckAttentionStaffs(attentionStaffs[1]);
							titleTextView.setText("推送设置");
							body.removeAllViews();
							body.addView(bodyPushSetting);
							currentView = BODY_PUSH_SETTING;
						}
					});
			HttpPost post = new HttpPost(requestUrl.req(RequestURL.Path.StaffList));
			query4Subordinate.execute(new HttpJson(post));
		} else {
			String[] attentionStaffs = getAttentionStaffs(app.getStaffInfoList());
			bodyPushSetting
					.setCheckAttentionStaffs(attentionStaffs[1]);
			body.removeAllViews();
			titleTextView.setText("推送设置");
			body.addView(bodyPushSetting);
			baffle.setVisibility(View.GONE);
			currentView = BODY_PUSH_SETTING;
		}
	}

	// 未打卡关注
	private ListData<DataSubordinate> setUncheckAttentionStatus(
			ListData<DataSubordinate> listData) {
		// For each stored ID, the first staff member with an equal ID gets the flag, and staff who
		// are not listed keep their current flags. The list is changed in place and returned; the
		// work grows with IDs times staff.
		for (int i = 0; i < app.getUncheckStaffIDs().size(); ++i) {
			for (int j = 0; j < listData.size(); ++j) {
				if (listData.get(j).getId()
						.equals(app.getUncheckStaffIDs().get(i))) {
					listData.get(j).setUncheckAttention(true);
					break;
				}
			}
		}
		return listData;
	}

	// 打卡关注
	private ListData<DataSubordinate> setCheckAttentionStatus(
			ListData<DataSubordinate> listData) {
		// Marks check attention the same way, one staff member per stored ID.
		for (int i = 0; i < app.getCheckStaffIDs().size(); ++i) {
			for (int j = 0; j < listData.size(); ++j) {
				if (listData.get(j).getId()
						.equals(app.getCheckStaffIDs().get(i))) {
					listData.get(j).setCheckAttention(true);
					break;
				}
			}
		}
		return listData;
	}

	// 异常考勤关注
	private ListData<DataSubordinate> setAbnormalAttdAttentionStatus(
			ListData<DataSubordinate> listData) {
		// Marks abnormal attendance attention the same way, one staff member per stored ID.
		for (int i = 0; i < app.getAbnormalAttdStaffIDs().size(); ++i) {
			for (int j = 0; j < listData.size(); ++j) {
				if (listData.get(j).getId()
						.equals(app.getAbnormalAttdStaffIDs().get(i))) {
					listData.get(j).setAttdAttention(true);
					break;
				}
			}
		}
		return listData;
	}

	/**
	 * Builds three summaries in the order uncheck, check and abnormal attendance. The names of
	 * flagged staff are joined with ";" and the trailing ";" is cut, so A and B give "A;B"; an
	 * empty group or a null list gives "无".
	 */
	private String[] getAttentionStaffs(ListData<DataSubordinate> listDatas) {
		StringBuilder[] builders = new StringBuilder[3];
		for (int i = 0; i < 3; ++i) {
			builders[i] = new StringBuilder();
		}
		if (listDatas != null) {
			for (int i = 0; i < listDatas.size(); ++i) {
				if (listDatas.get(i).isUncheckAttention()) {
					builders[0].append(listDatas.get(i).getName() + ";");
				}
				if (listDatas.get(i).isCheckAttention()) {
					builders[1].append(listDatas.get(i).getName() + ";");
				}
				if (listDatas.get(i).isAttdAttention()) {
					builders[2].append(listDatas.get(i).getName() + ";");
				}
			}
		}

		String[] names = new String[3];
		for (int i = 0; i < 3; ++i) {
			names[i] = new String();
		}
		// Each appended name ends with ";", so any non-empty builder passes the trimmed-length
		// check and exactly one character is cut.
		if (builders[0].toString().trim().length() == 0) {
			names[0] = "无";
		} else {
			names[0] = builders[0].toString().substring(0,
					builders[0].toString().length() - 1);
		}
		if (builders[1].toString().trim().length() == 0) {
			names[1] = "无";
		} else {
			names[1] = builders[1].toString().substring(0,
					builders[1].toString().length() - 1);
		}
		if (builders[2].toString().trim().length() == 0) {
			names[2] = "无";
		} else {
			names[2] = builders[2].toString().substring(0,
					builders[2].toString().length() - 1);
		}

		return names;
	}

	/**
	 * Hides the soft keyboard opened for the given field's window.
	 */
	public void hideSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps out one level according to currentView, matching the on-screen back
		// buttons, and from the main body it finishes without the slide transition. Returning true
		// consumes every key, so the menu key and all other keys do nothing here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (currentView) {
			case BODY_SETTING:
				finish();
				break;
			case BODY_PUSH_SETTING:
				back2SetFromPushset();
				break;
			case BODY_ATTENTION_STAFFS:
				back2PushSetFromStaffs();
				break;
			case BODY_ALTER_PHONE:
				backToFromSeting();
				break;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		}
		return true;
	}

	public void changeSlipBtnNoticeState() {
	}
}
