/*
 * Shows a list of strings as selectable rows, with a mark on the chosen one, and reports taps
 * through CallBack. chooseMap holds a chosen flag for each string and is rebuilt, all false, by
 * the constructor and by setList with a non-null list. chooseItem sets the flag for the matching
 * string and clears the rest; a tap alone never changes the mark, so the caller must call
 * chooseItem for it to move. Duplicate strings share one map entry.
 */
package com.cyvonia.cam.android.patchcheck.adapter;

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
	private ArrayList<String> list = null;
	private LayoutInflater mInflater;
	private LayoutProportion lp = null;
	private CallBack callback = null;

	public AttendResultAdapter(Context context, ArrayList<String> list) {
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(context);
		// list must be non-null here, because buildChooseMap reads its size.
		chooseMap = buildChooseMap(list);
	}
	public void setCallBack(CallBack callback) {
		this.callback = callback;
	}
	/**
	 * Keys are the strings themselves, so a repeated value keeps only one flag.
	 */
	private HashMap<String, Boolean> buildChooseMap(ArrayList<String> list) {
		HashMap<String, Boolean> chooseMap = new HashMap<String, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			chooseMap.put(list.get(i), false);
		}
		return chooseMap;
	}
	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row reuses the Holder stored in its tag, so views are not looked up again.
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
		// Row height scales with the screen proportion, e.g. tableRowH 100 gives 115.
		holder.layout.getLayoutParams().height = (int) (lp.tableRowH * 1.152);
		String type = list.get(position);
		if (!StringUtil.isEmpty(type)) {
			holder.type.setText(type);
		} else {
			holder.type.setText("");
		}
		if (chooseMap != null) {
			// The null check comes before unboxing, so a string missing from the map shows no mark
			// and does not throw.
			if ((chooseMap.get(list.get(position)) != null && chooseMap.get(list
					.get(position)))) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.GONE);
			}
		} else {
			holder.select.setVisibility(View.GONE);
		}
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				View view = (View) arg0.getParent();
				// The tap is reported only when the layout's parent is a row root carrying the
				// Holder tag set in getView.
				if (view.getTag() instanceof Holder) {
					// position is captured at bind time; a recycled row gets a new listener each
					// time it is bound.
					String type = list.get(position);
					if (callback != null) {
						callback.onListenType(type);
					}
				}
			}
		});
	}

	class Holder {
		TextView type;
		RelativeLayout layout;
		ImageView select;
	}
	
	/**
	 * A null list becomes an empty list with the old chooseMap kept; a non-null list clears every
	 * choice.
	 */
	public void setList(ArrayList<String> list) {
		if (list == null){
			this.list = new ArrayList<String>();
		}else{
		this.list = null;
		this.list = list;
		chooseMap = buildChooseMap(list);
		}
		notifyDataSetChanged();
	}

	public interface CallBack {
		public void onListenType(String type);
	}

	private HashMap<String, Boolean> chooseMap;

	/**
	 * Empty status does nothing, not even a refresh. Otherwise only equal strings are marked, e.g.
	 * list [A, B] with status B gives A false and B true, and an unknown status clears all marks.
	 */
	public void chooseItem(String status) {
		if (!StringUtil.isEmpty(status)) {
			for (int i = 0; i < list.size(); i++) {
				if (status.equals(list.get(i))) {
					chooseMap.put(list.get(i), true);
				}else{
					chooseMap.put(list.get(i), false);
				}
			}
			notifyDataSetChanged();
		}
	}
}
