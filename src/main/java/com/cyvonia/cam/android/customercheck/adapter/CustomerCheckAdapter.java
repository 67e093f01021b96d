/*
 * Binds a list of CustomerBean records to rows of the item_cuscheck layout, showing each record's
 * name and code. A tapped row is reported by sending that record as the obj of a Message to the
 * supplied Handler. getView reuses recycled rows through the StaffView holder kept as the row's
 * tag, so the findViewById lookups run only when a row is first inflated.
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

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class CustomerCheckAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	/**
	 * Held by reference, not copied, and must not be null, since getCount calls size on it.
	 */
	private ArrayList<CustomerBean> list;

	public CustomerCheckAdapter(Context context, ArrayList<CustomerBean> list,
			Handler handler) {
		this.context = context;
		this.handler = handler;
		this.list = list;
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
		
		// The bean is final so the click listener below can capture it for this position.
		final CustomerBean bean = list.get(position);
		v.nameTv.setText(bean.getName());
		v.codeTv.setText(bean.code);
		
		// The listener is set on every bind, not only at inflation, so a recycled row sends the
		// bean now at its position rather than the one it first showed.
		v.itemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj = bean;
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
