/*
 * Shows attendance details for a department on one day as a list of department entries whose daily
 * records load on demand. onCreate builds the navigation bar and waiting overlay, then uses the
 * department id and date from the intent to start a task that loads the department list.
 * DepHandler fills the adapter from that result and immediately requests the first entry's daily
 * records. Expanding an entry later calls back into the activity, which either fetches records
 * through a DetailHandler or reuses ones cached in detailMap, then writes them into the matching
 * adapter row.
 */
package com.cyvonia.cam.android.attendsts.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.adapter.AttendStsDetailAdapter;
import com.cyvonia.cam.android.attendsts.bean.AttendStsDepDetail;
import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import com.cyvonia.cam.android.attendsts.task.AttendStsDepAttendTask;
import com.cyvonia.cam.android.attendsts.task.AttendStsDepTask;
import com.cyvonia.cam.android.attendsts.view.NavigationViewCommon;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: AttendStsDetailActivity
 * @Description:考勤详情页面
 * 
 */
public class AttendStsDetailActivity extends BaseWatcherActivity {
	/**
	 * 某个部门的考勤信息
	 */
	public static final String EXTRA_DEPTS = "extra_depts";
	/**
	 * 标题名称
	 */
	public static final String EXTRA_TITLE = "extra_title";
	/**
	 * 部门id
	 */
	public static final String EXTRA_DEPARTMENT_ID = "extra_department_id";
	/**
	 * 考勤时间
	 */
	public static final String EXTRA_ATTEND_DATE = "extra_attend_date";

	/**
	 * 部门记录对列表
	 */
	private ArrayList<AttendStsDepDetail> depList;

	/**
	 * Key under which the department query result bundle carries the explanatory text for the tip
	 * dialog; it is read from that bundle, not from the intent.
	 */
	public static final String EXTRA_DOUBT_TIP = "extra_doubt_tip";
	/**
	 * Stays null until DepHandler receives a bundle; while empty, the dialog keeps the layout's
	 * own text.
	 */
	private String doubtTip;

	private final String NO_DATA_TIP = "暂时没有考勤数据";

	/**
	 * Attendance date from the intent; -1 means it was not supplied, and then no query is started.
	 */
	private long date;

	private NavigationViewCommon navView = null;

	private AttendStsDetailAdapter adapter;

	private RelativeLayout waitforLay = null;

	private ListView mListView = null;

	private LayoutProportion lp = null;

	/**
	 * Daily records per department id. An empty list marks a department that returned nothing, so
	 * unfolding it again shows the no-data toast without a new request.
	 */
	private HashMap<String, ArrayList<DailyAttend>> detailMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(AttendStsDetailActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_sts_detail);

