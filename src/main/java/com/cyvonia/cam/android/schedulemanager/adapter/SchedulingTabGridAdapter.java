/*
 * Binds a list of ShiftModel entries to grid cells of two kinds. Entries whose isShiftName() is
 * true become a header cell showing the name, work time and off time. All other entries become a
 * staff cell listing up to five staff names. getItemViewType and getViewTypeCount tell the grid
 * which kind each position is, so a recycled view handed back to getView always matches the
 * entry's kind. Staff names are looked up through GetUserUtil for the current tenant and shortened
 * by staffName4. Tapping a staff cell starts ShiftDetailActivity for a result, so the context
 * passed in must be an Activity.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftDetailActivity;
import com.cyvonia.cam.android.schedulemanager.model.ShiftModel;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;

import java.util.ArrayList;

public class SchedulingTabGridAdapter extends BaseAdapter {
	/**
	 * View type ids returned by getItemViewType; they must stay between 0 and TYPE_COUNT - 1,
	 * which is why two values pair with a count of 2.
	 */
	private static final int TYPE_SHIFTNAME = 0;
	private static final int TYPE_STAFF = 1;
	private static final int TYPE_COUNT = 2;
	private Handler mHandler;
	private Context mContext;
	private ArrayList<ShiftModel> allShiftList = new ArrayList<ShiftModel>();
	private LayoutProportion lp;

	public SchedulingTabGridAdapter(Context context, Handler handler,
			ArrayList<ShiftModel> allModels) {
		mContext = context;
		mHandler = handler;
		// The adapter keeps the caller's list itself rather than a copy, so entries the caller
		// adds or changes appear the next time the grid asks for the count or for views.
		allShiftList = allModels;
		lp = CAMApp.getInstance().getProportion();
	}

	@Override
	public int getCount() {
		return allShiftList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Reporting two types makes the grid keep a separate recycle pool for each kind, so a
		// header cell is never handed back for a staff entry or the other way round.
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// The choice rests only on isShiftName(), the same test getView uses, so the reported type
		// and the inflated layout always agree.
		if (allShiftList.get(position).isShiftName()) {
			return TYPE_SHIFTNAME;
		} else {
			return TYPE_STAFF;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both holders are created up front. Only the one matching the entry's kind is filled in
		// or replaced from the tag, and the other goes unused for this call.
		ShiftModelViewHolder shiftModelholder = new ShiftModelViewHolder();
		ShiftViewHolder shiftholder = new ShiftViewHolder();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// A null convertView means no recycled cell is available, so the layout for the entry's
		// kind is inflated, and its child views are looked up once and cached in the tag.
		if (convertView == null) {
			if (allShiftList.get(position).isShiftName()) {
				convertView = inflater.inflate(
						R.layout.item_schedulingtabgridshift, null);
				shiftModelholder.shiftName_rl = (LinearLayout) convertView
						.findViewById(R.id.item_schedulingtabgridshift_main);
				shiftModelholder.shiftName_tv = (TextView) convertView
						.findViewById(R.id.item_schedulingtabgridshift_name);
				shiftModelholder.shiftWorkTime_tv = (TextView) convertView
						.findViewById(R.id.item_schedulingtabgridshift_worktime);
				shiftModelholder.shiftWorkOffTime_tv = (TextView) convertView
						.findViewById(R.id.item_schedulingtabgridshift_workofftime);
				convertView.setTag(shiftModelholder);
			} else {
				convertView = inflater.inflate(
						R.layout.item_schedulingtabgridstaff, null);
				shiftholder.staff_rl = (RelativeLayout) convertView
						.findViewById(R.id.item_schedulingtabgridstaff_main);
				shiftholder.staffName1 = (TextView) convertView
						.findViewById(R.id.item_schedulingtabgridstaff_one);
				shiftholder.staffName2 = (TextView) convertView
						.findViewById(R.id.item_schedulingtabgridstaff_two);
				shiftholder.staffName3 = (TextView) convertView
						.findViewById(R.id.item_schedulingtabgridstaff_three);
				shiftholder.staffName4 = (TextView) convertView
						.findViewById(R.id.item_schedulingtabgridstaff_four);
				shiftholder.staffName5 = (TextView) convertView
						.findViewById(R.id.item_schedulingtabgridstaff_five);
				convertView.setTag(shiftholder);
			}
		} else {
			// This cast relies on the view type split: a recycled view always came from the same
			// kind of layout, so its tag holds the matching holder. If getItemViewType and this
			// test ever disagreed, the cast would throw ClassCastException.
			if (allShiftList.get(position).isShiftName()) {
				shiftModelholder = (ShiftModelViewHolder) convertView.getTag();
			} else {
				shiftholder = (ShiftViewHolder) convertView.getTag();
			}
		}

		if (allShiftList.get(position).isShiftName()) {
			shiftModelholder.shiftName_tv.setText(allShiftList.get(position).getName());
			shiftModelholder.shiftWorkTime_tv.setText(allShiftList.get(position).getWorkTime());
			shiftModelholder.shiftWorkOffTime_tv.setText(allShiftList.get(position).getWorkOffTime());
		} else {
			final ArrayList<String> stafflist = allShiftList.get(position).getStaffList();
			// A null staff list hides all five name slots and leaves an empty cell. An empty list,
			// handled by case 0, instead shows placeholder text in the first slot.
			if (stafflist == null) {
				shiftholder.staffName1.setVisibility(View.GONE);
				shiftholder.staffName2.setVisibility(View.GONE);
				shiftholder.staffName3.setVisibility(View.GONE);
				shiftholder.staffName4.setVisibility(View.GONE);
				shiftholder.staffName5.setVisibility(View.GONE);
			} else {
				// Each case sets text for the slots it fills and then sets all five visibilities.
				// This is needed because a recycled cell may still show names from an earlier,
				// longer list.
				switch (stafflist.size()) {
				case 0:
					shiftholder.staffName1.setText("无");
					shiftholder.staffName1.setVisibility(View.VISIBLE);
					shiftholder.staffName2.setVisibility(View.GONE);
					shiftholder.staffName3.setVisibility(View.GONE);
					shiftholder.staffName4.setVisibility(View.GONE);
					shiftholder.staffName5.setVisibility(View.GONE);
					break;
				case 1:
					// Each name is looked up by staff id for the current tenant and then shortened
					// by staffName4 so it fits in a slot.
					shiftholder.staffName1.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(0))));
					shiftholder.staffName1.setVisibility(View.VISIBLE);
					shiftholder.staffName2.setVisibility(View.GONE);
					shiftholder.staffName3.setVisibility(View.GONE);
					shiftholder.staffName4.setVisibility(View.GONE);
					shiftholder.staffName5.setVisibility(View.GONE);
					break;

				case 2:
					shiftholder.staffName1.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(0))));
					shiftholder.staffName2.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(1))));
					shiftholder.staffName1.setVisibility(View.VISIBLE);
					shiftholder.staffName2.setVisibility(View.VISIBLE);
					shiftholder.staffName3.setVisibility(View.GONE);
					shiftholder.staffName4.setVisibility(View.GONE);
					shiftholder.staffName5.setVisibility(View.GONE);
					break;

				case 3:
					shiftholder.staffName1.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(0))));
					shiftholder.staffName2.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(1))));
					shiftholder.staffName3.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(2))));
					shiftholder.staffName1.setVisibility(View.VISIBLE);
					shiftholder.staffName2.setVisibility(View.VISIBLE);
					shiftholder.staffName3.setVisibility(View.VISIBLE);
					shiftholder.staffName4.setVisibility(View.GONE);
					shiftholder.staffName5.setVisibility(View.GONE);
					break;

				case 4:
					shiftholder.staffName1.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(0))));
					shiftholder.staffName2.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(1))));
					shiftholder.staffName3.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(2))));
					shiftholder.staffName4.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(3))));
					shiftholder.staffName1.setVisibility(View.VISIBLE);
					shiftholder.staffName2.setVisibility(View.VISIBLE);
					shiftholder.staffName3.setVisibility(View.VISIBLE);
					shiftholder.staffName4.setVisibility(View.VISIBLE);
					shiftholder.staffName5.setVisibility(View.GONE);
					break;

				case 5:
					shiftholder.staffName1.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(0))));
					shiftholder.staffName2.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(1))));
					shiftholder.staffName3.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(2))));
					shiftholder.staffName4.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(3))));
					shiftholder.staffName5.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(4))));
					shiftholder.staffName1.setVisibility(View.VISIBLE);
					shiftholder.staffName2.setVisibility(View.VISIBLE);
					shiftholder.staffName3.setVisibility(View.VISIBLE);
					shiftholder.staffName4.setVisibility(View.VISIBLE);
					shiftholder.staffName5.setVisibility(View.VISIBLE);
					break;

				// With more than five staff, the first four names are shown and the fifth slot
				// shows an ellipsis. For example, a list of 7 ids shows the names for ids 0 to 3,
				// with "..." in slot five.
				default:
					shiftholder.staffName1.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(0))));
					shiftholder.staffName2.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(1))));
					shiftholder.staffName3.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(2))));
					shiftholder.staffName4.setText(staffName4(GetUserUtil
							.getStaffName(CAMApp.getInstance().getTenant(),
									stafflist.get(3))));
					shiftholder.staffName5.setText("...");
					shiftholder.staffName1.setVisibility(View.VISIBLE);
					shiftholder.staffName2.setVisibility(View.VISIBLE);
					shiftholder.staffName3.setVisibility(View.VISIBLE);
					shiftholder.staffName4.setVisibility(View.VISIBLE);
					shiftholder.staffName5.setVisibility(View.VISIBLE);
					break;

				}

			}

			// A new listener is attached on every bind, replacing the one from the cell's earlier
			// use. It captures position and reads allShiftList only when clicked, so it uses
			// whatever entry sits at that index at click time.
			shiftholder.staff_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The detail screen receives all fields in one Bundle stored under the
					// "shiftdetail" extra. The cast requires mContext to be an Activity, and
					// request code 1 marks the result when it comes back to that Activity.
					Intent intent = new Intent(mContext,
							ShiftDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("back", "排班表");
					bundle.putInt("from", 1);
					bundle.putString("title", allShiftList.get(position)
							.getName());
					bundle.putString(
							"date",
							ScheduleUtil.date2String(allShiftList
									.get(position).getShiftDate()));
					bundle.putLong("date", allShiftList.get(position)
							.getShiftDate());
					bundle.putString("id", allShiftList.get(position).getId());
					bundle.putString("scheduleid", allShiftList.get(position).getScheduleId());
					// The staff list can go in as a Serializable because ArrayList implements
					// Serializable.
					bundle.putSerializable("stafflist",
							allShiftList.get(position).getStaffList());

					intent.putExtra("shiftdetail", bundle);
					((Activity) mContext).startActivityForResult(intent, 1);
				}
			});

		}

		return convertView;
	}

	/**
	 * Shortens a display name. A name longer than four characters keeps its first two characters
	 * followed by "...", so "ABCDEF" becomes "AB...". A name of four characters or fewer is
	 * returned unchanged.
	 */
	private String staffName4(String staffname) {
		if (staffname.length() > 4) {
			return staffname.substring(0, 2) + "...";
		} else {
			return staffname;
		}
	}

	/**
	 * Caches the child views of a header cell in the view's tag, so findViewById runs only when
	 * the layout is first inflated.
	 */
	private class ShiftModelViewHolder {
		private TextView shiftName_tv;
		private TextView shiftWorkTime_tv;
		private TextView shiftWorkOffTime_tv;
		private LinearLayout shiftName_rl;
	}

	/**
	 * Caches the five name slots and the clickable container of a staff cell. The slots are filled
	 * in order, starting with staffName1.
	 */
	private class ShiftViewHolder {
		private TextView staffName1;
		private TextView staffName2;
		private TextView staffName3;
		private TextView staffName4;
		private TextView staffName5;
		private RelativeLayout staff_rl;
	}

}
