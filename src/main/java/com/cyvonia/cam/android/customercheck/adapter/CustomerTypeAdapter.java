/*
 * Shows a list of plain type strings in the item_cuscheck row layout with the code field hidden. A
 * tapped row is reported by sending its string as the obj of a Message to the supplied Handler.
 * Rows are recycled through the StaffView holder kept in each row's tag. setList swaps the backing
 * list and asks the attached list view to redraw.
 */
package com.cyvonia.cam.android.customercheck.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class CustomerTypeAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private ArrayList<String> list;

	public CustomerTypeAdapter(Context context, ArrayList<String> list,
			Handler handler) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	/**
	 * Replaces the list reference rather than copying it, then notifyDataSetChanged makes the view
	 * call getCount and getView again against the new data.
	 */
	public void setList(ArrayList<String> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaffView v = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cuscheck, null);
			v = new StaffView();
			v.nameTv = (TextView) convertView
					.findViewById(R.id.nameTv);
			v.codeTv = (TextView) convertView
					.findViewById(R.id.codeTv);
			v.itemLay = (RelativeLayout) convertView
					.findViewById(R.id.itemLay);
			convertView.setTag(v);
		} else {
			v = (StaffView) convertView.getTag();
		}
		
		final String type = list.get(position);
		v.nameTv.setText(type);
		// Set on every bind so that no row of this list shows the code field, whether it was
		// freshly inflated or recycled.
		v.codeTv.setVisibility(View.GONE);
		
		// Reattached on each bind so a reused row reports the string now at its position, not the
		// one it showed before.
		v.itemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj = type;
					handler.sendMessage(msg);
				}
			}
		});

		return convertView;
	}

	static class StaffView {
		TextView nameTv;
		TextView codeTv;
		RelativeLayout itemLay;
	}

}
