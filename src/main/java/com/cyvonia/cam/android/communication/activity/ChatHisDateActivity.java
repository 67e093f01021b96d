/*
 * Shows a calendar of the days on which a conversation has messages, and opens the chat at the day
 * the user picks. onCreate reads the message, a record position and a back flag from the intent
 * and builds the views. initData then loads every record for that user and receive type, maps each
 * day to a record position and passes the days to initCalendar. Selecting or unselecting a marked
 * day hands that day's position to SearchChatHisActivity.goChat. The last day shown and the
 * preselected day are held in static fields on MonthView, so every month view shares them.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.communication.util.ChatMessageSet;
import com.cyvonia.cam.android.communication.view.calendar.CalendarPickerView;
import com.cyvonia.cam.android.communication.view.calendar.MonthView;
import com.cyvonia.cam.android.communication.view.calendar.MultiDayViewAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatHisDateActivity extends BaseWatcherActivity {

	private ChatMessage assignChatMessage;
	/**
	 * The key is a day string in LEAVE_DATE_FORMATE, and the value is the recordLoc of a record
	 * sent on that day.
	 */
	private HashMap<String, Integer> recordMap;
	private CalendarPickerView calendarPickerView;
	private RelativeLayout baffleLayout;
	private boolean needGoBackByIntent;
	private CAMApp app;
	/**
	 * A positive position from the intent preselects the day whose record has that position; zero
	 * or less preselects the last day.
	 */
	private int recordLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chathiscalendar);
		app = CAMApp.getInstance();
		assignChatMessage = (ChatMessage) getIntent().getSerializableExtra("extra_data");
		recordLoc = getIntent().getIntExtra("extra_recordloc", 0);
		needGoBackByIntent = getIntent().getBooleanExtra("extra_backintent", false);
		initView();
		initData();
	}

	private void initData() {
		baffleLayout.setVisibility(View.VISIBLE);
		MsgRecordDbHelper helper = CAMApp.getInstance().getMsgRecordDbHelper(
				 CAMApp.getInstance().getTenant());
		ArrayList<ChatMessage> records = helper.getMsgAll(assignChatMessage.getUserId(), assignChatMessage.getReceiveType());
		ChatMessageSet.sortBySendTime(records);
		
		recordMap = new HashMap<String, Integer>();
		// The records are sorted first, so when several fall on one day, the last one in sorted
		// order overwrites the others and its position stands for that day.
		for(int i=0;i<records.size();i++) {
			recordMap.put(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(records.get(i).getSendTime())), records.get(i).recordLoc);
		}
		
		ArrayList<Date> selectTimeList = new ArrayList<Date>();
		Date selectDate = null;
		// Parsing the keys back gives one Date per distinct day, in hash-map order rather than
		// time order.
		for(Map.Entry<String, Integer> entry : recordMap.entrySet()) {
			String key = entry.getKey();
			int value = entry.getValue();
			try {
				Date curDate = DateFormatUtil.LEAVE_DATE_FORMATE.parse(key);
				selectTimeList.add(curDate);
				// This matches only when the position from the intent equals the position stored
				// for a day, so a record that was overwritten on its day selects nothing.
				if(recordLoc > 0 && recordLoc == value) {
					selectDate = curDate;					
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		Calendar endDate = Calendar.getInstance();
		Calendar fristDate = Calendar.getInstance();
		endDate.setTime(CAMApp.getServerTime());
		
		// The list is in hash order, so the earliest day comes from a linear scan rather than from
		// the first element.
		if(selectTimeList.size() > 0) {
			long minTime = selectTimeList.get(0).getTime();
			for(int i=1;i<selectTimeList.size();i++ ) {
				if(minTime > selectTimeList.get(i).getTime()) {
					minTime = selectTimeList.get(i).getTime();
				}
			}
			Date minDate=new Date(minTime);
			fristDate.setTime(minDate);
		} else {
			fristDate.setTime(CAMApp.getServerTime());
			fristDate.set(Calendar.HOUR_OF_DAY, 0);
			fristDate.set(Calendar.MINUTE, 0);
			fristDate.set(Calendar.MILLISECOND, 0);
		}
		
		initCalendar(endDate,fristDate,selectTimeList, selectDate);
		baffleLayout.setVisibility(View.GONE);
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		LayoutProportion p = CAMApp.getInstance().getProportion();
		titleLayout.getLayoutParams().height = p.titleH;
		ImageView backImg = (ImageView) findViewById(R.id.back_list_img);
		TextView backTv = (TextView) findViewById(R.id.tv_back);
		backImg.getLayoutParams().height = p.title_backH;
		backImg.getLayoutParams().width = p.title_backW;
		RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		back_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		String backName = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(backName))
			backTv.setText(backName);

		calendarPickerView = (CalendarPickerView) findViewById(R.id.calendarPickerView);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		View progressView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressbar = (ProgressBar) progressView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressbar);

		baffleLayout.addView(progressView);
	}
	
	private void initCalendar(Calendar endDate, Calendar fristDate,ArrayList<Date> srcList,Date selectDate) {	
		Date fristDate2 = new Date(fristDate.getTimeInMillis());
		Date endDate2 = new Date(endDate.getTimeInMillis());
		// Multiple-selection mode marks every day in srcList at once; the range runs from
		// fristDate to the server time, which is not yet truncated at this point.
		calendarPickerView.init(fristDate2,endDate2).inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(srcList);
		MultiDayViewAdapter multiAdapter = new MultiDayViewAdapter();
		calendarPickerView.setCustomDayView(multiAdapter);
		calendarPickerView.setDecorators(Collections.emptyList());
		calendarPickerView.setOnDateSelectedListener(new OnDateSelected());
		calendarPickerView.notNeedRemoveSelected = true;
		// endDate is cleared to the start of its day only after init has used it, and the result
		// becomes the shared MonthView.maxDate.
		endDate.set(Calendar.HOUR, 0);
		endDate.set(Calendar.MINUTE, 0);
		endDate.set(Calendar.SECOND, 0);
		endDate.set(Calendar.MILLISECOND, 0);
		endDate.set(Calendar.HOUR_OF_DAY, 0);
		MonthView.maxDate = new Date(endDate.getTimeInMillis());
		// Selects the day found from the intent's record position, or else the last day;
		// MonthView.selectDate changes only in the first case.
		if(selectDate != null) {
			MonthView.selectDate = selectDate;
			calendarPickerView.selectDate(selectDate);
		} else {
			calendarPickerView.selectDate(MonthView.maxDate);
		}
	}
	
	private class OnDateSelected implements CalendarPickerView.OnDateSelectedListener {
		@Override
		public void onDateSelected(Date date) {
			if(date != null) {
				CAMLog.d("MyDebug", "选中:"+DateFormatUtil.BDLOCATION_TIME.format(date));
				int loc = -1;
				try {
					// A day with no record has no map entry, so unboxing the missing value throws;
					// the exception is caught and loc stays -1.
					loc = recordMap.get(DateFormatUtil.LEAVE_DATE_FORMATE.format(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only positive positions open the chat, matching the recordLoc > 0 check used for
				// preselection.
				if(loc > 0) {
					SearchChatHisActivity.goChat(ChatHisDateActivity.this, assignChatMessage, loc);
				}
			}
		}

		@Override
		public void onDateUnselected(Date date) {
			if(date != null) {
				CAMLog.d("MyDebug", "取消:"+DateFormatUtil.BDLOCATION_TIME.format(date));
				int loc = -1;
				try {
					loc = recordMap.get(DateFormatUtil.LEAVE_DATE_FORMATE.format(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(loc > 0) {
					SearchChatHisActivity.goChat(ChatHisDateActivity.this, assignChatMessage, loc);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goback and is consumed, so it takes the same return path and
		// transition as the title's back area.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goback() {
		// When the flag is set, the search screen is brought forward with REORDER_TO_FRONT, which
		// reuses an existing instance in the task, and it receives the message and the back flag
		// again.
		if (needGoBackByIntent) {
			Intent intent = new Intent(ChatHisDateActivity.this, SearchChatHisActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("extra_data", assignChatMessage);
			intent.putExtra("extra_backintent", true);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
