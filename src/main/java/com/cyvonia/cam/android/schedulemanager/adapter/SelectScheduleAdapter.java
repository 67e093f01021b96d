/*
 * Shows each Schedule as a row with its name, stretched to the display width. A tap sends the
 * tapped schedule's id to the handler given at construction. getView reuses the holder stored in a
 * recycled row's tag, so child views are looked up only when a row is first inflated.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedulemanager.model.Schedule;

import java.util.ArrayList;

public class SelectScheduleAdapter extends BaseAdapter {
	private Handler mHandler;
	private Context mContext;
	private ArrayList<Schedule> schedules = new ArrayList<Schedule>();

	public SelectScheduleAdapter(Context context, Handler handler,
			ArrayList<Schedule> schedules) {
		mContext = context;
		mHandler = handler;
		this.schedules = schedules;
	}

	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ScheduleViewHolder holder = new ScheduleViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_selectschedule, null);
			holder.schedule_rl = (RelativeLayout) convertView
					.findViewById(R.id.item_selectschedule_layout);
			holder.schedule_name = (TextView) convertView
					.findViewById(R.id.item_selectschedule_schedulename);
			convertView.setTag(holder);
		} else {
			holder = (ScheduleViewHolder) convertView.getTag();
		}

		// The row width is set to the current display width on every bind, whether the row is new
		// or recycled.
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int widthNew = wm.getDefaultDisplay().getWidth();
		holder.schedule_rl.getLayoutParams().width = widthNew;

		holder.schedule_name.setText(schedules.get(position).getName());
		holder.schedule_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Message what 0, with the schedule id in obj, is the only message this adapter
				// sends. The handler's owner decides what to do with the selection, and the
				// handler must be non-null or the click throws.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = schedules.get(position).getId();
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	private class ScheduleViewHolder {
		private TextView schedule_name;
		private RelativeLayout schedule_rl;
	}

}
