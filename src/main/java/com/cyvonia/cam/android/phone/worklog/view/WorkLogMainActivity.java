/*
 * Runs the work-log screen. One activity swaps several child views inside workLogBody: a manager's
 * list, one staff member's list, the add/alter form, a log-type list and an appraisal input bar.
 * It keeps the title-bar buttons in step with whichever view is showing. The int field current
 * holds the visible mode as one of the view constants, and onKeyDown, the go-back listener and the
 * goOut methods all branch on it, so each transition sets it. Background work reports back through
 * the Handler fields: date picks and type rows go to handler, form events to WorkLogHandler, then
 * submitHandler, then renameFinishHandler, which starts the photo upload. Image changes arrive as
 * broadcasts in MyBroadcastReciver and are pushed into whichever list views exist.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AbstractActivityGroup;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.newlog.bean.SerializableList;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.worklog.serviece.task.ReadChangTask;
import com.cyvonia.cam.android.phone.worklog.serviece.task.SelectLogTypeTask;
import com.cyvonia.cam.android.phone.worklog.serviece.task.SubmitLogTask;
import com.cyvonia.cam.android.phone.worklog.util.FileTools;
import com.cyvonia.cam.android.phone.worklog.util.ImageTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.worklog.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 功能:主要负责页面的初始化，以及控制各子视图之间的切换
 */
public class WorkLogMainActivity extends Activity {

	/**
	 * Static, so it is shared across activity instances; onCreate builds a new one each time, and
	 * fileterStaffLog replaces it with a list bound to one staff member's id.
	 */
	private static StaffLoglistView staffLogListView;

	/**
	 * The manager's list, built in onCreate and put in the body by inintManger when the user is a
	 * manager with at least one staff member.
	 */
	private static WorkLoglistView workLoglistView;

	private RelativeLayout workLogtop, workLogTitle, bodyBafflePlate;

	/**
	 * Overlay inflated in onCreate and toggled through addBafflePlate, showBafflePlate,
	 * hideBafflePlate and Helper.waitingOn/waitingOff; the submit path turns waiting off on each
	 * validation failure.
	 */
	public RelativeLayout bafflePlate;

	private RelativeLayout workLogBody;

	public Utils utils;

	private RelativeLayout goBackMore, goBackWorkLog, goAddWorkLog,
			goBackAddLog;

	private AddWorkLogView addWorkLogView;

	private TextView titleName, gobackText, gobackAddViewText;

	public CAMApp app;

	private WorkLog worklog;

	private ImageView progress, imge;

	private ImageView img0, img1, img2;

	private RequestURL res;

	private LayoutProportion proportion;

	/**
	 * Appraisal input bar and its edit text, shown by showEditText and hidden and cleared by
	 * hideAppriseEdit.
	 */
	public EditText appraise_edit;

	public RelativeLayout appraise_lay;

	private RelativeLayout appraise_btn;

	private InputMethodManager imm;

	private ImageButton submitWorklogBtn, alterWorklogBtn;

	/**
	 * Starts true, but onCreate overwrites it with app.isManager(); together with the staff count
	 * it decides which list is shown.
	 */
	private boolean isManager = true;

	private Animation operatingAnim = null;

	/**
	 * current is the visible mode that back handling and the go-back button branch on;
	 * frontCurrent records whether the type list was opened from the add form or the alter form;
	 * currentView is only read from a saved state, where it can reopen the add form.
	 */
	private int current = 0, frontCurrent = 1, currentView;

	private ListView logTypeView;

	/**
	 * Rows from the type lookup, each holding a title key; filled by handler message 1 and read by
	 * row position in the type list's click listener.
	 */
	private List<Map<String, Object>> logTypeList = null;

	/**
	 * Millisecond timestamps. lastTime is the date the manager list was last loaded for, and
	 * goOutFiletView restores it into the title; queryDate is the date last queried for the staff
	 * list. firstTime, endTime and workTime are only stored and returned through accessors.
	 */
	private long firstTime, endTime, workTime, lastTime = 0, queryDate = 0;

	public RelativeLayout nodata;

	private ImageView nodata_img;

	public TextView nodata_text;

	public boolean fashion,
			initial;
	/**
	 * Mode values stored in current. WORLONG_VIEW, ADD_WORLONG_VIEW and FILTER_VIEW also serve as
	 * message codes in WorkLogHandler, where they mean open the date dialog, open the type list
	 * and submit the form.
	 */
	public static final int WORLONG_VIEW = 0, ADD_WORLONG_VIEW = 1,
			SELETC_TYPE_VIEW = 2, FILTER_VIEW = 3, ALTER_WORKLOG_VIEW = 4,
			SHOW_EDITTEXT_VIEW = 5, SHOW_TYPE_VIEW = 6;

	private String address;// 位置

	private String logId;

	public String staffName;

	private WorkLog newWorklog;

	private double latitude, longitude;

	/**
	 * True while the form edits an existing log; goOutSelectTypeView and WorkLogHandler use it to
	 * choose between the alter and submit button and title. It is set in alterWorkLog and cleared
	 * by the goOut methods.
	 */
	private boolean isAlter = false;

	/**
	 * Bundle keys written by onSaveInstanceState and read back at the top of onCreate.
	 */
	public static final String CURRENT_VIEW = "currentView";

	public static final String TENANT = "tenant";

	public static final String STAFF_ID = "staffId";

	public static final String STAFF_COUNT = "staffCount";

	public static final String MANAGER = "manager";

	public static final String USER_ID = "userId";

	/**
	 * Back-button labels: LIST and MYLOG label the way back to a list, ADDLOG and ALTERLOG the way
	 * back from the type list to the form.
	 */
	public static final String LIST = "日志";

	public static final String ADDLOG = "填写日志";

	public static final String ALTERLOG = "修改日志";

	public static final String MYLOG = "我的日志";

	/**
	 * Shown by showNoData for setting 1; ChangeVeiw toasts the same text when the log setting is
	 * 1.
	 */
	public static final String NOSERVICE_TEXT = "亲，赶紧联系你的人力资源主管开启日志功能哦！";

	public static final String NODATE_TEXT = "亲，您还没有日志记录哦！";

	/**
	 * Photo paths taken from the form at submit time and handed to app, so submitHandler can
	 * rename them with the new log id once the server replies.
	 */
	public ArrayList<String> imagePath;

	/**
	 * Set from outside through setNotifyPhotoGridHandler. onActivityResult forwards picked or
	 * taken photos to it, and only request code 1025 checks it for null, so it has to be set
	 * before any other photo request returns.
	 */
	public Handler notifyPhotoGridHandler;

	/**
	 * filter is true while one staff member's list is showing: set in fileterStaffLog, cleared in
	 * goOutFiletView and passed in by alterWorkLog. showSoftKeyboard makes the next back press on
	 * the add or alter form only clear the flag instead of leaving the form.
	 */
	boolean filter = false, showSoftKeyboard = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MyBroadcastReciver alterPicReciver;

	public boolean isManager() {
		return isManager;
	}

	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	public long getQueryDate() {
		return queryDate;
	}

	public void setQueryDate(long date) {
		this.queryDate = date;
	}

	public RequestURL getRes() {
		return res;
	}

	public void setRes(RequestURL res) {
		this.res = res;
	}

