/*
 * Lets the user choose when a task's start reminder fires, and hands that choice back to the
 * calling activity. The caller passes the current choice as an int code in "type" and the task
 * start in "starttime"; for the custom code 8 it also passes "alarmtime". A click on a preset row
 * moves the checked image to that row, stores the row's code and finishes at once. A click on the
 * custom row goes through dateandtimeHandler, which opens a MeetDateSelect dialog; the time picked
 * there comes back to dateHandler, is checked against the task start and the server clock, and is
 * stored as code 8 with its millisecond time. Every exit shown here goes through whenBack, which
 * reports RESULT_OK.
 */
package com.cyvonia.cam.android.mission.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.MeetDateSelect;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.text.ParseException;

/** 任务开始提醒 */
public class MissionRemindActivity extends Activity{
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;

	private LayoutProportion lp = null;
	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	private View bodyView = null;
	private RelativeLayout noLayout = null;
	private RelativeLayout oneLayout = null;
	private RelativeLayout threeLayout = null;
	private RelativeLayout fiveLayout = null;
	private RelativeLayout tenLayout = null;
	private RelativeLayout fifteenLayout = null;
	private RelativeLayout thirtyLayout = null;
	private RelativeLayout sixtyLayout = null;
	private RelativeLayout customLayout = null;

	private ImageView no = null;
	private ImageView one = null;
	private ImageView three = null;
	private ImageView five = null;
	private ImageView ten = null;
	private ImageView fifteen = null;
	private ImageView thirty = null;
	private ImageView sixty = null;
	private TextView custom = null;

