/*
 * Shows Indicator entries read-only: each row has the indicator name and an ImageView that
 * RatingBarUtil.setRatingbarValue2 draws from the stored score. No listener is attached, so scores
 * cannot change here. setList swaps the data, substituting an empty list for null, and refreshes.
 * getView reuses rows by keeping a Holder in each view's tag.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.util.RatingBarUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class IndicatorListDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Indicator> list = null;
	private int from;
	private LayoutProportion lp;


	@Override
	public int getCount() {
		return ((list != null && list.size() > 0) ? list.size() : 0);
	}

	public IndicatorListDetailAdapter(Context mContext,
			ArrayList<Indicator> list, int from) {
		this.mContext = mContext;
		this.list = list;
		this.from = from;
		// Null input becomes an empty list, so getCount and setView can use it directly.
		if (list == null) {
			this.list = new ArrayList<Indicator>();
		}
		lp = CAMApp.getInstance().getProportion();
	}

	public void setFrom(int from) {
		this.from = from;
	}


	public void setList(ArrayList<Indicator> list) {
		if (list == null) {
			this.list = new ArrayList<Indicator>();
		} else {
			this.list = null;
			this.list = list;
		}
		notifyDataSetChanged();
	}

	public ArrayList<Indicator> getList() {
		return list;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_indicator_detail, null);
			viewHolder = new Holder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		setView(viewHolder, position);
		return convertView;
	}

	/**
	 * The name is written only when it is non-empty. The score image is redrawn on every bind
	 * because a recycled row still shows the stars of its previous position.
	 */
	private void setView(final Holder h, final int pos) {
		final Indicator data = list.get(pos);
		if (!StringUtil.isEmpty(data.getName())) {
			h.name.setText(data.getName());
		}
		RatingBarUtil.setRatingbarValue2(mContext, h.star, data.getScor());
	}

	class Holder {

		RelativeLayout layout;
		TextView name;
		ImageView star;
		View divider;

		Holder(View view) {
			layout = (RelativeLayout) view
					.findViewById(R.id.item_indicator_detail_layout);
			star = (ImageView) view.findViewById(R.id.item_indicator_detail_score);
			name = (TextView) view.findViewById(R.id.item_indicator_detail_name);
			divider = view.findViewById(R.id.item_indicator_detail_divider);
			// Row height follows the app-wide table row height from LayoutProportion.
			layout.getLayoutParams().height = lp.tableRowH;
		}
	}

}
