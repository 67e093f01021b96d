/*
 * Shows a list of strings as tappable rows and puts a check icon on the rows whose string was last
 * chosen. chooseMap maps each string to whether it is selected, and is rebuilt with every entry
 * unselected in the constructor and in setList. A tap only hands the row's string to the CallBack
 * and does not change the selection. The caller marks the selection with chooseItem, which redraws
 * the rows; setView then reads chooseMap to show or hide each check.
 */
package com.cyvonia.cam.android.patchclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendResultAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private ArrayList<String> list = null;
	
	private LayoutProportion lp = null;
	
	private CallBack callback = null;
	
	private HashMap<String,Boolean> chooseMap;//存放监听点击选中的map
	
	public AttendResultAdapter(Context context, ArrayList<String> list) {
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(context);
		chooseMap = buildChooseMap(list);
	}
	
	public void setCallBack(CallBack callback){
		this.callback = callback;
	}
	
	/*
	 *初始化一个监听的map
	 */
	private HashMap<String, Boolean> buildChooseMap(ArrayList<String> list) {
		// The map is keyed by the row string, so duplicate strings share one entry and always show
		// or hide their checks together.
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			map.put(list.get(i), false);
		}
		return map;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem and getItemId give no useful values, so rows are reached through the callback or the
	 * list instead.
	 */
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
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_attend_result, null);
			holder = new Holder();
			holder.type = (TextView) convertView
					.findViewById(R.id.item_attend_result);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_attend_result_layout);
			holder.select = (ImageView) convertView
					.findViewById(R.id.item_attend_choose);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}
	
	private void setView(final int position, Holder holder) {

		
		// The row height is 1.152 times lp.tableRowH and the cast drops the fraction, so a
		// tableRowH of 100 gives a height of 115.
		holder.layout.getLayoutParams().height = (int) (lp.tableRowH*1.152);
		 
		final String data = list.get(position);
		if (!StringUtil.isEmpty(data)) {
			holder.type.setText(data);
		}else{
			holder.type.setText("");
		}
		
		if(chooseMap != null){
			// The null check covers strings that are missing from the map; without it, unboxing
			// the null Boolean would throw.
			if(chooseMap.get(list.get(position)) != null && chooseMap.get(list.get(position))){
				holder.select.setVisibility(View.VISIBLE);
			}else{
				holder.select.setVisibility(View.GONE);
			}
		}else {
			holder.select.setVisibility(View.GONE);
		}
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap is forwarded only when the clicked layout's parent carries the Holder
				// tag, that is, when the layout sits directly under the row root that getView
				// tagged.
				Object obj = ((View)v.getParent()).getTag();
				if (obj instanceof Holder) {
					String type = list.get(position);
					if(callback != null){
						callback.onListenType(type);
					}
				}
			}
		});
	}
	
	/**
	 * A null list leaves chooseMap as it was built for the previous list, while a non-null list
	 * rebuilds it with nothing selected.
	 */
	public void setList(ArrayList<String> arrayList) {
		if (arrayList == null) {
			list = new ArrayList<String>();
		} else {
			list = null;
			list = arrayList;
			chooseMap = buildChooseMap(list);
		}
		notifyDataSetChanged();
	}
	
	class Holder {
		TextView type;
		RelativeLayout layout;
		ImageView select;
	}
	
	/**
	 * 选中某一个item，控制是否显示选中状态的对勾
	 */
	public void chooseItem(String str){
		// A null or empty str is ignored and leaves the current checks unchanged; a str not found
		// in the list clears every check.
		if(!StringUtil.isEmpty(str)){
			for (int i = 0; i < list.size(); i++) {
				if(str.equals(list.get(i))){
					chooseMap.put(list.get(i), true);
				}else{
					chooseMap.put(list.get(i), false);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	
	public interface CallBack {
		/**
		 * 监听类型
		 */
		void onListenType(String type);

	}

}