	/**
	 * Message what codes shared by dateandtimeHandler and dateHandler, and passed on to
	 * MeetDateSelect as its type.
	 */
	public static final int SHOW_STARTDATEPICK = 0;
	public static final int SHOW_ENDDATEPICK = 1;
	private TimePickerDialog timeDialog = null;
	private final String BACK = "新建任务";
	private final String TITLE = "任务开始提醒";
	/**
	 * Guards the custom row so a burst of taps opens one dialog. onClick clears it, and
	 * showSelectDateView sets it back 500 ms after the dialog is shown.
	 */
	private boolean click_able = true;
	// 8 表示自定义提醒时间
	private int remindType;
	/**
	 * start is the task start in milliseconds from the intent. remind is the custom reminder in
	 * milliseconds; it is only sent back when remindType is 8.
	 */
	private long start, remind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.navigation_bar);
		// initNavigationBar must run first, because initBody reads lp and adds its view into body,
		// and both are set there.
		initNavigationBar();
		initBody();
		Intent intent = getIntent();
		// A missing "type" extra gives 0, which is the "five" row.
		remindType = intent.getIntExtra("type", 0);
		start = intent.getLongExtra("starttime", 0L);
		if (remindType == 8) {
			remind = intent.getLongExtra("alarmtime", 0L);
			custom.setText(MissionUtil.transferLongToDate(remind));  // 将自定义的提醒时间转换为字符串显示
			// The five row (code 0) gets the unchecked image here. initCheckBoxState has no case
			// for 8, so no preset row ends up checked while the custom text is shown.
			five.setBackgroundResource(R.drawable.list_checkbox_n_small);
		}
		// Runs only after remindType is read from the intent, so the row matching the caller's
		// choice is drawn as checked.
		initCheckBoxState();
		listener();

	}

	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				whenBack();
			}
		});
		// 自定义处理
		customLayout.setOnClickListener(new TimeChooseListener(true));

		noLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each preset follows the same order: uncheck the row of the old code, store the
				// new code, check its row, then return it. Row to code: no=1, one=2, three=3,
				// five=0, ten=4, fifteen=5, thirty=6, sixty=7.
				cancelCheckBoxState();
				remindType = 1;
				initCheckBoxState();
				whenBack();
			}
		});

		oneLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelCheckBoxState();
				remindType = 2;
				initCheckBoxState();
				whenBack();
			}
		});

		threeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelCheckBoxState();
				remindType = 3;
				initCheckBoxState();
				whenBack();
			}
		});

		fiveLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelCheckBoxState();
				remindType = 0;
				initCheckBoxState();
				whenBack();
			}
		});

		tenLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelCheckBoxState();
				remindType = 4;
				initCheckBoxState();
				whenBack();
			}
		});

		fifteenLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelCheckBoxState();
				remindType = 5;
				initCheckBoxState();
				whenBack();
			}
		});

		thirtyLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelCheckBoxState();
				remindType = 6;
				initCheckBoxState();
				whenBack();
			}
		});

		sixtyLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				cancelCheckBoxState();
				remindType = 7;
				initCheckBoxState();
				whenBack();
			}
		});

	}


	/**
	 * Puts the unchecked image on the row of the current remindType. For 8 or any unknown code it
	 * changes nothing, so the custom text stays as it is.
	 */
	private void cancelCheckBoxState() {
		switch (remindType) {
		case 0:
			five.setBackgroundResource(R.drawable.list_checkbox_n_small);
			break;
		case 1:
			no.setBackgroundResource(R.drawable.list_checkbox_n_small);
			break;
		case 2:
			one.setBackgroundResource(R.drawable.list_checkbox_n_small);
			break;
		case 3:
			three.setBackgroundResource(R.drawable.list_checkbox_n_small);
			break;
		case 4:
			ten.setBackgroundResource(R.drawable.list_checkbox_n_small);
			break;
		case 5:
			fifteen.setBackgroundResource(R.drawable.list_checkbox_n_small);
			break;
		case 6:
			thirty.setBackgroundResource(R.drawable.list_checkbox_n_small);
			break;
		case 7:
			sixty.setBackgroundResource(R.drawable.list_checkbox_n_small);
			break;

		default:
			break;
		}

	}

	/**
	 * Mirror of cancelCheckBoxState: puts the checked image on the row of the current remindType.
	 * Code 8 falls to default, so no row is marked.
	 */
	private void initCheckBoxState() {
		switch (remindType) {
		case 0:
			five.setBackgroundResource(R.drawable.list_checkbox_a_small);
			break;
		case 1:
			no.setBackgroundResource(R.drawable.list_checkbox_a_small);
			break;
		case 2:
			one.setBackgroundResource(R.drawable.list_checkbox_a_small);
			break;
		case 3:
			three.setBackgroundResource(R.drawable.list_checkbox_a_small);
			break;
		case 4:
			ten.setBackgroundResource(R.drawable.list_checkbox_a_small);
			break;
		case 5:
			fifteen.setBackgroundResource(R.drawable.list_checkbox_a_small);
			break;
		case 6:
			thirty.setBackgroundResource(R.drawable.list_checkbox_a_small);
			break;
		case 7:
			sixty.setBackgroundResource(R.drawable.list_checkbox_a_small);
			break;

		default:
			break;
		}

	}

	/**
	 * Takes the request from TimeChooseListener and opens the picker dialog. msg.obj, when set, is
	 * the date string the dialog starts from.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATEPICK:
				showSelectDateView(SHOW_STARTDATEPICK, msg.obj);
				break;
			case SHOW_ENDDATEPICK:
				showSelectDateView(SHOW_ENDDATEPICK, msg.obj);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Receives the dialog's result as a Bundle holding "monthday", "hour" and "minute", and
	 * rebuilds the text that the formatter parses.
	 */
	Handler dateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATEPICK:
				Bundle mBundle = (Bundle) msg.obj;
				StringBuilder sBuilder = new StringBuilder();
				// Hours and minutes below 10 get a leading zero. For example, hour 9 and minute 5
				// give "09:05" after the monthday and a full-width space, and this layout must
				// match the pattern of MEET_FULL_FORMATE_WITH_SPACE or parse throws.
				sBuilder.append(mBundle.getString("monthday")).append("　")
						.append(mBundle.getInt("hour") < 10 ? ("0" + mBundle.getInt("hour")) : mBundle.getInt("hour"))
						.append(":")
						.append(mBundle.getInt("minute") < 10 ? ("0" + mBundle.getInt("minute")) : mBundle.getInt("minute"));
				try {
					long starttime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
							.parse(sBuilder.toString()).getTime();
					// The picked time must lie between the server's current time and the task
					// start, inclusive at both ends. Outside that range a toast is shown and
					// remind and remindType keep their old values.
					if (starttime > start) {
						T.showShort(MissionRemindActivity.this, "提醒时间不能晚于任务开始时间");
					} else if (starttime < CAMApp.getServerTimeLong()) {
						T.showShort(MissionRemindActivity.this, "提醒时间不能早于当前时间");
					} else {
						remind = starttime;
						remindType = 8;
						long l = starttime + DateUtils.HOUR_IN_MILLIS;
						updateDateDisplay(false, new StringBuilder().append(
								DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(starttime)));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Runs whichever branch was taken, including a parse failure, so the screen closes
				// either way. A rejected pick returns the previous code.
				whenBack();
				break;
			case SHOW_ENDDATEPICK:
				Bundle mEndBundle = (Bundle) msg.obj;
				updateDateDisplay(false, new StringBuilder()
						.append(mEndBundle.getString("monthday")).append("　")
						.append(mEndBundle.getInt("hour") < 10 ? ("0" + mEndBundle.getInt("hour")) : mEndBundle.getInt("hour"))
						.append(":")
						.append(mEndBundle.getInt("minute") < 10 ? ("0" + mEndBundle.getInt("minute")) : mEndBundle.getInt("minute")));
				break;
			}

			super.handleMessage(msg);
		};
	};

	private void showSelectDateView(int type, Object obj) {
		// The dialog posts its result to dateHandler, not to the handler that opened it.
		MeetDateSelect selectDateLayout = new MeetDateSelect(this, R.style.Dialog, dateHandler, type);
		if (obj != null) {
			selectDateLayout.setLastSetDateTime((String) obj);
		}

		Window window = selectDateLayout.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		selectDateLayout.show();
		// The width is set after show() so the bottom dialog spans the full display width.
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectDateLayout.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		window.setAttributes(lp);
		// Reopens the custom row to taps half a second after the dialog appears.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				click_able = true;
			}
		}, 500);
	}

	/**
	 * isStart is not read. The custom text turns black and shows the chosen date.
	 */
	private void updateDateDisplay(boolean isStart, StringBuilder date) {
		custom.setTextColor(Color.BLACK);
		custom.setText(date);
	}

	/**
	 * Only the custom row uses this listener, and it is created with isStart true, so it sends
	 * SHOW_STARTDATEPICK.
	 */
	private class TimeChooseListener implements View.OnClickListener {

		private boolean isStart = false;

		public TimeChooseListener(boolean isStart) {
			this.isStart = isStart;
		}

		@Override
		public void onClick(View v) {
			if (click_able) {
				click_able = false;
				if (isStart) {
					Message msg = new Message();
					msg.what = SHOW_STARTDATEPICK;
					// Seeds the picker with the date string MissionUtil builds from the current
					// code and the task start.
					msg.obj = MissionUtil.transferLongToDate(MissionUtil.getRemind(remindType, start));
					dateandtimeHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = SHOW_ENDDATEPICK;
					dateandtimeHandler.sendMessage(msg);
				}

			}

		}

	}

	/**
	 * Sends back the code in "type", and adds "alarmtime" only for code 8, then closes the screen.
	 */
	private void whenBack() {
		Intent intent = new Intent();
		intent.putExtra("type", remindType);
		if (remindType == 8) {
			intent.putExtra("alarmtime", remind);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key returns the current choice through whenBack and consumes the event, so it
		// never goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void initBody() {
		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_mission_remind, null);

		noLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_no_layout);
		oneLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_one_layout);
		threeLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_three_layout);
		fiveLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_five_layout);
		tenLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_ten_layout);
		fifteenLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_fifteen_layout);
		thirtyLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_thirty_layout);
		sixtyLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_sixty_layout);
		customLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_remind_custom_layout);

		no = (ImageView) bodyView.findViewById(R.id.mission_remind_no);
		one = (ImageView) bodyView.findViewById(R.id.mission_remind_one);
		three = (ImageView) bodyView.findViewById(R.id.mission_remind_three);
		ten = (ImageView) bodyView.findViewById(R.id.mission_remind_ten);
		fifteen = (ImageView) bodyView.findViewById(R.id.mission_remind_fifteen);
		thirty = (ImageView) bodyView.findViewById(R.id.mission_remind_thirty);
		sixty = (ImageView) bodyView.findViewById(R.id.mission_remind_sixty);
		custom = (TextView) bodyView.findViewById(R.id.mission_remind_custom);
		five = (ImageView) bodyView.findViewById(R.id.mission_remind_five);

		body.addView(bodyView);

		// Each row is 0.8 of the app's item height, truncated. For example, itemH 100 gives rows
		// 80 pixels tall.
		noLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
		oneLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
		threeLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
		fiveLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
		tenLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
		fifteenLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
		thirtyLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
		sixtyLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
		customLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
	}

	private void initNavigationBar() {

		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		rightLayout.setVisibility(View.GONE);

		backText.setText(BACK);
		title.setText(TITLE);
		titleLayout.getLayoutParams().height = lp.titleH;
		// The back icon is sized from the title height with integer division. For example, titleH
		// 88 gives a height of 88*7/11 = 56 and a width of 88*15/44 = 30.
		backIcon.getLayoutParams().height = lp.titleH * 7 / 11;
		backIcon.getLayoutParams().width = lp.titleH * 15 / 44;

		// The progress overlay is stretched to the full screen height and added on top of the root
		// layout. Its visibility is not changed here.
		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progress_text);
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);

	}

}
