package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customerinfo.activity.LocationActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedule.activity.ScheduleLocationActivity;

import java.util.ArrayList;

/**
 * 客户定位页（LocationActivity）和日程地点页（ScheduleLocationActivity）的周边地址列表：点一行即在地图上标出该位置
 */
public class AddressAdaper extends BaseAdapter {
	private Context mContext;
	private ArrayList<ChatLocation> mList;

	public AddressAdaper(Context context, CAMApp app, ArrayList<ChatLocation> list) {
		mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getItem and setView are never reached with no
		// data.
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null && mList.size() > 0) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the Holder stored as the view's tag, so findViewById runs only once
		// per inflated row.
		Holder holder = null;
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.address_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(holder, position);
		return convertView;
	}

	private void setView(Holder holder, int position) {
		// A null entry leaves the recycled row showing its previous text and click target.
		ChatLocation local = mList.get(position);
		if (local != null) {
			holder.adress.setText(local.getAddress());
			holder.body.setOnClickListener(new ItemOnclick(local));
			holder.name.setText(local.getName());
		}
	}

	/**
	 * Each click hands the tapped location to the screen that shows the list, to be marked.
	 */
	class ItemOnclick implements View.OnClickListener {
		ChatLocation location;

		public ItemOnclick(ChatLocation location) {
			this.location = location;
		}

		@Override
		public void onClick(View v) {
			if (mContext instanceof LocationActivity) {
				((LocationActivity) mContext).setMark(location);
			} else if (mContext instanceof ScheduleLocationActivity) {
				((ScheduleLocationActivity) mContext).setMark(location);
			}
		}

	}

	class Holder {
		TextView adress;
		TextView name;
		LinearLayout body;

		public Holder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.loc_name);
			adress = (TextView) convertView.findViewById(R.id.address_item_tv);
			body = (LinearLayout) convertView
					.findViewById(R.id.address_item_body);
		}

	}

}
