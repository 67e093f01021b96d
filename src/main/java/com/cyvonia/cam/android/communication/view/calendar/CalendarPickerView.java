package com.cyvonia.cam.android.communication.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 按月纵向排列的日历, 可单选或多选日期
 */
public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		SINGLE, MULTIPLE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	/** 多选时再次点击已选日期不取消选择 */
	public boolean notNeedRemoveSelected;

	private final ArrayList<Calendar> months = new ArrayList<Calendar>();
	private final ArrayList<Date> selectedDates = new ArrayList<Date>();
	private Date minDate;
	private Date maxDate;
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private DayViewAdapter dayViewAdapter = new DefaultDayViewAdapter();
	private List<CalendarCellDecorator> decorators;
	private OnDateSelectedListener listener;
	private final MonthAdapter adapter = new MonthAdapter();

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDividerHeight(0);
		setAdapter(adapter);
	}

	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			adapter.notifyDataSetChanged();
			return this;
		}

		public FluentInitializer withSelectedDates(Collection<Date> dates) {
			if (dates != null) {
				selectedDates.addAll(dates);
			}
			adapter.notifyDataSetChanged();
			return this;
		}
	}

	public FluentInitializer init(Date minDate, Date maxDate) {
		this.minDate = minDate;
		this.maxDate = maxDate;
		months.clear();
		selectedDates.clear();
		Calendar month = Calendar.getInstance();
		month.setTime(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = Calendar.getInstance();
		last.setTime(maxDate);
		while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) <= last.get(Calendar.YEAR) * 12
				+ last.get(Calendar.MONTH)) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		adapter.notifyDataSetChanged();
		return new FluentInitializer();
	}

	public void setCustomDayView(DayViewAdapter dayViewAdapter) {
		this.dayViewAdapter = dayViewAdapter;
		adapter.notifyDataSetChanged();
	}

	public void setDecorators(List<CalendarCellDecorator> decorators) {
		this.decorators = decorators;
		adapter.notifyDataSetChanged();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 选中日期并滚动到其所在月份; 超出范围返回false
	 */
	public boolean selectDate(Date date) {
		if (date == null || minDate == null || MonthView.isBeforeDay(date, minDate) || MonthView.isBeforeDay(maxDate, date)) {
			return false;
		}
		if (!MonthView.contains(selectedDates, date)) {
			if (selectionMode == SelectionMode.SINGLE) {
				selectedDates.clear();
			}
			selectedDates.add(date);
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		for (int i = 0; i < months.size(); i++) {
			if (months.get(i).get(Calendar.YEAR) == c.get(Calendar.YEAR)
					&& months.get(i).get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
				setSelection(i);
			}
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	private void onDateClicked(Date date) {
		if (MonthView.contains(selectedDates, date)) {
			if (selectionMode == SelectionMode.MULTIPLE && !notNeedRemoveSelected) {
				for (Iterator<Date> it = selectedDates.iterator(); it.hasNext();) {
					if (MonthView.contains(java.util.Collections.singletonList(it.next()), date)) {
						it.remove();
					}
				}
			}
			if (listener != null) {
				listener.onDateUnselected(date);
			}
		} else {
			if (selectionMode == SelectionMode.SINGLE) {
				selectedDates.clear();
			}
			selectedDates.add(date);
			if (listener != null) {
				listener.onDateSelected(date);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthView monthView = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
			monthView.init(months.get(position), minDate, selectedDates, dayViewAdapter, decorators,
					new MonthView.Listener() {
						@Override
						public void handleClick(Date date) {
							onDateClicked(date);
						}
					});
			return monthView;
		}
	}
}
