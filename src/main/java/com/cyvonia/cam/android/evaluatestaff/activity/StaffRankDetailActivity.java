/*
 * Shows one staff member's evaluation records for a single evaluation item, loaded page by page.
 * onCreate reads the staff, evaluation and time-type extras, builds the navigation bar and
 * overlays, then starts EvaListTask. The task's replies come back to DetailHandler, which advances
 * the paging offset and feeds rows into EvaStaffAdapter. ListViewListener and DetailHandler share
 * the runRequest flag and the offset field, so pull-triggered queries do not overlap and each one
 * continues after the rows already shown. Tapping a row opens EvaDetailActivity, and the
 * navigation bar's back message closes the screen.
 */
package com.cyvonia.cam.android.evaluatestaff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.evaluatestaff.adapter.EvaStaffAdapter;
import com.cyvonia.cam.android.evaluatestaff.bean.Eva;
import com.cyvonia.cam.android.evaluatestaff.bean.EvaStaff;
import com.cyvonia.cam.android.evaluatestaff.task.EvaListTask;
import com.cyvonia.cam.android.evaluatestaff.task.EvaSumTask;
import com.cyvonia.cam.android.evaluatestaff.view.NavigationViewCommon;
import com.cyvonia.cam.android.evaluatestaff.view.NoDataView;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 排行详情列表
 */
public class StaffRankDetailActivity extends BaseWatcherActivity {
	
	public static final String EXTRA_EVA = "extra_eva";
	public static final String EXTRA_TIME_TYPE = "extra_time_type";
	public static final String EXTRA_STAFF = "extra_staff";
	
	/**
	 * Page size sent with every list query.
	 */
	private final  int LIMIT = 20;
	
	private Staff staff;
	private Eva eva;
	private int timeType;
	private EvaStaffAdapter adapter;
	private ArrayList<EvaStaff> list;
	/**
	 * Number of rows received so far. It starts at 0 and is sent as the start of the next page.
	 */
	private int offset;
	
	private NavigationViewCommon navView = null;
	private RelativeLayout waitforLay = null;
	private RelativeLayout nodataLay = null;
	private XListView mListView = null;
	/**
	 * Set before a pull-triggered query and cleared by DetailHandler on any reply, so a second
	 * pull is ignored while one is pending.
	 */
	protected boolean runRequest = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evastaff_rankdetail);
		staff = (Staff) getIntent().getSerializableExtra(EXTRA_STAFF);
		eva = (Eva) getIntent().getSerializableExtra(EXTRA_EVA);
		// A missing time type arrives as -1 and is passed to the task unchanged.
		timeType = getIntent().getIntExtra(EXTRA_TIME_TYPE, -1);
		// Without a staff extra the screen keeps only its layout: no views are wired and no query
		// is made.
		if(staff == null){
			return;
		}
		
		initView();
		
		queryEvaStaff();
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		String name = getIntent().getStringExtra("back");
		RelativeLayout naviLay = (RelativeLayout) findViewById(R.id.navi_lay);
		nodataLay = (RelativeLayout) findViewById(R.id.nodata_lay);
		waitforLay = (RelativeLayout) findViewById(R.id.waitfor_lay);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setXListViewListener(new ListViewListener());
		// Both pull gestures start switched off.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// The title joins the evaluation name and the staff name, so eva must also be present in
		// the intent.
		navView = new NavigationViewCommon(StaffRankDetailActivity.this,naviHandler,name,eva.getName() + staff.getName());
		naviLay.addView(navView);
		WaitingForView noDataView = new WaitingForView(StaffRankDetailActivity.this, null);
		waitforLay.addView(noDataView);
		NoDataView noView = new NoDataView(StaffRankDetailActivity.this,
				1);
		nodataLay.addView(noView);
	}

	/**
	 * 设置adapter
	 * @param list
	 *        数据
	 */
	private void setAdapter(ArrayList<EvaStaff> list) {
		// The first non-empty page creates the adapter around that list. Later pages are appended
		// to the adapter's own list, and the view is refreshed.
		if(adapter == null){
			adapter = new EvaStaffAdapter(StaffRankDetailActivity.this, list);
			mListView.setAdapter(adapter);
			adapter.setCallBack(new EvaStaffAdapter.CallBack() {
				@Override
				public void onListenDetail(EvaStaff data) {
					Intent intent = new Intent();
	            	intent.putExtra("extra_titile", data.getEvaName()+"详情");
	            	intent.putExtra("extra_data", data);
	            	intent.putExtra("extra_detail_type", 0);
	            	intent.putExtra("extra_detail_type", 0);
	            	intent.setClass(StaffRankDetailActivity.this,
	            			EvaDetailActivity.class);
	            	startActivity(intent);
					
				}
				@Override
				public void onListenDelete(String id) {
					
				}
			});
		}else{
			adapter.getList().addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 排行累计
	 */
	private void querySum(){
		new EvaSumTask(StaffRankDetailActivity.this, new DetailHandler(), null).exe(1,-1);
		waitforLay.setVisibility(View.VISIBLE);
	}
	/**
	 *                            从我考评的考评
	 */
	private void queryEvaStaff() {
		// Requests LIMIT rows from the current offset. The waiting overlay stays up until
		// DetailHandler receives a reply.
		new EvaListTask(StaffRankDetailActivity.this, new DetailHandler(), null)
				.exe(staff.getId(), eva.getId(), timeType, LIMIT, offset,eva.getName());
		waitforLay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * back
	 */
	private void whenback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private class DetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or error, ends the pending request and hides the waiting
			// overlay.
			runRequest = false;
			waitforLay.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				ArrayList<EvaStaff> datas = (ArrayList<EvaStaff>) msg.obj;
				boolean addOff = false;
				// An arg1 of 0 marks a page that moves the offset on. With offset 0 and 20 rows
				// returned, offset becomes 20 and the next query starts there.
				if (msg.arg1 == 0) {
					addOff = true;
				}
				// An empty or null page shows the no-data layer and leaves the list as it was.
				if (datas == null || datas.size() == 0) {
					nodataLay.setVisibility(View.VISIBLE);
				} else {
					if(addOff){
						offset = offset + datas.size();
					}
					setAdapter(datas);
				}
				break;
			// Code 2 carries an error text in obj.
			case 2:
				String err = (String) msg.obj;
				
				T.showLong(StaffRankDetailActivity.this, err);
				break;
			default:
				break;
			}
		}
	}

	protected class ListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// Refresh and load-more both continue from the current offset. The flag drops repeat
			// pulls until a reply arrives.
			if (!runRequest) {
				runRequest = true;
				queryEvaStaff();
			}
		}

		@Override
		public void onLoadMore() {
			if (!runRequest) {
				runRequest = true;
				queryEvaStaff();
			}
		}

	}
	
	Handler naviHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message code 1 from the navigation view is the back action. It closes the screen
			// with a right-slide animation.
			if (msg.what == 1) {
				whenback();
			}
		}
	};
	
	
}