		initView();
		initData();
	}

	private void initView() {
		String back = getIntent().getStringExtra("back");
		String name = getIntent().getStringExtra(EXTRA_TITLE);

		RelativeLayout navi_lay = (RelativeLayout) findViewById(R.id.navi_lay);
		LinearLayout allView = (LinearLayout) findViewById(R.id.title_sub_lay);
		waitforLay = (RelativeLayout) findViewById(R.id.waitfor_lay);
		mListView = (ListView) findViewById(R.id.list_detail);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		// The navigation view reports through naviHandler: what 1 closes the page and what 2 opens
		// the tip dialog.
		navView = new NavigationViewCommon(this, naviHandler, back, name);

		navView.showRightImg(R.drawable.detail_tip_3x);

		WaitingForView wfView = new WaitingForView(this, null);

		navi_lay.addView(navView);
		waitforLay.addView(wfView);

		lp = CAMApp.getInstance().getProportion();
	}

	private void initData() {

		String departmentId = getIntent().getStringExtra(EXTRA_DEPARTMENT_ID);
		date = getIntent().getLongExtra(EXTRA_ATTEND_DATE, -1);

		detailMap = new HashMap<String, ArrayList<DailyAttend>>();

		// With no date or no department id, nothing is queried and no adapter is created, so
		// setDailyAttend later returns early.
		if (date == -1 || StringUtil.isEmpty(departmentId)) {
		} else {
			queryDeps(departmentId);
		}
	}

	private void initAdapter(ArrayList<AttendStsDepDetail> depList) {
		adapter = new AttendStsDetailAdapter(this, depList);
		mListView.setAdapter(adapter);
		adapter.setCallBack(new AttendStsDetailAdapter.CallBack() {

			@Override
			public void onListenUnfold(String depId, String depName) {
				if (StringUtil.isEmpty(depId)) {
					return;
				}
				// A null entry means the records were never loaded successfully, because failed
				// loads are not cached, so unfolding retries the request.
				if (detailMap.get(depId) == null) {
					queryDetail(depId, depName, date);
				} else {
					if (detailMap.get(depId).size() == 0) {
						T
								.showLong(AttendStsDetailActivity.this, "部门“"
										+ depName + "”" + NO_DATA_TIP);
					}
					// Reapplies cached records to the row, including an empty list, so the adapter
					// reflects the cache.
					setDailyAttend(depId, detailMap.get(depId));
				}
			}
		});
	}

	/**
	 * 查询部门某天的考勤数据
	 * 
	 * @param depId
	 * @param depName
	 * @param date
	 */
	private void queryDetail(String depId, String depName, long date) {
		// Each request gets its own DetailHandler holding depId and depName, so a reply updates
		// the row and toast for the department it was made for.
		new AttendStsDepAttendTask(this, new DetailHandler(depId, depName), null)
				.exe(depId, date);
		// Overlay is hidden again by whichever handler receives the reply, for success or error
		// alike.
		waitforLay.setVisibility(View.VISIBLE);
	}

	/**
	 * 查询部门
	 * 
	 * @param departmentId
	 */
	private void queryDeps(String departmentId) {
		new AttendStsDepTask(this, new DepHandler(), null).exe(departmentId,
				date);
		waitforLay.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置某部门某天的考勤数据
	 * 
	 * @param depId
	 * @param depDetails
	 */
	private void setDailyAttend(String depId, ArrayList<DailyAttend> depDetails) {
		if (adapter != null) {
		} else {
			return;
		}
		// Linear search by id through the adapter's list. Only the first matching row is updated,
		// and the loop stops there.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (StringUtil.isEmpty(depId)
					|| depId.equals(adapter.getList().get(i).getId()) == false) {
				continue;
			} else {
				adapter.getList().get(i).setAttend(depDetails);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private class DepHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitforLay.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					depList = (ArrayList<AttendStsDepDetail>) bundle
							.getSerializable(EXTRA_DEPTS);
					doubtTip = bundle.getString(EXTRA_DOUBT_TIP);
				}

				// Checks the field, so if the bundle was null, any previously loaded list decides
				// this branch.
				if (depList == null || depList.size() == 0) {
					T.showLong(AttendStsDetailActivity.this,
							"获取详情失败，请稍后再试");
				} else {
					initAdapter(depList);

					// The first department's records load right away without waiting for the user
					// to unfold it.
					queryDetail(depList.get(0).getId(), depList.get(0)
							.getName(), date);
				}
				break;
			// what 2 carries an error text in obj; a null or empty text falls back to the generic
			// failure message.
			case 2:
				String msgError = (String) msg.obj;
				T.showLong(AttendStsDetailActivity.this,
						StringUtil.isEmpty(msgError) ? "获取统计数据失败，请稍后再试"
								: msgError);
				break;
			}
		}
	};

	private class DetailHandler extends Handler {
		String depId;
		String depName;

		public DetailHandler(String depId, String depName) {
			super();
			this.depId = depId;
			this.depName = depName;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitforLay.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				ArrayList<DailyAttend> depDetails = (ArrayList<DailyAttend>) msg.obj;

				// A null or empty result becomes a fresh empty list, so the cache entry below is
				// non-null and marks "loaded, no data".
				if (depDetails == null || depDetails.size() == 0) {
					depDetails = new ArrayList<DailyAttend>();
					T.showLong(AttendStsDetailActivity.this, "部门“"
							+ depName + "”" + NO_DATA_TIP);
				}
				setDailyAttend(depId, depDetails);
				// Only successful replies are cached; case 2 stores nothing, so a later unfold
				// queries again.
				detailMap.put(depId, depDetails);
				break;
			case 2:
				String msgError = (String) msg.obj;
				T.showLong(AttendStsDetailActivity.this,
						StringUtil.isEmpty(msgError) ? "获取统计数据失败，请稍后再试"
								: msgError);
				break;
			}
		}
	}

	Handler naviHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				whenback();
				break;
			case 2:
				showTipDialog();
				break;
			default:
				break;
			}
		}
	};

	private void showTipDialog() {
		ArrayList<HashMap<String, String>> tipList = new ArrayList<HashMap<String, String>>();

		final BlueDialog mDialog = new BlueDialog(AttendStsDetailActivity.this);
		RelativeLayout layout = (RelativeLayout) LayoutInflater
				.from(AttendStsDetailActivity.this).inflate(
						R.layout.dialog_attend_sts_detail_tip, null);
		TextView tipTV = (TextView) layout.findViewById(R.id.doubt_tip);
		if (StringUtil.isEmpty(doubtTip)) {
		} else {
			tipTV.setText(doubtTip);
		}

		mDialog.setIconInvisible();
		mDialog.setTitle("说明");
		mDialog.setView(layout);
		mDialog.setCancelable(true);
		// The button height is 80% of the app's title height, e.g. titleH 100 gives 80 pixels
		// after truncation.
		int dialogHeight = (int) (0.8 * CAMApp.getInstance().getProportion().titleH);
		mDialog.setPositiveButtonHeigth(dialogHeight);
		mDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}

	/** 返回 */
	private void whenback() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent through whenback, so it takes the same path as the navigation
		// bar's back action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenback();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
