/*
 * Shows scored Indicator entries in compact rows of a name plus a star image, drawn by
 * RatingBarUtil.setRatingbarValue from each entry's score; nothing here edits the scores. Rows are
 * 70 percent of the standard table row height, have their divider hidden, and give the star
 * background image a fixed 94 by 14 dp size. setList replaces the data, using an empty list for
 * null, and refreshes. getView reuses rows through a Holder tag.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.util.RatingBarUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;

public class IndicatorListDoneAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Indicator> list = null;
	private int from;
	private LayoutProportion lp;

	@Override
	public int getCount() {
		return ((list != null && list.size() > 0) ? list.size() : 0);
	}

	public IndicatorListDoneAdapter(Context mContext,
			ArrayList<Indicator> list, int from) {
		this.mContext = mContext;
		this.list = list;
		this.from = from;
		// Null input becomes an empty list so later calls can use list without a null check.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_indicator_done, null);
			viewHolder = new Holder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		setView(viewHolder, position);
		return convertView;
	}

	private void setView(final Holder h, final int pos) {
		final Indicator data = list.get(pos);
		if (!StringUtil.isEmpty(data.getName())) {
			h.name.setText(data.getName());
		}
		// Redrawn on every bind so a recycled row shows this entry's score rather than the one it
		// last held.
		RatingBarUtil.setRatingbarValue(mContext, h.star, data.getScor());
	}

	class Holder {

		LinearLayout layout;
		TextView name;
		ImageView star;
		ImageView starbg;
		View divider;
		RelativeLayout starLay;
		RelativeLayout starbgLay;

		Holder(View view) {
			layout = (LinearLayout) view
					.findViewById(R.id.item_indicator_done_layout);
			starLay = (RelativeLayout) view.findViewById(R.id.item_indicator_done_score_lay2);
			starbgLay = (RelativeLayout) view.findViewById(R.id.item_indicator_done_score_lay);
			star = (ImageView) view.findViewById(R.id.item_indicator_done_score);
			starbg = (ImageView) view.findViewById(R.id.item_indicator_done_score_white);
			name = (TextView) view
					.findViewById(R.id.item_indicator_done_name);
			divider = view.findViewById(R.id.item_indicator_done_divider);
			// Compact height: a tableRowH of 100 gives 70, and 95 gives 66 because the int cast
			// truncates 66.5.
			layout.getLayoutParams().height = (int) (lp.tableRowH * 0.7);
			// Set once when the row is created; no bind code shown here makes the divider visible
			// again.
			divider.setVisibility(View.GONE);
			
			// The star background is resized to 94 by 14 dp, converted to pixels for the device
			// density by DensityUtil.dip2px.
			ViewGroup.LayoutParams layoutParams = starbg.getLayoutParams();
			layoutParams.width = DensityUtil.dip2px(mContext, 94);
			layoutParams.height = DensityUtil.dip2px(mContext, 14);
		}
	}

}
