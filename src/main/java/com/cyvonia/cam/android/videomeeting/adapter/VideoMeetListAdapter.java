/*
 * Supplies one list row per meeting, showing the topic with its number, a time line and a state
 * label with an action button chosen by the meeting's state code. getView reuses recycled rows
 * through a Holder kept in the view tag and rebinds every field on each call. Because recycled
 * rows keep the previous meeting's settings, it also resets the button's visibility and width each
 * time. Clicking the button of an ended meeting that has a record opens AVMeetRecordActivity with
 * the meeting's id, topic and times. setMeetlist swaps the backing list and redraws.
 */
package com.cyvonia.cam.android.videomeeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.videomeeting.activity.AVMeetRecordActivity;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.bean.VideoMeetBean;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;
import java.util.Date;

public class VideoMeetListAdapter extends BaseAdapter {
	private ArrayList<VideoMeetBean> meetlist = null;
	private Context mContext;
	private Handler showbafflehandler;
	/**
	 * Button widths in pixels, converted once from 60dp and 88dp; the wider one fits the longer
	 * record-button label.
	 */
	private int shortBtnwidth;
	private int longBtnwidth;
	/**
	 * Action codes handed to ActionBtnListener to pick what a click does.
	 */
	private static final int START_MEETING = 0;
	private static final int JOIN_MEETING = 1;
	private static final int WATCH_RECORD = 2;
	private Handler sendCustomMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};

	/**
	 * mContext must be an Activity, because goAVMeetRecord casts it to set the screen transition.
	 */
	public VideoMeetListAdapter(ArrayList<VideoMeetBean> meetlist, Context mContext, Handler showbafflehandler) {
		this.meetlist = meetlist;
		this.mContext = mContext;
		this.showbafflehandler = showbafflehandler;
		shortBtnwidth = DensityUtil.dip2px(mContext, 60);
		longBtnwidth = DensityUtil.dip2px(mContext, 88);
	}
	
	public void setMeetlist(ArrayList<VideoMeetBean> meetlist){
		this.meetlist = meetlist;
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getView is never asked for a row of a null
		// list.
		if (null != meetlist && meetlist.size() > 0) {
			return meetlist.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Inflate only when no recycled row is offered; otherwise reuse the Holder saved in its
		// tag and skip the view lookups.
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.item_videomeet, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The list must still hold this position; replacing it only through setMeetlist keeps the
		// count and the content in step.
		final VideoMeetBean meet = meetlist.get(position);
		String name = meet.topic;
		// The meeting number is appended only when present, so a meeting without one shows its
		// topic alone.
		if (!TextUtils.isEmpty(meet.number)) {
			name += "，会议号：" + meet.number;
		}
		holder.tv_name.setText(name);

		// state 1: meeting in progress
		if (meet.state != 1) {
			// The actual start time wins over the planned one, and both need an end time; e.g.
			// actualstarttime 0, starttime 1000, endtime 5000 falls through to the planned 1000 to
			// 5000 period.
			if (meet.actualstarttime > 0 && meet.endtime > 0) {
				holder.tv_time.setText("会议时间：" + Helper.getPeriodString(new Date(meet.actualstarttime), new Date(meet.endtime)));
			} else if (meet.starttime > 0 && meet.endtime > 0) {
				holder.tv_time.setText("会议时间：" + Helper.getPeriodString(new Date(meet.starttime), new Date(meet.endtime)));
			} else {
				holder.tv_time.setText("");
			}
		} else {
			// A running meeting shows the time elapsed since its actual start instead of a period.
			holder.tv_time.setText("已进行" + VideoMeetUtil.getHasStartPeriod(meet.actualstarttime));
		}

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Reset to visible because the ended and unknown cases hide the button, and a recycled row
		// would otherwise stay hidden.
		holder.btn_action.setVisibility(View.VISIBLE);
		switch (meet.state) {
		case 0:
			holder.tv_state.setText("未开始");
			holder.btn_action.setText("开始");
			// The width is set on every bind since a recycled button may still carry the long
			// width.
			holder.btn_action.getLayoutParams().width = shortBtnwidth;
			// A new listener per bind ties the click to the meeting now in this row, not the one
			// the recycled view showed before.
			holder.btn_action.setOnClickListener(new ActionBtnListener(START_MEETING, meet));
			break;
		case 1:
			holder.tv_state.setText("正在进行");
			holder.btn_action.setText("加入");
			holder.btn_action.getLayoutParams().width = shortBtnwidth;
			holder.btn_action.setOnClickListener(new ActionBtnListener(JOIN_MEETING, meet));
			break;
		case 2:
			holder.tv_state.setText("已结束");
			if (meet.hasrecord) {// 当前登录人有聊天记录
				holder.btn_action.setText("会议纪要");
				holder.btn_action.getLayoutParams().width = longBtnwidth;
				holder.btn_action.setOnClickListener(new ActionBtnListener(WATCH_RECORD, meet));
			} else {// 没有聊天记录
				holder.btn_action.setVisibility(View.GONE);
			}
			break;
		// Any unknown state code clears the label and hides the button.
		default:
			holder.tv_state.setText("");
			holder.btn_action.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding a recycled row needs no findViewById calls.
	 */
	private class Holder {
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_state;
		public Button btn_action;
		public RelativeLayout itemLayout;

		public Holder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_state = (TextView) view.findViewById(R.id.tv_state);
			btn_action = (Button) view.findViewById(R.id.btn_action);

			itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);

		}
	}

	/**
	 * Copies the meeting's fields when it is built and runs the chosen action on click.
	 */
	private class ActionBtnListener implements View.OnClickListener {
		private int action = 0;
		private boolean hasVideo, hasAudio, isRecord;
		private String topic;
		private String roomid;
		private ArrayList<InviteBean> inviteBeans;
		private VideoMeetBean videoMeetBean;

		public ActionBtnListener(int action, VideoMeetBean videoMeetBean) {
			this.videoMeetBean = videoMeetBean;
			this.topic = videoMeetBean.topic;
			this.hasVideo = videoMeetBean.video;
			this.hasAudio = videoMeetBean.voice;
			this.isRecord = videoMeetBean.record;
			this.roomid = videoMeetBean.number;
			this.inviteBeans = videoMeetBean.attds;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			// Only WATCH_RECORD leads on to another screen here.
			switch (action) {
			case START_MEETING://开始
				break;
			case JOIN_MEETING://加入
				break;
			case WATCH_RECORD://查看会议纪要
				goAVMeetRecord(videoMeetBean);
				break;
			}
		}


	}
	
	/**
	 * Starts the record screen with four extras keyed id, topic, actualstarttime and endtime; the
	 * slide animation is set right after startActivity so it applies to this transition.
	 */
	private void goAVMeetRecord(VideoMeetBean videoMeetBean){
		Intent intent = new Intent(mContext,AVMeetRecordActivity.class);
		intent.putExtra("id", videoMeetBean.id);
		intent.putExtra("topic", videoMeetBean.topic);
		intent.putExtra("actualstarttime", videoMeetBean.actualstarttime);
		intent.putExtra("endtime", videoMeetBean.endtime);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
