/*
 * Feeds EvaStaff records into a ListView, one item_evastaff row per record. Each row shows the
 * evaluation name, content, staff name and a friendly time. Rows are recycled through a Holder
 * stored in the view tag, and setView rebinds the click and long-press listeners for the current
 * position on each bind. A tap sends the whole record, and a long press sends only its id, to the
 * CallBack set with setCallBack. StaffRankDetailActivity appends later pages straight into the
 * list that getList returns.
 */
package com.cyvonia.cam.android.evaluatestaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.evaluatestaff.bean.EvaStaff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

/**
 * 从我考评的考评
 */
public class EvaStaffAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutProportion lp;
	private CallBack callback = null;
	/**
	 * The constructor keeps the caller's list itself rather than a copy, and getList returns that
	 * same object for in-place appends.
	 */
	private ArrayList<EvaStaff> list = null;
	
	
	public EvaStaffAdapter(Context context, ArrayList<EvaStaff> datas) {
		this.mContext = context;
		this.list = datas;
		lp = CAMApp.getInstance().getProportion();
	}
	
	public void setList(ArrayList<EvaStaff> list) {
		// A null argument becomes a fresh empty list. Otherwise the old list object is emptied
		// before the new one replaces it, so any other holder of the old reference sees it empty.
		if (list == null) {
			this.list = new ArrayList<EvaStaff>();
		} else {
			this.list.clear();
			this.list = null;
			this.list = list;
		}
		notifyDataSetChanged();
	}
	
	public ArrayList<EvaStaff> getList() {
		return list;
	}
	
	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Always null; row data is read through getList instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// Inflation and view lookup happen only for new rows. Recycled rows reuse the Holder from
		// their tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_evastaff, null);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		setView(holder, position);
		return view;
	}
	
	private void setView(Holder holder,final int position) {
		EvaStaff info = list.get(position);
		// Blank fields are shown as empty text.
		if(!StringUtil.isEmpty(info.getEvaName())){
			holder.evaTv.setText(info.getEvaName());
		}else{
			holder.evaTv.setText("");
		}
		if(!StringUtil.isEmpty(info.getContent())){
			holder.conTv.setText(info.getContent());
		}else{
			holder.conTv.setText("");
		}
		if(!StringUtil.isEmpty(info.getStaffName())){
			holder.staffTv.setText(info.getStaffName());
		}else{
			holder.staffTv.setText("");
		}
		holder.timeTv.setText(TimeUtil.getFriendlyChatTime(info.getTime(), true));
		// Both listeners are rebound on every bind, so the captured position follows the row
		// currently shown.
		holder.itemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The callback fires only when the tapped layout carries the Holder tag that
				// getView puts on the row's root view.
				if (view.getTag()instanceof Holder) {					
					EvaStaff data = list.get(position);
					if(callback != null){
						callback.onListenDetail(data);
					}
				}
			}
		});
		holder.itemLay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Delete is passed the record id; returning true consumes the long press so the
				// click handler does not also fire.
				if (arg0.getTag()instanceof Holder) {					
					EvaStaff data = list.get(position);
					if(callback != null){
						callback.onListenDelete(data.getId());
					}
				}
				return true;
			}
		});
	}

	class Holder{
		RelativeLayout itemLay;
		TextView evaTv;
		TextView conTv;
		TextView staffTv;
		TextView timeTv;
		
		Holder(View v){
			itemLay = (RelativeLayout) v.findViewById(R.id.item_evastaff);
			evaTv = (TextView) v.findViewById(R.id.eva);
			conTv = (TextView) v.findViewById(R.id.content);
			staffTv = (TextView) v.findViewById(R.id.staff);
			timeTv = (TextView) v.findViewById(R.id.time);
		}
	}
	
	/**
	 * onListenDetail receives the full record, while onListenDelete receives only its id.
	 */
	public interface CallBack {
		void onListenDetail(EvaStaff data);
		void onListenDelete(String id);
	}

	public void setCallBack(CallBack callback) {
		this.callback = callback;
	}
}
