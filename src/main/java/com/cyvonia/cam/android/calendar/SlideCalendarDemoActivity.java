/*
 * Builds a screen with a test button at the top and, below it, a slide group holding three month
 * calendars for months 10, 11 and 12 of 2012, opened on the middle one. All three calendar views
 * share one state-index array and one two-entry drawable array. A screen-change listener keeps the
 * middle slot in view: when the group reports screen 0 or screen 2, it calls prior or next on
 * every calendar and sets the group back to screen 1.
 */
package com.cyvonia.cam.android.calendar;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

public class SlideCalendarDemoActivity extends Activity {

	private int[] drawableRes = new int[] { R.drawable.date_shenhe_yes,
			R.drawable.date_shenhe_no };
	private CAMApp app;

	/**
	 * Sixteen slots, all 0 except the four set to 1 in onCreate; this same array object is passed
	 * to every setCurrentMonth, prior and next call.
	 */
	private int indexes[] = new int[16];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		indexes[2] = 1;
		indexes[3] = 1;
		indexes[4] = 1;
		indexes[10] = 1;
		getWindow().setFormat(PixelFormat.RGBA_8888);
		app = (CAMApp) getApplication();
		// The title bar is removed here, before initCalendarView calls setContentView, because
		// Android rejects window features requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initCalendarView();
	}

	private void initCalendarView() {
		final RelativeLayout camp = new RelativeLayout(this);
		Button changeBt = new Button(this);
		LayoutParams btLP = null;
		changeBt.setWidth(200);
		changeBt.setHeight(40);
		changeBt.setText("测试按钮");
		// The calendar group's BELOW rule refers to id 4, so changing the id here means changing
		// that rule too.
		changeBt.setId(4);

		btLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		btLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		btLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		camp.addView(changeBt, btLP);

		final SlideViewGroup viewGroup = new SlideViewGroup(this, app);
		final CalendarView c1 = new CalendarView(this);
		c1.setStateDrawableRes(drawableRes);
		c1.setCurrentMonth(2012, 10, indexes);
		viewGroup.addView(c1);

		final CalendarView c2 = new CalendarView(this);
		c2.setStateDrawableRes(drawableRes);
		c2.setCurrentMonth(2012, 11, indexes);
		viewGroup.addView(c2);

		final CalendarView c3 = new CalendarView(this);
		c3.setStateDrawableRes(drawableRes);
		c3.setCurrentMonth(2012, 12, indexes);
		viewGroup.addView(c3);

		// Screen 1 is the middle calendar (month 11), which leaves one neighbouring view on each
		// side.
		viewGroup.snapToScreen(1);
		viewGroup.setOnScreenChangeListener(new SlideViewGroup.ScreenChangedListener() {
			@Override
			public void onScreenChanged(int screenIndex) {
				// An index below 1 can only be screen 0, and an index above 1 can only be screen
				// 2. Either way all three views are moved together and the group goes back to
				// screen 1, so a neighbour is again on both sides.
				if (screenIndex < 1) {

					c2.prior(indexes);
					viewGroup.setToScreen(1);
					c1.prior(indexes);
					c3.prior(indexes);
				}
				if (screenIndex > 1) {

					c2.next(indexes);
					viewGroup.setToScreen(1);
					c1.next(indexes);
					c3.next(indexes);
				}
			}
		});

		btLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		btLP.addRule(RelativeLayout.BELOW, 4);
		camp.addView(viewGroup, btLP);

		setContentView(camp);
	}
}
