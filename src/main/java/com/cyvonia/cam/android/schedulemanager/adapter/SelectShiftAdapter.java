/*
 * Lists SelectShift entries as rows showing the shift name, plus the staff name unless the adapter
 * was built with isOriginal true. Tapping a row ends the hosting Activity and returns the tapped
 * entry under the "shift" extra with result code SELECTSHIFT_SUCCESS. For this to work, mContext
 * must be an Activity started for a result. Row views are recycled through a holder kept in each
 * view's tag.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedulemanager.model.SelectShift;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectShiftAdapter extends BaseAdapter {
	private Handler mHandler;
	private Context mContext;
	private boolean isOriginal = false;// true-原班次列表适配器，false-选择后的班次列表适配器
	/**
	 * Result code set on the hosting Activity when a shift is chosen; 5 is the value the starting
	 * screen receives with the "shift" extra.
	 */
	public static final int SELECTSHIFT_SUCCESS = 5;
	public static final int SELECTSHIFT_FAIL = 10;
	private ArrayList<SelectShift> selectShifts = new ArrayList<SelectShift>();

	public SelectShiftAdapter(Context context, Handler handler,
			ArrayList<SelectShift> shiftList, boolean isOriginal) {
		mContext = context;
		mHandler = handler;
		this.isOriginal = isOriginal;
		selectShifts = shiftList;
	}

	@Override
	public int getCount() {
		return selectShifts.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectShiftViewHolder holder = new SelectShiftViewHolder();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_selectshift, null);
			holder.selectShift_ll = (LinearLayout) convertView
					.findViewById(R.id.item_selectshift_main);
			holder.selectShift_name = (TextView) convertView
					.findViewById(R.id.item_selectshift_shiftname);
			holder.selectShift_staff = (TextView) convertView
					.findViewById(R.id.item_selectshift_staffname);
			convertView.setTag(holder);
		} else {
			holder = (SelectShiftViewHolder) convertView.getTag();

		}

		// isOriginal is fixed for the life of the adapter, so every row of one list either hides
		// the staff name or shows it.
		if (isOriginal) {
			holder.selectShift_staff.setVisibility(View.GONE);
		} else {
			holder.selectShift_staff.setVisibility(View.VISIBLE);
			holder.selectShift_staff.setText(selectShifts.get(position)
					.getStaffName());
		}

		holder.selectShift_name.setText(selectShifts.get(position)
				.getShiftName());

		holder.selectShift_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The cast to Serializable succeeds only if SelectShift implements it; otherwise
				// the click throws ClassCastException. setResult runs before finish so that the
				// result is delivered when the Activity closes.
				intent.putExtra("shift", (Serializable) selectShifts.get(position));
				((Activity) mContext).setResult(SELECTSHIFT_SUCCESS, intent);
				((Activity) mContext).finish();

			}
		});

		return convertView;
	}

	private class SelectShiftViewHolder {
		private LinearLayout selectShift_ll;
		private TextView selectShift_name;
		private TextView selectShift_staff;
	}

}
