/*
 * Lets the user choose how a repeating schedule ends: never (0), after a number of occurrences
 * (1), or on a date (2). A FinishConfig passed in as "finishtime" seeds endType, count and date.
 * Tapping a row selects it, and tapping the selected row again clears it back to -1. setView then
 * redraws the check marks and the count or date sub-row from that state. The date sub-row opens a
 * DatePickerDialog whose choice is stored in date and shown in the label through dateHandler.
 * Confirm copies the selection into the bean and returns it as "finishbean" with RESULT_OK, or
 * shows a prompt when the chosen mode lacks its value.
 */
package com.cyvonia.cam.android.schedule.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedule.bean.FinishConfig;

import java.util.Calendar;
import java.util.Date;

/**
 * 日程重复结束编辑 Activity
 */
public class MSFinishActivity extends NavigationBaseActivity {
	private LinearLayout view;
	private RelativeLayout neverLay;
	private RelativeLayout countLay;
	private RelativeLayout dateLay;
	private RelativeLayout setCountLay;
	private RelativeLayout setDateLay;
	private ImageView neverImg;
	private ImageView countImg;
	private ImageView dateImg;
	private EditText countEdit;
	private TextView dateTv;
	private CAMApp app;
	private LayoutProportion lp;
	// 结束设置 never :0 , count :1 ,end_time:2
	private int endType = -1;
	private FinishConfig bean;

	private DatePickerDialog dateDialog;
	/**
	 * Set by the dialog's cancel button so that onDateSet skips storing a date if it runs after
	 * cancel; onDateSet then resets the flag.
	 */
	private boolean cancel = false;

