package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.MRConst;
import com.cyvonia.cam.android.meetingroom.bean.OpenDateBean;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

/**
 * 会议室开放日期列表，点击一项以 MSG_CHOOSE 交给页面
 */
public class OpenDateAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<OpenDateBean> list;
	private Handler mHandler;

	public OpenDateAdapter(Context context, ArrayList<OpenDateBean> list, Handler handler) {
		this.mContext = context;
		this.list = list;
		this.mHandler = handler;
	}

	public void setList(ArrayList<OpenDateBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mrgroup, parent, false);
		}
		final OpenDateBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(MRConst.MSG_CHOOSE, bean);
					mHandler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}
}
