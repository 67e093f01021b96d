package com.cyvonia.cam.android.attendsts.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 一次上班或下班的全部打卡记录：每行为打卡时间和结果
 */
public class CheckRecordAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SimpleCheck> mList;

	public CheckRecordAdapter(Context context, ArrayList<SimpleCheck> list) {
		mContext = context;
		mList = list;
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
		Holder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (CAMApp.getInstance().getProportion().tableRowH * 0.8)));
			holder = new Holder();
			holder.time = new TextView(mContext);
			holder.result = new TextView(mContext);
			row.addView(holder.time, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(holder.result, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		SimpleCheck check = mList.get(position);
		holder.time.setText(DateFormatUtil.SHORT_TIME.format(new Date(check.getCheckTime())));
		holder.result.setText(check.getCheckResult());
		return convertView;
	}

	private static class Holder {
		TextView time;
		TextView result;
	}
}
