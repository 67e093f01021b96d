package com.cyvonia.cam.android.allograph.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.allograph.activity.AllographListDetailActivity;
import com.cyvonia.cam.android.allograph.model.Allograph;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 代签记录：每行是被代签的人员和日期，点一行看详情
 */
public class AllographAdapter extends BaseAdapter {

	private ArrayList<Allograph> mList;
	private Context mContext;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public AllographAdapter(ArrayList<Allograph> list, Context context) {
		mList = list;
		mContext = context;
	}

	public void setNewList(ArrayList<Allograph> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Allograph getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					mContext.getResources().getDisplayMetrics());
			row.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.staffs = new TextView(mContext);
			holder.staffs.setTextColor(Color.parseColor("#333333"));
			holder.staffs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.addView(holder.staffs);
			holder.date = new TextView(mContext);
			holder.date.setTextColor(Color.parseColor("#999999"));
			holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			row.addView(holder.date);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Allograph allograph = getItem(position);
		holder.staffs.setText(GetAttdsCCsUtil.getNameStringByIdList(allograph.getStaffidList()));
		long time = allograph.getCheckInTime() != -1 ? allograph.getCheckInTime()
				: allograph.getCheckOutTime();
		holder.date.setText(time == -1 ? "" : sdf.format(new Date(time)));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AllographListDetailActivity.class);
				intent.putExtra("allograph", allograph);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class Holder {
		TextView staffs;
		TextView date;
	}
}
