package com.cyvonia.cam.android.application.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * wifi采集点列表：每行是名称（alias）、状态（state：0待采集，1待审核，2已审核），
 * 待采集时有“采集”按钮，点后把该wifi点的id交给handler
 */
public class WifiPickAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, Object>> mList;
	private Handler mHandler;

	public WifiPickAdapter(Context context, ArrayList<Map<String, Object>> list, Handler handler) {
		mContext = context;
		mList = list;
		mHandler = handler;
	}

	public void setList(ArrayList<Map<String, Object>> list) {
		mList = list;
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
			holder.name = new TextView(mContext);
			holder.name.setTextColor(Color.parseColor("#333333"));
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.addView(holder.name, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.state = new TextView(mContext);
			holder.state.setTextColor(Color.parseColor("#999999"));
			holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			row.addView(holder.state);
			holder.pick = new Button(mContext);
			holder.pick.setText("采集");
			row.addView(holder.pick);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Map<String, Object> item = getItem(position);
		Object alias = item.get("alias");
		holder.name.setText(alias == null ? "" : alias.toString());
		int state = item.get("state") instanceof Integer ? (Integer) item.get("state") : 0;
		if (state == 0) {
			holder.state.setText("待采集");
			holder.pick.setVisibility(View.VISIBLE);
		} else if (state == 1) {
			holder.state.setText("待审核");
			holder.pick.setVisibility(View.INVISIBLE);
		} else {
			holder.state.setText("已审核");
			holder.pick.setVisibility(View.INVISIBLE);
		}
		holder.pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = item.get("id");
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	private static class Holder {
		TextView name;
		TextView state;
		Button pick;
	}
}
