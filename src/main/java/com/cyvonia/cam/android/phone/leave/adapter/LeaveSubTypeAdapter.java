package com.cyvonia.cam.android.phone.leave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.leave.bean.LeaveTypeBean;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

/**
 * Lists the subtype names of one LeaveTypeBean and reports each tap to a CallBack as the parent
 * type plus the tapped subtype string. Row minimum height and tip-icon size come from the app-wide
 * LayoutProportion read in the constructor.
 */
public class LeaveSubTypeAdapter extends BaseAdapter {

	/**
	 * Starts empty so the adapter can be attached and counted before setList is called.
	 */
	private ArrayList<String> list = null;
	private LayoutProportion lp = null;
	/**
	 * Optional; when it is null, taps on rows are ignored.
	 */
	private CallBack callback = null;
	private LayoutInflater mInflater;
	private LeaveTypeBean parentType;
	
	public LeaveSubTypeAdapter(Context context) {
		list = new ArrayList<String>();
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(context);
	}
	
	public void setCallBack(CallBack callback) {
		this.callback = callback;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_leave_type_tip, null);			
			holder = new Holder();
			holder.type = (TextView)convertView.findViewById(R.id.item_leave_type);
			holder.warning = (TextView)convertView.findViewById(R.id.item_leave_type_warning);
			holder.tip = (ImageView)convertView.findViewById(R.id.item_leave_type_tip);
			holder.tipLayout = (RelativeLayout)convertView.findViewById(R.id.item_leave_type_tip_layout);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.item_leave_type_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}
	
	private void setView(final int position, Holder holder){
		// Minimum row height is 78% of the proportion's table row height, so a tableRowH of 100
		// gives 78 pixels.
		holder.layout.setMinimumHeight((int)(lp.tableRowH * 0.78));
		Helper.setHeightAndWidth(holder.tip, lp.item_enter, lp.item_enter); 
		holder.type.setText(list.get(position));
		holder.type.setTextColor(Color.parseColor("#444444"));
		// This adapter always hides the warning text and the tip arrow layout, whatever state a
		// recycled row had.
		holder.warning.setVisibility(View.GONE);  //查询警告
		holder.tipLayout.setVisibility(View.GONE);  //查询警告和小箭头
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the tapped layout's parent view carries a Holder tag, as the row
				// root inflated in getView does.
				View parent = (View)v.getParent();
				if(parent.getTag() instanceof Holder){
					// The position is captured at bind time and looked up in the list held when
					// the tap happens.
					String leaveSubType = list.get(position);
					if(callback != null){
						callback.onListenType(parentType, leaveSubType);
					}
				}
			}
		});
	}
	
	class Holder{
		RelativeLayout layout;
		TextView type;
		TextView warning;
		RelativeLayout tipLayout;
		ImageView tip;
	}
	
	/**
	 * parentType must be non-null because its subtypeList is read; a null subtypeList becomes an
	 * empty list, and the parent is kept so each callback can report it.
	 */
	public void setList(LeaveTypeBean parentType){
		this.parentType = parentType;
		list = parentType.subtypeList;
		if(list == null){
			list = new ArrayList<String>();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Receives the parent type given to setList and the tapped subtype name.
	 */
	public interface CallBack{
		void onListenType(LeaveTypeBean parentType, String subType);
	}

}
