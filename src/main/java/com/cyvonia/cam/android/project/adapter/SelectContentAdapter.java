package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.project.bean.ProjContent;

import java.util.ArrayList;

/**
 * 工作内容列表。
 */
public class SelectContentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ProjContent> list;

	public SelectContentAdapter(Context context, ArrayList<ProjContent> list) {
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
		ProjContent item = list.get(position);
		holder.name.setText(item.getContent());
		holder.sub.setVisibility(View.GONE);
		return convertView;
	}

	class Holder {
		TextView name;
		TextView sub;
	}
}
