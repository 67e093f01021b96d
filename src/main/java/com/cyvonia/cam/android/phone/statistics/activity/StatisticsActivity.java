/*
 * Statistics home screen for the signed-in user. onCreate builds a three-page month swipe group
 * for app.getSelfId(), plus a hidden staff list that a background task fills with staff from the
 * departments the user manages. When FunctionConfigUtil.isAttendSuperior() holds, the title shows
 * two tabs that toggle between the group and the list, and a right-hand button opens
 * SingleStatistics for the user's own id. A search box filters the loaded staff through the
 * adapter. Until the task finishes, staffAdapter is null, and searching only toggles the delete
 * icon.
 */
package com.cyvonia.cam.android.phone.statistics.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.statistics.adapter.StatisticsStaffListAdapter;
import com.cyvonia.cam.android.phone.statistics.view.StatisticsBodyView;
import com.cyvonia.cam.android.phone.statistics.view.StatisticsViewGroup;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FunctionConfigUtil;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * statistics page
 * 
 */
public class StatisticsActivity extends NavigationBaseActivity {

	private StatisticsBodyView staffView1, staffView2, staffView3;
	private StatisticsViewGroup viewGroup;
	private XListView staffListView;
	// back button text
	private String backStr;
	// calendar
	private int year, month;
	private CAMApp app;
	private Utils utils;
	private ArrayList<Dept> deptList, managerdeptList;
	private DeptTree tree;
	private HashMap<String, String> deptMap = null;
	private StatisticsStaffListAdapter staffAdapter;
	private CodeName cn;
	private Index4phonetic index4phonetic;
	private Index4Str index4name;
	
