/*
 * Lists Indicator entries as rows of a name and a RatingBar, and writes each rating the user sets
 * back into that row's Indicator, so getList returns the scored data. setList swaps in a new list
 * (an empty one for null) and refreshes the view. getView reuses rows through a Holder tag, and
 * setView rebinds the name, the listener and the rating. StarOnClickListener and estimate form a
 * second scoring path that works on five ImageView stars instead of a RatingBar: a tap toggles the
 * score and the star drawables are swapped to match.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class IndicatorListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Indicator> list = null;
	private int from;
	private LayoutProportion lp;
	final private String BLANK = " ";
	private CallBack callback = null;

	public interface CallBack {
		void onListenClick(Indicator i);
	}

	@Override
	public int getCount() {
		// Null and empty lists both report zero rows.
		return ((list != null && list.size() > 0) ? list.size() : 0);
	}

	public IndicatorListAdapter(Context mContext,
			ArrayList<Indicator> list, int from) {
		this.mContext = mContext;
		this.list = list;
		this.from = from;
		// A null list is replaced by an empty one so getCount and setView never meet null.
		if (list == null) {
			this.list = new ArrayList<Indicator>();
		}
		lp = CAMApp.getInstance().getProportion();
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setCallBack(CallBack cb) {
		callback = cb;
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
					R.layout.item_indicator, null);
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
			h.indicator.setText(data.getName());
		}

		// The listener is replaced on every bind so it targets the current row's data. The bar's
		// shown rating is then set from getScor() below.
		h.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The float rating is truncated to int, so a bar showing 3.5 stores 3.
				data.setScor((int)rating);
			}
		});
		h.ratingBar.setRating(data.getScor());
	}

	/**
	 * Click handler for one of five stars in row pos, where clickPos is the score that star stands
	 * for.
	 */
	class StarOnClickListener implements View.OnClickListener {
		private ImageView star1;
		private ImageView star2;
		private ImageView star3;
		private ImageView star4;
		private ImageView star5;
		private int pos;
		private int clickPos;

		public StarOnClickListener(ImageView star1, ImageView star2,
				ImageView star3, ImageView star4, ImageView star5, int pos,
				int clickPos) {
			this.star1 = star1;
			this.star2 = star2;
			this.star3 = star3;
			this.star4 = star4;
			this.star5 = star5;
			this.pos = pos;
			this.clickPos = clickPos;
		}

		@Override
		public void onClick(View arg0) {
			Indicator data = (Indicator) list.get(pos);
			int scor = data.getScor();
			// Tapping the star that equals the current score lowers the score by one; otherwise
			// the score jumps to the tapped star. With a score of 3, tapping star 3 gives 2 and
			// tapping star 5 gives 5.
			if (scor == clickPos) {
				scor--;
			} else {
				scor = clickPos;
			}
			data.setScor(scor);
			estimate(scor, star1, star2, star3, star4, star5);
		}

	}

	/**
	 * Lights the first pos stars and darkens the rest, for pos 0 to 5; any other value leaves all
	 * five drawables as they were. In either case the list is then refreshed.
	 */
	private void estimate(int pos, ImageView star1, ImageView star2,
			ImageView star3, ImageView star4, ImageView star5) {
		switch (pos) {
		case 0:
			darkenStar(star1);
			darkenStar(star2);
			darkenStar(star3);
			darkenStar(star4);
			darkenStar(star5);
			break;
		case 1:
			lightenStar(star1);
			darkenStar(star2);
			darkenStar(star3);
			darkenStar(star4);
			darkenStar(star5);
			break;
		case 2:
			lightenStar(star1);
			lightenStar(star2);
			darkenStar(star3);
			darkenStar(star4);
			darkenStar(star5);
			break;
		case 3:
			lightenStar(star1);
			lightenStar(star2);
			lightenStar(star3);
			darkenStar(star4);
			darkenStar(star5);
			break;
		case 4:
			lightenStar(star1);
			lightenStar(star2);
			lightenStar(star3);
			lightenStar(star4);
			darkenStar(star5);
			break;
		case 5:
			lightenStar(star1);
			lightenStar(star2);
			lightenStar(star3);
			lightenStar(star4);
			lightenStar(star5);
			break;
		}
		IndicatorListAdapter.this.notifyDataSetChanged();
	}

	private void lightenStar(ImageView star) {
		star.setBackgroundResource(R.drawable.star_a);
	}

	private void darkenStar(ImageView star) {
		star.setBackgroundResource(R.drawable.star_n);
	}

	class Holder {

		RelativeLayout layout;
		TextView indicator;
		RatingBar ratingBar;

		Holder(View view) {
			layout = (RelativeLayout) view
					.findViewById(R.id.item_indicator_layout);
			indicator = (TextView) view.findViewById(R.id.item_indicator);
			ratingBar = (RatingBar) view.findViewById(R.id.item_ratingbar);
			// Row height comes from the app-wide layout proportion and is set once, when the
			// Holder is built for a new row.
			layout.getLayoutParams().height = lp.tableRowH;
		}
	}

}
