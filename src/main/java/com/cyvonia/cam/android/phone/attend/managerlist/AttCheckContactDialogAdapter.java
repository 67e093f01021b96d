package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.cyvonia.cam.android.communication.bean.Staff;

import java.util.ArrayList;

/**
 * 联系审批人对话框中的审批人列表，单选，默认选中第一个
 */
public class AttCheckContactDialogAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Staff> list;
	private int select = 0;

	public AttCheckContactDialogAdapter(Context context, ArrayList<Staff> list) {
		mContext = context;
		this.list = list;
	}

	public int getSelect() {
		return select;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(list.get(position).getName());
		tv.setChecked(position == select);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
