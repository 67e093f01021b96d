/*
 * Shows department attendance details as foldable rows, one per AttendStsDepDetail in the list.
 * getView inflates or recycles a row and setView binds it: the header shows the department name
 * and an arrow for the fold state, and an unfolded row gets a new DetailAttendAdapter over the
 * item's attend data in its nested ForScrollListView. Header clicks go through switchFolded, which
 * flips the item's folded flag, reports unfolds to the CallBack and redraws. The folded flags live
 * on the list items, so setFolded and any caller holding getList see the same state.
 */
package com.cyvonia.cam.android.attendsts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.bean.AttendStsDepDetail;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;

public class AttendStsDetailAdapter extends BaseAdapter {

	private Context mContext = null; //上下文
	private LayoutProportion lp = null;
	/**
	 * Stored by reference from the constructor and setList and handed out by getList, so changes
	 * made by a caller show only after notifyDataSetChanged.
	 */
	private ArrayList<AttendStsDepDetail> list = null;
	private LayoutInflater mInflater;
	private final String COLOR_CHECK_RESULT_SPECIAL = "#EFEFEF";
	
	/**
	 * Optional; switchFolded checks it for null, so folding works without a listener.
	 */
	private CallBack callback = null;
	
	public AttendStsDetailAdapter(Context mContext, ArrayList<AttendStsDepDetail> list) {
		this.mContext = mContext;
		this.list = list;
		initData();
	}
	
	public void setCallBack(CallBack callback) {
		this.callback = callback;
	}
	
	private void initData() {
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(mContext);
		// A null list becomes an empty one here, so getCount, setView and setFolded need no null
		// checks.
		if(list == null) {
			list = new ArrayList<AttendStsDepDetail>();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated and tagged with its Holder only once and later reused, so setView must
		// set every visible state again on each bind.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_attend_sts_detail, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(final int position, Holder holder) {
		AttendStsDepDetail item = list.get(position);
		// With an empty name the header and underline are hidden, so the row has no header to
		// click.
		if(StringUtil.isEmpty(item.getName())) {
			holder.depPathLay.setVisibility(View.GONE);
			holder.depPathUnderline.setVisibility(View.GONE);
		} else {
			holder.depPathLay.setVisibility(View.VISIBLE);
			holder.depPathUnderline.setVisibility(View.VISIBLE);
			holder.depPathTv.setText(item.getName());
			if(item.isFolded()) {
				holder.depPathArrow.setBackgroundResource(R.drawable.arrow_down_2x);
			} else {
				holder.depPathArrow.setBackgroundResource(R.drawable.arrow_up_2x);
			}
		}
		if(item.isFolded()) {
			holder.attendLv.setVisibility(View.GONE);
		} else {
			holder.attendLv.setVisibility(View.VISIBLE);
			// A new adapter is built on each bind of an unfolded row, so the nested list shows the
			// item's current attend data.
			DetailAttendAdapter adapter = new DetailAttendAdapter(mContext, item.getAttend());
			holder.attendLv.setAdapter(adapter);
		}
		
		// Listeners are set again on every bind, so the captured position matches the row's
		// current item. The parent must carry a Holder tag, which getView puts on each row root.
		holder.depPathLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(((View) view.getParent()).getTag() instanceof Holder) {
					switchFolded(position);
				}
			}
		});
		holder.depPathTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title sits deeper in the layout, so its fourth ancestor is tested for the
				// Holder tag; changing the nesting in item_attend_sts_detail changes whether this
				// click folds the row.
				if(((View) view.getParent().getParent().getParent().getParent()).getTag() instanceof Holder) {
					switchFolded(position);
				}
			}
		});
	}
	
	/**
	 * Only unfolding calls the callback, with the item's id and name; folding just sets the flag.
	 * In both cases the whole list is redrawn, which rebinds arrows and nested lists.
	 */
	private void switchFolded(int position) {
		AttendStsDepDetail item = list.get(position);
		if(item.isFolded()) {
			item.setFolded(false);
			if(callback != null) {
				callback.onListenUnfold(item.getId(), item.getName());
			}
		} else {
			item.setFolded(true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 除depId对应的部门外，其余全部折叠
	 */
	public void setFolded(String depId) {
		// The item matching depId keeps whatever fold state it had; it is not unfolded here. Each
		// item's getId must be non-null, because equals is called on it.
		for(AttendStsDepDetail item : list) {
			if(!(item.getId().equals(depId))) {
				item.setFolded(true);
			}
		}
		notifyDataSetChanged();
	}
	
	public ArrayList<AttendStsDepDetail> getList() {
		return list;
	}
	
	public void setList(ArrayList<AttendStsDepDetail> list) {
		// A null list is ignored and the current list is kept.
		if(list == null) {
			return ;
		}
		this.list = null;
		this.list = list;
		notifyDataSetChanged();
	}
	
	private class Holder{
		TextView depPathTv;
		View depPathUnderline;
		ImageView depPathArrow;
		RelativeLayout depPathLay;
		ForScrollListView attendLv;
		RelativeLayout itemLay;
		
		Holder(View view){
			depPathTv = (TextView) view.findViewById(R.id.dep);
			depPathUnderline = view.findViewById(R.id.dep_underline);
			depPathArrow = (ImageView) view.findViewById(R.id.dep_arrow);
			depPathLay = (RelativeLayout) view.findViewById(R.id.dep_lay);
			attendLv = (ForScrollListView) view.findViewById(R.id.attend_list);
			itemLay = (RelativeLayout) view.findViewById(R.id.item_lay);
			
			// Fixes the arrow width and makes the title span at least the screen width minus a
			// margin: with screenW 1080 and dip2px returning 126 for 42, the minimum width is 954
			// px.
			depPathArrow.getLayoutParams().width = DensityUtil.dip2px(mContext, 22);
			depPathTv.setMinWidth(lp.screenW - DensityUtil.dip2px(mContext, 42));
		}
	}
	
	public interface CallBack {
		public void onListenUnfold(String depId, String depName);
	}
}
