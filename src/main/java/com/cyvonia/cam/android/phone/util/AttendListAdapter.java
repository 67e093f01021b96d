/*
 * Binds a ListData of DataAttend records to attendance rows. Each row's child views are cached in
 * a Holder stored as the view tag, so recycled rows skip findViewById. getView fills the title and
 * the two subtitles, then sets a status icon chosen by keywords in the principal text. A row click
 * first sends empty message 0 to the handler, then passes the row's record to the listener.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

public class AttendListAdapter extends BaseAdapter{

	ListData<DataAttend> mList = null;
	Context mContext = null;
	AttendListItemOnClickListener mListener;
	Handler mHandler;
	
	public AttendListAdapter(Context context,ListData<DataAttend> list,AttendListItemOnClickListener listener,Handler handler){
		mContext = context;
		mList = list;
		mListener = listener;
		mHandler = handler;
	}
	
	@Override
	public int getCount() {
		// The count comes straight from the ListData, so the list given to the constructor must
		// not be null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read through mList.getArrayList() in getView, not through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		// A row is inflated only when no recycled view is offered. The holder is attached as its
		// tag so later binds reuse the same child views.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
						R.layout.attendence_list_item, null);
			holder = new Holder();
			holder.background = (LinearLayout) convertView.findViewById(R.id.attendence_list_item_);
			holder.attendStatus = (ImageView) convertView.findViewById(R.id.myattend_list_item_status);
			holder.attendleftblock = (ImageView) convertView.findViewById(R.id.myattend_list_item_left_block);
			holder.title = (TextView) convertView.findViewById(R.id.att_item_title);
			holder.subleft = (TextView) convertView.findViewById(R.id.att_sub_left);
			holder.subright = (TextView) convertView.findViewById(R.id.att_sub_right);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final DataAttend d = mList.getArrayList().get(position);
		holder.subleft.setText(d.getCheckDescription());
		holder.subright.setText(d.getDateString());
		holder.title.setText(d.getPrincipal());
		// The bound record is overwritten on every bind, so a recycled row reports the record it
		// now shows.
		holder.data = d;
		// Both icons are forced to 15dp square, converted to pixels for the current density.
		Helper.setHeightAndWidth(holder.attendStatus, DensityUtil.dip2px(mContext, 15f), DensityUtil.dip2px(mContext, 15f));
		Helper.setHeightAndWidth(holder.attendleftblock, DensityUtil.dip2px(mContext, 15f), DensityUtil.dip2px(mContext, 15f));
        // When the principal is empty no background is set here, so the icon keeps whatever the
        // view last had.
        if(!StringUtil.isEmpty(d.getPrincipal())){
        	// If the principal contains any listed substring (missed swipe, late, early leave,
        	// absence, location or recognition problems), the abnormal drawable is used. Otherwise
        	// the normal one is used.
        	if (d.getPrincipal().contains("漏刷卡")
    				|| d.getPrincipal().contains("迟到")
    				|| d.getPrincipal().contains("早退")
    				|| d.getPrincipal().contains("旷工")
    				|| d.getPrincipal().contains("无位置打卡")
    				|| d.getPrincipal().contains("异地打卡")
    				|| d.getPrincipal().contains("识别失败")
    				|| d.getPrincipal().contains("未识别")) {
				holder.attendStatus.setBackgroundResource(R.drawable.list_left_attend_unnormal);
			}else{
				holder.attendStatus.setBackgroundResource(R.drawable.list_item_attend_normal);
			}
        }
				
		holder.background.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler message goes out before the record lookup, so it is sent even when
				// no record is found.
				mHandler.sendEmptyMessage(0);
				Holder mHolder = (Holder)v.getTag();
				if(mHolder.data!=null){
					mListener.onClick(mHolder.data);
				}				
			}
		});
		return convertView;
	}

	class Holder {
		TextView title, subleft, subright;
		LinearLayout background;
		DataAttend data;
		ImageView attendStatus;//考勤结果
		ImageView attendleftblock;
	}
	
	/**
	 * Receives the DataAttend of the clicked row.
	 */
	public interface AttendListItemOnClickListener {
		public void onClick(DataAttend data);
	}

}
