/*
 * Feeds a list view with bill rows from an ArrayList of BillBean. getView inflates item_bill only
 * when no recycled row is passed in, and keeps that row's six TextViews in a Holder stored as the
 * view's tag so reused rows skip the findViewById lookups. setList swaps in a new list and calls
 * notifyDataSetChanged so the list redraws from it.
 */
package com.cyvonia.cam.android.businessaccount.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.businessaccount.bean.BillBean;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class BillAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getView read it on every call, so it must be
	 * non-null once the adapter is attached.
	 */
	private ArrayList<BillBean> list;
	
	private Context mContext;
	
	public BillAdapter(Context context , ArrayList<BillBean> list){
		this.mContext = context;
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
		Holder holder;
		// A null convertView means there is no recycled row, so one is inflated and its Holder is
		// attached; otherwise the Holder tagged on an earlier pass is reused.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_bill,null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		BillBean bean = list.get(position);
		holder.dateTv.setText(bean.period);
		// Coin is shown as a deduction with a unit label appended, e.g. coin 30 renders as "-30"
		// followed by that label.
		holder.coinTv.setText("-"+bean.coin+"哒咖币");
		holder.wayTv.setText(bean.way);
		holder.serviceTv.setText(bean.servicestr);
		holder.staffCountTv.setText("员工人数："+bean.staffcnt);
		holder.remainTv.setText("剩余哒咖币："+bean.remain);
		return convertView;
	}
	
	public void setList(ArrayList<BillBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	private class Holder{
		public TextView dateTv;
		public TextView coinTv;
		public TextView wayTv;
		public TextView serviceTv;
		public TextView staffCountTv;
		public TextView remainTv;
		public Holder(View v){
			dateTv = (TextView)v.findViewById(R.id.dateTv);
			coinTv = (TextView)v.findViewById(R.id.coinTv);
			wayTv = (TextView)v.findViewById(R.id.wayTv);
			serviceTv = (TextView)v.findViewById(R.id.serviceTv);
			staffCountTv = (TextView)v.findViewById(R.id.staffCountTv);
			remainTv = (TextView)v.findViewById(R.id.remainTv);
		}
	}

}
