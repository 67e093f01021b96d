package com.cyvonia.cam.android.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.meeting.activity.MeetSearchLocActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

/**
 * 会议签到地点搜索结果：名称和地址，点击后在地图上标出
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mrgroup, parent, false);
		}
		final ChatLocation location = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(location.getName());
		TextView address = (TextView) convertView.findViewById(R.id.tv_loc);
		address.setText(location.getAddress());
		address.setVisibility(View.VISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext instanceof MeetSearchLocActivity) {
					((MeetSearchLocActivity) mContext).setMark(location);
				}
			}
		});
		return convertView;
	}
}
