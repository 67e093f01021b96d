package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.project.bean.Project;

import java.util.ArrayList;

/**
 * 项目列表（名称和编号；保密项目只显示编号）。
 */
public class SelectProjectAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Project> list;

	public SelectProjectAdapter(Context context, ArrayList<Project> list) {
		this.mContext = context;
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
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_project_select, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.select_item_name);
			holder.sub = (TextView) convertView.findViewById(R.id.select_item_sub);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Project item = list.get(position);
		if (item.isConfidential) {
			holder.name.setText(item.getCode());
		} else {
			holder.name.setText(item.getName());
		}
		if (item.getCode() != null && item.getCode().length() > 0 && !item.isConfidential) {
			holder.sub.setText(item.getCode());
			holder.sub.setVisibility(View.VISIBLE);
		} else {
			holder.sub.setVisibility(View.GONE);
		}
		return convertView;
	}

	class Holder {
		TextView name;
		TextView sub;
	}
}
