/*
 * Shows a read-only list of CompensatesBean rows with each name and one value text. The value
 * comes from the two flags given to setRecords: a price string built by MRUtil from count and
 * price, the bare count, or nothing. Until setRecords runs, both flags are false and rows show
 * only names.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class CostServiceShowAdapter extends BaseAdapter {
	private ArrayList<CompensatesBean> records;
	private Context mContext;
	private String unit;
	/**
	 * Both flags start false; serviceprice wins when both are set.
	 */
	private boolean servcicecount;
	private boolean serviceprice;

	public CostServiceShowAdapter(Context mContext,
			ArrayList<CompensatesBean> records) {
		this.mContext = mContext;
		this.records = records;
		unit = mContext.getResources().getString(R.string.china_dollar_word);
	}

	public void setRecords(ArrayList<CompensatesBean> records,
			boolean servcicecount, boolean serviceprice) {
		this.records = records;
		this.servcicecount = servcicecount;
		this.serviceprice = serviceprice;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (records != null && records.size() > 0) {
			return records.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (records != null && records.size() > 0) {
			return records.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final CompensatesBean bean = records.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_costservice_show, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(bean.name);
		// The price string is built from both count and price.
		if (serviceprice) {
			holder.price.setText(MRUtil.buildCostPriceStr(unit, bean.count,
					bean.price));
		} else {
			// Count-only mode hides a count of zero or below, e.g. count 0 shows "" and count 3
			// shows "3".
			if (servcicecount) {
				if(bean.count > 0) {
					holder.price.setText(String.valueOf(bean.count));
				} else {
					holder.price.setText("");
				}
			} else {
				holder.price.setText("");
			}
		}
		return convertView;
	}

	private class Holder {
		public TextView name;
		public TextView price;

		public Holder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.costservice_name);
			price = (TextView) convertView.findViewById(R.id.costservice_price);
		}
	}
}