	/**
	 * Working copy of the occurrence count; it is written into the bean only when confirm is
	 * pressed.
	 */
	private int count;
	/**
	 * Working copy of the end time in epoch milliseconds; 0 or less means no date has been chosen.
	 */
	private long date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		bean = (FinishConfig) getIntent().getSerializableExtra("finishtime");
		initTitle();
		initView();
		// initValue must run after initView, because setView touches the views that initView looks
		// up.
		initValue();
		initEvent();
	}

	private void initValue() {
		if (bean != null) {
			endType = bean.method;
			count = bean.count;
			date = bean.time;
			setView();
		} else {
			// With no incoming config a new bean is created for confirm to fill, and endType stays
			// -1.
			bean = new FinishConfig();
		}
	}

	private void initEvent() {
		neverLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the row that is already selected clears the choice to -1.
				if (endType == 0) {
					endType = -1;
				} else {
					endType = 0;
				}
				setView();
			}
		});
		countLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (endType == 1) {
					endType = -1;
				} else {
					endType = 1;
				}
				setView();
				// Even when the tap deselects the row, the edit box still gets focus and the soft
				// keyboard is shown.
				countEdit.setFocusable(true);
				countEdit.setFocusableInTouchMode(true);
				countEdit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) MSFinishActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(countEdit, 0);
			}
		});
		dateLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (endType == 2) {
					endType = -1;
				} else {
					endType = 2;
					// Selecting date mode presets the date to now, replacing any date loaded from
					// the bean, so confirming without opening the picker returns the current time.
					date = System.currentTimeMillis();
				}
				setView();
			}
		});
		setDateLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDate();
			}
		});
		topRigthBtnLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// method is written even for -1; in that case the default branch leaves count and
				// time untouched and the bean is returned as it is.
				bean.method = endType;
				String reason = "";
				switch (endType) {
				case 0:
					// Never mode zeroes both values, so the returned bean carries no stale count
					// or time.
					bean.count = 0;
					bean.time = 0;
					break;
				case 1:
					String countStr = countEdit.getText().toString();
					if (!StringUtil.isEmpty(countStr)) {
						bean.count = Integer.valueOf(countStr);
						// Only one of count and time is non-zero for a confirmed count or date
						// selection.
						bean.time = 0;
					} else {
						reason = "请填写次数";
					}

					break;
				case 2:
					if (date > 0) {
						bean.time = date;
						bean.count = 0;
					} else {
						reason = "请选择日期";
					}

					break;
				default:
					break;
				}

				// An empty reason means the selected mode passed its check.
				if (StringUtil.isEmpty(reason)) {
					Intent intent = new Intent();
					intent.putExtra("finishbean", bean);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					T.show(MSFinishActivity.this, reason);
				}
			}
		});
	}

	/**
	 * Case -1 hides every mark and sub-row, so nothing is shown as chosen.
	 */
	private void setView() {
		switch (endType) {
		case 0:
			neverImg.setVisibility(View.VISIBLE);
			countImg.setVisibility(View.GONE);
			dateImg.setVisibility(View.GONE);
			setDateLay.setVisibility(View.GONE);
			setCountLay.setVisibility(View.GONE);
			break;
		case 1:
			neverImg.setVisibility(View.GONE);
			countImg.setVisibility(View.VISIBLE);
			dateImg.setVisibility(View.GONE);
			setDateLay.setVisibility(View.GONE);
			setCountLay.setVisibility(View.VISIBLE);
			break;
		case 2:
			neverImg.setVisibility(View.GONE);
			countImg.setVisibility(View.GONE);
			dateImg.setVisibility(View.VISIBLE);
			setDateLay.setVisibility(View.VISIBLE);
			setCountLay.setVisibility(View.GONE);
			break;
		default:
			neverImg.setVisibility(View.GONE);
			countImg.setVisibility(View.GONE);
			dateImg.setVisibility(View.GONE);
			setDateLay.setVisibility(View.GONE);
			setCountLay.setVisibility(View.GONE);
			break;
		}

		// Values are filled in only when positive, even in modes whose sub-row is hidden, so
		// switching modes keeps the text already shown.
		if (count > 0) {
			countEdit.setText("" + count);
		}

		if (date > 0) {
			dateTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(date));
		}
	}

	/**
	 * Sets the date label from msg.obj, which must be a String; onDateSet posts the formatted date
	 * here.
	 */
	Handler dateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String time = (String) msg.obj;
			dateTv.setText(time.trim());
			super.handleMessage(msg);
		}

	};

	public void showDate() {
		// Clears any leftover cancel flag from an earlier dialog before a new one opens.
		cancel = false;
		final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if (!cancel) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					// The end time is pinned to 23:59:59.000 of the chosen day, so the whole of
					// that day falls before the end.
					calendar.set(Calendar.HOUR_OF_DAY, 23);
					calendar.set(Calendar.MINUTE, 59);
					calendar.set(Calendar.SECOND, 59);
					calendar.set(Calendar.MILLISECOND, 0);

					// Builds yyyy-MM-dd by hand. DatePicker months start at 0, so monthOfYear 0
					// becomes "01", and day 7 is padded to "07".
					String dateStr = year + "-";
					if ((monthOfYear + 1) <= 9) {
						dateStr += "0" + (monthOfYear + 1) + "-";
					} else {
						dateStr += (monthOfYear + 1) + "-";
					}
					if (dayOfMonth <= 9) {
						dateStr += "0";
					}
					dateStr += dayOfMonth;
					date = calendar.getTimeInMillis();
					Message msg = new Message();
					msg.obj = dateStr;
					dateHandler.sendMessage(msg);
				} else {
					// A callback that arrives after cancel only resets the flag, so the stored
					// date is unchanged.
					cancel = false;
				}
				dateDialog.dismiss();
			}
		};

		Calendar c = Calendar.getInstance();
		// The picker opens on the stored date if there is one, otherwise on today.
		if (date > 0) {
			c.setTime(new Date(date));
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		dateDialog = new DatePickerDialog(this, dateListener, year, month, day);

		dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						cancel = true;
					}
				});
		dateDialog.show();

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		title.setText("结束");
		topRigthBtnText.setText("确定");
		topRigthBtnLay.setVisibility(View.VISIBLE);
	}

	private void initView() {
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_schedule_repeat_finish, null);
		body.addView(view, Helper.fillparent);
		neverLay = (RelativeLayout) view
				.findViewById(R.id.schedule_finish_never_lay);
		countLay = (RelativeLayout) view
				.findViewById(R.id.schedule_finish_count_lay);
		dateLay = (RelativeLayout) view
				.findViewById(R.id.schedule_finish_date_lay);
		setCountLay = (RelativeLayout) view
				.findViewById(R.id.schedule_finish_set_count_lay);
		setDateLay = (RelativeLayout) view
				.findViewById(R.id.schedule_finish_set_date_lay);
		neverImg = (ImageView) view.findViewById(R.id.schedule_finish_never_img);
		countImg = (ImageView) view.findViewById(R.id.schedule_finish_count_img);
		dateImg = (ImageView) view.findViewById(R.id.schedule_finish_date_img);
		countEdit = (EditText) view.findViewById(R.id.schedule_finish_countedit);
		dateTv = (TextView) view.findViewById(R.id.schedule_finish_set_date_text);
	}
}
