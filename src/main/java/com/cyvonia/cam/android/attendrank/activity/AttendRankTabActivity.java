/*
 * Hosts week, month and year ranking views in three stacked layouts and switches between them on
 * tab messages from TabNavigationView. Only the week view is built in initView. The year and month
 * views are built the first time their tab is chosen, then reused, so later switches only toggle
 * visibility. naviHandler also closes the screen, and it opens AttendRankMsgActivity after
 * clearing unread marks on whichever views exist.
 */
package com.cyvonia.cam.android.attendrank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.attendrank.view.AttendRankBodyView;
import com.cyvonia.cam.android.attendrank.view.TabNavigationView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class AttendRankTabActivity extends BaseWatcherActivity {
	private TabNavigationView navView = null;
	private LayoutProportion lp = null;
	private RelativeLayout weekLay;
	private RelativeLayout monthLay;
	private RelativeLayout yearLay;
	private AttendRankBodyView weekView;
	private AttendRankBodyView monthView;
	private AttendRankBodyView yearView;
	private boolean isFromHome = false;// 是否来自首页更多页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_rank_tab);
		isFromHome = getIntent().getBooleanExtra("fromhomemore", false);
		initView();
	}

	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		RelativeLayout navigationLay = (RelativeLayout) findViewById(R.id.navigation_layout);
		if (isFromHome) {
			// The "fromhomemore" extra selects the value 7 instead of 0 for the navigation view's
			// third argument.
			navView = new TabNavigationView(this, naviHandler, 7);
		} else {
			navView = new TabNavigationView(this, naviHandler, 0);
		}
		// Adds the right-hand text that, through what 4 below, opens the message screen.
		navView.showRightTextView(R.string.attend_ranking_msg);
		navigationLay.addView(navView);

		weekLay = (RelativeLayout) findViewById(R.id.week_layout);
		weekView = new AttendRankBodyView(this, 0);
		weekLay.addView(weekView);
		monthLay = (RelativeLayout) findViewById(R.id.month_layout);
		yearLay = (RelativeLayout) findViewById(R.id.year_layout);
	}

	Handler naviHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 2:
				// arg1 is the tab index: 0 shows week, 1 shows the year layout built with type 2,
				// and 2 shows the month layout built with type 1. Tab index and view type
				// therefore differ for month and year.
				switch (msg.arg1) {
				case 0:
					monthLay.setVisibility(View.GONE);
					weekLay.setVisibility(View.VISIBLE);
					yearLay.setVisibility(View.GONE);
					break;
				case 1:
					weekLay.setVisibility(View.GONE);
					monthLay.setVisibility(View.GONE);
					yearLay.setVisibility(View.VISIBLE);
					// Built on the first visit only; a second visit finds it non-null and just
					// shows the layout.
					if (yearView == null) {
						yearView = new AttendRankBodyView(
								AttendRankTabActivity.this,
								2);
						yearLay.addView(yearView);
					}
					break;
				case 2:
					weekLay.setVisibility(View.GONE);
					monthLay.setVisibility(View.VISIBLE);
					yearLay.setVisibility(View.GONE);
					if (monthView == null) {
						monthView = new AttendRankBodyView(
								AttendRankTabActivity.this,
								1);
						monthLay.addView(monthView);
					}
					break;

				default:
					break;
				}

				break;
			case 4:
				// Views not yet created are skipped; clearing happens before the message screen
				// opens.
				if (weekView != null) {
					weekView.clearUnreadMsg();
				}
				if (monthView != null) {
					monthView.clearUnreadMsg();
				}
				if (yearView != null) {
					yearView.clearUnreadMsg();
				}
				Intent intent = new Intent(AttendRankTabActivity.this,
						AttendRankMsgActivity.class);
				intent.putExtra(AttendRankMsgActivity.EXTRA_TITLE, getResources()
						.getString(R.string.attend_ranking_msg));
				// Supplies the back label that AttendRankMsgActivity reads in its initView.
				intent.putExtra("back",
						getResources().getString(R.string.attend_ranking));
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

}
