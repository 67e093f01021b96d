/*
 * Lists check-result statistics, one row per AttendStsCheckResult, with its name, check-in and
 * check-out totals, and a colour icon for each total. getView recycles rows through Holder and
 * setView fills them, asking AttendStsUtil.getBarColorRecId for a background resource from the
 * item's colour order and each count. setList swaps the data and redraws.
 */
package com.cyvonia.cam.android.attendsts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.bean.AttendStsCheckResult;
import com.cyvonia.cam.android.attendsts.util.AttendStsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class CheckResultStsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutProportion lp;
	/**
	 * Can stay null if the constructor gets null; getCount treats that as zero rows until setList
	 * sets a list.
	 */
	private ArrayList<AttendStsCheckResult> list = null;
	
	public CheckResultStsAdapter(Context context,ArrayList<AttendStsCheckResult> list){
		this.mContext = context;
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
	}
	
	public void setList(ArrayList<AttendStsCheckResult> list) {
		if(list == null){
			this.list = new ArrayList<AttendStsCheckResult>();
		}else {
			// The previous list is emptied before being dropped, unless the same object is passed
			// again, which would otherwise wipe the new data. A caller still holding the old list
			// from getList will find it empty.
			if(this.list != null && this.list != list){
				this.list.clear();
			}
			this.list = null;
			this.list = list;
		}
		this.notifyDataSetChanged();
	}
	
	public ArrayList<AttendStsCheckResult> getList() {
		return this.list;
	}
	
	@Override
	public int getCount() {
		if(list != null){
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, e.g. row 3 has id 3.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attend_sts_check_result, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		setView(holder,position);
		return convertView;
	}
	
	class Holder{
		LinearLayout itemLay;
		TextView name;
		ImageView colorInImg;
		ImageView colorOutImg;
		TextView numberInTv;
		TextView numberOutTv;
		
		Holder(View view){
			itemLay = (LinearLayout)view.findViewById(R.id.item_attend_layout);
			name = (TextView)view.findViewById(R.id.name);
			colorInImg = (ImageView)view.findViewById(R.id.checkin_icon);
			colorOutImg = (ImageView)view.findViewById(R.id.checkout_icon);
			numberInTv = (TextView)view.findViewById(R.id.checkin_count);
			numberOutTv = (TextView)view.findViewById(R.id.checkout_count);
		}
	}

	private void setView(Holder holder, int position) {
		AttendStsCheckResult item = list.get(position);
		// An empty check result leaves the name TextView unchanged, so a recycled row keeps the
		// text of the item it showed before.
		if(!StringUtil.isEmpty(item.getCheckResult())){
			holder.name.setText(item.getCheckResult());
		}
		holder.numberInTv.setText(String.valueOf(item.getCheckInSum()));
		holder.numberOutTv.setText(String.valueOf(item.getCheckOutSum()));
		
		// A null resource id leaves the icon's background as it was, which on a recycled row may
		// come from an earlier item; the check-out icon below follows the same rule.
		Integer colorRecId = AttendStsUtil.getBarColorRecId(item.getColorOrder(), item.getCheckInSum());
		if(colorRecId != null){
			holder.colorInImg.setBackgroundResource(colorRecId);
		}
		colorRecId = AttendStsUtil.getBarColorRecId(item.getColorOrder(), item.getCheckOutSum());
		if(colorRecId != null){
			holder.colorOutImg.setBackgroundResource(colorRecId);
		}
	}
}