	/**
	 * Lets child views arm the flag that makes one back press on the form be absorbed by
	 * onKeyDown.
	 */
	public void setShowSoftKeyboard(boolean showsoftKeyboard) {
		this.showSoftKeyboard = showsoftKeyboard;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getFirstTime() {
		return firstTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setFirstTime(long firstTime) {
		this.firstTime = firstTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public long getWorkTime() {
		return workTime;
	}

	public void setWorkTime(long worktime) {
		this.workTime = worktime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * The saved state is restored before any view is built, so the list queries below already see
	 * the restored staff id and manager flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_title);
		app = (CAMApp) getApplication();
		// savedInstanceState is null on a fresh start. After recreation, the static CAMApp session
		// fields, the manager flag, the staff count and the previous mode are reloaded from the
		// Bundle that onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			CAMApp.tenant = savedInstanceState.getString(TENANT);
			CAMApp.staffId = savedInstanceState.getString(STAFF_ID);
			CAMApp.userId = savedInstanceState.getString(USER_ID);
			app.setManager(savedInstanceState.getBoolean(MANAGER));
			app.setStaffcount(savedInstanceState.getInt(STAFF_COUNT));
			currentView = savedInstanceState.getInt(CURRENT_VIEW);
		}

		utils = new Utils(app);

		res = app.getRequestUrl();

		proportion = app.getProportion();

		getIntent();

		isManager = app.isManager();

		// Both list views are built up front, and most later transitions only toggle their
		// visibility and z-order. The staff list gets false as its last argument here, while
		// fileterStaffLog passes true.
		workLoglistView = new WorkLoglistView(this, getWorklogHandler,
				proportion, app);

		staffLogListView = new StaffLoglistView(this, getMylogHandler,
				proportion, app, false);

		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_progress);

		// initView binds titleName, progress and workLogBody, which inintManger, inintStaff and
		// the rest of onCreate use, so it must run before them.
		LayoutInflater li = LayoutInflater.from(this);
		initView();
		mkdir();
		logTypeView = (ListView) li.inflate(R.layout.bodyleavetype, null);
		logTypeView.setFadingEdgeLength(0);
		logTypeView.setCacheColorHint(0);
		stopLocProgressAnimation();
		// Puts the tapped row's title into the form, removes the type list and restores the title
		// and action button that match frontCurrent. For example, after goToAddLog frontCurrent is
		// ADD_WORLONG_VIEW, so the submit button returns and current becomes ADD_WORLONG_VIEW.
		logTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				addWorkLogView.setType((String) logTypeList.get(arg2).get(
						"title"));
				workLogBody.removeView(logTypeView);
				if (frontCurrent == ADD_WORLONG_VIEW) {
					titleName.setText(getResources().getString(
							R.string.writelog));
					submitWorklogBtn.setVisibility(View.VISIBLE);
					alterWorklogBtn.setVisibility(View.GONE);
					current = ADD_WORLONG_VIEW;
				} else if (frontCurrent == ALTER_WORKLOG_VIEW) {
					titleName.setText(getResources().getString(
							R.string.alterlog));
					submitWorklogBtn.setVisibility(View.GONE);
					alterWorklogBtn.setVisibility(View.VISIBLE);
					current = ALTER_WORKLOG_VIEW;
				} else {
					titleName.setText(getResources().getString(
							R.string.writelog));
				}
				logTypeView.setVisibility(View.GONE);
				goBackAddLog.setVisibility(View.GONE);
				goBackWorkLog.setVisibility(View.VISIBLE);
				addWorkLogView.setVisibility(View.VISIBLE);
			}
		});
		// Listens for the custom action that carries image deletes, failures and added pictures;
		// MyBroadcastReciver dispatches on its uploadImgFlag extra.
		IntentFilter filter = new IntentFilter("com.cyvonia.action.broadcast");
		alterPicReciver = new MyBroadcastReciver();
		registerReceiver(alterPicReciver, filter);
		bafflePlate = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);

		// A manager with at least one staff member gets the manager list; a manager with none, and
		// every non-manager, gets their own list. On recreation the count comes from the Bundle
		// instead of app.
		if (isManager) {
			if (null != savedInstanceState) {
				staffCount = savedInstanceState.getInt(STAFF_COUNT);
			} else {
				staffCount = app.getStaffcount();
			}
			if (staffCount > 0) {
				inintManger();
			} else {
				inintStaff();
			}
		} else {
			inintStaff();
		}

		// When opened from the work-log notification action, the screen goes straight to the form,
		// using the date from app or the current time when app holds 0. goToAddLog must run first
		// because it creates addWorkLogView.
		String intentAction = getIntent().getAction();
		if (intentAction != null
				&& "NOTIFICATION_WORKLOG".equals(intentAction)) {

			long date = app.getLogdate();
			if (date == 0) {
				date = System.currentTimeMillis();
			}

			goToAddLog();
			addWorkLogView.setPushDate(date);
		}

		// currentView is only non-zero after a restored state, so a form that was open before
		// recreation is reopened as a new form, with a toast about low memory.
		if (currentView == ADD_WORLONG_VIEW) {
			Toast.makeText(this, "运行内存不足，请清除缓存！", Toast.LENGTH_LONG).show();
			goToAddLog();
		}
	}

	/**
	 * Removing first keeps the plate from being added while it already has a parent, which addView
	 * would reject; then it fills the body and waiting is turned on.
	 */
	public void addBafflePlate() {
		workLogBody.removeView(bafflePlate);
		workLogBody.addView(bafflePlate, Helper.fillparent);
		Helper.waitingOn(bafflePlate);
	}

	public void removeBafflePater() {
		workLogBody.removeView(bafflePlate);
	}

	/**
	 * Setting 1 shows the no-service text and caps its width at 80% of the screen when the
	 * measured text is wider; for example, screenW 720 caps the width at 576 px. Any other value
	 * shows the no-data text.
	 */
	public void showNoData(int setting) {
		nodata.bringToFront();
		nodata.setVisibility(View.VISIBLE);
		if (setting != 1) {
			nodata_text.setText(NODATE_TEXT);
		} else {
			nodata_text.setText(NOSERVICE_TEXT);
			int textLength = (int) nodata_text.getPaint()
					.measureText(NOSERVICE_TEXT);
			if (textLength > (int) (proportion.screenW * 0.8)) {
				nodata_text.getLayoutParams().width = (int) (proportion.screenW * 0.8);
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves current, not currentView, so onCreate can tell whether the add form was open when
		// the state was saved.
		outState.putBoolean(MANAGER, isManager);
		outState.putInt(STAFF_COUNT, staffCount);
		outState.putString(TENANT, CAMApp.tenant);
		outState.putString(STAFF_ID, CAMApp.staffId);
		outState.putString(USER_ID, CAMApp.userId);
		outState.putInt(CURRENT_VIEW, current);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		// Binds every title-bar and body view; the methods, listeners and handlers below use these
		// fields afterwards.
		nodata = (RelativeLayout) findViewById(R.id.log_no_data);
		nodata_img = (ImageView) findViewById(R.id.wushuju_img);
		nodata_text = (TextView) findViewById(R.id.nodata_text);
		workLogtop = (RelativeLayout) findViewById(R.id.worklogtop);
		workLogTitle = (RelativeLayout) findViewById(R.id.worklogtitle);
		workLogBody = (RelativeLayout) findViewById(R.id.worklog_body);
		bodyBafflePlate = (RelativeLayout) findViewById(R.id.body_baffleplate);
		goBackMore = (RelativeLayout) findViewById(R.id.goback_more);
		goAddWorkLog = (RelativeLayout) findViewById(R.id.go_addworklog);
		goBackWorkLog = (RelativeLayout) findViewById(R.id.gobackworklog);
		submitWorklogBtn = (ImageButton) findViewById(R.id.worklog_submit_lay);
		alterWorklogBtn = (ImageButton) findViewById(R.id.worklog_alter_lay);
		goBackAddLog = (RelativeLayout) findViewById(R.id.gobackaddlog);
		appraise_edit = (EditText) findViewById(R.id.appraise_edit);
		appraise_lay = (RelativeLayout) findViewById(R.id.appraise_lay);
		appraise_btn = (RelativeLayout) findViewById(R.id.appraise_btn);
		titleName = (TextView) findViewById(R.id.title_name);
		progress = (ImageView) findViewById(R.id.progress);
		imge = (ImageView) findViewById(R.id.title_image);
		img0 = (ImageView) findViewById(R.id.back_img);
		img1 = (ImageView) findViewById(R.id.gobackworklog_img);
		img2 = (ImageView) findViewById(R.id.gobackaddlog_img);
		gobackText = (TextView) findViewById(R.id.goback_text);
		gobackAddViewText = (TextView) findViewById(R.id.gobackaddlog_text);
		gobackLogText = (TextView) findViewById(R.id.goback_log_text);

		// Sizes come from the screen-based LayoutProportion. The square action buttons get 7/11 of
		// the title height, so titleH 88 gives 56 px.
		workLogtop.getLayoutParams().height = proportion.titleH;
		goBackMore.getLayoutParams().height = proportion.titleButtonH;
		goBackMore.getLayoutParams().width = proportion.titleButtonW;
		goAddWorkLog.getLayoutParams().height = proportion.titleButtonH;
		goAddWorkLog.getLayoutParams().width = proportion.titleSmallBtnW;
		goBackWorkLog.getLayoutParams().height = proportion.titleButtonH;
		goBackAddLog.getLayoutParams().height = proportion.titleButtonH;
		appraise_btn.getLayoutParams().width = proportion.appraise_btn_w;
		appraise_btn.getLayoutParams().height = proportion.appraise_btn_h;
		appraise_lay.getLayoutParams().height = proportion.Edit_lay_h;
		appraise_edit.getLayoutParams().width = proportion.EditText_w;
		imge.getLayoutParams().height = proportion.topImge_h;
		imge.getLayoutParams().width = proportion.topImge_h;
		submitWorklogBtn.getLayoutParams().height = proportion.titleH * 7 / 11;
		submitWorklogBtn.getLayoutParams().width = proportion.titleH * 7 / 11;
		alterWorklogBtn.getLayoutParams().height = proportion.titleH * 7 / 11;
		alterWorklogBtn.getLayoutParams().width = proportion.titleH * 7 / 11;

		Helper.setHeightAndWidth(nodata_img, proportion.titleH * 3 / 2,
				proportion.titleH * 3 / 2);

		// The three back arrows get 7/11 and 15/44 of the title height; with titleH 88 that is 56
		// and 30 px.
		Helper.setHeightAndWidth(img0, proportion.titleH * 7 / 11,
				proportion.titleH * 15 / 44);
		Helper.setHeightAndWidth(img1, proportion.titleH * 7 / 11,
				proportion.titleH * 15 / 44);
		Helper.setHeightAndWidth(img2, proportion.titleH * 7 / 11,
				proportion.titleH * 15 / 44);
		// The left button closes the activity only in list mode; in any other mode it leaves the
		// filtered staff view.
		goBackMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (current == WORLONG_VIEW) {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					app.setWorklog(false);
				} else {
					goOutFiletView();
				}
			}
		});

		goAddWorkLog.setOnClickListener(new ChangeVeiw());

		goBackWorkLog.setOnClickListener(new GoBackWorkLogList());

		goBackAddLog.setOnClickListener(new goBackAddLog());

		// Tapping the title resets the mode to list and opens the date dialog preset to the date
		// now shown in the title.
		workLogTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				current = WORLONG_VIEW;
				selectDateView(getLastDate());
			}
		});

		submitWorklogBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addWorkLogView.submitWorklog();
			}
		});

		alterWorklogBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addWorkLogView.alterWorklog();
			}
		});

		workLogTitle.setClickable(true);
		appraise_btn.setOnClickListener(new sumbitAppraise());

	}

	/**
	 * Converts the title text from SHORT_DATE_WITH_YEAR to LEAVE_DATE_FORMATE. If the title is not
	 * a date, such as the my-log text, parsing fails and the trimmed title is returned unchanged.
	 */
	public String getLastDate() {
		String dateString = titleName.getText().toString().trim();
		SimpleDateFormat dateFormat = DateFormatUtil.SHORT_DATE_WITH_YEAR;
		try {
			Date date = dateFormat.parse(dateString);
			dateString = DateFormatUtil.LEAVE_DATE_FORMATE.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * Shows the manager list and starts the spinner. lastTime comes from CAMApp.getServerTime and
	 * is passed both as the query date and as the last argument, while the title uses the device
	 * clock.
	 */
	private void inintManger() {
		workLogBody.removeAllViews();
		workLogBody.addView(workLoglistView);
		startLocProgressAnimation();
		titleName.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR
				.format(System.currentTimeMillis()));
		goBackMore.setVisibility(View.VISIBLE);
		goBackWorkLog.setVisibility(View.INVISIBLE);
		goAddWorkLog.setVisibility(View.VISIBLE);
		imge.setVisibility(View.VISIBLE);
		lastTime = CAMApp.getServerTime().getTime();
		workLoglistView.getWorkListData(WORLONG_VIEW, lastTime, true, true,
				false, false, lastTime);
		current = WORLONG_VIEW;
	}

	/**
	 * Shows the user's own list for the device's current time, queried with CAMApp.staffId. The
	 * title is fixed text, so tapping it is disabled.
	 */
	private void inintStaff() {
		workLogBody.removeAllViews();
		workLogBody.addView(staffLogListView);
		queryDate = System.currentTimeMillis();
		staffLogListView.setSelectTime(false);
		startLocProgressAnimation();
		staffLogListView.getWorkListData(WORLONG_VIEW, queryDate, true, true,
				true, CAMApp.staffId, queryDate);
		titleName.setText(getResources().getString(R.string.mylog));
		goBackMore.setVisibility(View.VISIBLE);
		goBackWorkLog.setVisibility(View.INVISIBLE);
		goAddWorkLog.setVisibility(View.VISIBLE);
		imge.setVisibility(View.GONE);
		workLogTitle.setClickable(false);
		current = WORLONG_VIEW;
	}

	/**
	 * Copied from app or the saved Bundle in onCreate and saved back in onSaveInstanceState; the
	 * other methods read app.getStaffcount() directly.
	 */
	private int staffCount;

	private TextView gobackLogText;

	/**
	 * 退出填写日志视图，回到日志列表
	 */
	public void goOutAddLogView() {
		// Brings the bottom bar back and clears the alter state before choosing which list to
		// show.
		AbstractActivityGroup.bottom.setVisibility(View.VISIBLE);
		app.setWorklog(false);
		isAlter = false;
		goAddWorkLog.setVisibility(View.VISIBLE);
		workLogBody.removeView(addWorkLogView);
		submitWorklogBtn.setVisibility(View.GONE);
		alterWorklogBtn.setVisibility(View.GONE);
		goBackMore.setVisibility(View.VISIBLE);
		// The same manager-with-staff test used in onCreate decides which list comes to the front.
		// Both branches reset current to WORLONG_VIEW, so the next back press closes the activity.
		if (isManager && app.getStaffcount() > 0) {
			workLoglistView.setVisibility(View.VISIBLE);
			workLogBody.bringChildToFront(workLoglistView);
			workLogBody.postInvalidate();
			staffLogListView.setVisibility(View.GONE);
			goBackWorkLog.setVisibility(View.INVISIBLE);
			titleName.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR
					.format(new Date(System.currentTimeMillis())));
			imge.setVisibility(View.VISIBLE);
			current = WORLONG_VIEW;
		} else {
			staffLogListView.setVisibility(View.VISIBLE);
			workLogBody.bringChildToFront(staffLogListView);
			workLogBody.postInvalidate();
			goBackWorkLog.setVisibility(View.INVISIBLE);
			titleName.setText(getResources().getString(R.string.mylog));
			imge.setVisibility(View.GONE);
			workLogTitle.setClickable(false);
			current = WORLONG_VIEW;
		}
	}

	/**
	 * Leaves the alter form for the view it came from. For a manager with staff, filter selects
	 * the staff member's list (mode FILTER_VIEW) or the manager list; everyone else returns to
	 * their own list.
	 */
	public void goOutAlterLogView() {
		workLogBody.removeView(addWorkLogView);
		goBackAddLog.setVisibility(View.INVISIBLE);
		workLogTitle.setClickable(true);
		submitWorklogBtn.setVisibility(View.GONE);
		alterWorklogBtn.setVisibility(View.GONE);
		goAddWorkLog.setVisibility(View.VISIBLE);
		isAlter = false;
		if (isManager && app.getStaffcount() > 0) {
			if (filter) {
				AbstractActivityGroup.bottom.setVisibility(View.GONE);
				app.setWorklog(true);
				staffLogListView.setVisibility(View.VISIBLE);
				workLogBody.bringChildToFront(staffLogListView);
				imge.setVisibility(View.GONE);
				staffLogListView.setVisibility(View.VISIBLE);
				goBackWorkLog.setVisibility(View.VISIBLE);
				goBackMore.setVisibility(View.INVISIBLE);
				goAddWorkLog.setVisibility(View.INVISIBLE);
				titleName.setText(staffName);
				workLogTitle.setClickable(false);
				current = FILTER_VIEW;
				// When the form reports no change, the list is given back the form's old picture
				// list.
				if (!addWorkLogView.isHasAlter()) {
					staffLogListView.restore(addWorkLogView.getOldPicList());
				}
			} else {
				AbstractActivityGroup.bottom.setVisibility(View.VISIBLE);
				app.setWorklog(false);
				workLoglistView.setVisibility(View.VISIBLE);
				workLogBody.bringChildToFront(workLoglistView);
				titleName.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR
						.format(new Date(System.currentTimeMillis())));
				bodyBafflePlate.setVisibility(View.GONE);
				goBackMore.setVisibility(View.VISIBLE);
				goBackWorkLog.setVisibility(View.INVISIBLE);
				imge.setVisibility(View.VISIBLE);
				workLogTitle.setClickable(true);
				current = WORLONG_VIEW;
				if (!addWorkLogView.isHasAlter()) {
					workLoglistView.restore(addWorkLogView.getOldPicList());
				}
			}
		} else {
			AbstractActivityGroup.bottom.setVisibility(View.VISIBLE);
			app.setWorklog(false);
			staffLogListView.setVisibility(View.VISIBLE);
			titleName.setText(getResources().getString(R.string.mylog));
			imge.setVisibility(View.GONE);
			goBackMore.setVisibility(View.VISIBLE);
			goBackWorkLog.setVisibility(View.INVISIBLE);
			current = WORLONG_VIEW;
			staffLogListView.setVisibility(View.VISIBLE);
			workLogTitle.setClickable(false);
			if (!addWorkLogView.isHasAlter()) {
				staffLogListView.restore(addWorkLogView.getOldPicList());
			}
		}

	}

	/**
	 * Drops the filtered staff list and returns to the manager list, titled with lastTime. The
	 * null check only guards the view swap; the bottom bar, filter and current are reset either
	 * way.
	 */
	public void goOutFiletView() {
		AbstractActivityGroup.bottom.setVisibility(View.VISIBLE);
		app.setWorklog(false);
		if (null != staffLogListView) {
			workLogBody.removeView(staffLogListView);
			workLoglistView.setVisibility(View.VISIBLE);
			bodyBafflePlate.setVisibility(View.GONE);
			goBackMore.setVisibility(View.VISIBLE);
			goAddWorkLog.setVisibility(View.VISIBLE);
			goBackWorkLog.setVisibility(View.GONE);
			imge.setVisibility(View.VISIBLE);
			titleName.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR
					.format(new Date(lastTime)));
			workLogTitle.setClickable(true);
		}
		goBackMore.setVisibility(View.VISIBLE);
		Helper.hideNoData(nodata);
		filter = false;
		current = WORLONG_VIEW;
	}

	/**
	 * Builds a new form on every call and adds it to the body. It must run before anything that
	 * uses addWorkLogView, such as setPushDate or the submit button. It also sets frontCurrent so
	 * the type list returns to this form.
	 */
	public void goToAddLog() {
		AbstractActivityGroup.bottom.setVisibility(View.GONE);
		app.setWorklog(true);
		stopLocProgressAnimation();
		workLogBody.bringToFront();
		submitWorklogBtn.setVisibility(View.VISIBLE);
		alterWorklogBtn.setVisibility(View.GONE);
		addWorkLogView = new AddWorkLogView(this, proportion, WorkLogHandler,
				app, true);
		workLogTitle.setClickable(false);
		titleName.setText(getResources().getString(R.string.writelog));
		titleName.setClickable(false);
		workLogBody.addView(addWorkLogView);
		goBackMore.setVisibility(View.INVISIBLE);
		goBackWorkLog.setVisibility(View.VISIBLE);
		imge.setVisibility(View.GONE);
		goAddWorkLog.setVisibility(View.INVISIBLE);
		current = ADD_WORLONG_VIEW;
		frontCurrent = ADD_WORLONG_VIEW;
		// Hides the list for the user's role and labels the back button with LIST or MYLOG.
		if (isManager) {
			workLoglistView.setVisibility(View.GONE);
			gobackText.setText(LIST);
		} else {
			staffLogListView.setVisibility(View.GONE);
			gobackText.setText(MYLOG);
		}
	}

	/**
	 * Returns from the type list to the form without changing the type; isAlter decides which
	 * action button and title come back.
	 */
	public void goOutSelectTypeView() {
		hideAppriseEdit();
		workLogBody.removeView(logTypeView);
		goBackAddLog.setVisibility(View.GONE);
		goBackWorkLog.setVisibility(View.VISIBLE);
		addWorkLogView.setVisibility(View.VISIBLE);
		if (isAlter) {
			alterWorklogBtn.setVisibility(View.VISIBLE);
			titleName.setText(getResources().getString(R.string.alterlog));
		} else {
			submitWorklogBtn.setVisibility(View.VISIBLE);
			titleName.setText(getResources().getString(R.string.writelog));
		}
		current = ADD_WORLONG_VIEW;
	}

	/**
	 * The add button opens the form unless the log setting is 1; in that case the same text as
	 * NOSERVICE_TEXT is toasted.
	 */
	class ChangeVeiw implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (app.getLogSetting() != 1) {
				goToAddLog();
			} else {
				Toast.makeText(
						WorkLogMainActivity.this,
						"亲，赶紧联系你的人力资源主管开启日志功能哦！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Photo results are passed on to notifyPhotoGridHandler as messages rather than handled here.
	 * Codes 1026 and 1027 both send what 1028 with a file path: the first resolves it through a
	 * MediaStore query, the second through Tools.getPath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// A success with a non-empty picname sends it as msg.obj; every other success path sends
		// an empty 1024 message, so the receiver must accept a null obj. A failed result sends
		// nothing.
		case 1024:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String photoName = bundle.getString("picname");
						if (null != photoName && !photoName.equals("")) {
							Message msg = new Message();
							msg.obj = photoName;
							msg.what = 1024;
							notifyPhotoGridHandler.sendMessage(msg);
						} else {
							notifyPhotoGridHandler
									.sendEmptyMessage(1024);
						}
					} else {
						notifyPhotoGridHandler
								.sendEmptyMessage(1024);
					}
				} else {
					notifyPhotoGridHandler
							.sendEmptyMessage(1024);
				}
			}
			break;

		case 1025:
			if (resultCode == RESULT_OK) {
				// The urls string array is passed on unchanged; no message is sent when no handler
				// is set.
				String[] smallPaths = data.getStringArrayExtra("urls");
				if (null != notifyPhotoGridHandler) {
					Message msg = new Message();
					msg.what = 1025;
					msg.obj = smallPaths;
					notifyPhotoGridHandler.sendMessage(msg);
				}
			}
			break;

		case 1026:
			// A cancelled or failed pick toasts and returns at once.
			if (resultCode != RESULT_OK) {
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
				return;
			}

			if (data != null) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery leaves the cursor to the activity to manage; the DATA column of the
				// first row is the image's file path. A null cursor means no match, which is
				// toasted.
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				String img_path;
				if (null != actualimagecursor) {
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					img_path = actualimagecursor
							.getString(actual_image_column_index);
					Message msg = new Message();
					msg.what = 1028;
					msg.obj = img_path;
					notifyPhotoGridHandler.sendMessage(msg);
				} else {
					Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;

		case 1027:
			if (resultCode != RESULT_OK) {
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
				return;
			}

			if (data != null) {
				Uri uri = data.getData();
				String path = Tools.getPath(this, uri);
				Message msg = new Message();
				msg.what = 1028;
				msg.obj = path;
				notifyPhotoGridHandler.sendMessage(msg);
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Clears ImageTools' static bitmaps and unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageTools.clearStaticBitmaps();
		unregisterReceiver(alterPicReciver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Resets the manager list's image worker each time the activity returns to the front, before
	 * the base class resumes.
	 */
	@Override
	protected void onResume() {
		if (workLoglistView != null)
			workLoglistView.resetAdapterImageWorker();
		super.onResume();
	}

	/**
	 * Handles the same notification action as onCreate, for a running activity that receives a new
	 * intent; it opens a new form over whatever is showing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		CAMLog.v("respone", "====onNewIntent=====");
		String intentAction = intent.getAction();
		CAMLog.v("respone", "intentAction==" + intentAction);
		if (intentAction != null
				&& "NOTIFICATION_WORKLOG".equals(intentAction)) {

			long date = app.getLogdate();
			if (date == 0) {
				date = System.currentTimeMillis();
			}

			goToAddLog();
			addWorkLogView.setPushDate(date);
		}
		super.onNewIntent(intent);

	}

	/**
	 * Receives form events from AddWorkLogView: WORLONG_VIEW carries a date string for the date
	 * dialog, ADD_WORLONG_VIEW opens the type list, and FILTER_VIEW carries the filled form map to
	 * validate and submit.
	 */
	Handler WorkLogHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case WORLONG_VIEW:

				String date = (String) msg.obj;

				selectDateView(date);

				break;
			// Hides the form and its action button, lays the type list over it and starts the type
			// lookup, whose rows come back on handler as message 1, or message 2 for an empty
			// list.
			case ADD_WORLONG_VIEW:
				stopLocProgressAnimation();
				titleName.setText(getResources().getString(R.string.type));
				goBackAddLog.setVisibility(View.VISIBLE);
				goBackWorkLog.setVisibility(View.GONE);
				if (isAlter) {
					alterWorklogBtn.setVisibility(View.INVISIBLE);
					gobackAddViewText.setText(ALTERLOG);
				} else {
					gobackAddViewText.setText(ADDLOG);
					submitWorklogBtn.setVisibility(View.INVISIBLE);
				}
				addWorkLogView.setVisibility(View.GONE);
				logTypeView.setVisibility(View.VISIBLE);
				workLogBody.addView(logTypeView, Helper.fillparent);

				HttpPost logTypepost = new HttpPost(
						res.req(RequestURL.Path.WorkLogType));
				SelectLogTypeTask logTypeTask = new SelectLogTypeTask(
						WorkLogMainActivity.this, handler, null);
				logTypeTask.execute(new HttpJson(logTypepost));
				// In SHOW_TYPE_VIEW, back calls goOutSelectTypeView; showSoftKeyboard stays true
				// afterwards, so the next back press on the form only clears it.
				showSoftKeyboard = true;
				current = SHOW_TYPE_VIEW;
				break;
			case FILTER_VIEW:
				// 提交新填写的日志
				imagePath = addWorkLogView.getImagePathList();
				app.setBeforeRenamePhotoList(imagePath);
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				newWorklog = new WorkLog();
				String time = (String) map.get("logdate");
				String category = (String) map.get("category");
				String content = (String) map.get("content");
				String logAddress = (String) map.get("address");
				newWorklog.setCategory(category);
				// logdate arrives as text, and Utils.ShowLongTime converts it to the value kept on
				// the log and sent in the JSON.
				newWorklog.setLogDate(Utils.ShowLongTime(time));
				newWorklog.setContent(content);
				newWorklog.setAddress(logAddress);
				newWorklog.setLat(getLatitude());
				newWorklog.setLng(getLongitude());
				content = content.trim();
				String selectType = getResources().getString(
						R.string.selecttype);
				// Checks run in order: the placeholder category, then empty content, then trimmed
				// content under 5 characters. Each failure turns the overlay off and toasts
				// instead of submitting. For example, "  abc " trims to 3 characters and is
				// rejected.
				if (category.equals(selectType)) {
					Helper.waitingOff(bafflePlate);
					Toast.makeText(WorkLogMainActivity.this, selectType,
							Toast.LENGTH_LONG).show();
					break;
				}
				if (!content.equals("") && content != null) {
					if (content.length() < 5) {
						Helper.waitingOff(bafflePlate);
						String tooShort = getResources().getString(
								R.string.contant_max);
						Toast.makeText(WorkLogMainActivity.this, tooShort,
								Toast.LENGTH_LONG).show();
						break;
					}
					// The body is a UTF-8 JSON object with category, logdate, address, trimmed
					// content, lat and lng. SubmitLogTask answers on submitHandler with what 0 and
					// a map holding the saved log, or 1 and an error text.
					SubmitLogTask submit = new SubmitLogTask(app,
							submitHandler, null, newWorklog, app);
					HttpPost httpPost = new HttpPost(
							res.req(RequestURL.Path.SumbitWorklog));
					JSONObject json = new JSONObject();
					try {
						json.put("category", category);
						json.put("logdate", Utils.ShowLongTime(time));
						json.put("address", logAddress);
						json.put("content", content);
						json.put("lat", getLatitude());
						json.put("lng", getLongitude());
						StringEntity entity = new StringEntity(
								json.toString(), "utf-8");
						httpPost.setEntity(entity);
						submit.execute(new HttpJson(httpPost));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Helper.waitingOff(bafflePlate);
					String empty = getResources().getString(
							R.string.contant_empty);
					Toast.makeText(WorkLogMainActivity.this, empty,
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/**
	 * Results from the date dialog (what 0, a Bundle with monthday) and from the type lookup (1
	 * with the rows, 2 to reset to an empty list).
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				Bundle mBundle = (Bundle) msg.obj;
				// In list mode the picked date becomes the title, lastTime and queryDate, and the
				// matching list is reloaded; in add or alter mode the date is only passed to the
				// form.
				if (current == WORLONG_VIEW) {
					String timeStr = mBundle.getString("monthday");
					String trimTimeStr;
					if (current == ADD_WORLONG_VIEW) {
						trimTimeStr = timeStr.trim();
					} else {
						trimTimeStr = timeStr.replace(" ", "");
					}
					// Spaces are removed and fixed positions are read: characters 0-3 are the
					// year, 5-6 the month and 8-9 the day, so one separator character must sit
					// between the parts. parseInt drops leading zeros, so a month of 03 is shown
					// as 3.
					String year = trimTimeStr.substring(0, 4);
					int month = Integer.parseInt(trimTimeStr.substring(5, 7));
					int day = Integer.parseInt(trimTimeStr.substring(8, 10));
					String formatStr = year + "年" + month + "月" + day + "日";
					titleName.setText(formatStr);
					try {
						Date date = DateFormatUtil.SHORT_DATE_WITH_YEAR
								.parse(formatStr);
						lastTime = date.getTime();
						queryDate = date.getTime();
						if (isManager && app.getStaffcount() > 0) {
							startLocProgressAnimation();
							// For today the last boolean is false, for any other day true; the
							// server time is passed as the final argument.
							if (Tools.isToday(lastTime)) {
								workLoglistView.getWorkListData(
										WORLONG_VIEW,
										lastTime,
										true,
										true,
										true,
										false,
										CAMApp.getServerTime().getTime());
							} else {
								workLoglistView.getWorkListData(
										WORLONG_VIEW,
										lastTime,
										true,
										true,
										true,
										true,
										CAMApp.getServerTime().getTime());
							}
						} else {
							staffLogListView.setSelectTime(false);
							staffLogListView.getWorkListData(
									WORLONG_VIEW,
									queryDate,
									true,
									true,
									true,
									CAMApp.staffId,
									CAMApp.getServerTime().getTime());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else if (current == ADD_WORLONG_VIEW || current == ALTER_WORKLOG_VIEW) {
					addWorkLogView.setDate(mBundle.getString("monthday"));
				}
				break;

			// Maps each row's title to the item text; the click listener in onCreate reads
			// logTypeList at the same position.
			case 1:
				logTypeList = (List<Map<String, Object>>) msg.obj;
				SimpleAdapter lvTypeAdapter = new SimpleAdapter(
						WorkLogMainActivity.this, logTypeList,
						R.layout.leavetype_list_item,
						new String[] { "title" },
						new int[] { R.id.leavtypeitem });
				logTypeView.setAdapter(lvTypeAdapter);
				break;
			case 2:
				logTypeList = new ArrayList<Map<String, Object>>();
				break;
			}
		}
	};

	/**
	 * Given to the list views, but both this handler and getMylogHandler only defer to the base
	 * class.
	 */
	Handler getWorklogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	Handler getMylogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * Handles SubmitLogTask's reply. On success it clears the overlay, returns to the list,
	 * reloads it at the submitted log's date, then renames the form's photos with the new log id
	 * through RenameTask. On failure it leaves the form and toasts the error text.
	 */
	Handler submitHandler = new Handler() {
		@SuppressWarnings({ "unchecked", "static-access" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				workLogTitle.setClickable(true);
				hideBafflePlate();

				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				WorkLog log = (WorkLog) map.get("worklog");
				removeBafflePater();
				if (isManager && app.getStaffcount() > 0) {
					goOutAddLogView();
					// The reload uses the log's own date. The today test picks the last boolean
					// for the manager list, or setSelectTime for the staff list.
					if (Tools.isToday(log.getLogDate())) {
						workLoglistView.getWorkListData(WORLONG_VIEW,
								log.getLogDate(), true, true, true, false,
								CAMApp.getServerTime().getTime());
					} else {
						workLoglistView.getWorkListData(WORLONG_VIEW,
								log.getLogDate(), true, true, true, true,
								CAMApp.getServerTime().getTime());
					}
				} else {
					goOutAddLogView();
					if (Tools.isToday(log.getLogDate())) {
						staffLogListView.setSelectTime(false);
						staffLogListView.getWorkListData(WORLONG_VIEW,
								log.getLogDate(), true, true, true,
								CAMApp.staffId, CAMApp.getServerTime().getTime());
					} else {
						staffLogListView.setSelectTime(true);
						staffLogListView.getWorkListData(WORLONG_VIEW,
								log.getLogDate(), true, true, true,
								CAMApp.staffId, CAMApp.getServerTime().getTime());
					}
				}
				workLogBody.removeView(addWorkLogView);
				Toast.makeText(
						WorkLogMainActivity.this,
						getResources().getString(
								R.string.logsubmitsucess),
						Toast.LENGTH_LONG).show();

				// logId is kept in a field because renameFinishHandler needs it once RenameTask
				// finishes. With no stored photo paths, nameList stays empty and RenameTask still
				// runs on an empty list.
				logId = log.getLogId();
				ArrayList<String> nameList = new ArrayList<String>();

				if (null != app.getBeforeRenamePhotoList()) {
					nameList = FileTools.getNewNameList(
							app.getBeforeRenamePhotoList(), log.getLogId());
				}
				ArrayList<HashMap<String, String>> combinList = FileTools
						.getNameMapList(nameList, app);

				RenameTask renameTask = new RenameTask(
						WorkLogMainActivity.this, renameFinishHandler, 1);
				renameTask.execute(combinList);

				break;

			case 1:

				Helper.waitingOff(bafflePlate);

				workLogBody.removeView(addWorkLogView);
				goOutAddLogView();
				String errorInf = (String) msg.obj;

				Toast.makeText(WorkLogMainActivity.this, errorInf,
						Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	/**
	 * After a successful rename (what 0, msg.obj holding the renamed paths), each file is recorded
	 * at progress 0 under logId before PhotoTransfer uploads the list; a failed rename is only
	 * logged.
	 */
	private Handler renameFinishHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				PhotoTransfer photoTransfer = new PhotoTransfer(
						WorkLogMainActivity.this, app);
				cacheWaitTransPhotoMap(((ArrayList<String>) msg.obj), logId);
				photoTransfer.uploadLogImgList(((ArrayList<String>) msg.obj),
						logId);

				break;
			case 1:

				CAMLog.v("respone docheck", "rename failed");

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Switches the screen into alter mode once alterWorkLog has built a new form: alter title,
	 * form in front, alter button shown, and both modes set to ALTER_WORKLOG_VIEW so back and the
	 * type list return here. The message runs after alterWorkLog has stored filter.
	 */
	Handler titleHandler = new Handler() {

		public void handleMessage(Message msg) {
			titleName.setText(getResources().getString(R.string.alterlog));
			titleName.setClickable(false);
			workLogTitle.setClickable(false);
			bodyBafflePlate.setVisibility(View.VISIBLE);
			// Removing first keeps the form from being added to workLogBody twice.
			if (null != addWorkLogView) {
				workLogBody.removeView(addWorkLogView);
			}
			workLogBody.addView(addWorkLogView);
			addWorkLogView.bringToFront();
			goBackMore.setVisibility(View.INVISIBLE);
			goBackWorkLog.setVisibility(View.VISIBLE);
			alterWorklogBtn.setVisibility(View.VISIBLE);
			submitWorklogBtn.setVisibility(View.GONE);
			imge.setVisibility(View.GONE);
			goAddWorkLog.setVisibility(View.INVISIBLE);
			current = ALTER_WORKLOG_VIEW;
			frontCurrent = ALTER_WORKLOG_VIEW;
			super.handleMessage(msg);
		}

	};

	/**
	 * Opens the SelectDate dialog at the bottom, sending picks to handler along with the current
	 * mode; lastSet, when given, must be a String.
	 */
	public void selectDateView(Object lastSet) {
		Dialog selectDateLayout = new SelectDate(WorkLogMainActivity.this,
				R.style.Dialog, handler, current);
		if (lastSet != null) {
			((SelectDate) selectDateLayout)
					.setLastSetDateTime((String) lastSet);
		}
		Window window = selectDateLayout.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		selectDateLayout.show();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectDateLayout.getWindow()
				.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// The width is set after show() to the display's full width in pixels, so the dialog spans
		// the screen.
		lp.width = (int) display.getWidth();
		window.setAttributes(lp);
	}

	/**
	 * Reloads for newLogDate: the manager list for a manager with staff outside filter mode,
	 * otherwise the staff list. The today test selects the last flag or setSelectTime, as in the
	 * other reload paths.
	 */
	public void queryLog(long newLogDate, long oldLogDate) {
		workLogTitle.setClickable(true);
		String lastLogPath = Utils.WORKLOG_PATH + CAMApp.staffId
				+ File.separator + Tools.getDate(oldLogDate) + ".cam";
		String newLogPath = Utils.WORKLOG_PATH + CAMApp.staffId
				+ File.separator + Tools.getDate(newLogDate) + ".cam";
		boolean isManager = this.isManager;
		if (app.getStaffcount() > 0 & isManager) {
			if (!filter) {
				if (Tools.isToday(newLogDate)) {
					workLoglistView
							.getWorkListData(WORLONG_VIEW, newLogDate, true,
									true, true, false,
									CAMApp.getServerTime().getTime());
				} else {
					workLoglistView
							.getWorkListData(WORLONG_VIEW, newLogDate, true,
									true, true, true,
									CAMApp.getServerTime().getTime());
				}
			} else {
				if (Tools.isToday(newLogDate)) {
					staffLogListView.setSelectTime(false);
				} else {
					staffLogListView.setSelectTime(true);
				}
				staffLogListView.getWorkListData(WORLONG_VIEW, newLogDate,
						true, true, true, CAMApp.staffId, CAMApp
								.getServerTime().getTime());
			}
		} else {
			if (Tools.isToday(newLogDate)) {
				staffLogListView.setSelectTime(false);
			} else{
				staffLogListView.setSelectTime(true);
			}
			staffLogListView.getWorkListData(WORLONG_VIEW, newLogDate, true,
					true, true, CAMApp.staffId, CAMApp.getServerTime().getTime());
		}
	}

	/**
	 * Records each file name, the text after the last slash, under logid with progress 0; for
	 * example /a/b/c.jpg is stored as c.jpg.
	 */
	private void cacheWaitTransPhotoMap(ArrayList<String> mList, String logid) {
		for (int i = 0; i < mList.size(); i++) {
			String fileName = mList.get(i).substring(
					mList.get(i).lastIndexOf("/") + 1);
			app.updateUploadProgressMap(logid, fileName, 0);
		}
	}

	/**
	 * Saved by showEditText and passed to ReadChangTask when the appraisal is sent.
	 */
	private int position, type;

	private Handler appraiseHandler;

	/**
	 * Shows the appraisal bar for worklog and keeps the caller's handler for the reply. The
	 * keyboard is toggled 50 ms later on that handler, after the edit text has asked for focus.
	 */
	public void showEditText(WorkLog worklog, Handler fragmentHandler,
			int p, int t) {
		appraiseHandler = fragmentHandler;
		position = p;
		type = t;
		this.worklog = worklog;
		appraise_lay.bringToFront();
		appraise_lay.setVisibility(View.VISIBLE);
		appraise_edit.setFocusable(true);
		appraise_edit.requestFocus();
		appraise_edit.setFocusableInTouchMode(true);
		fragmentHandler.postDelayed(new Runnable() {

			public void run() {
				imm = (InputMethodManager) appraise_edit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 50);
		current = SHOW_EDITTEXT_VIEW;
	}

	/**
	 * Builds a new staff list for the tapped log's staff member, lays it over the manager list and
	 * queries it from now. Setting filter and FILTER_VIEW makes back and the left button leave
	 * through goOutFiletView. It also writes that staff id into CAMApp.userId.
	 */
	public void fileterStaffLog(WorkLog worklog) {
		AbstractActivityGroup.bottom.setVisibility(View.GONE);
		app.setWorklog(true);
		this.worklog = worklog;
		CAMApp.userId = worklog.getStaffId();
		String staffid = worklog.getStaffId();
		goAddWorkLog.setVisibility(View.INVISIBLE);
		goBackMore.setVisibility(View.VISIBLE);
		gobackLogText.setText(LIST);
		workLogTitle.setClickable(false);
		// Any exception while building or querying the list is only printed, leaving the state as
		// far as it got.
		try {
			staffLogListView = new StaffLoglistView(WorkLogMainActivity.this,
					getMylogHandler, proportion, app, true);
			staffLogListView.setStaffid(staffid);
			startLocProgressAnimation();
			workLogBody.addView(staffLogListView, Helper.fillparent);
			staffLogListView.bringToFront();
			workLogBody.bringChildToFront(staffLogListView);
			workLogBody.postInvalidate();
			Helper.waitingOn(bafflePlate);

			queryDate = System.currentTimeMillis();
			staffLogListView.setSelectTime(false);
			staffLogListView.getWorkListData(WORLONG_VIEW, queryDate, true,
					true, true, staffid, queryDate);
			workLoglistView.setVisibility(View.GONE);
			imge.setVisibility(View.INVISIBLE);
			titleName.setText(worklog.getStaffName());
			staffName = worklog.getStaffName();
			filter = true;
			current = FILTER_VIEW;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the log's local cache entry, found by log id in the .cam file named by staff id and
	 * log date under WORKLOG_PATH, then removes the log from each list that exists.
	 */
	public void deletelog(WorkLog worklog, boolean b) {
		if (null != workLoglistView) {
			String lastLogPath = Utils.WORKLOG_PATH + CAMApp.staffId
					+ File.separator + Tools.getDate(worklog.getLogDate())
					+ ".cam";
			utils.deleteLocationLog(worklog.getLogId(), lastLogPath);
			workLoglistView.deleteLog(worklog, b);
		}

		if (null != staffLogListView) {
			staffLogListView.deleteLog(worklog);
		}
	}

	public void alterLog(WorkLog worklog) {
		if (null != workLoglistView) {
			workLoglistView.alterLog(worklog);
		}
	}

	public void alterWorkLog(WorkLog worklog2) {
		if (null != workLoglistView) {
			workLoglistView.alterWorkLog(worklog2);
		}
	}

	/**
	 * Replaces any open form with a new one loaded from worklog, then lets titleHandler switch to
	 * alter mode. filter records which list goOutAlterLogView returns to.
	 */
	public void alterWorkLog(WorkLog worklog, Handler mFragmentHandler,
			int position, boolean filter) {
		AbstractActivityGroup.bottom.setVisibility(View.GONE);
		app.setWorklog(true);
		if (null != addWorkLogView) {
			workLogBody.removeView(addWorkLogView);
		}
		isAlter = true;
		hideAppriseEdit();
		addWorkLogView = new AddWorkLogView(this, proportion, WorkLogHandler,
				app, false);
		addWorkLogView.initWorklog(worklog, mFragmentHandler, position);
		titleHandler.sendEmptyMessage(0);
		this.filter = filter;
		if (isManager) {
			gobackText.setText(LIST);
		} else {
			gobackText.setText(MYLOG);
		}
	}

	/**
	 * Opens BodyMapActivity with the log's location and content. The staff name is replaced by the
	 * word for "me" when the log belongs to the current user.
	 */
	public void showMapView(WorkLog worklog) {
		Intent intent = new Intent();
		intent.setClass(this, BodyMapActivity.class);
		intent.putExtra("lat", worklog.getLat());
		intent.putExtra("lng", worklog.getLng());
		intent.putExtra("address", worklog.getAddress());
		intent.putExtra("content", worklog.getContent());
		if (worklog.getStaffId().equals(CAMApp.staffId)) {
			intent.putExtra("staffname", "我");
		} else {
			intent.putExtra("staffname", worklog.getStaffName());
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed by current. The method returns false for every key and does not call the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (current) {
			case WORLONG_VIEW:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				app.setWorklog(false);
				break;
			case ADD_WORLONG_VIEW:
				// While showSoftKeyboard is set, this press only clears it and the form stays
				// open.
				if (!showSoftKeyboard) {
					workLogBody.removeView(addWorkLogView);
					goOutAddLogView();
				} else {
					showSoftKeyboard = false;
				}
				break;
			case SELETC_TYPE_VIEW:
				current = ADD_WORLONG_VIEW;
				break;
			case FILTER_VIEW:
				goOutFiletView();
				break;
			case ALTER_WORKLOG_VIEW:
				if (!showSoftKeyboard) {
					goOutAlterLogView();
				} else {
					showSoftKeyboard = false;
				}
				break;
			// Closing the appraisal bar returns the mode to the filtered list or the main list,
			// depending on filter.
			case SHOW_EDITTEXT_VIEW:
				hideAppriseEdit();
				if (filter) {
					current = FILTER_VIEW;
				} else {
					current = WORLONG_VIEW;
				}
				break;
			case SHOW_TYPE_VIEW:
				goOutSelectTypeView();
				break;
			}
		}
		return false;
	}

	/**
	 * Needs progress bound by initView and operatingAnim loaded in onCreate.
	 */
	public void startLocProgressAnimation() {
		progress.setVisibility(View.VISIBLE);
		progress.startAnimation(operatingAnim);
	}

	/**
	 * The null check lets this run before initView has bound progress.
	 */
	public void stopLocProgressAnimation() {
		if (null != progress) {
			progress.clearAnimation();
			progress.setVisibility(View.GONE);
		}
	}

	public void setTiTle(long time) {
		titleName.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR
				.format(new Date(time)));
	}

	/**
	 * Creates the photo directory only when external storage is mounted; mkdirs also creates
	 * missing parents, and its result is not checked.
	 */
	public void mkdir() {
		String photo_dir = FileTools.IMAGE_PATH;
		// 创建文件目录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File PHOTO_DIR = new File(photo_dir);
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();// mkdirs创建多级目录
			}
		}
	}

	public void showBafflePlate() {
		bafflePlate.setVisibility(View.VISIBLE);
		workLogBody.bringChildToFront(bafflePlate);
		workLogBody.postInvalidate();
	}

	public void hideBafflePlate() {
		bafflePlate.setVisibility(View.GONE);
	}

	/**
	 * Hides the bar and the keyboard and clears the text, so the next showEditText starts empty.
	 */
	public void hideAppriseEdit() {
		appraise_lay.setVisibility(View.GONE);
		hideSoftKeyboard(appraise_edit);
		appraise_edit.setText("");
	}

	public void hideSoftKeyboard(EditText v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * The text is read before hideAppriseEdit clears it. Non-empty text is posted as JSON with the
	 * log id, type 1 and the content, and ReadChangTask reports to the handler kept by
	 * showEditText.
	 */
	class sumbitAppraise implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {

			String detal = appraise_edit.getText().toString();
			hideAppriseEdit();
			if (!detal.equals("")) {
				ReadChangTask changTask = new ReadChangTask(
						WorkLogMainActivity.this, appraiseHandler, null,
						position, type, detal);
				HttpPost post = new HttpPost(
						res.req(RequestURL.Path.ReadQuery));
				JSONObject object = new JSONObject();
				try {
					object.put("logid", worklog.getLogId());
					object.put("type", 1);
					object.put("content", detal);

					StringEntity entity = new StringEntity(object.toString(),
							"utf-8");
					post.setEntity(entity);

					changTask.execute(new HttpJson(post));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(WorkLogMainActivity.this,
						getResources().getString(R.string.empty),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shared cleanup runs first, then the goOut method for the current mode; in any other mode
	 * only the cleanup runs. It reads addWorkLogView.content, so a form must have been created
	 * before this button is used.
	 */
	class GoBackWorkLogList implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {
			hideSoftKeyboard(addWorkLogView.content);
			workLogBody.removeView(addWorkLogView);
			workLogTitle.setClickable(true);
			goAddWorkLog.setVisibility(View.VISIBLE);
			alterWorklogBtn.setVisibility(View.GONE);
			submitWorklogBtn.setVisibility(View.GONE);
			if (null != nodata) {
				nodata.bringToFront();
			}
			if (current == ADD_WORLONG_VIEW) {
				goOutAddLogView();
			} else if (current == ALTER_WORKLOG_VIEW) {
				goOutAlterLogView();
			} else if (current == FILTER_VIEW) {
				goOutFiletView();
			}
		}
	}

	class goBackAddLog implements View.OnClickListener {

		@Override
		public void onClick(View paramView) {
			goOutSelectTypeView();
		}
	}

	public Handler getNotifyPhotoGridHandler() {
		return notifyPhotoGridHandler;
	}

	public void setNotifyPhotoGridHandler(Handler photoGridHandler) {
		this.notifyPhotoGridHandler = photoGridHandler;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String username) {
		this.staffName = username;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String id) {
		this.logId = id;
	}

	public boolean isFashion() {
		return fashion;
	}

	public void setFashion(boolean fashion) {
		this.fashion = fashion;
	}

	public boolean isInitial() {
		return initial;
	}

	public void setInitial(boolean initial) {
		this.initial = initial;
	}

	public Handler getRenameFinishHandler() {
		return renameFinishHandler;
	}

	public void setRenameFinishHandler(Handler renameFinishHandler) {
		this.renameFinishHandler = renameFinishHandler;
	}

	public Handler getDeleteImageHandler() {
		return deleteImageHandler;
	}

	public void setDeleteImageHandler(Handler deleteImageHandler) {
		this.deleteImageHandler = deleteImageHandler;
	}

	/**
	 * On what 0, removes the named picture of logid from both lists; on 1, toasts the error text.
	 */
	Handler deleteImageHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				HashMap<String, Object> addedMap = (HashMap<String, Object>) msg.obj;
				String addImagePath = (String) addedMap.get("logpicture");
				String logid = (String) addedMap.get("logid");
				String picname = (String) addedMap.get("picname");
				workLoglistView.deleteImage(picname, logid);
				staffLogListView.deleteImage(picname, logid);

				break;
			case 1:

				Toast.makeText(WorkLogMainActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * uploadImgFlag selects the action: deleteImg removes the picture at picIndex (default 0) from
	 * the form, fail refreshes the lists, and any other value adds the logpicture maps to each
	 * list that exists.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cyvonia.action.broadcast")) {
				String uploadFalg = intent.getStringExtra("uploadImgFlag");
				if (uploadFalg.equals("deleteImg")) {
					int index = intent.getIntExtra("picIndex", 0);
					addWorkLogView.deleteImg(index);
				} else if (uploadFalg.equals("fail")) {
					// While filtering, both existing lists refresh; otherwise only the list for
					// the user's role refreshes.
					if (WorkLogMainActivity.this.filter) {
						if (null != staffLogListView) {
							staffLogListView.notifyDate();
						}
						if (null != workLoglistView) {
							workLoglistView.notifyDate();
						}
					} else {
						if (WorkLogMainActivity.this.isManager) {
							workLoglistView.notifyDate();
						} else {
							staffLogListView.notifyDate();
						}
					}
				} else {
					SerializableList serList = (SerializableList) intent
							.getSerializableExtra("logpicture");
					ArrayList<HashMap<String, Object>> addedMapList = serList
							.getList();
					if (workLoglistView != null) {
						workLoglistView.addImage(addedMapList);
					}
					if (staffLogListView != null) {
						staffLogListView.addImage(addedMapList);
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}


}
