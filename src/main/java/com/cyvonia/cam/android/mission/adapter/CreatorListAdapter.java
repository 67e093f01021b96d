/*
 * Shows a list of Staff as rows of names and keeps one staff id as the selected entry, drawn in a
 * highlight color while the other names are grey. getView reuses recycled rows through a Holder
 * tag, and setView binds each row. A tap on a name stores that staff's id in check, hands the
 * Staff to the registered CallBackCreator, and refreshes the list so every color is recomputed
 * against the new selection. With no callback set, a tap changes nothing.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class CreatorListAdapter extends BaseAdapter {
	private ArrayList<Staff> list = null;
	private Context mContext = null;
	private LayoutInflater mInflater;
	private LayoutProportion lp = null;
	private CallBackCreator callback = null;
	
	public interface CallBackCreator{
		public void onListenClick(Staff person);
	}
	
	public CreatorListAdapter(Context context, ArrayList<Staff> list) {
		this.mContext = context;
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(this.mContext);
	}
	/**
	 * Id of the selected staff, which isCheck compares against each row's id on every bind.
	 */
	private String check = "";
	public String getCheck() {
		return check;
	}
	public void setCheck(String check) {
		this.check = check;
	}
	public void setCallBack(CallBackCreator back){
		this.callback = back;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_mission_creator, null);
			viewHolder = new Holder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		setView(position, viewHolder);
		return convertView;
	}

	private void setView(final int position, final Holder viewHolder) {
		final Staff person = (Staff) list.get(position);
		if (!StringUtil.isEmpty(person.getName())) {
			viewHolder.name.setText(person.getName());
		}
		// A matching id gets the highlight color; the else branch resets recycled rows that were
		// highlighted for an earlier position.
		if(isCheck(person.getId())){
			viewHolder.name.setTextColor(Color.parseColor("#0AC7FF"));
		}else{
			viewHolder.name.setTextColor(Color.parseColor("#888888"));
		}
		
		viewHolder.name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the view two levels above the tapped name carries a Holder tag.
				if (((View) v.getParent().getParent()).getTag() instanceof Holder) {
					Staff temp = (Staff) list.get(position);
					if (callback != null) {
						check = temp.getId();
						callback.onListenClick(temp);
						// Rebinding all rows moves the highlight from the old selection to the new
						// one.
						CreatorListAdapter.this.notifyDataSetChanged();
					}
				}
			}

		});
	}

	/**
	 * True when check and id are both empty by StringUtil.isEmpty, or both non-empty and equal; a
	 * non-empty check never matches an empty id.
	 */
	private boolean isCheck(String id) {
		if((StringUtil.isEmpty(check) && StringUtil.isEmpty(id))||(!StringUtil.isEmpty(check)&&!StringUtil.isEmpty(id)&&check.equals(id))){
			return true;
		}else{
			return false;
		}
	}

	class Holder {
		TextView name;

		Holder(View view) {
			name = (TextView) view.findViewById(R.id.creator);
		}
	}
}
