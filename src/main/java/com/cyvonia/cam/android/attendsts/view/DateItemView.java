/*
 * Shows one date with previous and next arrows, either as year, month and day or as year and month
 * depending on showType. An arrow tap steps mDate back or forward by one day or one calendar
 * month. After each step, initDate rewrites the text and MESSAGE_DATE_UPDATE is posted with the
 * new epoch milliseconds in Message.obj. The text follows mDate and showType only when initDate
 * runs: from the constructor, setInitDate, switchShowType or an arrow click.
 */
package com.cyvonia.cam.android.attendsts.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.Calendar;

public class DateItemView extends RelativeLayout {

	public static final int MESSAGE_DATE_UPDATE = 13;
	
	public static final int DATE_TYPE_DAY = 0;
	public static final int DATE_TYPE_MONTH = 1;
	
	private Handler mHandler;
	private Context mContext;
	
	private int showType;
	/**
	 * Selected instant in epoch milliseconds, read through Calendar.getInstance and so in the
	 * default time zone.
	 */
	private long mDate;
	
	private RelativeLayout dateLay;
	private TextView dateTv;

	public DateItemView(Context context, Handler mHandler,
			 int showType, long date) {
		super(context);
		mContext = getContext();
		this.mHandler = mHandler;
		this.showType = showType;
		this.mDate = date;
		initView();
		initDate();
	}

	private void initView() {
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(
				R.layout.view_date_item, null);
		this.addView(rootLayout);
		
		dateLay = (RelativeLayout) findViewById(R.id.date_item_layout);
		dateTv = (TextView) findViewById(R.id.date);
		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.date_left_layout);
		RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.date_right_layout);
		ImageView leftView = (ImageView) findViewById(R.id.date_left);
		ImageView rightView = (ImageView) findViewById(R.id.date_right);
		
		// The arrow icons are square at 60% of the title height; for example, a titleH of 100
		// gives 60 by 60 px after the int cast truncates.
		leftView.getLayoutParams().height = (int) (proportion.titleH * 0.6);
		leftView.getLayoutParams().width = (int) (proportion.titleH * 0.6);
		rightView.getLayoutParams().height = (int) (proportion.titleH * 0.6);
		rightView.getLayoutParams().width = (int) (proportion.titleH * 0.6);
		dateLay.getLayoutParams().height = proportion.titleH;
		
		leftLayout.setOnClickListener(new DateSwitchOnClickListener(true));
		rightLayout.setOnClickListener(new DateSwitchOnClickListener(false));
	}

	private void initDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDate);
		String timeStr = "";
		// Calendar.MONTH is zero-based, hence the +1, so a month field of 2 is shown as 3. Any
		// other showType leaves the text empty.
		switch (showType) {
		case DATE_TYPE_DAY:
			timeStr = calendar.get(Calendar.YEAR) 
			+ "年" + (calendar.get(Calendar.MONTH) + 1)
			+ "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
			CAMLog.i("attendsts", "init date daily timeStr=" + timeStr );
			break;
		case DATE_TYPE_MONTH:
			timeStr = calendar.get(Calendar.YEAR) 
			+ "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
			CAMLog.i("attendsts", "init date monly timeStr=" + timeStr );
			break;
		default:
			break;
		}
		dateTv.setText(timeStr);
	}
	
	public int getShowType(){
		return showType;
	}

	public void switchShowType(int showType){
		this.showType = showType;
		initDate();
	}
	
	
	public long getDate() {
		return mDate;
	}

	/**
	 * This only stores the value, and the text keeps the old date until initDate runs; setInitDate
	 * does both.
	 */
	public void setDate(long date) {
		this.mDate = date;
	}
	
	public void setInitDate(long date) {
		this.mDate = date;
		initDate();
	}

	private class DateSwitchOnClickListener implements OnClickListener{

		private boolean isEarlier;
		public DateSwitchOnClickListener(boolean isEarlier){
			this.isEarlier = isEarlier;
		}
		
		
		@Override
		public void onClick(View v) {
			// A day step is a fixed 86,400,000 ms, which fits in an int before it is widened to
			// long.
			long switchLenggth = 0;
			switch (showType) {
			case DATE_TYPE_DAY:
				switchLenggth = 1000 * 60 * 60 * 24;
				break;
			// Any showType other than DATE_TYPE_DAY falls through to the month step.
			default:
			case DATE_TYPE_MONTH:
				// A month step is one calendar month; Calendar clamps the day, so from 31 January
				// it lands on the last day of February.
				Calendar target = Calendar.getInstance();
				target.setTimeInMillis(mDate);
				target.add(Calendar.MONTH, isEarlier ? -1 : 1);
				// The absolute difference lets isEarlier set the direction below. For example,
				// stepping back from day 1 when the previous month has 30 days gives 30 days of
				// milliseconds, which are then subtracted.
				switchLenggth = Math.abs(target.getTimeInMillis() - mDate);
				break;
			}
			if(isEarlier){
				mDate = mDate - switchLenggth;
				CAMLog.i("attendsts", "switch daily mDate=" + mDate);
			}else{
				mDate = mDate + switchLenggth;
				CAMLog.i("attendsts", "switch mDate=" + mDate);
			}
			initDate();
			if(mHandler != null){
				Message msg = new Message();
				// mDate is autoboxed to a Long here, and receivers read the new instant from obj.
				msg.obj = mDate;
				msg.what = MESSAGE_DATE_UPDATE;
				mHandler.sendMessage(msg);
			}
		}
		
	}
	
	
}
