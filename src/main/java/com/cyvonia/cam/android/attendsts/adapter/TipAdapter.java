package com.cyvonia.cam.android.attendsts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 考勤统计说明对话框中的说明列表，每行一条
 */
public class TipAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> list;

	public TipAdapter(Context context, ArrayList<String> list) {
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
