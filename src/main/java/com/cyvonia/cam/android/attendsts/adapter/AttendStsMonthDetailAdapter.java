/*
 * Monthly attendance statistics by department, shown as foldable rows, one per AttendStsDepDetail.
 * getView inflates or recycles a row and setView binds it: a header with the department name and
 * an up or down arrow, and, when unfolded, a nested ForScrollListView filled by a new
 * MonthDetailAttendAdapter over the item's monthAttend field. Header clicks call switchFolded,
 * which toggles the item's folded flag, tells the CallBack about unfolds and redraws. The fold
 * state is kept on the items themselves, so setFolded, getList and the rows all share it.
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

/** 
 * 考勤统计月明细adapter
 */
public class AttendStsMonthDetailAdapter extends BaseAdapter {

	private Context mContext = null; //上下文
	private LayoutProportion lp = null;
	/**
	 * Kept by reference, not copied; setList replaces it and getList returns the same object.
	 */
	private ArrayList<AttendStsDepDetail> list = null;
	private LayoutInflater mInflater;
	private final String COLOR_CHECK_RESULT_SPECIAL = "#EFEFEF";
	
	/**
	 * May be null; switchFolded then just toggles without reporting.
	 */
	private CallBack callback = null;
	
	public AttendStsMonthDetailAdapter(Context mContext, ArrayList<AttendStsDepDetail> list) {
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
		// Replacing null with an empty list lets getCount and setFolded run without null checks.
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
		// Recycled rows reuse the Holder stored as the tag, so setView has to reset visibility,
		// arrow and listeners on every call.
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
		// An empty name hides the whole header, so such a row cannot be folded or unfolded by
		// clicking.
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
			// Reads the monthAttend field directly; a fresh adapter per bind keeps the nested list
			// in step with the item's current monthly data.
			MonthDetailAttendAdapter adapter = new MonthDetailAttendAdapter(mContext, item.monthAttend);
			holder.attendLv.setAdapter(adapter);
		}
		
		// The click only counts if the parent is a row root tagged with a Holder in getView; the
		// listener is set again on each bind, so the captured position stays current.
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
				// The title is four levels below the row root, so this check depends on the
				// nesting in item_attend_sts_detail.
				if(((View) view.getParent().getParent().getParent().getParent()).getTag() instanceof Holder) {
					switchFolded(position);
				}
			}
		});
	}
	
	/**
	 * Unfolding reports the item's id and name to the callback; folding reports nothing.
	 * notifyDataSetChanged then rebinds every visible row.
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
		// The matching item's fold state is left as it was, so calling this after an unfold keeps
		// only that department open. Each item id must be non-null for equals.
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
		// Null input is ignored; the adapter keeps showing its current list.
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
			
			// The arrow is set to 22 dp, and the title's minimum width is the screen width minus
			// 42 dp: with screenW 720 and dip2px giving 84, the title is at least 636 px wide.
			depPathArrow.getLayoutParams().width = DensityUtil.dip2px(mContext, 22);
			depPathTv.setMinWidth(lp.screenW - DensityUtil.dip2px(mContext, 42));
		}
	}
	
	public interface CallBack {
		public void onListenUnfold(String depId, String depName);
	}
}
