package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 外勤地点列表：每行是地点名称（locationtitle），type 为 1 时右边显示审批状态（state）。
 */
public class LocationPickListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	private int mType;

	public LocationPickListAdapter(Context context, List<Map<String, Object>> list, int type) {
		mContext = context;
		mList = list;
		mType = type;
	}

	public void setList(List<Map<String, Object>> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 0 待审批，1 已通过，2 已驳回 */
	private static String getStateText(Object state) {
		if (!(state instanceof Integer)) {
			return "";
		}
		switch ((Integer) state) {
		case 0:
			return "待审批";
		case 1:
			return "已通过";
		case 2:
			return "已驳回";
		default:
			return "";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
					mContext.getResources().getDisplayMetrics());
			row.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.title = new TextView(mContext);
			holder.title.setTextColor(Color.parseColor("#333333"));
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.addView(holder.title, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.state = new TextView(mContext);
			holder.state.setTextColor(Color.parseColor("#999999"));
			holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			row.addView(holder.state);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> item = getItem(position);
		Object title = item.get("locationtitle");
		holder.title.setText(title == null ? "" : title.toString());
		if (mType == 1) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(getStateText(item.get("state")));
		} else {
			holder.state.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class Holder {
		TextView title;
		TextView state;
	}
}
