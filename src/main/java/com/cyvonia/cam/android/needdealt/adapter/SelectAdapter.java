package com.cyvonia.cam.android.needdealt.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

/**
 * 选择列表（下个环节、处理人）：每行显示名称，点击时把 code 作为 msg.obj、名称放在 data 的
 * "name" 里交给 handler。
 */
public class SelectAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private ArrayList<Staff> list;

	public SelectAdapter(Context context, Handler handler, ArrayList<Staff> list) {
		this.context = context;
		this.handler = handler;
		this.list = list == null ? new ArrayList<Staff>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_phoneapprove_select, null);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Staff staff = list.get(position);
		vh.tv_content.setText(staff.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = staff.getCode();
				Bundle data = new Bundle();
				data.putString("name", staff.getName());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_content;
		RelativeLayout itemLayout;
	}
}
