/*
 * Lists bookable meeting rooms with name, group, optional location, open hours and an idle or
 * in-use label. Rows are recycled through a Holder stored in each view's tag. Tapping a row copies
 * its fields into an MRBean and opens MRRoomBookActivity for result under request code 1003, with
 * a push-left animation. The per-row action button area is hidden for every row.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.activity.MRRoomBookActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.fragment.BasdAuditMRFragment;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.util.ArrayList;

/**
 * 可预定的会议室adapter
 */
public class MRBookAdapter extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor and by setList. A null list makes getCount
	 * throw.
	 */
	private ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
	private Context mContext = null;
	private Handler handler;
	private BasdAuditMRFragment.OnEmptyList onEmptyListListener;
	
	public MRBookAdapter(Context ctx,ArrayList<MRBookBean> list, Handler handler,BasdAuditMRFragment.OnEmptyList onEmptyListListener ){
		this.mContext = ctx;
		this.handler = handler;
		this.list = list;
		this.onEmptyListListener = onEmptyListListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null here, and getItemId returns 0, for every position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * 获取显示内容
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only new rows inflate and build a Holder; recycled ones reuse the Holder from the tag,
		// so every field below is set again.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_mrmybook, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		final MRBookBean bean = list.get(position);
		holder.tv_name.setText(bean.getRoomName());
		
		
		holder.tv_group.setTextColor(Color.parseColor("#333333"));
		holder.tv_group.setText(bean.getGroupName());
		
		// An empty location hides the line. The else branch sets VISIBLE again for recycled rows.
		if(TextUtils.isEmpty(bean.getLocation())){
			holder.tv_loc.setVisibility(View.GONE);
		}else{
			holder.tv_loc.setText("详细位置：" + bean.getLocation());
			holder.tv_loc.setVisibility(View.VISIBLE);
		}
		
		// Both times must be positive to be formatted. If either is 0 or less, for example a start
		// of 0 with a set end, the fixed all-day text is shown instead.
		if(bean.getStartTime()>0 && bean.getEndTime()>0){
        	 holder.tv_time.setText("开放时间："+DateFormatUtil.LEAVE_TIME_FORMATE.format(bean.getStartTime())+"~"
                 +DateFormatUtil.LEAVE_TIME_FORMATE.format(bean.getEndTime()));
         }else{
        	 holder.tv_time.setText("开放时间：" + "00:00 ~ 23:59");
         }
		
		// Rebound on every bind so that a recycled row opens the room it currently shows.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The casts require mContext to be an Activity. The result comes back to that
				// Activity with code 1003.
				Intent i = new Intent(mContext, MRRoomBookActivity.class);
				// The room id, name, open times and location are copied over and passed as the
				// "data" extra.
				MRBean roomBean = new MRBean();
				roomBean.setId(bean.getRoomid());
				roomBean.setName(bean.getRoomName());
				roomBean.setOpenStartTime(bean.getStartTime());
				roomBean.setOpenEndTime(bean.getEndTime());
				roomBean.setLocation(bean.getLocation());
				i.putExtra("data", roomBean);
				((Activity)mContext).startActivityForResult(i, 1003);
				((Activity)mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			
			}
		});
		
		// 0 shows "空闲", 1 shows "使用中", and any other value clears the label.
		switch(bean.getState()){
		case 0:
			holder.tv_state.setText("空闲");
			break;
		case 1:
			holder.tv_state.setText("使用中");
			break;
		default:
			holder.tv_state.setText("");
			break;
		}
		
		// Hidden on every bind, whatever the room's state.
		holder.btnsLayout.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * 填充数据
	 */
	public void setList(ArrayList<MRBookBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	private class Holder{
		public TextView tv_name;
		public TextView tv_group;
		public TextView tv_time;
		public TextView tv_loc;
		public TextView tv_state;
		public LinearLayout btnsLayout;	
		public RelativeLayout itemLayout;
		public Holder(View convertView) {
			tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			tv_group = (TextView)convertView.findViewById(R.id.tv_time);
			tv_time= (TextView)convertView.findViewById(R.id.tv_group);
			tv_state = (TextView)convertView.findViewById(R.id.tv_state);
			tv_loc= (TextView)convertView.findViewById(R.id.tv_loc);
			btnsLayout = (LinearLayout)convertView
                .findViewById(R.id.itembuttons);
			itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
		}
	}
}