	private ArrayList<Staff> staffList = null;
	private ChooseUtil cUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		utils = new Utils();
		cUtil = new ChooseUtil();
		backStr = getIntent().getStringExtra("back");
		// initGroup runs before initListView, so viewGroup is added to body before the staff list.
		// The click listeners in initEvent use both views only when clicked.
		initTitle();
		initTime();
		initGroup();
		initEvent();
		initListView();
	}

	private void initListView() {
		deptList = new ArrayList<Dept>();
		staffList = new ArrayList<Staff>();
		staffListView = new XListView(this);
		staffListView.setDivider(getResources()
				.getDrawable(R.drawable.divider_bg));
		staffListView.setDividerHeight(1);
		// Both pull gestures are disabled just below. A refresh, if one is triggered, simply stops
		// at once.
		staffListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				staffListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
		staffListView.setPullRefreshEnable(false);
		staffListView.setPullLoadEnable(false);
		// Hidden until SwitchStaff shows it.
		staffListView.setVisibility(View.GONE);
		// Loads departments and staff off the main thread; onPostExecute then attaches the
		// adapter.
		new initStaffList().execute("");
		body.addView(staffListView);
	}
	
	
	private void initEvent() {
		title_tv_left.setOnClickListener(new SwitchDept());
		title_tv_rigth.setOnClickListener(new SwitchStaff());
		topRigthBtnText.setOnClickListener(new GotoMyStatistics());
		searchBox.addTextChangedListener(new TextChangListener());
	}
	
	private void initTitle() {
		if (!StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		} else {
			// A null or empty "back" extra falls back to a fixed default label.
			backText.setText("返回");
		}
		// The tabs and the right-hand button are set up only in this mode.
		if (FunctionConfigUtil.isAttendSuperior()) {
			showSwitchTitle2();
			title_tv_left.setText("部门");
			title_tv_rigth.setText("员工");
			topRigthBtnText.setText("我的");
			topRigthBtnLay.setVisibility(View.VISIBLE);
		}
	}

	private void initTime() {
		long dateL = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateL);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
	}

	/**
	 * Same three-month layout and swipe handling as SingleStatistics, but always for the signed-in
	 * user's id. year and month track the middle page: a swipe to index 0 moves back one month (1
	 * wraps to 12 of the previous year), and a swipe to index 2 moves forward. After each change
	 * the group resets to index 1.
	 */
	private void initGroup() {
		viewGroup = new StatisticsViewGroup(this, app);
		body.addView(viewGroup);

		staffView1 = new StatisticsBodyView(this, app, app.getSelfId());
		staffView1.setTime((month == 1) ? year - 1 : year,
				(month == 1) ? 12 : month - 1);
		viewGroup.addView(staffView1);

		staffView2 = new StatisticsBodyView(this, app, app.getSelfId());
		staffView2.setTime(year, month);
		staffView2.doQuery();
		viewGroup.addView(staffView2);

		staffView3 = new StatisticsBodyView(this, app, app.getSelfId());
		staffView3.setTime((month == 12) ? year + 1 : year,
				(month == 12) ? 1 : month + 1);
		viewGroup.addView(staffView3);

		viewGroup.snapToScreen(1);
		viewGroup
				.setOnScreenChangeListener(new StatisticsViewGroup.ScreenChangedListener() {
					@Override
					public void onScreenChanged(int whichScreen) {
						if (whichScreen < 1) {
							if (StatisticsActivity.this.month == 1) {
								StatisticsActivity.this.month = 12;
								StatisticsActivity.this.year--;
							} else {
								StatisticsActivity.this.month--;
							}

							staffView2.prior();
							viewGroup.setToScreen(1);

							staffView1.prior();
							staffView3.prior();
						}
						if (whichScreen > 1) {
							if (StatisticsActivity.this.month == 12) {
								StatisticsActivity.this.month = 1;
								StatisticsActivity.this.year++;
							} else {
								StatisticsActivity.this.month++;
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
	 * Shows the staff list and search bar, hides the month group and highlights the staff tab;
	 * SwitchDept does the reverse.
	 */
	class SwitchStaff implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			staffTag.setBackgroundColor(Color.WHITE);
			deptTag.setBackgroundColor(Color.TRANSPARENT);
			staffListView.setVisibility(View.VISIBLE);
			staffListView.bringToFront();
			viewGroup.setVisibility(View.GONE);
			searchLay.setVisibility(View.VISIBLE);
		}
	}

	class SwitchDept implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			deptTag.setBackgroundColor(Color.WHITE);
			staffTag.setBackgroundColor(Color.TRANSPARENT);
			staffListView.setVisibility(View.GONE);
			viewGroup.setVisibility(View.VISIBLE);
			viewGroup.bringToFront();
			searchLay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends only "staffid", with no "child" extra, so SingleStatistics takes its per-staff month
	 * view branch.
	 */
	class GotoMyStatistics implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(StatisticsActivity.this, SingleStatistics.class);
			intent.putExtra("staffid", app.getSelfId());
			intent.putExtra("title", "我的考勤统计");
			intent.putExtra("backText", "返回");
			startActivity(intent);
			StatisticsActivity.this.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
    class TextChangListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			String name=s.toString().toLowerCase();
			if (name == null || name.length() == 0) {
				deleteImg.setVisibility(View.GONE);
				if (staffAdapter != null) {
					staffAdapter.setCurrStaffList(staffList);
					staffAdapter.notifyDataSetChanged();
				}
			} else {
				deleteImg.setVisibility(View.VISIBLE);
				if (staffAdapter == null) {
					return;
				}
				// judge whether letters, pinyin, name
				new JudgeSearchType().judgeType(name);
				// search by certain type
				new SearchByType(staffList);
				ArrayList<Staff> templist = ChooseUtil.search(staffList,
						name, true);
				// A null search result is shown as an empty list rather than leaving the previous
				// rows.
				if (templist == null) {
					ArrayList<Staff> searchList = new ArrayList<Staff>();
					if (staffAdapter != null) {
						staffAdapter.setCurrStaffList(searchList);
						staffAdapter.notifyDataSetChanged();
					}
				} else {
					if (staffAdapter != null) {
						staffAdapter.setCurrStaffList(templist);
						staffAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}
	};


	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	protected void onDestroy() {
		// The statistics map lives on the application object, so it would outlive this activity if
		// not emptied here.
		app.getStatisticsMap().clear();
		super.onDestroy();
		
	}
	
	/**
	 * doInBackground fills the deptList and staffList fields on a worker thread, and onPostExecute
	 * then uses them on the main thread. Staff are sorted before isFirstLetterVisible runs on the
	 * list. DeptTree is built by setDeptTree or getDeptTree, depending on hasTwoBas(deptList).
	 */
	class initStaffList extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			// get managed departments
			managerdeptList = app.getManagerDept();
			deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp
					.getInstance().getTenant() , false)));
			// get department staff
			staffList.addAll(utils.getManageStaff(managerdeptList,
					app.getStaffMap(CAMApp.getInstance().getTenant(), false)));
			// sort staff
			StaffSet.sort(staffList);
			ChooseUtil.isFirstLetterVisible(staffList);
			tree = new DeptTree();
			if (tree.hasTwoBas(deptList)) {
				tree.setDeptTree(deptList, staffList);
			} else {
				tree.getDeptTree(deptList, staffList);
			}
			cn = new CodeName();
			deptMap = cn.getDeptName(deptList);
			// The indexes are created only while both are null, so a second run of the task would
			// not rebuild them.
			if (index4phonetic == null && index4name == null) {
				index4phonetic = new Index4phonetic();
				index4name = new Index4Str();
				// initial index
				new CreIndex(staffList, index4phonetic, index4name);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Creates the adapter only once and reuses it on later runs.
			if (staffAdapter == null) {
				staffAdapter = new StatisticsStaffListAdapter(StatisticsActivity.this,
						staffList, deptList, app, deptMap, staffListView);
			}
			staffAdapter.setSelectType(1);
			staffListView.setAdapter(staffAdapter);
			staffAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}

}
