package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

import ru.fallgamlet.dayview.IEventHolder;
import ru.fallgamlet.dayview.MinuteInterval;

/**
 * 无会议室会议时间轴上的一组预定：时间上相交的会议显示为一个事件，点击交给监听
 */
public class MeetBookNoMRHolder implements IEventHolder, View.OnClickListener {

	public interface EventOnClickListener {
		public void onClick(IEventHolder holder);
	}

	public ArrayList<MRBookBean> books;
	private View rootView;
	private MinuteInterval timeInterval;
	private EventOnClickListener listener;

	public MeetBookNoMRHolder(Context context, String title, MinuteInterval timeInterval,
			ArrayList<MRBookBean> books) {
		this.timeInterval = timeInterval;
		this.books = books;
		rootView = View.inflate(context, R.layout.meetbooknomr_event, null);
		rootView.setFocusable(false);
		rootView.setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.titleView)).setText(title);
	}

	public void setListener(EventOnClickListener l) {
		listener = l;
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public MinuteInterval getTimeInterval() {
		return timeInterval;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(this);
		}
	}
}
