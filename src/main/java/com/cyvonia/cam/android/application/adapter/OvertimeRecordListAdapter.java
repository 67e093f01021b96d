/*
 * Feeds a list view with overtime records. getView reuses or inflates a row, caches its views in a
 * Holder, and lets setView fill them from the bean at that position. setView writes the staff name
 * (only when CAMApp.isMR is set), a summary of type and hours, the time span, a state label and
 * the result. It also attaches a click listener that opens the detail screen for that bean.
 * updateList swaps the list reference and triggers a redraw.
 */
package com.cyvonia.cam.android.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.OvertimeCheckDetalActivity;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.commom.OverTimeConstant;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;

import java.util.ArrayList;
import java.util.Date;

public class OvertimeRecordListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Backing data; getCount, getItem and setView all index into it directly, so it must not be
	 * null.
	 */
	private ArrayList<OvertimeCheckBean> list;
	private LayoutProportion proportion;
	private RemindGuidamceUtil dotUtil = null;
	
	public OvertimeRecordListAdapter(Context context, ArrayList<OvertimeCheckBean> list) {
		this.mContext = context;
		this.list = list;
		proportion = CAMApp.getInstance().getProportion();
		dotUtil = new RemindGuidamceUtil();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the row id, so ids follow the row order rather than the record.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// A null view means there is nothing to recycle, so the row is inflated and a Holder is
		// attached through the tag; otherwise the Holder already stored on the view is reused.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.overtime_record_list_item, null);
			holder = new Holder(view);
			view.setTag(holder);
		}else {
			holder = (Holder) view.getTag();
		}
		setView(holder, position);
		return view;
	}
	
	private void setView(Holder holder, int position) {
		OvertimeCheckBean bean = list.get(position);
		String displayName = "";
		if(CAMApp.isMR){
			holder.staffName.setText(bean.getStaffName());
			holder.staffName.setVisibility(View.VISIBLE);
			// In MR mode the summary gets a leading space; the name itself goes to its own view.
			displayName = displayName + " ";
		}else{
			holder.staffName.setVisibility(View.GONE);
		}
	    // For example, type "A" and real hour 3 give "A3小时", or " A3小时" when the branch above
	    // added the space.
	    displayName = displayName+bean.getType()+bean.getRealHour()+"小时";
	    holder.contentTv.setText(displayName);
		
		String timeStr = Helper.getPeriodString(new Date(bean.getStarTime()),
				new Date(bean.getFinishTime()));
		holder.timeTv.setText(timeStr);
		// A state outside the three constants sets no text, so a recycled row keeps the label it
		// showed before.
		switch (bean.getState()) {
		case OverTimeConstant.WAIT_AUDIT:
			holder.stateTv.setText("未确认");
			break;
		case OverTimeConstant.AGREE:
			holder.stateTv.setText("已确认");
			break;
		case OverTimeConstant.REJECT:
			holder.stateTv.setText("已作废");
			break;
		}
		holder.resultTv.setText(bean.getResult());
		// A new listener is made on every bind, so the click opens the bean the row currently
		// shows, not the one it first held.
		holder.item.setOnClickListener(new itemOnclick(bean));
	}
	
	public void updateList(ArrayList<OvertimeCheckBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class Holder {
		LinearLayout item;
		RelativeLayout topLay;
		TextView staffName;
		TextView contentTv, timeTv,
				stateTv, resultTv;
		
		Holder(View view) {			
			item = (LinearLayout) view.findViewById(R.id.overtime_record_list_item);
			topLay = (RelativeLayout)view.findViewById(R.id.overtime_record_item_title_top);
			staffName = (TextView) view.findViewById(R.id.overtime_record_staff_tv);
			contentTv = (TextView) view.findViewById(R.id.overtime_record_content_tv);
			timeTv = (TextView) view.findViewById(R.id.overtime_record_time_tv);
			stateTv = (TextView) view.findViewById(R.id.overtime_record_state_tv);
			resultTv = (TextView) view.findViewById(R.id.overtime_record_result_tv);

			// Caps the name at 30% of the layout width, cast to int; for example, a layoutW of
			// 1080 gives 324.
			staffName.setMaxWidth((int)(CAMApp.getInstance().getProportion().layoutW * 0.3));
			
		}
	}
	
	private class itemOnclick implements View.OnClickListener {
		private OvertimeCheckBean bean;
		public itemOnclick(OvertimeCheckBean bean) {
			this.bean = bean;
		}
		
		/**
		 * Requires mContext to be an Activity, because the cast to Activity starts the detail
		 * screen for a result under request code 9701 and applies the slide-left transition.
		 */
		public void onClick(View v) {			
			Intent intent = new Intent();
			intent.setClass(mContext, OvertimeCheckDetalActivity.class);
			intent.putExtra(OverTimeConstant.OVERTIME_CHECK, bean);
			((Activity)mContext).startActivityForResult(intent, 9701);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
}
