/*
 * Feeds a list of door-open records to a ListView: each row shows the door name and a friendly
 * form of the open timestamp from TimeUtil. updateAdapter swaps in a new list and calls
 * notifyDataSetChanged, so rows are rebound from the new data.
 */
package com.cyvonia.cam.android.opendoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.opendoor.bean.DoorOfRecord;
import com.cyvonia.cam.android.phone.R;

import java.util.List;

public class DoorOfRecordAdapter extends BaseAdapter {
	private List<DoorOfRecord> mdoorRecord;
	private Context mcontext;
	

	public DoorOfRecordAdapter(Context context, List<DoorOfRecord> doorRecordData) {
		this.mcontext = context;
		this.mdoorRecord = doorRecordData;
	}
	
	@Override
	public int getCount() {
		return mdoorRecord.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Replaces the list reference rather than appending, so a caller paging in more records must
	 * pass the full combined list.
	 */
	public void updateAdapter(List<DoorOfRecord> doorOfRecordData) {
		this.mdoorRecord = doorOfRecordData;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DoorRecordViewHolder mDoorRecordHolder = new DoorRecordViewHolder();
		LayoutInflater layoutInflater = LayoutInflater.from(mcontext);
		int Type = getItemViewType(position);
		// Inflates and caches views in a holder only for a new row; recycled rows reuse the holder
		// from their tag.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_doorofrecord, parent, false);
			mDoorRecordHolder.openDoorName = (TextView) view.findViewById(R.id.opendoor_doorname);
			mDoorRecordHolder.openDate = (TextView) view.findViewById(R.id.opendoor_opendate);
			view.setTag(mDoorRecordHolder);
		} else {
			mDoorRecordHolder = (DoorRecordViewHolder) view.getTag();
		}

		mDoorRecordHolder.openDoorName.setText(mdoorRecord.get(position).getOpenDoorName().toString());
		// Passes the raw timestamp read from "opentime" by the tasks, which is 0 when that field
		// was missing.
		mDoorRecordHolder.openDate.setText(TimeUtil.getFriendlyChatTime(mdoorRecord.get(position).getOpenDoorDate(), true));
		
		return view;
	}
	
	public class DoorRecordViewHolder {
		public TextView openDoorName;
		public TextView openDate;
	}
}
