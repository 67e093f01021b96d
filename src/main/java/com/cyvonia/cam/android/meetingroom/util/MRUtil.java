package com.cyvonia.cam.android.meetingroom.util;

import android.content.Context;

import com.cyvonia.cam.android.meetingroom.activity.MeetBookNoMrActivity;
import com.cyvonia.cam.android.meetingroom.adapter.MeetBookClickHolder;
import com.cyvonia.cam.android.meetingroom.adapter.MeetBookNoMRHolder;
import com.cyvonia.cam.android.meetingroom.bean.BookPanelItem;
import com.cyvonia.cam.android.meetingroom.bean.BookPanelMinItem;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.DateChooseBean;
import com.cyvonia.cam.android.meetingroom.bean.DateRangeBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.MeetBookGroup;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.meetingroom.bean.SelectRange;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import ru.fallgamlet.dayview.MinuteInterval;

/**
 * 会议室预定工具：预定面板（每行半小时，分6格，每格5分钟）、日期条、费用及重复规则
 */
public class MRUtil {

	/** 面板每行分钟数 */
	public static final int ROW_MINUTES = 30;
	/** 面板每格分钟数 */
	public static final int UNIT_MINUTES = 5;
	/** 每行格数 */
	public static final int UNITS = ROW_MINUTES / UNIT_MINUTES;
	private static final long MINUTE = 60 * 1000L;

	/** 面板当前选中的起止格（行从1开始，与面板行号一致） */
	private static int selectColumn = -1;
	private static int startRow = -1, startIndex = -1, endRow = -1, endIndex = -1;

	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 清除面板选中 */
	public static void resetSelectItems() {
		selectColumn = -1;
		startRow = -1;
		startIndex = -1;
		endRow = -1;
		endIndex = -1;
	}

	/** 当天0点 */
	private static long getDayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static boolean isToday(long time) {
		return getDayStart(time) == getDayStart(System.currentTimeMillis());
	}

