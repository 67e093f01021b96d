package com.cyvonia.cam.android.phone.statistics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import java.util.ArrayList;

/**
 * 统计项下的各列数值，每行一个
 */
public class AttendanceListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> list;

	public AttendanceListAdapter(Context context, ArrayList<String> list, CAMApp app) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad * 2, pad, pad * 2, pad);
		}
		tv.setText(list.get(position));
		return tv;
	}
}
