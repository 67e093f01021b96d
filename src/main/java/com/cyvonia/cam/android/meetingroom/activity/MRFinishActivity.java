/*
 * Lets the user choose how a meeting repeat ends: never, after a number of times, or on a date. It
 * edits the RepeatBean passed in the "repeatbean" extra and returns it the same way. endType holds
 * the choice and setView redraws the ticks and input rows from it. Tapping an option selects it,
 * and tapping it again clears it back to -1. The confirm button checks the input for the chosen
 * type, stores it in the bean, zeroes the field the other type uses, and finishes with RESULT_OK.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.Calendar;
import java.util.Date;

/**
 * 会议室 - 重复 - 结束
 * 
 *
 */
@SuppressLint("ResourceAsColor")
public class MRFinishActivity extends NavigationBaseActivity {
	private LayoutProportion lp;
	private CAMApp app;
	private LinearLayout view;
	
	private RelativeLayout neverLay,countLay,dateLay,setDateLay,setCountLay;
	private ImageView neverImg,countImg,dateImg;
	private EditText countEdit;
	private TextView dateTv;
	/**
	 * Set by the picker's negative button so that the next onDateSet call skips the update.
	 */
	private boolean cancel = false;
	private DatePickerDialog dateDialog;
	private RepeatBean bean;
	/**
	 * End date in epoch milliseconds; 0 means no date has been picked yet.
	 */
	private long date;
	private int endType = -1;//-1 默认 0 永不 1 设定次数 2 设定日期
	/**
	 * Repeat count copied from the bean; 0 means none, so the field keeps its empty state.
	 */
	private int count;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        bean = (RepeatBean) getIntent().getSerializableExtra("repeatbean");
        initTitle();
        initView();
        // initView must run before initValue, because setView touches the views that initView
        // looks up.
        initValue();
        initEvent();
	}
	
	private void initValue(){
		// Without a bean, endType stays -1 and every option is shown unselected.
		if(bean!=null){
			endType = bean.endType;
			count = bean.count;
			date = bean.date;
			setView();
		}
	}
	
	/**
	 * This keeps exactly one tick in line with endType. Only the chosen option's input row is
	 * visible. With -1, every tick and input row is hidden.
	 */
	private void setView(){
		switch (endType) {
		case 0://永不
			neverImg.setVisibility(View.VISIBLE);
			countImg.setVisibility(View.GONE);
			dateImg.setVisibility(View.GONE);
			setDateLay.setVisibility(View.GONE);
			setCountLay.setVisibility(View.GONE);
			break;
		case 1://设定次数
			neverImg.setVisibility(View.GONE);
			countImg.setVisibility(View.VISIBLE);
			dateImg.setVisibility(View.GONE);
			setDateLay.setVisibility(View.GONE);
			setCountLay.setVisibility(View.VISIBLE);
			break;
		case 2://设定日期
			neverImg.setVisibility(View.GONE);
			countImg.setVisibility(View.GONE);
			dateImg.setVisibility(View.VISIBLE);
			setDateLay.setVisibility(View.VISIBLE);
			setCountLay.setVisibility(View.GONE);
			break;
		default://-1 默认
			neverImg.setVisibility(View.GONE);
			countImg.setVisibility(View.GONE);
			dateImg.setVisibility(View.GONE);
			setDateLay.setVisibility(View.GONE);
			setCountLay.setVisibility(View.GONE);
			break;
		}
		// Only positive values are shown, so a 0 count or date leaves the field empty or keeps
		// today's grey placeholder.
		if(count>0){
			countEdit.setText(String.valueOf(count));
		}
		if(date>0){
			String lastdate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(date));
			dateTv.setText(lastdate);
		}
	}
	
	private void initEvent(){
		neverLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(endType==0){
					endType = -1;
				}else{
					endType = 0;
				}
				setView();
			}
		});
		
		countLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(endType==1){
					endType = -1;
				}else{
					endType = 1;
				}
				setView();
				// Focus and the soft keyboard are requested even when this tap has just cleared
				// the count option.
				countEdit.setFocusable(true);
				countEdit.setFocusableInTouchMode(true);
				countEdit.requestFocus();
				InputMethodManager inputManager = 
		                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	
				inputManager.showSoftInput(countEdit, 0);
			}
		});
		
		dateLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(endType==2){
					endType = -1;
				}else{
					endType = 2;
				}
				setView();
			}
		});
		
		setDateLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 showDate();
			}
		});
		
		topRigthBtnLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bean.endType = endType;
				String errorInfo = "";
				// endType -1 matches no case, so the bean keeps its old count and date and is
				// returned without an error.
				switch (endType) {
				case 0:
					bean.count = 0;
					bean.date = 0;
					break;
				case 1:
					String countStr = countEdit.getText().toString();
					if(StringUtil.isEmpty(countStr)){
						errorInfo = "请填写次数";
					}else{
						// The typed text is converted with Integer.valueOf, and date is zeroed so
						// only the count applies.
						bean.count = Integer.valueOf(countStr);
						bean.date = 0;
					}
					break;
				case 2:
					if(date>0){
						bean.date = date;
						bean.count = 0;
					}else{
						errorInfo = "请选择日期";
					}
					break;
				}
				// An empty errorInfo means the chosen type passed its check.
				if(StringUtil.isEmpty(errorInfo)){
					Intent intent = new Intent();
					intent.putExtra("repeatbean", bean);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					T.show(MRFinishActivity.this, errorInfo);
				}
			}
		});
	}
	
	public void showDate() {
		// The flag is cleared on every open, so a cancel from an earlier dialog cannot suppress
		// this one.
		cancel = false;
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month,
					int day) {
				if (!cancel) {
					// Builds a yyyy-MM-dd string with zero padding; the picker's month is
					// zero-based, so month 0 becomes "01" and day 5 becomes "05".
					String strTime = year + "-";
					if(month+1<=9){
						strTime+="0"+(month+1)+"-";
					}else{
						strTime+=(month+1)+"-";
					}
					if(day<=9){
						strTime+="0"+day;
					}else{
						strTime+=day;
					}
					// The string is posted to dateHandler, which updates both the text and the
					// date field.
					Message msg = new Message();
					msg.obj = strTime;
					dateHandler.sendMessage(msg);
				} else {
					cancel = false;
				}
				dateDialog.dismiss();
			}
		};

		Calendar c = null;
		// The picker opens on the chosen date if there is one, and on today otherwise.
		if (date>0) {
			c = Calendar.getInstance();
			c.setTime(new Date(date));
			dateDialog  = new DatePickerDialog(this,
					dateListener,c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		} else {
			c = Calendar.getInstance();
			dateDialog  = new DatePickerDialog(this, dateListener,
					c.get(Calendar.YEAR),
					c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
		// The negative button only raises the flag; onDateSet reads the flag and resets it.
		dateDialog .setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancel = true;
					}
				});
		dateDialog.show();
	}
	
	Handler dateHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strTime = (String) msg.obj;
			dateTv.setText(strTime.trim());
			// date is taken from the formatted string, so it follows the day that was picked.
			date = ApplyUtil.getLongDate(strTime);
			// The darker colour marks a date the user chose, unlike the grey placeholder set in
			// initView.
			dateTv.setTextColor(Color.rgb(0x44, 0x44, 0x44));
			super.handleMessage(msg);
		}
	};
	
	private void initTitle(){
		title.setText("结束");
		topRigthBtnText.setText("确定");
		topRigthBtnLay.setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		LayoutInflater inflater= LayoutInflater.from(this);
		view = (LinearLayout)inflater.inflate(R.layout.activity_repeat_finish, null);
		// The inflated content is placed in the body container of NavigationBaseActivity, filling
		// it.
		body.addView(view,Helper.fillparent);
		
		neverLay = (RelativeLayout) view.findViewById(R.id.meet_finish_never_lay);
		countLay = (RelativeLayout) view.findViewById(R.id.meet_finish_count_lay);
		dateLay = (RelativeLayout) view.findViewById(R.id.meet_finish_date_lay);
		setDateLay = (RelativeLayout) view.findViewById(R.id.meet_finish_set_date_lay);
		setCountLay = (RelativeLayout) view.findViewById(R.id.meet_finish_set_count_lay);
		
		neverImg = (ImageView) view.findViewById(R.id.cmeet_finish_never_img);
		countImg = (ImageView) view.findViewById(R.id.cmeet_finish_count_img);
		dateImg = (ImageView) view.findViewById(R.id.cmeet_finish_date_img);
		
		countEdit = (EditText) view.findViewById(R.id.meet_finish_count_edit);
		dateTv = (TextView) view.findViewById(R.id.meet_finish_set_date_text);
		// The placeholder shows today in grey, but date stays 0, so confirming "set date" still
		// needs a real pick.
		dateTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis())));
		dateTv.setTextColor(Color.rgb(155, 155, 155));
	}

}
