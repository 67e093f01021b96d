package com.cyvonia.cam.android.staffmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.staffmanage.activity.LocationActivity;
import com.cyvonia.cam.android.staffmanage.bean.Location;

import java.util.ArrayList;

/**
 * 考勤地点定位页的周边地址列表：点一行即在地图上标出该位置
 */
public class AddressAdaper extends BaseAdapter {

	private Context mContext;
	private ArrayList<Location> mList;
	private LocationActivity mActivity;

	public AddressAdaper(Context context, CAMApp app, ArrayList<Location> list) {
		mContext = context;
		this.mList = list;
		mActivity = (LocationActivity) context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_item, null);
		}
		TextView address = (TextView) convertView.findViewById(R.id.address_item_tv);
		LinearLayout body = (LinearLayout) convertView.findViewById(R.id.address_item_body);
		final Location local = mList.get(position);
		address.setText(local.getName());
		body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.setMark(local);
			}
		});
		return convertView;
	}
}
