/*
 * Lets the user pick an alarm time, either from an AlarmDialogItems list built from the incoming
 * type and time extras or from a 24-hour time picker for a custom time. Both paths end in the
 * selected handler, which returns the value as the int extra time with RESULT_OK and finishes the
 * activity.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.AlarmDialogItems;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.Date;

/**
 * @Description:移动打卡闹钟选择
 */
public class AlarmTimeActivity extends BaseWatcherActivity {

	private RelativeLayout title;
	RelativeLayout body;
	CAMApp app;
	private LayoutProportion proportion;
	private TextView tv_title;
	private ImageView goback;
	private RelativeLayout gobackLayout = null;
	private LayoutProportion lp = null;
	public final static int REQUEST_CODE_GOWORK = 1;
	public final static int REQUEST_CODE_WORKBACK = 2;
	public final static int REQUEST_CODE_CHOOSEINTERVAL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		body = (RelativeLayout) findViewById(R.id.alarm_body);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		title = (RelativeLayout) findViewById(R.id.alarm_title);
		title.getLayoutParams().height = proportion.titleH;
		tv_title = (TextView) findViewById(R.id.alarm_title_textview);
		goback = (ImageView) findViewById(R.id.gobacksetting);
		gobackLayout = (RelativeLayout) findViewById(R.id.alarm_back_layout);
		lp = CAMApp.getInstance().getProportion();
		goback.getLayoutParams().height = lp.title_backH;
		goback.getLayoutParams().width = lp.title_backW;
		gobackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Intent intent = getIntent();
		// A missing type defaults to REQUEST_CODE_GOWORK; only REQUEST_CODE_CHOOSEINTERVAL hides
		// the other items.
		int type = intent.getIntExtra("type", REQUEST_CODE_GOWORK);
		String time = intent.getStringExtra("time");
		tv_title.setText(getString(R.string.alarm_default));
		AlarmDialogItems adi = new AlarmDialogItems(this, selected);
		adi.setListener(new AlarmDialogItems.CustomItemListener() {

			@Override
			public void onclick() {
				showDialog(0);
			}
		});
		if (type == REQUEST_CODE_CHOOSEINTERVAL) {
			adi.hideOthers();
		}
		// A time without a colon is parsed as a number and passed as an int; otherwise the string
		// goes to init as is.
		if (!time.contains(":")) {
			adi.init(Integer.valueOf(time).intValue());
		} else {
			adi.init(time);
		}

		body.addView(adi);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id opens the same picker, preset to the current hour and minute in 24-hour
		// mode.
		Date date = new Date(System.currentTimeMillis());
		return new TimePickerDialog(this, onTimeSetListener,
				date.getHours(), date.getMinutes(), true);
	}

	/**
	 * The chosen value travels in msg.what and is returned unchanged as the time extra.
	 */
	Handler selected = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.putExtra("time", msg.what);
			setResult(RESULT_OK, intent);
			finish();
		};
	};

	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker timePicker, int hour, int minute) {
			// A custom time is sent as 1440 plus minutes since midnight, so it falls in 1440 to
			// 2879; 08:30 gives 1440 + 480 + 30 = 1950.
			selected.sendEmptyMessage(1440 + hour * 60 + minute);
		}
	};
	
}
