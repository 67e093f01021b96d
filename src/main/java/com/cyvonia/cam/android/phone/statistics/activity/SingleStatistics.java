/*
 * Shows statistics in one of two modes, chosen in onCreate from intent extras. When "child" is
 * non-empty, it posts that key to the queryChild endpoint on a thread pool, and the handler fills
 * a ListView with the result on the main thread. Otherwise, when "staffid" is non-empty, it builds
 * a three-page swipe group for that staff, one page per month. The year and month fields hold the
 * month of the middle page and are shifted on every swipe.
 */
package com.cyvonia.cam.android.phone.statistics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.statistics.adapter.StaffStatisticsAdapter;
import com.cyvonia.cam.android.phone.statistics.bean.Statistics;
import com.cyvonia.cam.android.phone.statistics.task.StatisticsQuery;
import com.cyvonia.cam.android.phone.statistics.view.StatisticsBodyView;
import com.cyvonia.cam.android.phone.statistics.view.StatisticsViewGroup;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SingleStatistics extends NavigationBaseActivity {

	private ListView listView;
	private StatisticsViewGroup viewGroup;
	private StatisticsBodyView staffView1, staffView2, staffView3;
	private RequestURL req;
	// key of the child statistics to query
	private String child;
	private String staffid;
	private ArrayList<Statistics> childList;
	private StaffStatisticsAdapter adapter;
	private CAMApp app;
	// part of title string
	private String titleStr, backTextStr;
	// calendar
	private int year, month;

	/**
	 * Runs on the thread that created the activity. Message what 0 carries an
	 * ArrayList<Statistics>; other values are ignored.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<Statistics> tempchildList = (ArrayList<Statistics>) msg.obj;
				// childList is cleared and refilled rather than reassigned, because it is the list
				// instance handed to the adapter's constructor.
				childList.clear();
				childList.addAll(tempchildList);
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		req = app.getRequestUrl();
		child = getIntent().getStringExtra("child");
		staffid = getIntent().getStringExtra("staffid");
		// set title and back text
		titleStr = getIntent().getStringExtra("title");
		backTextStr = getIntent().getStringExtra("backText");
		initTitle();
		initListView();
		// If both extras are set, the child branch wins. If neither is set, nothing is added to
		// body.
		if (child != null && !child.equals("")) {
			// show the child statistics list
			body.addView(listView, Helper.fillparent);
		} else if (staffid != null && !staffid.equals("")) {
			// statistics for a staff
			initTime();
			initGroup();
		}
	}

	private void initTitle() {
		if (titleStr != null && !titleStr.equals("")) {
			title.setText(titleStr);
		}
		if (backTextStr != null && !backTextStr.equals("")) {
			backText.setText(backTextStr);
		}
	}

	// 初始化view
	private void initListView() {
		// Built in both modes but attached to body only in the child branch of onCreate.
		listView = new ListView(this);
		listView.setDividerHeight(0);
		childList = new ArrayList<Statistics>();
		adapter = new StaffStatisticsAdapter(this, childList, app);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The query starts here, before onCreate adds the list to body; results arrive later
		// through the handler.
		if (child != null && !child.equals("")) {
			query();
		}
	}

	private void initTime() {
		long dateL = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateL);
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; March gives 3.
		month = c.get(Calendar.MONTH) + 1;
	}

	private void initGroup() {
		viewGroup = new StatisticsViewGroup(this, app);
		body.addView(viewGroup);

		staffView1 = new StatisticsBodyView(this, app, staffid);
		// Previous month with wrap: month 1 of year Y gives month 12 of Y-1.
		staffView1.setTime((month == 1) ? year - 1 : year,
				(month == 1) ? 12 : month - 1);
		viewGroup.addView(staffView1);

		staffView2 = new StatisticsBodyView(this, app, staffid);
		staffView2.setTime(year, month);
		// Only the middle page is queried at start.
		staffView2.doQuery();
		viewGroup.addView(staffView2);

		staffView3 = new StatisticsBodyView(this, app, staffid);
		// Next month with wrap: month 12 of year Y gives month 1 of Y+1.
		staffView3.setTime((month == 12) ? year + 1 : year,
				(month == 12) ? 1 : month + 1);
		viewGroup.addView(staffView3);

		// Index 1 is the middle page, the current month.
		viewGroup.snapToScreen(1);
		viewGroup
				.setOnScreenChangeListener(new StatisticsViewGroup.ScreenChangedListener() {
					@Override
					public void onScreenChanged(int whichScreen) {
						// Index 0 means the user swiped back. Month 1 wraps to 12 and the year
						// drops by one. The middle view is stepped with prior() and the group is
						// reset to index 1, then the side views are stepped too.
						if (whichScreen < 1) {
							if (SingleStatistics.this.month == 1) {
								SingleStatistics.this.month = 12;
								SingleStatistics.this.year--;
							} else {
								SingleStatistics.this.month--;
							}

							staffView2.prior();
							viewGroup.setToScreen(1);

							staffView1.prior();
							staffView3.prior();
						}
						// Index 2 mirrors the branch above: month 12 wraps to 1 of the next year,
						// then each view is stepped with next() around the reset to index 1.
						if (whichScreen > 1) {
							if (SingleStatistics.this.month == 12) {
								SingleStatistics.this.month = 1;
								SingleStatistics.this.year++;
							} else {
								SingleStatistics.this.month++;
							}
							staffView2.next();
							viewGroup.setToScreen(1);

							staffView1.next();
							staffView3.next();
						}
					}
				});
	}

	/**
	 * Sends {"key": child} as a UTF-8 body; a null child sends an empty object. The parsed result
	 * comes back to the handler. If building the request throws, the stack trace is printed and no
	 * task runs.
	 */
	public void query() {
		StatisticsQuery task = new StatisticsQuery(this, handler, null);
		HttpPost post = new HttpPost(req.req(RequestURL.Path.queryChild));
		JSONObject object = new JSONObject();
		try {
			if (child != null) {
				object.put("key", child);
			}
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			post.setEntity(entity);
			task.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson[] { new HttpJson(post)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getMonth() {
		return month;
	}

	/**
	 * No range check; the swipe listener's wrap logic expects 1 to 12.
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