	/** 当前时间所在的半小时行 */
	public static int getScrollIndex() {
		Calendar c = Calendar.getInstance();
		return (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / ROW_MINUTES;
	}

	/** 面板左侧时间列：00:00 ~ 23:30 */
	public static List<String> buildTimeS() {
		List<String> list = new ArrayList<String>();
		for (int m = 0; m < 24 * 60; m += ROW_MINUTES) {
			list.add(String.format("%02d:%02d", m / 60, m % 60));
		}
		return list;
	}

	/** 顶部日期条：所选日期前后各30天 */
	public static DateRangeBean buildCalendars(long selectTime) {
		DateRangeBean range = new DateRangeBean();
		range.datelist = new ArrayList<DateChooseBean>();
		Calendar select = Calendar.getInstance();
		select.setTimeInMillis(getDayStart(selectTime));
		range.selectDayOfYear = select.get(Calendar.DAY_OF_YEAR);
		Calendar c = (Calendar) select.clone();
		c.add(Calendar.DAY_OF_MONTH, -30);
		for (int i = 0; i <= 60; i++) {
			DateChooseBean bean = new DateChooseBean();
			bean.time = c.getTimeInMillis();
			bean.week = WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
			bean.day = c.get(Calendar.DAY_OF_MONTH);
			bean.dayofyear = c.get(Calendar.DAY_OF_YEAR);
			range.datelist.add(bean);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		range.currentDayIndex = 30;
		return range;
	}

	public static ArrayList<String> getMRIDs(ArrayList<MRBookBean> rooms) {
		ArrayList<String> ids = new ArrayList<String>();
		if (rooms != null) {
			for (MRBookBean room : rooms) {
				ids.add(room.getRoomid());
			}
		}
		return ids;
	}

	/**
	 * 面板数据：行为时间（半小时），列为会议室；被预定的格子，会议已结束为Pass，未结束为Wait
	 */
	public static List<List<BookPanelItem>> buildBookPanelItems(long dayTime, ArrayList<MRBookBean> rooms,
			ArrayList books) {
		List<List<BookPanelItem>> list = new ArrayList<List<BookPanelItem>>();
		long dayStart = getDayStart(dayTime);
		long now = System.currentTimeMillis();
		int rows = 24 * 60 / ROW_MINUTES;
		for (int row = 1; row <= rows; row++) {
			List<BookPanelItem> rowItems = new ArrayList<BookPanelItem>();
			for (int column = 1; rooms != null && column <= rooms.size(); column++) {
				BookPanelItem item = new BookPanelItem(row);
				item.column = column;
				String roomid = rooms.get(column - 1).getRoomid();
				for (BookPanelMinItem min : item.bookPanelMinItems) {
					long start = getSelectTime(row, min.index, dayStart, false);
					long end = start + UNIT_MINUTES * MINUTE;
					if (books == null) {
						continue;
					}
					for (Object o : books) {
						if (!(o instanceof MRBookBean)) {
							continue;
						}
						MRBookBean book = (MRBookBean) o;
						if (roomid != null && roomid.equals(book.getRoomid()) && book.getStartTime() < end
								&& book.getEndTime() > start) {
							min.mrBookBean = book;
							min.state = book.getEndTime() <= now ? BookPanelItem.State.Pass
									: BookPanelItem.State.Wait;
							item.bookBean = book;
							break;
						}
					}
				}
				rowItems.add(item);
			}
			list.add(rowItems);
		}
		return list;
	}

	/** 格子的时间：row 从1开始，index 为行内第几格；isEnd 取该格结束时间 */
	public static long getSelectTime(int row, int index, long dayTime, boolean isEnd) {
		int minute = (row - 1) * ROW_MINUTES + index * UNIT_MINUTES + (isEnd ? UNIT_MINUTES : 0);
		return getDayStart(dayTime) + minute * MINUTE;
	}

	/** 当天某分钟的时间 */
	public static long getSelectTime(long dayTime, int minute) {
		return getDayStart(dayTime) + minute * MINUTE;
	}

	public static long getClickStartTime(BookPanelItem order, int row, int selectIndex, long dayTime) {
		return getSelectTime(row, selectIndex, dayTime, false);
	}

	/**
	 * 已选一格时，在同一会议室再点一格所成时间段的分钟数；其他情况（重新选择）为0
	 */
	public static int getClickInterval(BookPanelItem order, int selectIndex) {
		if (order == null || startRow < 0 || endRow >= 0 || order.column != selectColumn) {
			return 0;
		}
		int first = (startRow - 1) * UNITS + startIndex;
		int click = (order.row - 1) * UNITS + selectIndex;
		return (Math.abs(click - first) + 1) * UNIT_MINUTES;
	}

	/**
	 * 选中状态：第一次点选一格；在同一会议室再点一格，选中两格之间的时间段（中间有预定则重新选择）；
	 * 再点则重新开始
	 */
	public static void changeSelectState(List<List<BookPanelItem>> bookList, BookPanelItem lastItem, int row,
			int column, int selectIndex) {
		clearSelect(bookList);
		if (lastItem != null && startRow >= 0 && endRow < 0 && column == selectColumn) {
			int a = (startRow - 1) * UNITS + startIndex;
			int b = (row - 1) * UNITS + selectIndex;
			int from = Math.min(a, b), to = Math.max(a, b);
			boolean free = true;
			for (int u = from; u <= to; u++) {
				if (getMinItem(bookList, u, column).state != BookPanelItem.State.Blank) {
					free = false;
					break;
				}
			}
			if (free) {
				startRow = from / UNITS + 1;
				startIndex = from % UNITS;
				endRow = to / UNITS + 1;
				endIndex = to % UNITS;
				for (int u = from; u <= to; u++) {
					getMinItem(bookList, u, column).state = BookPanelItem.State.Select;
				}
				return;
			}
		}
		selectColumn = column;
		startRow = row;
		startIndex = selectIndex;
		endRow = -1;
		endIndex = -1;
		getMinItem(bookList, (row - 1) * UNITS + selectIndex, column).state = BookPanelItem.State.Select;
	}

	private static BookPanelMinItem getMinItem(List<List<BookPanelItem>> bookList, int unit, int column) {
		return bookList.get(unit / UNITS).get(column - 1).bookPanelMinItems.get(unit % UNITS);
	}

	private static void clearSelect(List<List<BookPanelItem>> bookList) {
		for (List<BookPanelItem> rowItems : bookList) {
			for (BookPanelItem item : rowItems) {
				for (BookPanelMinItem min : item.bookPanelMinItems) {
					if (min.state == BookPanelItem.State.Select) {
						min.state = BookPanelItem.State.Blank;
					}
				}
			}
		}
	}

	/** 面板选中的时间段，未选为null；只选一格时起止为同一格 */
	public static SelectRange getSelectTimeRange() {
		if (startRow < 0) {
			return null;
		}
		SelectRange range = new SelectRange();
		range.startrow = startRow;
		range.startindex = startIndex;
		range.endrow = endRow < 0 ? startRow : endRow;
		range.endindex = endRow < 0 ? startIndex : endIndex;
		return range;
	}

	/** 时间轴上选中的时间段（分钟），未选为null */
	public static SelectRange getSelectRange(ArrayList<MeetBookClickHolder> holders) {
		if (holders == null || holders.size() == 0) {
			return null;
		}
		SelectRange range = new SelectRange();
		range.startminute = Integer.MAX_VALUE;
		range.endminute = 0;
		for (MeetBookClickHolder holder : holders) {
			MinuteInterval interval = holder.getTimeInterval();
			range.startminute = Math.min(range.startminute, interval.getStart());
			range.endminute = Math.max(range.endminute, interval.getEnd());
		}
		return range;
	}

	/** 时间轴上先后点的两段连成一段 */
	public static ArrayList<MeetBookClickHolder> linkClickHolders(Context context, MeetBookClickHolder first,
			MeetBookClickHolder second) {
		MinuteInterval a = first.getTimeInterval();
		MinuteInterval b = second.getTimeInterval();
		MinuteInterval span = new MinuteInterval(Math.min(a.getStart(), b.getStart()), Math.max(a.getEnd(),
				b.getEnd()));
		ArrayList<MeetBookClickHolder> list = new ArrayList<MeetBookClickHolder>();
		list.add(new MeetBookClickHolder(context, "", span));
		return list;
	}

	/** 预定截在所选当天之内 */
	public static void adaptBooks(long dayTime, ArrayList<MRBookBean> books) {
		if (books == null) {
			return;
		}
		long dayStart = getDayStart(dayTime);
		long dayEnd = dayStart + 24 * 60 * MINUTE;
		for (MRBookBean book : books) {
			if (book.getStartTime() < dayStart) {
				book.setStartTime(dayStart);
			}
			if (book.getEndTime() > dayEnd) {
				book.setEndTime(dayEnd);
			}
		}
	}

	/** 时间上相交的预定归为一组，组内不相交的排在同一列 */
	public static ArrayList<MeetBookGroup> buildBookGroup(ArrayList<MRBookBean> books) {
		ArrayList<MeetBookGroup> groups = new ArrayList<MeetBookGroup>();
		if (books == null) {
			return groups;
		}
		ArrayList<MRBookBean> sorted = new ArrayList<MRBookBean>(books);
		Collections.sort(sorted, new Comparator<MRBookBean>() {
			@Override
			public int compare(MRBookBean o1, MRBookBean o2) {
				return Long.compare(o1.getStartTime(), o2.getStartTime());
			}
		});
		MeetBookGroup group = null;
		for (MRBookBean book : sorted) {
			if (group == null || book.getStartTime() >= group.lastEnd) {
				group = new MeetBookGroup();
				group.firstStart = book.getStartTime();
				group.lastEnd = book.getEndTime();
				groups.add(group);
			}
			group.lastEnd = Math.max(group.lastEnd, book.getEndTime());
			List<MRBookBean> target = null;
			for (List<MRBookBean> column : group.columns) {
				if (column.get(column.size() - 1).getEndTime() <= book.getStartTime()) {
					target = column;
					break;
				}
			}
			if (target == null) {
				target = new ArrayList<MRBookBean>();
				group.columns.add(target);
			}
			target.add(book);
		}
		return groups;
	}

	/** 每组一个时间轴事件 */
	public static ArrayList<MeetBookNoMRHolder> buildMeetBookHolder(MeetBookNoMrActivity context,
			ArrayList<MeetBookGroup> groups) {
		ArrayList<MeetBookNoMRHolder> holders = new ArrayList<MeetBookNoMRHolder>();
		long dayStart = -1;
		for (MeetBookGroup group : groups) {
			if (dayStart < 0) {
				dayStart = getDayStart(group.firstStart);
			}
			ArrayList<MRBookBean> books = new ArrayList<MRBookBean>();
			for (List<MRBookBean> column : group.columns) {
				books.addAll(column);
			}
			int start = (int) ((group.firstStart - dayStart) / MINUTE);
			int end = (int) ((group.lastEnd - dayStart) / MINUTE);
			String title = books.size() == 1 ? books.get(0).getTopic() : group.toString() + " " + books.size() + "个会议";
			holders.add(new MeetBookNoMRHolder(context, title, new MinuteInterval(start, end), books));
		}
		return holders;
	}

	/** 保留两位小数，去掉末尾的0 */
	public static String formatDouble(double d) {
		return new DecimalFormat("0.##").format(d);
	}

	/** 单价×数量 */
	public static String buildCostPriceStr(String unit, int count, double price) {
		return formatDouble(price) + unit + " × " + count;
	}

	public static double sumAllCost(ArrayList<CompensatesBean> records) {
		double sum = 0;
		if (records != null) {
			for (CompensatesBean bean : records) {
				sum += bean.price * bean.count;
			}
		}
		return sum;
	}

	/** 已选的项数：计数时数量大于0的项，否则勾选的项 */
	public static int sumCount(ArrayList<CompensatesBean> records, boolean serviceCount) {
		int n = 0;
		if (records != null) {
			for (CompensatesBean bean : records) {
				if (serviceCount ? bean.count > 0 : bean.isSelect) {
					n++;
				}
			}
		}
		return n;
	}

	/** 已选的服务设施 */
	public static ArrayList<CompensatesBean> getShowCosts(ArrayList<CompensatesBean> records) {
		ArrayList<CompensatesBean> list = new ArrayList<CompensatesBean>();
		if (records != null) {
			for (CompensatesBean bean : records) {
				if (bean.isSelect || bean.count > 0) {
					list.add(bean);
				}
			}
		}
		return list;
	}

	/** 已选的带回到取到的列表 */
	public static void mergeCompensatesBeans(ArrayList<CompensatesBean> all, ArrayList<CompensatesBean> selects) {
		if (all == null || selects == null) {
			return;
		}
		for (CompensatesBean bean : all) {
			for (CompensatesBean sel : selects) {
				if (bean.code != null && bean.code.equals(sel.code)) {
					bean.isSelect = true;
					bean.count = sel.count;
					bean.price = sel.price;
				}
			}
		}
	}

	/** 每周几：1周日 … 7周六 */
	public static String getWeexText(ArrayList<Integer> everyWeek) {
		StringBuilder sb = new StringBuilder();
		if (everyWeek != null) {
			for (Integer day : everyWeek) {
				if (day != null && day >= 1 && day <= 7) {
					if (sb.length() > 0) {
						sb.append("、");
					}
					sb.append(WEEKS[day - 1]);
				}
			}
		}
		return sb.toString();
	}

	public static HashMap<String, Object> swichRepeatMap(RepeatBean bean) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("righttext", "确定");
		if (bean != null) {
			map.put("mode", bean.mode);
			map.put("space", bean.space);
			if (bean.everyWeek != null && bean.everyWeek.size() > 0) {
				map.put("everyweek", bean.everyWeek);
			}
			if (bean.everyMonth != null && bean.everyMonth.size() > 0) {
				map.put("everymonth", bean.everyMonth);
			}
		}
		return map;
	}

	public static RepeatBean swichRepeat(HashMap<String, Object> map) {
		if (map == null) {
			return null;
		}
		RepeatBean bean = new RepeatBean();
		if (map.get("mode") != null) {
			bean.mode = Integer.valueOf("" + map.get("mode"));
		}
		if (map.get("space") != null) {
			bean.space = Integer.valueOf("" + map.get("space"));
		}
		if (map.get("everyweek") != null) {
			bean.everyWeek = new ArrayList<Integer>((ArrayList<Integer>) map.get("everyweek"));
		}
		if (map.get("everymonth") != null) {
			bean.everyMonth = new ArrayList<Integer>((ArrayList<Integer>) map.get("everymonth"));
		}
		return bean;
	}
}
