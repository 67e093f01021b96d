/*
 * Binds AttendanceChatBean entries to rows that show a name, content and time, reusing rows
 * through a Holder kept in the view tag. getCount returns 0 for a null or empty list, so the list
 * shows no rows instead of failing.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;

import java.util.ArrayList;

/**
 * 考勤组考勤聊天
 */
public class AttendanceChatAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AttendanceChatBean> mList;

	public AttendanceChatAdapter(Context context, ArrayList<AttendanceChatBean> list){
		mContext = context;
		mList = list;
	}
	
	@Override
	public int getCount() {
		if(mList != null && mList.size()>0){
			return mList.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is null or empty. With a non-empty list, an out-of-range
		// position still throws.
		if(mList != null && mList.size()>0){
			return mList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Holder holder = null;
		if (convertView == null) {
			// The cast requires the root of item_attendance_chat to be a LinearLayout; any other
			// root type throws ClassCastException.
			convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_attendance_chat, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// getView reads mList without a null check, which holds because it is only reached when
		// getCount is above 0.
		AttendanceChatBean bean = mList.get(position);
		holder.content.setText(bean.content);
		holder.time.setText(bean.time);
		holder.name.setText(bean.name);
		return convertView;
	}

	/**
	 * The holder is static, so it keeps no reference to the adapter.
	 */
	private static class Holder {
		TextView content;
		TextView time;
		TextView name;

		public Holder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.nameTv);
			content = (TextView) convertView.findViewById(R.id.contentTv);
			time = (TextView) convertView.findViewById(R.id.timeTv);
		}
	}
}
