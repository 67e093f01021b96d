/*
 * Plain list adapter showing meetings with their theme, convener and time span, reusing row views
 * through a view holder. A tap on a row's item layout sends that row's MeetingBean to the owner's
 * Handler as the message obj. getItem and getItemId return null and 0, so the owner learns the
 * choice from the message alone.
 */
package com.cyvonia.cam.android.meetingsummary.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Date;

public class MeetingAdapter extends BaseAdapter {

	private ArrayList<MeetingBean> list = new ArrayList<MeetingBean>();
	private Context mContext = null;
	private Handler handler;

	public MeetingAdapter(Context context, ArrayList<MeetingBean> list,
			Handler handler) {
		this.mContext = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		Holder holder;
		// Inflates once per new row and caches the view lookups in the Holder tag; recycled rows
		// read the tag back.
		if (v == null) {
			v = View.inflate(mContext, R.layout.item_msmeetings, null);
			holder = new Holder(v);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		final MeetingBean bean = list.get(position);
		holder.tv_topic.setText(bean.getTheme());
		
		String convener = bean.getConvener();
		// Visibility is set in both branches because a recycled row may carry the previous row's
		// state; an empty convener hides the name view instead of showing blank text.
		if(StringUtil.isEmpty(convener)){
			holder.tv_name.setVisibility(View.GONE);
		}else{
			holder.tv_name.setVisibility(View.VISIBLE);
			holder.tv_name.setText(convener);
		}
		
		// Both times are wrapped in Date objects and Helper.getPeriodString formats them as one
		// range for the time view.
		holder.tv_time.setText(Helper.getPeriodString(new Date(bean
				.getStarttime()), new Date(bean.getFinishtime())));

		
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// what stays at the default 0 of a new Message, so only obj identifies the chosen
				// meeting.
				Message message = new Message();
				message.obj = bean;
				handler.sendMessage(message);
			}
		});
		return v;
	}

	public void setList(ArrayList<MeetingBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class Holder {
		public RelativeLayout itemLayout;
		public TextView tv_name;
		public TextView tv_topic;
		public TextView tv_time;

		/**
		 * Takes the inflated row view and looks up the four cached views once; an id missing from
		 * item_msmeetings leaves its field null.
		 */
		public Holder(View v) {
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_topic = (TextView) v.findViewById(R.id.tv_topic);
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			itemLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
		}
	}

}
