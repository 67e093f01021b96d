package com.cyvonia.cam.android.patchclock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.patchclock.activity.PatchClockSearchLocActivity;
import com.cyvonia.cam.android.phone.CAMApp;

import java.util.ArrayList;

/**
 * 搜索地点的结果列表：每行是地点名称和地址，点一行即选中该地点（setMark）
 */
public class AddressAdaper extends BaseAdapter {

	private Context mContext;
	private ArrayList<ChatLocation> mList;

	public AddressAdaper(Context context, CAMApp app, ArrayList<ChatLocation> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ChatLocation getItem(int position) {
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
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					mContext.getResources().getDisplayMetrics());
			row.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.name = new TextView(mContext);
			holder.name.setTextColor(Color.parseColor("#333333"));
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.addView(holder.name);
			holder.address = new TextView(mContext);
			holder.address.setTextColor(Color.parseColor("#999999"));
			holder.address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			row.addView(holder.address);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ChatLocation location = getItem(position);
		holder.name.setText(location.getName());
		holder.address.setText(location.getAddress());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext instanceof PatchClockSearchLocActivity) {
					((PatchClockSearchLocActivity) mContext).setMark(location);
				}
			}
		});
		return convertView;
	}

	private static class Holder {
		TextView name;
		TextView address;
	}
}
