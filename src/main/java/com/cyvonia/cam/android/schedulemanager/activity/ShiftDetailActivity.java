/*
 * Shows the staff working one shift on one day and lets the user change them, in two modes chosen
 * by the bundle's from value. With from 0 the shift arrives as an IntactShift and the page only
 * hints at shift swaps handled by the adapter. With from 1 the id, title and staff ids arrive as
 * separate extras, a [+] button opens staff selection, and removals come back through
 * schedulingTabDetailHandler. In mode 1 the schedule's staff are fetched first, so the picker
 * offers only those not already on the shift; picked staff are sent to the server and, on success,
 * appended to staffList and pushed into the adapter. The staffList, scheduleStaffList and isChange
 * fields carry state between the handlers, and isChange decides whether the page closes with
 * result code 1.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.adapter.ShiftDetailAdapter;
import com.cyvonia.cam.android.schedulemanager.model.IntactShift;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftOfStaffTask;
import com.cyvonia.cam.android.schedulemanager.task.ScheduleStaffListTask;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班次详情页面, intent的from为0或1, 两种来源的显示与操作不同
 */
public class ShiftDetailActivity extends BaseWatcherActivity {
	private CAMApp app;
	private LayoutProportion lp;
	private View empPage = null;
	private RelativeLayout title_layout;
	private RelativeLayout goback_layout;
	private RelativeLayout right_layout;
	private RelativeLayout baffle_layout;
	private RelativeLayout nodata_layout;
	private LinearLayout body_layout;
	private LinearLayout uiEplan_layout;
	private ListView body_lv;
	private ImageView goback_icon;
	private ImageView addStaff_icon;
	private TextView goback_text;
	private TextView shiftDate_text;
	private TextView shiftName_text;
	private TextView uiEplan_text;
	private String backStr = null;
	private String titleSrt = null;
	private String dateStr = null;
	private String shiftId = null;
	private String scheduleId = null;

	/**
	 * Set only when from is 0; in mode 1 it stays null and the adapter receives null in its place.
	 */
	private IntactShift intactShift;
	private ShiftDetailAdapter shiftDetailAdapter;
	/**
	 * Stays -1 until onCreate reads it; any value other than 0 takes the mode 1 branches in
	 * initView, except that only 1 shows the add button.
	 */
	private int from = -1;
	/**
	 * Ids of the staff on this shift; this is the list the adapter shows, and the add and remove
	 * results change it.
	 */
	private ArrayList<String> staffList = new ArrayList<String>();
	private ArrayList<Staff> selectStaffList;
	/**
	 * Schedule staff not on this shift, offered in the picker; it stays empty until
	 * getStaffListOfScheduleHandler fills it, so an earlier [+] tap passes an empty map.
	 */
	private ArrayList<Staff> scheduleStaffList = new ArrayList<Staff>();
	private long shiftDate;
	/**
	 * Becomes true after any successful add or remove, and makes both exit paths return result
	 * code 1.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shiftdetail);
		Intent intent = getIntent();
		// The bundle under "shiftdetail" is required; without it the getString below throws a
		// NullPointerException.
		Bundle bundle = intent.getBundleExtra("shiftdetail");
		backStr = bundle.getString("back");
		from = bundle.getInt("from");
		if (from == 0) {

			intactShift = (IntactShift) bundle.getSerializable("intactshift");
			titleSrt = intactShift.getName();
			shiftId = intactShift.getId();
			scheduleId = intactShift.getScheduleId();
			staffList = intactShift.getStaffList();
		} else if (from == 1) {
			titleSrt = bundle.getString("title");
			shiftId = bundle.getString("id");
			scheduleId = bundle.getString("scheduleid");
			staffList = (ArrayList<String>) bundle.getSerializable("stafflist");
		}

		// This extra is overwritten below, so the shown date is always built from the date millis.
		dateStr = bundle.getString("datestring");
		shiftDate = bundle.getLong("date");
		LocalDate localDate = new LocalDate(shiftDate);
		// The +1 treats getMonthOfYear as zero-based, so a value of 2 is shown as 3月.
		dateStr = localDate.getMonthOfYear() + 1 + "月"
				+ localDate.getDayOfMonth() + "日";
		app = CAMApp.getInstance();
		lp = app.getProportion();
		initView();

	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar mProgress = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(mProgress);

		title_layout = (RelativeLayout) findViewById(R.id.shiftdetail_title_layout);
		goback_layout = (RelativeLayout) findViewById(R.id.shiftdetail_goback_layout);
		right_layout = (RelativeLayout) findViewById(R.id.shiftdetail_right_layout);
		baffle_layout = (RelativeLayout) findViewById(R.id.shiftdetail_baffle);
		nodata_layout = (RelativeLayout) findViewById(R.id.shiftdetail_nodata);
		body_layout = (LinearLayout) findViewById(R.id.shiftdetail_body_layout);
		uiEplan_layout = (LinearLayout) findViewById(R.id.shiftdetail_uiexplan);
		body_lv = (ListView) findViewById(R.id.shiftdetail_body_listview);

		goback_icon = (ImageView) findViewById(R.id.shiftdetail_goback_icon);
		addStaff_icon = (ImageView) findViewById(R.id.shiftdetail_right_add);
		goback_text = (TextView) findViewById(R.id.shiftdetail_goback_text);
		shiftDate_text = (TextView) findViewById(R.id.shiftdetail_title_date);
		shiftName_text = (TextView) findViewById(R.id.shiftdetail_title_text);
		uiEplan_text = (TextView) findViewById(R.id.shiftdetail_uiexplan_text);

		/** 空数据部分 */
		empPage = (RelativeLayout) LayoutInflater.from(ShiftDetailActivity.this)
				.inflate(R.layout.body_no_data, null);

