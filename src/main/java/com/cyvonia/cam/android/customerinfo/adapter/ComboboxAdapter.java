package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.customerinfo.bean.Combobox;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

/**
 * 客户分布地图的下拉筛选项（范围/关注），选中项标为蓝色；点击由列表的OnItemClickListener处理。
 */
public class ComboboxAdapter extends BaseAdapter {
	private Context mContext;
	private CAMApp app;
	private ArrayList<Combobox> list;

	public ComboboxAdapter(Context context, CAMApp app, ArrayList<Combobox> list) {
		this.mContext = context;
		this.app = app;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leave_type, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.leavtypeitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Combobox combobox = list.get(position);
		holder.title.setText(combobox.getTitle());
		holder.title.setTextColor(combobox.isSelect() ? Color.parseColor("#06A7DE") : Color.parseColor("#5B5B5B"));
		convertView.setBackgroundColor(Color.WHITE);
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}
