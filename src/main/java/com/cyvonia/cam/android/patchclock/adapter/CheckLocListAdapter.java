/*
 * Lists CheckLoc places with one row per entry showing its address, and reports a tapped entry to
 * an optional CallBack. setList replaces the list, turning null into an empty list, and getList
 * returns the list that is currently held. getCount treats a null or empty list as zero rows. Rows
 * are recycled through Holder stored in the view tag, and the second text line is always hidden.
 */
package com.cyvonia.cam.android.patchclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

/**
 * 申请界面地点列表适配器
 */
public class CheckLocListAdapter extends BaseAdapter {
	
	private ArrayList<CheckLoc> list = null;
	private Context mContext;
	private CallBack callback = null;
	private LayoutProportion lp;
	
	public CheckLocListAdapter(Context context,ArrayList<CheckLoc> locList){
		mContext = context;
		list = locList;
		lp = CAMApp.getInstance().getProportion();
	}
	
	public void setCallBack(CallBack cb){
		callback = cb;
	}
	
	// 设置列表数据
	public void setList(ArrayList<CheckLoc> arrayList) {
		if (arrayList == null) {
			list = new ArrayList<CheckLoc>();
		} else {
			list = null;
			list = arrayList;
		}
		notifyDataSetChanged();
	}
	
	// 获取列表数据
	public ArrayList<CheckLoc> getList() {
		return list;
	}

	@Override
	public int getCount() {
		if (list == null || list.size() <= 0) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null, so entries are reached through getList or the click
		// callback.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_patcheck_loc, null);
			holder = new Holder();

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_patcheck_loc_layout);
			holder.loc = (TextView) convertView.findViewById(R.id.loc);
			holder.loc2 = (TextView) convertView.findViewById(R.id.loc2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final CheckLoc data = (CheckLoc) list.get(position);

		// An empty address leaves the text unchanged, so a recycled row can keep showing the
		// address of the entry it displayed before.
		if (!StringUtil.isEmpty(data.getAddress())) {
			holder.loc.setText(data.getAddress());
		}
		holder.loc2.setVisibility(View.GONE);
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback fires only when the tapped layout's parent carries the Holder tag,
				// that is, when its parent is the row root that getView tagged.
				Object object = ((View)v.getParent()).getTag();
				if (object instanceof Holder) {
					if (callback != null) {
						callback.onListenClick(data);
					}

				}
			}
		});
		return convertView;
	}
	
	class Holder {
		RelativeLayout layout;
		TextView loc;
		TextView loc2;
	}
	
	public interface CallBack {
		/**
		 * 监听点击某个item
		 */
		void onListenClick(CheckLoc cl);

	}


}