		LinearLayout empPage_linear = (LinearLayout) empPage
				.findViewById(R.id.body_no_data_height);
		ImageView empPage_pic = (ImageView) empPage
				.findViewById(R.id.body_no_data_icon);
		TextView empPage_txt = (TextView) empPage
				.findViewById(R.id.body_no_data_text);
		// Characters 13 to 16 of this text are "[+]", which the ImageSpan below replaces with the
		// add icon.
		SpannableString msp = SpannableString
				.valueOf("该班次暂时没有员工,可点击[+]添加员工!");
		Bitmap b = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.none_add);
		// If decoding fails, the text view keeps its layout text and gets no click listener.
		if (b != null) {
			int oldWidth = b.getHeight();
			int oldHeight = b.getWidth();
			int newWidth = DensityUtil.dip2px(this, 20);
			int newHeight = DensityUtil.dip2px(this, 34.666668f);

			Matrix matrix = new Matrix();
			// The factors divide the 20 by 34.67 dip target sizes by the decoded dimensions, and
			// createBitmap applies them while copying the whole source area.
			float scaleWidth = ((float) newWidth) / oldWidth;
			float scaleHeight = ((float) newHeight) / oldHeight;
			matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
			b = Bitmap.createBitmap(b, 0, 0, oldHeight, oldWidth, matrix, true);

			msp.setSpan(new ImageSpan(this, b, ImageSpan.ALIGN_BOTTOM), 13, 16,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			empPage_txt.setText(msp);
			empPage_txt.setOnClickListener(new AddStaffListener());
		}
		ViewGroup.LayoutParams params1 = empPage_linear.getLayoutParams();
		// The spacer height is half the layout height minus half of one item height plus two face
		// units, which vertically centres the icon block.
		params1.height = lp.layoutH / 2 - (lp.itemH + lp.face * 2) / 2;
		params1.width = lp.face * 2;
		ViewGroup.LayoutParams params2 = empPage_pic.getLayoutParams();
		params2.height = lp.face * 2;
		// The icon width keeps a 390:288 ratio to its height of two face units.
		params2.width = lp.face * 2 * 390 / 288;
		nodata_layout.addView(empPage);

		/** 数据部分 */
		goback_text.setText(backStr);
		shiftDate_text.setText(dateStr);
		shiftName_text.setText(titleSrt);
		// In mode 0 the hint depends on whether the current user is on the shift: it offers either
		// swapping themselves out or swapping among shift members.
		if (from == 0) {
			boolean isSelfShift = hasSelfIdByStaffList(staffList);
			if (isSelfShift) {
				uiEplan_text.setText("点击替班可选择员工来替自己当前班次的班");
			} else {
				uiEplan_text.setText("可选择班次内的员工换班");
			}
		} else {
			uiEplan_text.setText(dateStr + titleSrt + "上班的员工,长按可将该员工从班次中移除");
		}
		// This is decided before the unknown-id filter below, so a list holding only unknown ids
		// still hides the empty page.
		if (staffList.size() > 0) {
			nodata_layout.setVisibility(View.GONE);
			uiEplan_layout.setVisibility(View.VISIBLE);
		} else {
			nodata_layout.setVisibility(View.VISIBLE);
			uiEplan_layout.setVisibility(View.GONE);
		}
		if (from == 0) {
			// The loop runs backwards so that remove(i) does not shift elements not yet visited;
			// ids with no staff name for the tenant are dropped.
			for (int i = staffList.size() - 1; i >= 0; i--) {
				String staffName = GetUserUtil.getStaffName(app.getTenant(),
						staffList.get(i));
				if (StringUtil.isEmpty(staffName)) {
					staffList.remove(i);
				}
			}
			shiftDetailAdapter = new ShiftDetailAdapter(this, null,
					intactShift, intactShift.getScheduleId(), shiftId,
					intactShift.getStaffList(), shiftDate,
					hasSelfIdByStaffList(staffList), true);
			body_lv.setAdapter(shiftDetailAdapter);
		} else {
			for (int i = staffList.size() - 1; i >= 0; i--) {
				String staffName = GetUserUtil.getStaffName(app.getTenant(),
						staffList.get(i));
				if (StringUtil.isEmpty(staffName)) {
					staffList.remove(i);
				}
			}
			// The mode 1 adapter gets schedulingTabDetailHandler, through which removals come back
			// to this page; the self flag is computed after filtering.
			shiftDetailAdapter = new ShiftDetailAdapter(this,
					schedulingTabDetailHandler, null, scheduleId, shiftId,
					staffList, shiftDate, hasSelfIdByStaffList(staffList),
					false);
			body_lv.setAdapter(shiftDetailAdapter);
			// Starts the schedule staff fetch; its result arrives in getStaffListOfScheduleHandler
			// and fills scheduleStaffList.
			new ScheduleStaffListTask(this, getStaffListOfScheduleHandler, null)
					.getScheduleList(scheduleId);
		}
		if (from == 1) {
			right_layout.setVisibility(View.VISIBLE);
			right_layout.setOnClickListener(new AddStaffListener());
		}
		goback_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same exit rule as goback, so the title-bar button and the back key return the
				// same result.
				if (isChange) {
					setResult(1);
					finish();
				} else {
					finish();
				}

			}
		});

		initProportion();
	}

	// 按屏幕比例设置标题栏图标和按钮的尺寸
	private void initProportion() {
		Helper.setHeightAndWidth(goback_icon, lp.title_backH, lp.title_backW);
		Helper.setHeightAndWidth(right_layout, lp.titleH * 1 / 2,
				lp.titleH * 1 / 2);
		Helper.setHeightAndWidth(addStaff_icon,
				(int) (lp.screenH * 0.0283870967741935483870967741935484f),
				(int) (lp.screenH * 0.0283870967741935483870967741935484f));
	}

	/**
	 * Returns true when the current user's id occurs at least once, and false for an empty list;
	 * the loop counts every match rather than stopping at the first.
	 */
	private boolean hasSelfIdByStaffList(ArrayList<String> staffIdList) {
		int k = 0;
		int sum = staffIdList.size();
		for (int i = 0; i < sum; i++) {
			if (app.getSelfId().equals(staffIdList.get(i))) {
				k++;
			}
		}
		if (k > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On what 0 it reads the schedule's staff ids from "stafflist"; on what 1 it shows the error
	 * text in obj as a toast; other codes are ignored.
	 */
	private Handler getStaffListOfScheduleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				ArrayList<String> scheduleList = (ArrayList<String>) bundle
						.getSerializable("stafflist");
				// The conversion drops ids already on this shift, so the picker offers only the
				// others.
				scheduleStaffList = staffIdList2StaffList(scheduleList);
				break;
			case 1:
				String errmsg = (String) msg.obj;
				T.showShort(ShiftDetailActivity.this, errmsg);
				break;
			}
		}

	};
	/**
	 * On what 0 it relies on the selectStaffList set in onActivityResult before the task started;
	 * the selected ids join the shift list only after the server reports success.
	 */
	private Handler addStafftoShiftHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int length = selectStaffList.size();
				for (int i = 0; i < length; i++) {
					staffList.add(selectStaffList.get(i).getId());
				}
				if (staffList.size() > 0) {
					nodata_layout.setVisibility(View.GONE);
					uiEplan_layout.setVisibility(View.VISIBLE);
				} else {
					nodata_layout.setVisibility(View.VISIBLE);
					uiEplan_layout.setVisibility(View.GONE);
				}
				shiftDetailAdapter.setNewListData(staffList);
				isChange = true;
				T.showShort(CAMApp.getInstance(), "已添加员工");
				break;
			case 1:
				String errmsg = (String) msg.obj;
				T.showShort(CAMApp.getInstance(), errmsg);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * The adapter's what 0 message carries the removed staff id as element 0 of "stafflist"; that
	 * id is taken off the shift list, and every id in the list is added back to scheduleStaffList
	 * so the picker can offer it again.
	 */
	private Handler schedulingTabDetailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				String removeId = bundle.getString("id");
				ArrayList<String> addStaffIdList = (ArrayList<String>) bundle
						.getSerializable("stafflist");
				for (int i = 0; i < staffList.size(); i++) {
					if (addStaffIdList.get(0).equals(staffList.get(i))) {
						staffList.remove(i);
					}
				}
				for (int i = 0; i < addStaffIdList.size(); i++) {
					scheduleStaffList = staffsAddStaff(scheduleStaffList,
							addStaffIdList.get(i));
				}
				if (staffList.size() > 0) {
					nodata_layout.setVisibility(View.GONE);
					uiEplan_layout.setVisibility(View.VISIBLE);
				} else {
					nodata_layout.setVisibility(View.VISIBLE);
					uiEplan_layout.setVisibility(View.GONE);
				}
				shiftDetailAdapter.setNewListData(staffList);
				isChange = true;
				T.showShort(CAMApp.getInstance(), "已删除员工");
				break;
			case 1:
				String errmsg = (String) msg.obj;
				T.showShort(CAMApp.getInstance(), errmsg);
				break;
			default:
				break;
			}
		}

	};

	private class AddStaffListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Uses the current scheduleStaffList, so the offer reflects earlier adds and removals.
			gotoSelectStaff(scheduleStaffList);

		}

	}

	/**
	 * Example: schedule ids [a, b, c] with shift ids [b] become [a, c]. Each remaining id is then
	 * looked up in the tenant staff map, and ids missing from it are skipped. The passed list is
	 * changed in place by idsRemoveStaff.
	 */
	private ArrayList<Staff> staffIdList2StaffList(ArrayList<String> staffIdList) {
		ArrayList<Staff> staffList = new ArrayList<Staff>();
		int stafflength = staffIdList.size();
		int childstafflength = this.staffList.size();
		for (int i = 0; i < childstafflength; i++) {
			staffIdList = idsRemoveStaff(staffIdList,
					this.staffList.get(i));
		}
		stafflength = staffIdList.size();
		for (int i = 0; i < stafflength; i++) {
			Staff staff = CAMApp
					.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false)
					.get(staffIdList.get(i));
			if (staff != null) {
				staffList.add(staff);
			}
		}
		return staffList;
	}

	/**
	 * Request code 4 is the one onActivityResult checks; the offered staff travel through
	 * app.setManagerStaffMap rather than the intent.
	 */
	private void gotoSelectStaff(ArrayList<Staff> list) {
		Intent intent = new Intent(this, SelectStaffActivity.class);
		intent.putExtra("hasSelf", true);
		intent.putExtra("type", 0);
		app.setManagerStaffMap(getStaffMap(list));
		intent.putExtra("is_manager", true);

		this.startActivityForResult(intent, 4);
		ShiftDetailActivity.this.overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Keyed by staff id, so for a repeated id the later Staff replaces the earlier one.
	 */
	public HashMap<String, Staff> getStaffMap(ArrayList<Staff> staffs) {
		HashMap<String, Staff> map = new HashMap<String, Staff>();
		for (int i = 0, size = staffs.size(); i < size; i++) {
			Staff staff = staffs.get(i);
			map.put(staff.getId(), staff);
		}
		return map;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择人员intent
		if (requestCode == 4) {
			// A null data means the picker returned nothing, and no change is sent.
			if (data != null) {
				selectStaffList = (ArrayList<Staff>) data
						.getSerializableExtra("newList");
				// Chosen staff leave the offer list at once, before the server answers.
				for (int i = 0; i < selectStaffList.size(); i++) {
					scheduleStaffList = staffsRemoveStaff(scheduleStaffList,
							selectStaffList.get(i).getId());
				}
				// The mode value 1 and the selected ids go to the change task; its reply arrives
				// in addStafftoShiftHandler.
				new ChangeShiftOfStaffTask(this, addStafftoShiftHandler, null)
						.changeShifByStaff(
								shiftId,
								scheduleId,
								shiftDate,
								1,
								ScheduleUtil
										.staffList2StaffIds(selectStaffList));
			}
		}
	}

	/**
	 * Removes every occurrence, walking backwards so removals skip no entries, and returns the
	 * same list object.
	 */
	private ArrayList<String> idsRemoveStaff(ArrayList<String> oldStaffList,
			String removeId) {
		for (int i = oldStaffList.size() - 1; i >= 0; i--) {
			if (oldStaffList.get(i).equals(removeId)) {
				oldStaffList.remove(i);
			}
		}
		return oldStaffList;
	}

	/**
	 * Same backward, in-place removal, matched on the Staff id.
	 */
	private ArrayList<Staff> staffsRemoveStaff(ArrayList<Staff> oldStaffList,
			String removeId) {
		for (int i = oldStaffList.size() - 1; i >= 0; i--) {
			if (oldStaffList.get(i).getId().equals(removeId)) {
				oldStaffList.remove(i);
			}
		}
		return oldStaffList;
	}

	/**
	 * Appends whatever the tenant map holds for the id, which is null for an id missing from the
	 * map.
	 */
	private ArrayList<Staff> staffsAddStaff(ArrayList<Staff> addStaffList,
			String addId) {
		addStaffList.add(app.getStaffMap(app.getTenant(), false)
				.get(addId));
		return addStaffList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the page through goback before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			goback();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result code 1 is set only when isChange is true; otherwise the page closes without setting a
	 * result.
	 */
	private void goback() {
		if (isChange) {
			setResult(1);
			finish();
		} else {

			finish();
		}

	}

}
