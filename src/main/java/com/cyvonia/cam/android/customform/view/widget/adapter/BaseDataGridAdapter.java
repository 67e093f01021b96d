package com.cyvonia.cam.android.customform.view.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.view.widget.FormBaseDataRowView;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

/**
 * 基础数据项下方已选数据的网格：每格显示名称（有显示值时用显示值），点击移除该项并刷新所在行的清除图标。
 */
public class BaseDataGridAdapter extends BaseAdapter {

	private Context mContext;
	private FormBaseDataRowView rowView;
	private ArrayList<BaseDataBean> list;

	public BaseDataGridAdapter(Context context, FormBaseDataRowView rowView, ArrayList<BaseDataBean> list) {
		this.mContext = context;
		this.rowView = rowView;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
		}
		BaseDataBean bean = list.get(position);
		tv.setText(StringUtil.isEmpty(bean.showvalue) ? bean.name : bean.showvalue);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(position);
				notifyDataSetChanged();
				rowView.showDelIcon();
			}
		});
		return tv;
	}
}
