/*
 * A scrollable list of six rows, "check now" followed by 5, 10, 30, 60 and 120 minute delays, each
 * with a marker button that is shown only for the chosen row. The arrays items, radios and times
 * are parallel, so index i in each refers to the same option. Tapping a row hides every marker,
 * shows its own and sends the handler an empty message whose what is that row's minutes, 0 for
 * check now. init(int) shows the marker for a given minute value without sending anything.
 */
package com.cyvonia.cam.android.phone.subview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class DeferCheckDialogItems extends RelativeLayout {

	private Context mContext;
	ScrollView view;
	RelativeLayout item_defer_min5;
	RelativeLayout item_defer_min10;
	RelativeLayout item_defer_min30;
	RelativeLayout item_defer_min60;
	RelativeLayout item_defer_min120;
	RelativeLayout item_check_now;
	RelativeLayout[] items;
	Handler mHandler;
	Button rb_defer_min5;
	Button rb_defer_min10;
	Button rb_defer_min30;
	Button rb_defer_min60;
	Button rb_defer_min120;
	Button rb_check_now;
	
	private TextView defer_check_now_textview = null;
	

	Button[] radios;
	public static final String NO_ALARM_STRING = "不提醒";
	/**
	 * Minutes per row, index-aligned with items and radios; 0 stands for checking now.
	 */
	static final int times[] = new int[] { 0, 5, 10, 30, 60, 120 };
	/**
	 * Not present in times, so init(NO_ALARM) leaves every marker hidden.
	 */
	public static final int NO_ALARM = -1;

	@SuppressWarnings("unused")
	private void removeCustomFocus() {
	}

	public DeferCheckDialogItems(Context context, Handler handler
			) {
		super(context);
		mContext = context;
		mHandler = handler;
		view = (ScrollView) LayoutInflater.from(context).inflate(
				R.layout.defer_check_items, null);
		addView(view);
		defer_check_now_textview = (TextView) view
				.findViewById(R.id.defer_check_now_textview);
		
		
		rb_check_now = (Button) view.findViewById(R.id.defer_radio_now);
		rb_defer_min5 = (Button) view.findViewById(R.id.defer_radio_min5);
		rb_defer_min10 = (Button) view.findViewById(R.id.defer_radio_min10);
		rb_defer_min30 = (Button) view.findViewById(R.id.defer_radio_min30);
		rb_defer_min60 = (Button) view.findViewById(R.id.defer_radio_min60);
		rb_defer_min120 = (Button) view.findViewById(R.id.defer_radio_min120);
		radios = new Button[] { rb_check_now, rb_defer_min5, rb_defer_min10,
				rb_defer_min30, rb_defer_min60, rb_defer_min120 };

		// The marker buttons are made non-clickable so taps on them reach the row's ItemOnClick
		// instead.
		forbiddenRadioButtons();

		item_check_now = (RelativeLayout) view
				.findViewById(R.id.defer_check_now);
		item_defer_min5 = (RelativeLayout) view
				.findViewById(R.id.defer_alarm_min5);

		item_defer_min10 = (RelativeLayout) view
				.findViewById(R.id.defer_alarm_min10);
		item_defer_min30 = (RelativeLayout) view
				.findViewById(R.id.defer_alarm_min30);
		item_defer_min60 = (RelativeLayout) view
				.findViewById(R.id.defer_alarm_min60);
		item_defer_min120 = (RelativeLayout) view
				.findViewById(R.id.defer_alarm_min120);
		items = new RelativeLayout[] { item_check_now, item_defer_min5,
				item_defer_min10, item_defer_min30, item_defer_min60,
				item_defer_min120 };
	
		// Each listener keeps its row index, which selects both the marker to show and the minutes
		// to send.
		for (int i = 0; i < items.length; i++) {
			items[i].setOnClickListener(new ItemOnClick(i));
		}

	}

	/**
	 * Selection is shown by visibility, not by a checked state, so clearing means hiding all six
	 * markers.
	 */
	public void cleanSelected() {
		rb_defer_min5.setVisibility(View.GONE);
		rb_defer_min10.setVisibility(View.GONE);
		rb_defer_min30.setVisibility(View.GONE);
		rb_defer_min60.setVisibility(View.GONE);
		rb_defer_min120.setVisibility(View.GONE);
		rb_check_now.setVisibility(View.GONE);
	}

	private CustomItemListener listener;

	public interface CustomItemListener {
		public abstract void onclick();
	}

	public void setListener(CustomItemListener l) {
		listener = l;
	}

	/**
	 * Needs setListener first; listener stays null until then.
	 */
	public void showCalenderView() {
		listener.onclick();
	}

	/**
	 * Shows the marker whose minutes equal time, e.g. 30 shows the fourth; a value not in times
	 * leaves all hidden.
	 */
	public void init(int time) {
		cleanSelected();
		for (int i = 0; i < times.length; i++) {
			if (time == times[i]) {
				radios[i].setVisibility(View.VISIBLE);
				return;
			}
		}
	}

	/**
	 * Only clears; the date argument is not read.
	 */
	public void init(String date) {
		cleanSelected();
	}

	private void forbiddenRadioButtons() {
		for (int i = 0; i < radios.length; i++) {
			radios[i].setClickable(false);
		}
	}

	class ItemOnClick implements OnClickListener {
		Button r;
		int index;

		public ItemOnClick(int index) {
			// radios must be filled before this runs, which the constructor ensures by building it
			// before items.
			r = radios[index];
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			cleanSelected();
			r.setVisibility(View.VISIBLE);
			// For example, the 60-minute row sends what 60.
			mHandler.sendEmptyMessage(times[index]);
		}
	}

	/**
	 * Routes a click to the calendar callback set through setListener.
	 */
	class ItemCustomOnClick2 implements OnClickListener {

		@Override
		public void onClick(View v) {
			showCalenderView();
		}
	}

	/**
	 * Only the label of the check-now row changes; its message code stays 0.
	 */
	public void setCheckNowType(boolean isSignIn){
		if (isSignIn) {
			defer_check_now_textview.setText("现在签到");
		} else {
			defer_check_now_textview.setText("现在签退");
		}
		
	}
	
}
