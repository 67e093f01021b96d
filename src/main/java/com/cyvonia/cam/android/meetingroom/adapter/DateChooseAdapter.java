/*
 * Fills a horizontal strip of day cells from a DateRangeBean, each cell one eighth of the screen
 * wide. A cell whose date falls on today's year, month and day is labelled "今天" in place of its
 * weekday. The cell whose dayofyear equals selectDayOfYear is highlighted. A tap reports that day
 * to SelectDateListener, moves the highlight and redraws the strip.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvonia.cam.android.meetingroom.bean.DateChooseBean;
import com.cyvonia.cam.android.meetingroom.bean.DateRangeBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class DateChooseAdapter extends
		RecyclerView.Adapter<DateChooseAdapter.MyViewHolder> {
	private Context context;
	private ArrayList<DateChooseBean> dateChooseBeans;

	/**
	 * An eighth of the screen width, e.g. 1080 px gives 135 px per cell.
	 */
	private int unitwidth;
	private int selectDayOfYear;
	private SelectDateListener selectDateListener;

	/**
	 * Set once at construction, so "today" is the day the adapter was built.
	 */
	private Calendar todayCalendar;
	/**
	 * Reused on each bind instead of creating a Calendar per cell.
	 */
	private Calendar currentCalendar;

	public interface SelectDateListener {
		void onSelectDate(int position, long currentTimeLong);
	}

	public DateChooseAdapter(Context context, DateRangeBean dateRangeBean,
			SelectDateListener listener) {
		this.context = context;
		this.dateChooseBeans = dateRangeBean.datelist;
		this.selectDayOfYear = dateRangeBean.selectDayOfYear;
		this.selectDateListener = listener;
		this.unitwidth = DensityUtil.getScreenWidth(context) / 8;
		todayCalendar = Calendar.getInstance();
		currentCalendar = Calendar.getInstance();
	}

	public void updateDateRange(DateRangeBean dateRangeBean) {
		this.dateChooseBeans = dateRangeBean.datelist;
		this.selectDayOfYear = dateRangeBean.selectDayOfYear;
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.item_choosedate, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		DateChooseBean dateChooseBean = dateChooseBeans.get(position);
		// Width is set in code, overriding the width the layout gives the cell.
		holder.itemView.getLayoutParams().width = unitwidth;
		// 年、月、日都相等才认为是今天
		currentCalendar.setTimeInMillis(dateChooseBean.time);
		// All three fields must match, since the same day of month recurs in other months and
		// years.
		if (todayCalendar.get(Calendar.YEAR) == currentCalendar
				.get(Calendar.YEAR)
				&& todayCalendar.get(Calendar.MONTH) == currentCalendar
						.get(Calendar.MONTH)
				&& todayCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar
						.get(Calendar.DAY_OF_MONTH)) {
			holder.weekText.setText("今天");
		} else {
			holder.weekText.setText(dateChooseBean.week);
		}
		// 选中高亮显示
		if (selectDayOfYear == dateChooseBean.dayofyear) {
			// Matching uses the day-of-year number alone, not the year.
			holder.dayText.setBackgroundResource(R.drawable.date_today_bg_small);
		} else {
			holder.dayText.setBackgroundResource(R.color.white);
		}
		holder.dayText.setText(String.valueOf(dateChooseBean.day));
		// Clicks are wired only with a listener, since DateChooseOnclick calls it without a null
		// check.
		if (selectDateListener != null) {
			holder.itemView.setOnClickListener(new DateChooseOnclick(
					dateChooseBean.dayofyear, dateChooseBean.time,
					holder.dayText));
		}
	}

	private class DateChooseOnclick implements View.OnClickListener {

		private int dayofyear;
		private long time;
		private TextView dayview;

		public DateChooseOnclick(int dayofyear, long time, TextView dayview) {
			this.dayofyear = dayofyear;
			this.time = time;
			this.dayview = dayview;
		}

		/**
		 * The listener hears the new day before selectDayOfYear changes; the full redraw then
		 * repaints every cell, clearing the old highlight.
		 */
		public void onClick(View v) {
			selectDateListener.onSelectDate(dayofyear, time);
			selectDayOfYear = dayofyear;
			dayview.setBackgroundResource(R.drawable.date_today_bg_small);
			notifyDataSetChanged();
		}

	}

	@Override
	public int getItemCount() {
		// dateChooseBeans must not be null, as size() is called on it directly.
		return dateChooseBeans.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		View itemView;
		TextView weekText;
		TextView dayText;

		public MyViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			weekText = (TextView) itemView.findViewById(R.id.week_tv);
			dayText = (TextView) itemView.findViewById(R.id.day_tv);
		}

	}

}
