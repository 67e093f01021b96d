/*
 * Loads the shifts for a given type and date, optionally tied to a schedule id, and lists them for
 * selection. onCreate reads the intent extras and builds the views, then starts a SearchShiftTask
 * whose reply arrives on searchShiftHandler while a progress overlay covers the screen. On success
 * the handler turns each IntactShift into SelectShift rows: one row per shift when isOriginal is
 * true, and otherwise one row per visible staff member of each shift. On an empty list it shows
 * the no-data page, and on failure it also shows a toast. The static helpers drop staff whose name
 * lookup comes back empty, and the adapter reuses them.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.adapter.SelectShiftAdapter;
import com.cyvonia.cam.android.schedulemanager.model.IntactShift;
import com.cyvonia.cam.android.schedulemanager.model.SelectShift;
import com.cyvonia.cam.android.schedulemanager.task.SearchShiftTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectShiftActivity extends BaseWatcherActivity {
	/** 标题界面 */
	private RelativeLayout title_layout;
	/** 返回键 */
	private RelativeLayout goback_layout;
	/** 进度条 */
	private RelativeLayout baffle_layout;
	/** 系统功能列表界面 */
	private LinearLayout body_layout;
	/** 列表界面 */
	private ListView body_lv;
	/** 返回箭头 */
	private ImageView goback_icon;
	/** 返回文字 */
	private TextView goback_text;
	/** 无数据提示界面 */
	private RelativeLayout nodata_layout;
	/** 无数据图 */
	private View empPage = null;
	private CAMApp app;
	private LayoutProportion proportion;
	/** 班次adapter */
	private SelectShiftAdapter selectShiftAdapter;
	/** 班次集合 */
	private ArrayList<IntactShift> intactShifts = new ArrayList<IntactShift>();
	/** 返回界面名称 */
	private String backStr = null;

	/** 类型 0：转接班 1：调班 */
	private int type = 0;
	/** 是否是原班次 */
	private boolean isOriginal = true;
	/** 要转接班的排班id */
	private String scheduleId = null;
	/** 转接班日期 */
	private long date = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectshift);
		backStr = getIntent().getStringExtra("back");
		// The type is passed to the task unchanged; a missing extra yields -1.
		type = getIntent().getIntExtra("type", -1);
		// This read always replaces the field's initial true, so a caller that omits "isoriginal"
		// gets per-staff rows.
		isOriginal = getIntent().getBooleanExtra("isoriginal", false);
		date = getIntent().getLongExtra("date", -1);
		scheduleId = getIntent().getStringExtra("id");
		app = CAMApp.getInstance();
		proportion = app.getProportion();

		initView();
		// Both branches reach the same method, and searchShift itself picks the task overload by
		// whether the id is null.
		if (scheduleId == null) {// 搜索班次
			searchShift(type, date, null);
		} else {// 搜索班次
			searchShift(type, date, scheduleId);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		View baffle = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		Helper.setProgressFor6((ProgressBar) baffle
				.findViewById(R.id.progressBar1));
		title_layout = (RelativeLayout) findViewById(R.id.selectshift_title_layout);
		goback_layout = (RelativeLayout) findViewById(R.id.selectshift_goback_layout);
		baffle_layout = (RelativeLayout) findViewById(R.id.selectshift__baffle);
		body_layout = (LinearLayout) findViewById(R.id.selectshift_body_layout);
		nodata_layout = (RelativeLayout) findViewById(R.id.selectshift_nodata);
		body_lv = (ListView) findViewById(R.id.selectshift_listview);
		goback_icon = (ImageView) findViewById(R.id.selectshift_goback_icon);
		goback_text = (TextView) findViewById(R.id.selectshift_goback_text);
		// The progress view must sit inside baffle_layout so that Helper.waitingOn and waitingOff
		// can show and hide it around the search.
		baffle_layout.addView(baffle);
		// ==============无数据显示
		empPage = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.body_no_data, null);
		// 填充
		LinearLayout paddingT5_height = (LinearLayout) empPage
				.findViewById(R.id.body_no_data_height);
		ImageView nodata_icon = (ImageView) empPage
				.findViewById(R.id.body_no_data_icon);
		TextView nodata_text = (TextView) empPage
				.findViewById(R.id.body_no_data_text);
		// 设置填充高度
		int height = (proportion.layoutH) / 2 - (proportion.itemH + 2 * proportion.face) / 2;
		paddingT5_height.getLayoutParams().height = height;
		paddingT5_height.getLayoutParams().width = 2 * proportion.face;
		// 设置图片
		nodata_icon.getLayoutParams().height = 2 * proportion.face;
		// The icon width keeps a 390:288 ratio to its height; with face=20 the height is 40 and
		// the width is 40*390/288 = 54 after integer division.
		nodata_icon.getLayoutParams().width = 2 * proportion.face * 390 / 288;
		nodata_layout.addView(empPage);
		// =================
		goback_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 10 is set before leaving, so the caller gets 10 rather than
				// RESULT_OK or RESULT_CANCELED.
				setResult(10);
				SelectShiftActivity.this.onBackPressed();
				SelectShiftActivity.this.finish();
			}
		});
		initProportion();
	}

	/**
	 * 设置比例*
	 */
	private void initProportion() {
		// 标题条返回按钮
		Helper.setHeightAndWidth(goback_icon, proportion.title_backH,
				proportion.title_backW);
	}

	/** 搜索班次 */
	private void searchShift(int type, long date, String id) {
		Helper.waitingOn(baffle_layout);
		SearchShiftTask searchShiftTask = new SearchShiftTask(
				SelectShiftActivity.this, searchShiftHandler, null);
		if (id == null) {
			searchShiftTask.searchShift(type, date);
		} else {
			searchShiftTask.searchShift(id, type, date);
		}
	}

	/**
	 * 搜索班次后处理
	 */
	private Handler searchShiftHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The overlay comes off before the switch, so every reply removes it, including a what
			// value the switch does not handle.
			Helper.waitingOff(baffle_layout);

			switch (msg.what) {
			case 0:// 成功
				Bundle bd = msg.getData();
				// The unchecked cast replaces the field's list; a null or empty result falls
				// through to the no-data page.
				intactShifts = (ArrayList<IntactShift>) bd
						.getSerializable("intactshift");
				if (intactShifts != null && intactShifts.size() > 0) {
					nodata_layout.setVisibility(View.GONE);
					// isOriginal true builds one row per shift (isByEmp false); false builds one
					// row per staff member in each shift.
					if (isOriginal) {
						ArrayList<SelectShift> selectShifts = intactShift2SelectShift(
								intactShifts, false);
						selectShiftAdapter = new SelectShiftAdapter(
								SelectShiftActivity.this, null, selectShifts,
								isOriginal);
					} else {
						ArrayList<SelectShift> selectShifts = intactShift2SelectShift(
								intactShifts, true);
						selectShiftAdapter = new SelectShiftAdapter(
								SelectShiftActivity.this, null, selectShifts,
								isOriginal);
					}

					body_lv.setAdapter(selectShiftAdapter);
				} else {
					nodata_layout.setVisibility(View.VISIBLE);
				}
				break;
			case 1:// 失败
				nodata_layout.setVisibility(View.VISIBLE);
				// On failure, msg.obj must hold a String message for the toast.
				T.showShort(SelectShiftActivity.this, (String) msg.obj);
				break;
			}
		}
	};


	/**
	 * 把IntactShift转换为SelectShift
	 */
	public static ArrayList<SelectShift> intactShift2SelectShift(
			ArrayList<IntactShift> intactShifts, boolean isByEmp) {
		ArrayList<SelectShift> changeShifts = new ArrayList<SelectShift>();
		// With isByEmp, a shift whose filtered staff are [a, b] yields two rows with the same
		// shift fields, staffId a and b, and the same list instance as staffList.
		if (isByEmp) {
			int size = intactShifts.size();
			for (int i = 0; i < size; i++) {
				ArrayList<String> staffIds = intactShifts.get(i).getStaffList();
				// delEnableStaff removes entries from the very list it receives and returns it, so
				// staffIds is filtered in place.
				staffIds = delEnableStaff(staffIds);
				for (int j = 0; j < staffIds.size(); j++) {
					SelectShift shift = new SelectShift();
					shift.setShiftId(intactShifts.get(i).getId());
					shift.setScheduleId(intactShifts.get(i).getScheduleId());
					// The row label is the shift name followed by the work time in the opening "（"
					// and closing ")" shown here.
					shift.setShiftName(intactShifts.get(i).getName() + "（"
							+ intactShifts.get(i).getWorkTime() + ")");
					shift.setStaffId(staffIds.get(j));
					shift.setStaffName(GetUserUtil.getStaffName(CAMApp
							.getInstance().getTenant(), staffIds.get(j)));
					shift.setStaffList(staffIds);
					changeShifts.add(shift);
				}
			}
		} else {
			int size = intactShifts.size();
			for (int i = 0; i < size; i++) {
				// In per-shift mode no staffId is set; the row carries only the filtered staff
				// list.
				SelectShift shift = new SelectShift();
				shift.setShiftId(intactShifts.get(i).getId());
				shift.setScheduleId(intactShifts.get(i).getScheduleId());
				shift.setShiftName(intactShifts.get(i).getName() + "（"
						+ intactShifts.get(i).getWorkTime() + ")");
				ArrayList<String> staffIds = intactShifts.get(i).getStaffList();
				staffIds = delEnableStaff(staffIds);
				shift.setStaffList(staffIds);
				changeShifts.add(shift);
			}
		}
		return changeShifts;
	}

	/**
	 * 去掉不在可查看范围内的员工
	 */
	public static ArrayList<String> delEnableStaff(ArrayList<String> staffIds) {
		// Precondition: staffIds must not be null, or size() throws NullPointerException; an empty
		// list is returned as is. The z-- after remove re-examines the element that moved into
		// index z: for [a, b, c] with b unnamed, z=1 removes b, c moves to 1, z drops to 0, then
		// the loop returns to 1 and checks c.
		for (int z = 0; z < staffIds.size(); z++) {
			String name = GetUserUtil.getStaffName(CAMApp.getInstance()
					.getTenant(), staffIds.get(z));
			// A staff member is kept only when the name lookup for the current tenant is not empty
			// by StringUtil.isEmpty.
			if (StringUtil.isEmpty(name)) {
				staffIds.remove(z);
				z--;
			}
		}
		return staffIds;
	}
}
