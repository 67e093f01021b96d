/*
 * Books the room passed in the launching intent for a chosen time window and, when the meeting
 * switch is on, also creates a meeting tied to that booking. onCreate reads the room, back label
 * and suggested start from the intent, builds the form, and moves the start to at least five
 * minutes ahead with a one-hour default length. Picker dialogs and child screens report back
 * through dateHandler and onActivityResult, which update shared fields such as startTime,
 * remindType, attdsChoiced, ccsChoiced, meetCheck and fileList. Submitting checks the times, and
 * the meeting form when the switch is on, then sends the booking through MRBookTask. bookHandler
 * either finishes or posts a MeetingBean built with the returned booking id, whose outcome
 * saveHandler handles.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.activity.MeetContentActivity;
import com.cyvonia.cam.android.meeting.activity.MeetRemindActivity;
import com.cyvonia.cam.android.meeting.activity.MeetSearchLocActivity;
import com.cyvonia.cam.android.meeting.adapter.MeetFileAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.task.RequestCreatMeet;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetCheckUtil;
import com.cyvonia.cam.android.meeting.util.MeetDateSelect;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.UUID;

public class MRAddBookActivity extends BaseWatcherActivity {
	private CAMApp app;
	public RelativeLayout baffleLayout;
	private EditText edt_remark;
	private TextView tv_starttime, tv_endtime, tv_submit;
	private String backStr;
	private LayoutProportion lp;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; PRIORITY is
	 * matched there but has no effect, and the photo codes 1024 to 1027 are matched as bare
	 * numbers instead.
	 */
	public static final int ACTIVITY_FOR_RESULT_PRIORITY = 0;
	public static final int ACTIVITY_FOR_RESULT_ATTDS = 1;
	public static final int ACTIVITY_FOR_RESULT_CCS = 2;
	public static final int ACTIVITY_FOR_RESULT_CONTENT = 3;
	public static final int ACTIVITY_FOR_RESULT_REMIND = 6;
	public static final int ACTIVITY_FOR_RESULT_CHECK=9;
	/**
	 * Key under which the check-in screen returns its MeetingCheck in the
	 * ACTIVITY_FOR_RESULT_CHECK branch.
	 */
	public static final String EXTRA_MEET_CHECK="extra_check";
	public static final int SELECT_FILE = 11;
	/**
	 * Attachment cap: FileOnclick uses it to compute how many more files may be picked, and the
	 * SELECT_FILE branch stops adding once fileList reaches it.
	 */
	public static final int LIMINT_FILE = 5;
	private RelativeLayout meetingLayout;//创会议body
	private SlipButton sbtn_meetingEnable;//是否创建会议的开关
	private ScrollView scrollView;
	private ForScrollListView fileListView;
	private TextView checkTv;
	/**
	 * Debounce for the two time fields: cleared on tap, set back 500 ms after the picker dialog is
	 * shown, so a quick double tap opens one dialog.
	 */
	private boolean click_able = true;
	private RelativeLayout checkClearLay;
	/**
	 * Null means no check-in is set; it is replaced by the check-in screen's result, nulled by the
	 * clear button, and copied into the meeting as is.
	 */
	private MeetingCheck meetCheck;
	private SlipButton priorityBtn;
	private TextView remindTv, attdsTv, ccsTv;
	private InstantAutoComplete themeEd;
	private ArrayAdapter<String> themeAdapter;
	private TextView contentEd;
	private LinearLayout fileImgLay;
	private ForScrollListView historyListView;
	private MRBean mrBean;
	private DelFileReceiver delReceiver;
	/**
	 * Chosen attendees and CC staff; changeMembers keeps a person from being in both lists after
	 * either screen returns.
	 */
	private ArrayList<Staff> attdsChoiced = new ArrayList<Staff>();
	private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
	private ArrayList<FileBean> fileList;
	private MeetFileAdapter adapter;
	/**
	 * Set once the end picker is opened; after that, picking a start no longer moves the end text
	 * to start plus one hour.
	 */
	private boolean hasModifyFinish = false;
	/**
	 * Reminder settings sent to MeetRemindActivity and to GetAttdsCCsUtil; type 9700 pairs with
	 * advanceMinutes, type 9800 with customTime, and -1 means no advance has been accepted yet.
	 */
	private int remindType = 9700, advanceMinutes = -1;
	/**
	 * startTime is the chosen start in epoch milliseconds, set in initView and by the start
	 * picker; customTime stays 0 until a type 9800 reminder is accepted.
	 */
	private long startTime = 0, customTime;
	private String content;
	private MeetPhotoUtil photoUtil;
	private NoScrollGrid picGrid;
	private RelativeLayout checkLayout;
	private TextView tv_loc;
	/**
	 * Used once, to open the theme history a moment after the screen is built.
	 */
	private Handler delayShowHistoryHandler = new Handler();
	/**
	 * Message codes shared by both date handlers: sent to dateandtimeHandler to open a picker, and
	 * matched again in dateHandler for the value the dialog returns.
	 */
	public static final int SHOW_STARTDATEPICK = 0;
	public static final int SHOW_ENDDATEPICK   = 1;//控制显示日期选择控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Done before super.onCreate, ahead of any layout inflation.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mraddroombook);
		app = CAMApp.getInstance();
		// Order matters: initView reads mrBean and startTime set by initData, initListView needs
		// fileListView found by initView, and photoUtil needs picGrid.
		initData();
		initView();
		initListView();
		photoUtil = new MeetPhotoUtil(this, picGrid, app, 20, -1);
	}

	private void initData() {
		// "back" is the label for the back button, "data" the room being booked, and "starttime" a
		// suggested start in milliseconds (0 when absent, which initView then replaces).
		backStr = getIntent().getStringExtra("back");
		mrBean = (MRBean) getIntent().getSerializableExtra("data");
		startTime = getIntent().getLongExtra("starttime", 0);
	}

	private void initListView() {
		fileList = new ArrayList<FileBean>();
		// The adapter holds the same fileList instance, so later adds and removals only need
		// notifyDataSetChanged.
		adapter = new MeetFileAdapter(this, fileList, -1);
		fileListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		fileListView.setDividerHeight(0);
	}

	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		LayoutInflater lay = LayoutInflater.from(this);
		// The progress overlay is built once and switched off here; it is shown during submission
		// and photo handling and hidden again by the result handlers.
		View baffleView = lay.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar1 = (ProgressBar) baffleView.findViewById(
						R.id.progressBar1);
		Helper.setProgressFor6(progressBar1);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		ImageView backImg = (ImageView) findViewById(R.id.img_back);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		titleLayout.getLayoutParams().height = lp.titleH;
		//初始化控件
		edt_remark = (EditText) findViewById(R.id.edt_remark);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		// Same "back" extra as backStr, applied to the title bar label.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("back"))) {
			((TextView) findViewById(R.id.tv_back)).setText(getIntent()
					.getStringExtra("back"));
		}
		Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		//创会议控件
		sbtn_meetingEnable = (SlipButton) findViewById(R.id.sbtn_meetingEnable);
		meetingLayout = (RelativeLayout) findViewById(R.id.creat_meeting_body);
		// The meeting part starts enabled; toggling only shows or hides its body, and
		// SaveOnClickListener and bookHandler read getStatus to decide whether a meeting is
		// validated and created.
		sbtn_meetingEnable.setStatus(true);
		sbtn_meetingEnable.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					meetingLayout.setVisibility(View.VISIBLE);
				} else {
					meetingLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		tv_loc.setVisibility(View.VISIBLE);
		// mrBean must be present: its location is shown here and later becomes the meeting place,
		// and its id is the room sent with the booking.
		tv_loc.setText(mrBean.getLocation());
		RelativeLayout themeLayout = (RelativeLayout) findViewById(R.id.create_meet_theme_layout);
		checkLayout = (RelativeLayout) findViewById(R.id.meeting_detail_check_layout);
		RelativeLayout priorityLayout = (RelativeLayout) findViewById(R.id.create_meet_priority_layout);
		RelativeLayout remindLayout = (RelativeLayout) findViewById(R.id.create_meet_remind_layout);
		RelativeLayout attdsLayout = (RelativeLayout) findViewById(R.id.create_meet_attds_layout);
		RelativeLayout ccLayout = (RelativeLayout) findViewById(R.id.create_meet_cc_layout);
		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.create_meet_content_layout);
		RelativeLayout picLayout = (RelativeLayout) findViewById(R.id.create_meet_pic_layout);
		RelativeLayout fileLayout = (RelativeLayout) findViewById(R.id.create_meet_file_layout);
		TextView backTv = (TextView) findViewById(R.id.meeting_back_tv);
		scrollView = (ScrollView) findViewById(cn.bertsir.zbar.R.id.scrollView);
		fileImgLay = (LinearLayout) findViewById(R.id.create_meet_fujian_lay);
		fileListView = (ForScrollListView) findViewById(R.id.create_meet_file_list);
		picGrid = (NoScrollGrid) findViewById(R.id.create_meet_photo_grid);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		contentEd = (TextView) findViewById(R.id.create_meet_content);
		themeEd = (InstantAutoComplete) findViewById(R.id.create_meet_theme);
		// Must follow the themeEd lookup, since the adapter is attached to it.
		initAdater();
		checkTv = (TextView) findViewById(R.id.meeting_detail_check);
		checkClearLay = (RelativeLayout) findViewById(R.id.meeting_detail_check_clear_lay);
		priorityBtn = (SlipButton) findViewById(R.id.create_meet_priority_slipbtn);
		remindTv = (TextView) findViewById(R.id.create_meet_remind);
		attdsTv = (TextView) findViewById(R.id.create_meet_attds);
		ccsTv = (TextView) findViewById(R.id.create_meet_cc);

		ImageView attdsChooseImg = (ImageView) findViewById(R.id.create_meet_attds_choose);
		ImageView ccChooseImg = (ImageView) findViewById(R.id.create_meet_cc_choose);
		ImageView remindChooseImg = (ImageView) findViewById(R.id.create_meet_remind_choose);
		ImageView contentChooseImg = (ImageView) findViewById(R.id.create_meet_content_choose);
		ImageView checkChooseImg = (ImageView) findViewById(R.id.meeting_detail_check_choose);

		historyListView = (ForScrollListView) findViewById(R.id.create_meet_place_history);

		if (!StringUtil.isEmpty(backStr))
			backTv.setText(backStr);
		historyListView.setFadingEdgeLength(0);
		historyListView.setCacheColorHint(0);
		historyListView.setDivider(getResources().getDrawable(
				R.drawable.divider_bg));
		historyListView.setDividerHeight(1);

		setSlipBtnSize();

		Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);

		Helper.setHeightAndWidth(remindChooseImg, lp.item_enter,
				lp.item_enter);
		Helper.setHeightAndWidth(attdsChooseImg, lp.item_enter,
				lp.item_enter);
		Helper.setHeightAndWidth(ccChooseImg, lp.item_enter,
				lp.item_enter);
		Helper.setHeightAndWidth(contentChooseImg, lp.item_enter,
				lp.item_enter);
		Helper.setHeightAndWidth(checkChooseImg, lp.item_enter,
				lp.item_enter);

		themeLayout.getLayoutParams().height = lp.tableRowH;
		priorityLayout.getLayoutParams().height = lp.tableRowH;
		remindLayout.getLayoutParams().height = lp.tableRowH;
		attdsLayout.getLayoutParams().height = lp.tableRowH;
		ccLayout.getLayoutParams().height = lp.tableRowH;
		contentLayout.getLayoutParams().height = lp.tableRowH;
		fileLayout.getLayoutParams().height = lp.tableRowH;
		picLayout.getLayoutParams().height = lp.tableRowH_Reason;

		checkLayout.setOnClickListener(new CheckOnClickListener());
		checkClearLay.setOnClickListener(new ClearCheckOnClickListener());

		// Priority starts off; buildMeetingBean maps on to 1 and off to 2.
		priorityBtn.setStatus(false);

		// A start that is missing or less than five minutes away becomes now plus five minutes;
		// for example, a suggested start of 0 with the clock at 10:00:30 becomes 10:05:30, and the
		// end text is formatted from that value plus one hour.
		if (startTime < System.currentTimeMillis() + 5 * 60 * 1000)
			startTime = System.currentTimeMillis() + 5 * 60 * 1000;
		String start = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
				.format(startTime);
		String end = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
				.format(startTime + 60 * 60 * 1000);
		// Parsing the formatted text back drops whatever the format does not show, so startTime
		// equals what tv_starttime displays; on failure it keeps the unparsed value.
		try {
			startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
					start).getTime();
		}  catch (ParseException e) {
			e.printStackTrace();
		}
		tv_starttime.setOnClickListener(new TimeChooseListener(true));
		tv_endtime.setOnClickListener(new TimeChooseListener(false));
		tv_starttime.setText(start);
		tv_endtime.setText(end);

		tv_submit.setOnClickListener(new SaveOnClickListener());

		// Each touch on the theme field shows the history list or filters it by the typed text.
		themeEd.setOnTouchListener(new ShowHistoryThemeListener());

		attdsLayout.setOnClickListener(new AttdsListener());
		ccLayout.setOnClickListener(new CCsListener());
		priorityBtn.SetOnChangedListener(new PriotyChangeListener());
		remindLayout.setOnClickListener(new RemindListener());
		contentLayout.setOnClickListener(new ContentListener());
		fileImgLay.setOnClickListener(new FileOnclick());
		// Replaces the click listener set on backLayout earlier; both call goback.
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goback();

			}
		});

		// Opens the theme history 500 ms after setup; any error thrown there is swallowed so the
		// screen still opens.
		delayShowHistoryHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					showHistoryTheme();
				} catch (Throwable e) {

				}
			}
		}, 500);

	}
	/**
	 * Shared exit path for the back button, back key and successful submission: hides the
	 * keyboard, finishes, and plays the slide-right transition.
	 */
	private void goback() {
		hideKeyBoard();//隐藏键盘
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	/**
	 * 隐藏键盘
	 */
	private void hideKeyBoard(){
		Helper.hideInputMethod(this, edt_remark);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also runs goback before the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();// 回退
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One listener class serves both time fields; isStart chooses which text is sent as the
	 * picker's starting value and which message code is used.
	 */
	private class TimeChooseListener implements OnClickListener {
		private boolean isStart;

		public TimeChooseListener(boolean isStart) {
			this.isStart = isStart;
		}

		@Override
		public void onClick(View v) {
			if (click_able) {
				try {
					Helper.hideInputMethod(MRAddBookActivity.this, themeEd);
				} catch (Throwable e) {

				}
				// Cleared before the message is sent and restored in showSelectDateView, so taps
				// in between are ignored.
				click_able = false;
				if (isStart) {
					Message sMsg = new Message();
					sMsg.what = SHOW_STARTDATEPICK;
					sMsg.obj = tv_starttime.getText().toString();
					dateandtimeHandler.sendMessage(sMsg);
				} else {
					// Marked as soon as the end picker opens, even if the user then cancels, so
					// later start changes leave the end alone.
					hasModifyFinish = true;
					Message eMsg = new Message();
					eMsg.what = SHOW_ENDDATEPICK;
					eMsg.obj = tv_endtime.getText().toString();
					dateandtimeHandler.sendMessage(eMsg);
				}

			}
		}

	}

	/**
	 * 显示选择开始或者结束日期控件的Handler
	 */
	Handler dateandtimeHandler = new Handler() {
		// Turns the tap message into a picker dialog, passing the current field text through as
		// msg.obj.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATEPICK:
				showSelectDateView(SHOW_STARTDATEPICK, msg.obj);// 显示日期控件的方法
				break;
			case SHOW_ENDDATEPICK:
				showSelectDateView(SHOW_ENDDATEPICK, msg.obj);// 显示日期控件的方法
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a MeetDateSelect dialog that reports the picked value to dateHandler under the same
	 * code; obj, when present, is the current field text used as the dialog's starting value.
	 */
	private void showSelectDateView(int showStartDate, Object obj) {
		Dialog dialog = new MeetDateSelect(this, R.style.Dialog, dateHandler,
				showStartDate);
		if (obj != null)
			((MeetDateSelect) dialog).setLastSetDateTime((String) obj);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.selectdatestyle); // 添加动画
		dialog.show();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// This local lp hides the field of the same name; the dialog is pinned to the bottom and
		// stretched to the full display width.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		window.setAttributes(lp);

		// Lets the time fields respond again 500 ms after the dialog is shown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				click_able = true;
			}
		}, 500);
	}

	/**
	 * Receives the picked value as a Bundle with "monthday", "hour" and "minute", and builds
	 * "monthday" plus an ideographic space plus zero-padded "HH:mm"; hour 9 and minute 5 give
	 * "09:05".
	 */
	Handler dateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATEPICK:
				Bundle b = (Bundle) msg.obj;
				StringBuilder sDate = new StringBuilder();
				sDate.append(b.getString("monthday")
						+ "\u3000"
						+ (b.getInt("hour") < 10 ? "0" + b.getInt("hour") : b
								.getInt("hour"))
						+ ":"
						+ (b.getInt("minute") < 10 ? "0" + b.getInt("minute")
								: b.getInt("minute")));
				updateDateDisplay(true, sDate);
				try {
					// Only the start branch updates startTime; if the end picker has never been
					// opened, the end text follows at start plus one hour, so picking 14:30 shows
					// an end of 15:30.
					startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
							.parse(sDate.toString()).getTime();
					if (!hasModifyFinish) {
						long endTime = startTime + 1000 * 60 * 60;
						StringBuilder eDate = new StringBuilder();
						eDate.append(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
								.format(endTime));
						updateDateDisplay(false, eDate);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			case SHOW_ENDDATEPICK:
				Bundle eb = (Bundle) msg.obj;
				StringBuilder endDate = new StringBuilder();
				endDate.append(eb.getString("monthday")
						+ "\u3000"
						+ (eb.getInt("hour") < 10 ? "0" + eb.getInt("hour") : eb
								.getInt("hour"))
						+ ":"
						+ (eb.getInt("minute") < 10 ? "0" + eb.getInt("minute")
								: eb.getInt("minute")));
				// The end has no field of its own; it is read back from tv_endtime when
				// submitting.
				updateDateDisplay(false, endDate);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Sizes the priority switch by screen density bucket from 120 to 640 (480 and 640 get the same
	 * size); any other density keeps the layout's size.
	 */
	private void setSlipBtnSize() {
		if (priorityBtn != null) {
			int density = Helper.getScreenDensityInInt(this);
			switch (density) {
			case 120:
				Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 26), DensityUtil.dip2px(this, 45));
				break;
			case 160:
				Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 50));
				break;
			case 240:
				Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 55));
				break;
			case 320:
				Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 31), DensityUtil.dip2px(this, 59));
				break;
			case 480:
				Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 37), DensityUtil.dip2px(this, 63));
				break;
			case 640:
				Helper.setHeightAndWidth(priorityBtn, DensityUtil.dip2px(this, 37), DensityUtil.dip2px(this, 63));
				break;
			}
		}
	}

	/**
	 * Opens the content editor with the current content, if any, in editable mode; the result
	 * comes back under ACTIVITY_FOR_RESULT_CONTENT.
	 */
	private class ContentListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(MRAddBookActivity.this,
					MeetContentActivity.class);
			if (!StringUtil.isEmpty(content)) {
				intent.putExtra("content", content);
			}
			intent.putExtra("is_can_edit", true);
			intent.putExtra("back_text", "新建预订");
			startActivityForResult(intent, ACTIVITY_FOR_RESULT_CONTENT);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Starts with an empty list; showHistoryTheme later swaps in an adapter filled with history.
	 */
	private void initAdater() {
		themeAdapter = new ArrayAdapter<String>(this,
				R.layout.edit_history_item, new ArrayList<String>());
		themeEd.setAdapter(themeAdapter);
	}

	@Override
	protected void onResume() {
		// Registers only when no receiver exists yet, and the field is never reset, so later
		// onResume calls do not register a second one; onDestroy unregisters it.
		if(delReceiver == null){
			IntentFilter intentFilter = new IntentFilter(
					"file_del_intent_filter");
			delReceiver = new DelFileReceiver();
			registerReceiver(delReceiver, intentFilter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(delReceiver != null){
			unregisterReceiver(delReceiver);
		}
		super.onDestroy();
	}

	// 处理被删除文件的广播接受者
	private class DelFileReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String fileid = intent.getStringExtra("fileid");
			CAMLog.v("respone","执行");
			if (fileid != null && !fileid.equals("")) {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean fileBean = fileList.get(i);
					if (fileBean.getId().equals(fileid)) {
						fileList.remove(fileBean);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Clears the check-in choice and hides the clear button, so no check-in is copied into the
	 * meeting.
	 */
	private class ClearCheckOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			meetCheck=null;
			checkTv.setText("");
			checkClearLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the location search with the current check-in, if any, and asks it to show its save
	 * button; the choice returns under ACTIVITY_FOR_RESULT_CHECK.
	 */
	private class CheckOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(MRAddBookActivity.this,
					MeetSearchLocActivity.class);
			intent.putExtra("extra_check_loc", meetCheck);
			intent.putExtra("extra_show_savebtn", true);
			startActivityForResult(intent, ACTIVITY_FOR_RESULT_CHECK);
		}
	}

	/**
	 * Does nothing; the priority state is read from priorityBtn when the meeting is built.
	 */
	private class PriotyChangeListener implements SlipButton.OnChangedListener {
		@Override
		public void OnChanged(boolean checkState) {

		}

	}

	/**
	 * Disables the submit button until a result or rejection re-enables it; a parse failure leaves
	 * the times at 0, which the first check below then rejects.
	 */
	private class SaveOnClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			tv_submit.setClickable(false);
			long stime = 0;
			long ftime = 0;
			try {
				stime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
						tv_starttime.getText().toString()).getTime();
				ftime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
						tv_endtime.getText().toString()).getTime();
			} catch (ParseException e) {
				tv_submit.setClickable(true);
				e.printStackTrace();
			}
			// Checks run in order, start in the future, end in the future, end after start, and
			// each rejection re-enables the button and returns.
			if(stime <= System.currentTimeMillis()){
				T.showShort(MRAddBookActivity.this,"预订开始时间不能早于当前时间");
				tv_submit.setClickable(true);
				return;
			} else if(ftime <= System.currentTimeMillis()){
				T.showShort(MRAddBookActivity.this,"预订结束时间不能早于当前时间");
				tv_submit.setClickable(true);
				return;
			} else if(ftime <= stime){
				T.showShort(MRAddBookActivity.this,"预订结束时间不能早于开始时间");
				tv_submit.setClickable(true);
				return;
			}
			/**
			 * 只有当用户选择创会议时提交信息才进行校验，如果不创会议只进行时间有效性判断
			 */
			if (sbtn_meetingEnable.getStatus() && !checkMeeting()) {
				return;
			}
			String bookname = edt_remark.getText().toString().trim();
			// The overlay stays up until bookHandler or saveHandler reports back.
			baffleLayout.setVisibility(View.VISIBLE);
			MRBookTask task = new MRBookTask(MRAddBookActivity.this, bookHandler, null);
			task.bookAdd(stime, ftime, mrBean.getId(),bookname);
		}
	}

	/**
	 * what 0 means the booking call returned; its data carries the booking id under "id", and an
	 * empty id is handled like a failure. Any other code is a failure with a String in obj.
	 */
	private Handler bookHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				String doorId=msg.getData().getString("id");
				if (TextUtils.isEmpty(doorId)) {
					baffleLayout.setVisibility(View.GONE);
					tv_submit.setClickable(true);
					T.showShort(MRAddBookActivity.this, "未能获取预订信息，请稍后重试");
				} else {
					// With the switch on, success waits for the meeting request, which carries the
					// booking id; otherwise the screen returns RESULT_OK at once.
					if (sbtn_meetingEnable.getStatus()) {
						RequestCreatMeet.post(MRAddBookActivity.this,
								buildMeetingBean(doorId), saveHandler);
					} else {
						T.showShort(CAMApp.getInstance(), "会议室预订成功");
						setResult(RESULT_OK);
						goback();
					}
				}
			} else {// 失败
				baffleLayout.setVisibility(View.GONE);
				tv_submit.setClickable(true);
				String msgStr = (String)msg.obj;
				T.showShort(MRAddBookActivity.this, msgStr);
			}
			return true;
		}
	});
	// 保存创建的会议
	private Handler saveHandler = new Handler() {

		public void handleMessage(Message msg) {
			tv_submit.setClickable(true);
			switch (msg.what) {
			case 0:
				T.showShort(CAMApp.getInstance(), "会议室预订成功");
				Helper.waitingOff(baffleLayout);
				setResult(RESULT_OK);
				goback();
				break;
			case 101:
				Helper.waitingOff(baffleLayout);
				break;
			}
		}
	};
	// 验证时间是否合理和被选人集合是否合理
	private boolean checkMeeting() {
		long startTime = 0;
		long finishTime = 0;
		try {
			startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
					tv_starttime.getText().toString()).getTime();
			finishTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
					tv_endtime.getText().toString()).getTime();
		} catch (ParseException e) {
			tv_submit.setClickable(true);
			e.printStackTrace();
		}

		if (meetCheck != null) {

				// The check-in start time comes from the meeting start and the check-in's own
				// advance value, so it follows any change of start made after the check-in was
				// chosen.
				meetCheck.setStartCheckTime(MeetCheckUtil.getStartCheckTime(
						startTime, meetCheck.getAdvance()));
				CAMLog.e("meeting", "startchecktime="+meetCheck.getCheckTime());

		}
		// Computed from the startTime field rather than the local value parsed above; a result of
		// 0 skips the reminder check at the end.
		long remindTime = GetAttdsCCsUtil.getRemindTime(remindType,
				advanceMinutes, customTime, this.startTime);

		if (StringUtil.isEmpty(themeEd.getText().toString())) {
			T.showShort(this, "主题不能为空");
			tv_submit.setClickable(true);
			return false;
		}

		// Attendees are checked through the displayed names, which onActivityResult clears when
		// the chosen list comes back empty.
		if (StringUtil.isEmpty(attdsTv.getText().toString())) {
			T.showShort(this, "请选择参与人");
			tv_submit.setClickable(true);
			return false;
		}
		
		if (startTime <= System.currentTimeMillis()) {
			T.showShort(this, "开始时间不能早于当前时间");
			tv_submit.setClickable(true);
			return false;
		}
		
		if (finishTime <= System.currentTimeMillis()) {
			T.showShort(this, "结束时间不能早于当前时间");
			tv_submit.setClickable(true);
			return false;
		}
		
		if (finishTime <= startTime) {
			T.showShort(this, "结束时间不能早于开始时间");
			tv_submit.setClickable(true);
			return false;
		}

		if (remindTime != 0 && remindTime < System.currentTimeMillis()) {
			T.showShort(this, "会议提醒时间不能早于当前时间");
			tv_submit.setClickable(true);
			return false;
		}
		return true;
	}

	/**
	 * Writes the picked text into the start or end field and turns it black.
	 */
	private void updateDateDisplay(boolean isStart, StringBuilder dates) {
		TextView tv = null;
		tv = isStart ? tv_starttime : tv_endtime;
		tv.setTextColor(Color.BLACK);
		tv.setText(dates);
	}
	/**
	 * Opens the file picker with the remaining slots and a byte limit: with 2 files attached
	 * max_num is 3, and a fileSizeLimit of 10 gives 10 × 1024 × 1024 = 10485760.
	 */
	private class FileOnclick implements OnClickListener {

		@Override
		public void onClick(View view) {
			if (fileList.size() < 5) {
				Intent intent = new Intent();
				intent.putExtra("limit_size", CAMApp.getInstance().fileSizeLimit * 1024L * 1024L);
				int max_num = LIMINT_FILE - fileList.size();
				intent.putExtra("is_need_change_fileid", false);
				intent.putExtra("max_num", max_num);
				intent.putExtra("limit_msg", "最多只能上传5个文件");
				intent.putExtra("btn_str", "完成");
				intent.setClass(MRAddBookActivity.this, FileActivity.class);
				startActivityForResult(intent, SELECT_FILE);
			} else {
				T.showLong(MRAddBookActivity.this, "最多只能上传5个文件");
			}

		}

	}
	private class ShowHistoryThemeListener implements OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			showHistoryTheme();
			return false;
		}

	}

	/**
	 * With an empty theme, loads the three history themes into a new adapter and opens the
	 * dropdown; otherwise filters the dropdown by the typed text.
	 */
	private void showHistoryTheme() {
		ArrayList<String> mThemes = CAMApp.getInstance().getMeetingDbHelper(
				CAMApp.getInstance().getTenant()).getTop3HistoryTheme();
		String theme = themeEd.getText().toString();
		if (theme == null || theme.equals("")) {
			themeAdapter = new ArrayAdapter<String>(this,
					R.layout.edit_history_item, mThemes);
			themeEd.setAdapter(themeAdapter);
			themeAdapter.notifyDataSetChanged();
			themeEd.showDropDown();
		} else {
			themeEd.actionFilter();
		}
	}

    /**
     * Opens the staff picker with the current attendees preselected and the CC staff passed as a
     * disabled list, so the picker can ask before moving a person across; "hasSelf" is false here.
     */
    private class AttdsListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            final Intent newIntent = new Intent(MRAddBookActivity.this,SelectStaffActivity.class);
            if(attdsChoiced!=null&&attdsChoiced.size()>0){
                newIntent.putExtra("newList", attdsChoiced);
            }
            if(ccsChoiced!=null&&ccsChoiced.size()>0){
                   newIntent.putExtra("disable_click_list", ccsChoiced);
            }
            newIntent.putExtra("hasSelf", false);
            newIntent.putExtra("message", "已被设置为抄送人，是否将其移动到参与人");
            startActivityForResult(newIntent, ACTIVITY_FOR_RESULT_ATTDS);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        
        }
        
    }
    /**
     * Mirror of AttdsListener with the lists swapped; no "hasSelf" extra is sent.
     */
    private class CCsListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            final Intent newIntent = new Intent(MRAddBookActivity.this,SelectStaffActivity.class);
            if(ccsChoiced!=null&&ccsChoiced.size()>0){
                newIntent.putExtra("newList", ccsChoiced);
            }
            if(attdsChoiced!=null&&attdsChoiced.size()>0){
                newIntent.putExtra("disable_click_list", attdsChoiced);
            }
            newIntent.putExtra("message", "已被设置为参与人，是否将其移动到抄送人");
            startActivityForResult(newIntent, ACTIVITY_FOR_RESULT_CCS);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        
        }
        
    }
    /**
     * Sends the current reminder settings and the start parsed from the shown text, or 0 if it
     * fails to parse, so the reminder screen can bound its choices.
     */
    private class RemindListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            final Intent i = new Intent(MRAddBookActivity.this,MeetRemindActivity.class);
            i.putExtra("back_text", "新建预订");
            i.putExtra("type", remindType);
            i.putExtra("extra_remind_advance_value", advanceMinutes);
            i.putExtra("alarmtime", customTime);
            long time = 0;
            try {
                time = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
                        tv_starttime.getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            i.putExtra("starttime", time);
            startActivityForResult(i,
                    ACTIVITY_FOR_RESULT_REMIND);
        }
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case ACTIVITY_FOR_RESULT_PRIORITY:
			break;
		case ACTIVITY_FOR_RESULT_ATTDS:
			if (resultCode == RESULT_OK) {
				// After attendees change, anyone also in the CC list is removed from it by
				// changeMembers and the CC text is redrawn; an empty result clears only the
				// attendee text.
				attdsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
				if (attdsChoiced != null && attdsChoiced.size() > 0) {
					attdsTv.setText(GetAttdsCCsUtil.getNameStringByArray(attdsChoiced));
					changeMembers(attdsChoiced,ccsChoiced);
					if(ccsChoiced!=null&&ccsChoiced.size()>0){
						ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
					}else{
						ccsTv.setText("");
					}
				} else {
					attdsTv.setText("");
				}
			}
			break;
		case ACTIVITY_FOR_RESULT_CCS:
			if (resultCode == RESULT_OK) {
				// Mirror case: new CC staff are removed from the attendee list and the attendee
				// text is redrawn.
				ccsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
				if (ccsChoiced != null && ccsChoiced.size() > 0) {
					ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
					changeMembers(ccsChoiced,attdsChoiced);
					if(attdsChoiced!=null&&attdsChoiced.size()>0){
						attdsTv.setText(GetAttdsCCsUtil.getNameStringByArray(attdsChoiced));
					}else{
						attdsTv.setText("");
					}
				} else {
					ccsTv.setText("");
				}
			}
			break;

		case ACTIVITY_FOR_RESULT_CONTENT:
			if (resultCode == RESULT_OK) {
				String contentName = data.getStringExtra("content");
				if (!StringUtil.isEmpty(contentName)) {
					contentEd.setText(contentName);
					contentEd.setTextColor(Color.BLACK);
					content = contentName;
				} else {
					contentEd.setText("");
				}
			}
			break;
		case ACTIVITY_FOR_RESULT_REMIND:
			if (resultCode == RESULT_OK) {
				// Type 9800 brings an absolute time, which must lie between now and startTime;
				// type 9700 brings advance minutes, rejected when start minus minutes is before
				// now (a 10:30 start with 45 minutes at 10:00 gives 9:45 and is rejected). A
				// rejection returns before remindType changes, so the earlier setting stays.
				int type = data.getIntExtra("extra_remind_type", 9700);
				switch (type) {
				case 9800:
					long inputTime = data.getLongExtra(
							"extra_remind_time_value", 0);
					if (inputTime > startTime) {
						T.showLong(CAMApp.getInstance(), "提醒时间不能晚于会议开始时间");
						return;
					} else if (inputTime < System.currentTimeMillis()) {
						T.showLong(CAMApp.getInstance(), "提醒时间不能早于当前时间");
						return;
					}
					customTime = inputTime;
					break;
				case 9700:
					int time = data.getIntExtra(
							"extra_remind_advance_value", -1);
					if ((startTime - 1000 * 60 * time) < System
							.currentTimeMillis()) {
						T.showLong(CAMApp.getInstance(), "提醒时间不能早于当前时间");
						return;
					}
					advanceMinutes = time;
					break;
				default:
					break;
				}
				// Other types are stored without checks; the label is rebuilt from all three
				// settings.
				remindType = type;
				remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(remindType, advanceMinutes, customTime));
			}
			break;
			
		case ACTIVITY_FOR_RESULT_CHECK:
			if (data != null) {
				// meetCheck is replaced by whatever came back, but the label and clear button
				// change only when a location name is present.
				meetCheck=(MeetingCheck) data.getSerializableExtra(EXTRA_MEET_CHECK);
				if (meetCheck != null && !StringUtil.isEmpty(meetCheck.getLocName())) {
					checkTv.setText(meetCheck.getLocName());
					checkClearLay.setVisibility(View.VISIBLE);
				}
			}
			break;
			
		// Adds picked files until fileList holds five, stamping each with the own staff id, a
		// generated id when it has none, and the add flag; with 3 attached and 4 picked, 2 are
		// added and the rest are refused.
		case SELECT_FILE:
            if (data != null) {
                ArrayList<FileBean> list = (ArrayList<FileBean>) data
                        .getSerializableExtra("extra_file_list");
                ArrayList<FileBean> formList = new ArrayList<FileBean>();
                if (list != null && list.size()>0) {
                    for (int i = 0; i < list.size(); i++) {
                        FileBean bean = list.get(i);
                        if (fileList.size() < LIMINT_FILE) {
                            bean.setStaffId(app.getSelfId());
                            if (bean.getId() == null
                                    || bean.getId().equals("")) {
                                bean.setId(MD5.encode(UUID.randomUUID()
                                        .toString()));
                            }
                            bean.setAdd(true);
                            fileList.add(bean);

                        } else {
                            T.showLong(this, "最多只能上传5个附件");
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // Scrolls down whether or not any file came back.
            scrollToBottom();
            break;
		// The picked photo paths go to photoUtil's handler as code 1028 with the overlay shown; a
		// cancelled result or missing data returns a Toast instead.
		case 1027:
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (data != null) {
				baffleLayout.setVisibility(View.VISIBLE);
				ArrayList<String> paths = data.getStringArrayListExtra(PhotoActivity.PATHS);
				Message msg = new Message();
				msg.what = 1028;
				msg.obj = paths;
				photoUtil.getNotifyChangePhoto().sendMessage(msg);
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1026:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (data != null) {
				// 获取图片路径
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String picturePath = cursor.getString(columnIndex);
					Message msg = new Message();
					msg.what = 1028;
					msg.obj = picturePath;
					photoUtil.getNotifyChangePhoto().sendMessage(msg);
				} else {
					Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1024:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// Every branch forwards code 1024 to photoUtil; the branch at the equals check is the
			// only one that attaches the "picname" value as obj.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String name = extras.getString("picname");
					if (name != null && name.equals("")) {
						Message msg = new Message();
						msg.obj = name;
						msg.what = 1024;
						photoUtil.getNotifyChangePhoto().sendMessage(msg);
					} else {
						photoUtil.getNotifyChangePhoto().sendEmptyMessage(
								1024);
					}
				} else {
					photoUtil.getNotifyChangePhoto().sendEmptyMessage(
							1024);
				}

			} else {
				photoUtil.getNotifyChangePhoto().sendEmptyMessage(
						1024);
			}
			break;
		case 1025:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// Forwards the returned "piclist" to photoUtil as code 1025.
			ArrayList list = (ArrayList<FileBean>) data
					.getSerializableExtra("piclist");
			Message meg = new Message();
			meg.what = 1025;
			meg.obj = list;
			photoUtil.getNotifyChangePhoto().sendMessage(meg);
			break;
		}
		// Reached only by branches that break; the early returns above skip it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void scrollToBottom() {
		// Posted so the scroll runs after the file list has been laid out with its new rows.
		new Handler().post(new Runnable() {
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});

	}
    /**
     * Removes from checkedStaffs, in place, the first entry whose id matches each staff in
     * firstChoiced; with firstChoiced A,B and checkedStaffs B,C, checkedStaffs becomes C. Does
     * nothing if either list is null or empty.
     */
    private void changeMembers(ArrayList<Staff> firstChoiced,ArrayList<Staff>checkedStaffs) {
        if (firstChoiced != null && firstChoiced.size() > 0&& checkedStaffs!=null&& checkedStaffs.size()>0 ) {
            for (int i = 0; i < firstChoiced.size(); i++) {
                Staff staffChoice = firstChoiced.get(i);
                if (staffChoice != null) {
                    for (int j = 0; j < checkedStaffs.size(); j++) {
                        Staff staff2 = checkedStaffs.get(j);
                        if (staff2 != null&&staff2.getId().equals(staffChoice.getId())) {
                            checkedStaffs.remove(j);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds the meeting from the form: a fresh MD5 of a random UUID is both the meeting id and
     * the id used for its members, and the booking id links it to the room booking.
     */
    private MeetingBean buildMeetingBean(String orderId) {
		MeetingBean meet = new MeetingBean();
		String id = MD5.encode(UUID.randomUUID().toString());
		meet.setId(id);
		meet.setTheme(themeEd.getText().toString());
		meet.setPlace(mrBean.getLocation());
		meet.setBookid(orderId);
		meet.setConvener(CAMApp.getInstance().getSelfId());
		meet.setType(0);
		// A parse failure leaves both times unset on the bean, while building still continues.
		long startTime = 0, endTime = 0;
		try {
			startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
					tv_starttime.getText().toString()).getTime();
			meet.setStarttime(startTime);
			endTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
					tv_endtime.getText().toString()).getTime();
			meet.setFinishtime(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
			T.showShort(this, "解析时间出错");
		}

		// Content, pictures and files are set only when non-empty; the check-in and reminder are
		// always set, possibly null or 0.
		meet.setPriority(priorityBtn.getStatus() ? 1 : 2);
		if (!StringUtil.isEmpty(contentEd.getText().toString())) {
			meet.setContent(contentEd.getText().toString());
		}
		meet.setCheck(meetCheck);
		meet.setRemindtime(GetAttdsCCsUtil.getRemindTime(remindType,
				advanceMinutes, customTime, this.startTime));
		meet.setMemebers(GetAttdsCCsUtil.getMeetMembers(id, attdsChoiced,
				ccsChoiced));
		if (photoUtil.getPicList() != null && photoUtil.getPicList().size() > 0)
			meet.setPicList(photoUtil.getPicList());
		if (fileList.size() > 0)
			meet.setFileList(fileList);
		return meet;
	}

}
