/*
 * Holds one booked time slot for the day-view library: it inflates meetbooknomr_event, keeps a
 * title and a MinuteInterval, and passes clicks on its root view to an EventOnClickListener, with
 * itself as the argument. Both constructors inflate the view first; the second then stores the
 * data and writes the title into the view.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

import java.text.SimpleDateFormat;

import ru.fallgamlet.dayview.IEventHolder;
import ru.fallgamlet.dayview.MinuteInterval;

public class MeetBookClickHolder implements IEventHolder, View.OnClickListener {
	// ----------------------------------------------------------------- <EventOnClickListener>
	public interface EventOnClickListener {
		public void onClick(IEventHolder holder);
	}
	private View  rootView;
	private MinuteInterval  timeInterval;
	private String title;
	private TextView titleView;
	private View stateView;
	private EventOnClickListener listener;
	
	private SimpleDateFormat timeFormatter;
	
	public MeetBookClickHolder(Context context) {
		initView(context);
	}
	
	public MeetBookClickHolder(Context context, String title, MinuteInterval timeInterval) {
		initView(context);
		initData(title, timeInterval);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Changes only the field; the title view is updated on the next notifyDataChanged.
		this.title = title;
	}
	
	public void setListener(EventOnClickListener l) {
		listener = l;
	}

	/**
	 * A null root clears rootView but keeps the earlier titleView and stateView, so
	 * notifyDataChanged still writes to the old title view.
	 */
	public void setView(View rootView) {
		this.rootView = rootView;
		if (rootView != null) {
			rootView.setOnClickListener(this);
			titleView = (TextView)rootView.findViewById(R.id.titleView);
			stateView = rootView.findViewById(R.id.event_state);
			// The state marker gets the panel_select colour each time a root view is attached.
			stateView.setBackgroundResource(R.color.panel_select);
		}
	}
	
	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public MinuteInterval getTimeInterval() {
		return timeInterval;
	}
	
	public void setTimeInterval(MinuteInterval timeInterval) {
		// Changes only the field; nothing in the view is refreshed.
		this.timeInterval = timeInterval;
	}
	
	protected void initView(Context context) {
		View view = View.inflate(context, R.layout.meetbooknomr_event, null);
		view.setFocusable(false);
		setView(view);
	}
	
	public void initData(String title, MinuteInterval timeInterval) {
		this.title = title;
		this.timeInterval = timeInterval;
		notifyDataChanged();
	}
	
	public void notifyDataChanged() {
		if (titleView != null) {
			titleView.setText(this.title);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(this);
		}
	}
	
	public String toString() {
		// Returns the interval's text, or an empty string when no interval is set.
		String tmp = "";
		MinuteInterval interval = timeInterval;
		if (interval != null) {
			tmp = interval.toString();
		}
		return tmp; 
	}
}
