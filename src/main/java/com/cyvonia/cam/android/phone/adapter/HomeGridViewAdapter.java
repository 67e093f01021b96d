/*
 * Backs the grid of quick-create options opened from the home screen's plus button: each
 * FunctionBean in the list becomes one cell with an icon and a label, and a tap routes on the
 * bean's numeric type to a target screen. getView recycles cells through Holder, which sizes each
 * cell from the app's LayoutProportion. ItemOclick calls gotoActivity and then closes the hosting
 * HomeDialogActivity, except for types 7, 8 and 9, which are started for a result. Type 13 first
 * loads meeting rooms through MRBookTask. RoomlistHandler receives that result and launchMeet
 * opens the booking screen.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.customerinfo.activity.AddCustomerActivity;
import com.cyvonia.cam.android.customervisit.activity.AddVisitRecordActivity;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.flowcenter.activity.WorkCommissionedListActivity;
import com.cyvonia.cam.android.flowcenter.activity.WorkEntrustListActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHAddWorkLogActivity;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.HomeDialogActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.activity.AddWorkActivity;

import java.util.ArrayList;

/***首页点加号的弹出选项适配器
 * */
public class HomeGridViewAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference, so later changes to it appear once the adapter is
	 * notified; a null or empty list gives an empty grid.
	 */
	private ArrayList<FunctionBean> fList;
	private CAMApp app;
	/**
	 * Read once at construction; Holder takes itemH and layoutW from it to size every cell.
	 */
	private LayoutProportion lp;
	private Context mContext;

	public HomeGridViewAdapter(Context context, CAMApp app,
			ArrayList<FunctionBean> fList) {
		this.fList = fList;
		this.app = app;
		lp = app.getProportion();
		mContext = context;
	}

	@Override
	public int getCount() {
		// Null and empty lists both report zero, so the grid then shows no cells.
		if (null != fList && fList.size() > 0) {
			return fList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Null for a null or empty list; otherwise position must lie within the list's bounds.
		if (null != fList && fList.size() > 0) {
			return fList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new cell is inflated and its Holder stored in the tag only when no recycled view is
		// offered, so the findViewById lookups and sizing run once per cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_gridview_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(int position, Holder holder) {
		FunctionBean bean = fList.get(position);
		holder.icon.setImageResource(bean.getIconID());
		holder.function.setText(bean.getName());
		// A fresh listener on every bind, so a recycled cell opens the bean now at its position,
		// not the one it showed before.
		holder.itemlay.setOnClickListener(new ItemOclick(bean));
	}

	class ItemOclick implements View.OnClickListener {

		FunctionBean bean;

		public ItemOclick(FunctionBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// The target is started before any finish call, so the host launches it and its slide
			// transition while it is still running.
			gotoActivity(bean);
			// 请假、加班、出差页面以 startActivityForResult 打开，弹窗保留
			if (bean.getType() != 7
					&& bean.getType() != 8
					&& bean.getType() != 9) {
				if (mContext instanceof HomeDialogActivity)
					((HomeDialogActivity) mContext).finish();
			}
		}

	}

	/** 页面跳转 */
	public void gotoActivity(FunctionBean bean) {

		// Each path first adds the "back" extra. Types 7, 8 and 9 return early after
		// startActivityForResult with request code 1001. Type 13 returns after starting the room
		// query. Every other case breaks to the shared startActivity at the end.
		int type = bean.getType();
		Intent intent = new Intent();
		intent.putExtra("back", "返回");
		switch (type) {
		case 7:// 请假
			intent.setClass(mContext, LeaveActivity.class);
			// Only a HomeDialogActivity host starts the screen for a result; any other context
			// breaks to the shared tail, which also starts nothing unless the host is a
			// HomeDialogActivity.
			if (mContext instanceof HomeDialogActivity) {
				((HomeDialogActivity) mContext).startActivityForResult(intent,
						1001);
				((HomeDialogActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				return;
			}
			break;
		case 9:// 出差
			intent.setClass(mContext, BusinessFormActivity.class);
			intent.putExtra("from", 4);
			if (mContext instanceof HomeDialogActivity) {
				((HomeDialogActivity) mContext).startActivityForResult(intent,
						1001);
				((HomeDialogActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				return;
			}
			break;
		case 8:// 加班
			intent.setClass(mContext, OvertimeActivity.class);
			intent.putExtra("isAdd", true);
			if (mContext instanceof HomeDialogActivity) {
				((HomeDialogActivity) mContext).startActivityForResult(intent,
						1001);
				((HomeDialogActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				return;
			}
			break;
		// Cases 1000 to 1005 all open BaoXiaoActivty with the same script URL and the same two
		// categories, and differ only in the "type" extra: 1000 gives 1, 1001 gives 2, 1002 gives
		// 3, 1003 gives 5, 1004 gives 4, 1005 gives 0.
		case 1000:
			intent.setClass(mContext, BaoXiaoActivty.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("type", 1);
			intent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
			break;
		case 1001:
			intent.setClass(mContext, BaoXiaoActivty.class);
			intent.putExtra("type", 2);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
			break;
		case 15:// 新建日志
			// The static flag is read at tap time, so it picks the log editor that matches its
			// current value.
			if (CAMApp.isGHStartOpen) {
				intent.setClass(mContext, GHAddWorkLogActivity.class);
			} else {
				intent.setClass(mContext, AddWorkLogActivity.class);
			}
			break;
		case 14:// 任务
			intent.setClass(mContext, NewMissionActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("page", 1);
			intent.putExtra("url","file://assest/mission/AddSimpleMissionView.js");
			// The "url" extra first names the simple mission view and is overwritten only when
			// missionMode is 1; every other mode keeps the simple view.
			if(CAMApp.missionMode == 1){
				intent.putExtra("url","file://assest/mission/AddProjectMissionView.js");
			}
			break;
		case 13:// 预定会议室
			// Shows the waiting overlay on the dialog's baffleLayout while rooms load;
			// RoomlistHandler removes it again.
			if (mContext instanceof HomeDialogActivity) {
				if (((HomeDialogActivity) mContext).baffleLayout != null) {
					Helper.waitingOn(((HomeDialogActivity) mContext).baffleLayout);
				}
			}
			// The handler is built here on the click's thread, so its messages run on that
			// thread's looper. The method returns without reaching the shared tail, because
			// navigation waits for the room result.
			new MRBookTask(mContext, new RoomlistHandler(), null)
					.getAllRooms();
			return;
		case 20:// 作业
			intent.setClass(mContext, AddWorkActivity.class);
			break;
		case 17:// 客户拜访
			intent.setClass(mContext, AddVisitRecordActivity.class);
			break;
		case 16:// 新建客户
			intent.setClass(mContext, AddCustomerActivity.class);
			break;
		case 1002:
			intent.setClass(mContext, BaoXiaoActivty.class);
			intent.putExtra("type", 3);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
			break;
		case 1003:
			intent.setClass(mContext, BaoXiaoActivty.class);
			intent.putExtra("type", 5);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
			break;
		case 1004:
			intent.setClass(mContext, BaoXiaoActivty.class);
			intent.putExtra("type", 4);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
			break;
		case 102:// 委托
			intent.setClass(mContext, WorkEntrustListActivity.class);
			break;
		case 1005:
			intent.setClass(mContext, BaoXiaoActivty.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("type", 0);
			intent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
			break;
		case 103:// 受托
			intent.setClass(mContext, WorkCommissionedListActivity.class);
			break;
		}
		// The shared tail for every case that breaks: it starts the intent with the left-push
		// transition, and only when the host is a HomeDialogActivity.
		if (mContext instanceof HomeDialogActivity) {
			((HomeDialogActivity) mContext).startActivity(intent);
			((HomeDialogActivity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Handles message 0, whose obj must be a non-null ArrayList of rooms, and treats message 2
	 * like an empty list; any other code only removes the overlay.
	 */
	private class RoomlistHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Cleared before the switch so the overlay comes down for every message code.
			if (mContext instanceof HomeDialogActivity) {
				if (((HomeDialogActivity) mContext).baffleLayout != null) {
					Helper.waitingOff(((HomeDialogActivity) mContext).baffleLayout);
				}
			}
			switch (msg.what) {
			case 0:
				// A list of 3 rooms gives launchMeet(false); an empty list gives launchMeet(true).
				if (((ArrayList<?>) msg.obj).size() > 0) {
					launchMeet(false);
				} else {
					launchMeet(true);
				}
				break;
			case 2:
				launchMeet(true);
				break;
			}
		}

	}

	/**
	 * isNoMr is passed on as "extra_isnomr". mContext must be an Activity here, because the
	 * transition call casts it.
	 */
	private void launchMeet(boolean isNoMr) {
		Intent intent = new Intent(mContext, LaunchMeetActivity.class);
		intent.putExtra("extra_isnomr", isNoMr);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Caches the three views of a cell and sizes them once, when the cell is inflated.
	 */
	class Holder {

		LinearLayout itemlay;
		ImageView icon;
		TextView function;

		public Holder(View view) {
			itemlay = (LinearLayout) view.findViewById(R.id.dialog_grid_item_lay);
			icon = (ImageView) view.findViewById(R.id.dialog_gridview_item_icon);
			function = (TextView) view.findViewById(R.id.dialog_gridview_item_tv);
			// The icon is a square with a side of 80% of lp.itemH; itemH 100 gives 80 by 80.
			icon.getLayoutParams().height = (int) (lp.itemH * 0.8);
			icon.getLayoutParams().width = (int) (lp.itemH * 0.8);
			// The row height is 80% of a third of lp.layoutW: layoutW 1080 gives 1080 * 0.8 / 3.0
			// = 288, and the int cast truncates any fraction.
			itemlay.getLayoutParams().height = (int) (lp.layoutW * 0.8 / 3.0);
		}
	}

}
