/*
 * Static helpers that prepare daily-log lists for display and storage. setTag walks a WorkLog list
 * once. It resets each item with clean and rebuilds its merged read/comment list with
 * setNewComment. It then marks staff, day and month boundaries and attaches the month's summary
 * map and the blank-staff lists that fall between consecutive non-deleted logs. insertLog and
 * removeEmptyLog add and strip month placeholder items, using compareDate for the gap. The map
 * helpers store Summary and BlankStaff data in HashMaps keyed by date strings from getPathStr and
 * getDate, which setSummary and setBlankStaffList later read back.
 */
package com.cyvonia.cam.android.newlog.utils;

import android.os.Environment;

import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.Log;
import com.cyvonia.cam.android.newlog.bean.NewComment;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.StaffSummary;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.SummaryDay;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * 日报辅助函数
 * 
 */
public class LogUtil {

	/**
	 * 按时间先后顺序为每条日报设置标志位
	 * 
	 * @param mLogList
	 *            日报列表
	 * @param summary
	 *            日总结map
	 * @param blankStaff
	 *            末显示的补填日报人map
	 * @param isLoadBottom
	 *            是否为底部加载
	 * @return 无
	 */
	public static void setTag(ArrayList<WorkLog> mLogList,
			HashMap<String, Object> summary, HashMap<String, Object> blankStaff,
			boolean isLoadBottom) {
		// An empty list has nothing to tag; this check also guards the get(0) calls below.
		if (mLogList.size() < 1) {
			return;
		}
		// log_Staff_id, text_time and month all start from item 0, so item 0 never counts as a
		// staff, day or month change. mTempdate holds the date of the last non-deleted item
		// already passed, and stays 0 until one is seen.
		String log_Staff_id = mLogList.get(0).getStaffId();
		long mTempdate = 0;
		long mTempDate = Long.valueOf(mLogList.get(0).getLogDate());
		String text_time = getDate(mTempDate);
		String month = getMonth(mTempDate);
		boolean isFirstCenterOrLast = false;
		for (int i = 0; i < mLogList.size(); i++) {
			WorkLog mLogListItem = mLogList.get(i);
			// Each item is reset before tagging, so flags, blank-staff lists and summaries from an
			// earlier pass never carry over.
			clean(mLogListItem);
			setNewComment(mLogListItem);
			mLogListItem.setMomthLastDay(false);
			boolean isDeleted = mLogListItem.isDeleted();
			String log_Staff_id1 = mLogListItem.getStaffId();
			long mTempDates = Long.valueOf(mLogListItem.getLogDate());
			// 本轮结束后生效的上一条未删除日报时间
			long nextTempdate = mTempdate;
			// These values are only a starting point; the deleted, staff and date checks below can
			// overwrite each of them for item 0.
			if (i == 0) {// 第一条日报，刷新全部状态
				mLogListItem.setFirstLog("first");
				mLogListItem.setFirstTime("first");
				mLogListItem.setMonthFlag("first");
				mLogListItem.setFirstPosition("first");
			}
			// Only the first non-deleted item reaches the inner branch, because
			// isFirstCenterOrLast then stays true for the rest of the list. That item gets its
			// month's summary. On bottom loads it also gets blank staff computed with mTempdate 0,
			// which means every blank day on or after its own day.
			if (isDeleted) {
				mLogListItem.setFirstPosition("unfirst");
				mLogListItem.setFirstLog("unfirst");
			} else {
				if (!isFirstCenterOrLast) {
					mLogListItem.setFirstPosition("first");
					mLogListItem.setFirstLog("first");
					if (isLoadBottom) {
						setBlankStaffList(mTempdate, blankStaff, mLogListItem);
					}
					setSummary(summary, mLogListItem);
					nextTempdate = mLogListItem.getLogDate();
					isFirstCenterOrLast = true;
				}
			}
			// firstLog ends "first" only when a non-deleted item's staff differs from the last
			// recorded staff. Item 0 matches itself, so it ends "unfirst" even after being set
			// "first" above. Deleted items never replace log_Staff_id, so in a run of A, deleted
			// B, then A, neither later item is marked.
			if (log_Staff_id1.equals(log_Staff_id)) {// 刷新人员信息
				mLogListItem.setFirstLog("unfirst");
			} else {
				if (isDeleted) {
					mLogListItem.setFirstLog("unfirst");
				} else {
					mLogListItem.setFirstLog("first");
					log_Staff_id = log_Staff_id1;
				}
			}
			// text_time moves only on non-deleted items. A deleted item on a new day therefore
			// keeps firstTime "unfirst", and the next non-deleted item on that day still gets the
			// day header.
			if (text_time.equals(getDate(mTempDates))) {// 刷新日期
				mLogListItem.setFirstTime("unfirst");
			} else {// 如果日期改变，则获取下两次头位的中间信息，既不在刷新中间出现的信息
				if (!isDeleted) {
					long LastLogDate = mLogListItem.getLogDate();
					// A "first" position here means no earlier non-deleted item exists and
					// mTempdate is still 0, so blank staff is refreshed only on bottom loads.
					// Otherwise the range between the previous non-deleted day and this day is
					// always filled in.
					if (mLogListItem.getFirstPosition().equals("first")) {// 判断如果是第一个，则为传入的上一个出缺勤
						if (isLoadBottom) {
							setBlankStaffList(mTempdate, blankStaff,
									mLogListItem);
						}
					} else {// 否则刷新两头出缺勤
						setBlankStaffList(mTempdate, blankStaff, mLogListItem);
					}
					mLogListItem.setFirstTime("first");
					text_time = getDate(mTempDates);
					// On a month change the new month's summary is attached and the item before is
					// flagged as month end. Here i is at least 1, because item 0 always shares
					// text_time's day and never reaches this branch, so get(i - 1) stays in range.
					if (month.equals(getMonth(mTempDates))) {
						mLogListItem.setMonthFlag("unfirst");
					} else {
						mLogListItem.setMonthFlag("first");
						month = getMonth(mTempDates);
						setSummary(summary, mLogListItem);
						mLogList.get(i - 1).setMomthLastDay(true);// 设置上一项为月末
					}
					nextTempdate = LastLogDate;
				} else {
					mLogListItem.setFirstTime("unfirst");
				}
			}
			// mTempdate advances only after the item is fully handled, so setBlankStaffList above
			// sees the previous non-deleted date, never the current one.
			mTempdate = nextTempdate;
		}
	}

	/**
	 * 删除空项
	 * 
	 * @param mLogList
	 *            日报列表
	 * @return 无
	 */
	public static void removeEmptyLog(ArrayList<WorkLog> mLogList) {
		// Keeps non-empty items in their original order and refills the same list object, so
		// callers holding the reference see the result.
		ArrayList<WorkLog> tempLogList = new ArrayList<WorkLog>();
		for (int i = 0; i < mLogList.size(); i++) {
			WorkLog mLogListItem = mLogList.get(i);
			if (!mLogListItem.isEmpty()) {
				tempLogList.add(mLogListItem);
			}
		}
		mLogList.clear();
		mLogList.addAll(tempLogList);
	}

	/**
	 * 插入空项
	 * 
	 * @param tempLogList
	 *            日报列表
	 * @return 无
	 */
	public static void insertLog(ArrayList<WorkLog> tempLogList) {
		if (tempLogList != null && tempLogList.size() > 0) {
			ArrayList<WorkLog> emptyLogList = new ArrayList<WorkLog>();
			long mTempDate;
			int difference = 0;
			// The gap before the first log is measured from the current time; after that it is
			// measured from the last non-deleted log.
			mTempDate = System.currentTimeMillis();

			for (int i = 0; i < tempLogList.size(); i++) {
				WorkLog workLog = tempLogList.get(i);
				long currentLogDate = workLog.getLogDate();
				if (!workLog.isDeleted()) {// 当有删除项，逻辑未处理到，不处理插入空项,（如果处理，会出现一直补空的问题）
					// For example, a first log two months before now gives 2 placeholders, and a
					// later log three months before the previous one gives 3 - 1 = 2.
					difference = compareDate(mTempDate, currentLogDate, i);
					if (difference > 0) {
						// j runs downward so placeholders are added newest first. For a gap of 2
						// they are dated the log's date plus two months and one day, then plus one
						// month and one day, and both come before the log itself.
						for (int j = difference - 1; j >= 0; j--) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(new Date(currentLogDate));
							cal.add(Calendar.MONTH, j + 1);
							cal.add(Calendar.DAY_OF_YEAR, 1);
							WorkLog mLogItem = new WorkLog();
							mLogItem.setEmpty(true);
							// The placeholder's timestamp string is also used as its staff id.
							mLogItem.setStaffId(cal.getTime().getTime() + "");
							mLogItem.setLogDate(cal.getTime().getTime());
							emptyLogList.add(mLogItem);
						}
					}
					// Deleted logs are still copied into the result, but they get no placeholders
					// and do not move the reference date.
					mTempDate = currentLogDate;
				}
				emptyLogList.add(workLog);
			}

			tempLogList.clear();
			tempLogList.addAll(emptyLogList);
		}
	}

	/**
	 * 日报插空辅助方法
	 * 
	 * @param dateone
	 *            上一条日报
	 * @param datetwo
	 *            当前日报
	 * @return 空项的数量
	 */
	public static int compareDate(long dateone, long datetwo,
			int wheretoStart) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		int intDay = 0;
		try {
			cal1.setTime(new Date(dateone));
			cal2.setTime(new Date(datetwo));
			int year1 = cal1.get(Calendar.YEAR);
			int month1 = cal1.get(Calendar.MONTH);
			int year2 = cal2.get(Calendar.YEAR);
			int month2 = cal2.get(Calendar.MONTH);
			// Counts calendar months and ignores days: (year1 - year2) * 12 + month1 - month2. For
			// example, dateone in January of one year and datetwo in December of the year before
			// give 12 + 0 - 11 = 1. A negative result means dateone is the earlier date, and
			// insertLog then adds nothing.
			if (year1 == year2) {
				intDay = month1 - month2;
			} else {
				intDay = (year1 - year2) * 12;
				intDay = intDay + month1 - month2;
			}
			// Between two logs, the previous log's month already has an item, so one is
			// subtracted. A previous log in month m and a current log in month m - 2 give 2 - 1 =
			// 1 missing month. Index 0 is measured from now, so nothing is subtracted.
			if (wheretoStart != 0) {
				intDay--;
			}
		} catch (Exception e) {
		}
		return intDay;
	}

	/**
	 * 清空位置标志
	 * 
	 * @param 单个workLog类
	 * @return 无
	 */
	public static void clean(WorkLog mLogListItem) {
		// Resets every position flag to "unfirst" and drops the attached blank-staff lists and
		// summary, so setTag recomputes them from scratch.
		mLogListItem.setFirstLog("unfirst");
		mLogListItem.setFirstTime("unfirst");
		mLogListItem.setMonthFlag("unfirst");
		mLogListItem.setFirstPosition("unfirst");
		mLogListItem.setFirstLog("unfirst");
		if (mLogListItem.getBlankstaffListlast() != null) {
			mLogListItem.setBlankstaffListlast(null);
		}
		if (mLogListItem.getBlankstaffListPre() != null) {
			// The pre list is emptied in place rather than set to null, so anyone holding that
			// list object sees it emptied.
			mLogListItem.getBlankstaffListPre().clear();
		}
		if (mLogListItem.getBlankstaffListCenter() != null) {
			mLogListItem.setBlankstaffListCenter(null);
		}
		if (mLogListItem.getSummarys() != null) {
			mLogListItem.setSummarys(null);
		}
	}

	/**
	 * 将当前日报两头出缺勤汇总填入当前日报的成员变量
	 * 
	 * @param blankStaff
	 *            补填日报人
	 * @param mTempdate
	 *            最近上一条未删除日报的时间
	 * @param mLogListItem
	 *            当前日报
	 * @return 无
	 */
	private static void setBlankStaffList(long mTempdate,
			HashMap<String, Object> blankStaff, WorkLog mLogListItem) {
		// A null or empty map leaves the item's lists as they are; within setTag, clean has
		// already cleared them.
		if (blankStaff != null && blankStaff.size() > 0) {
			ArrayList<BlankStaff> blankstaffList = mapToList(blankStaff);
			// mapToList yields values in HashMap order, which is unspecified; sorting newest first
			// gives the resulting lists a fixed order.
			sortBlankList(blankstaffList);// 对补填日报列表按时间由近到远进行排序
			long currentDate = mLogListItem.getLogDate();
			// mTempdate 0 means no earlier non-deleted log exists, so every blank day from the
			// current day onward is taken.
			if (mTempdate == 0) {
				ArrayList<BlankStaff> prevdateBlankstaffList = new ArrayList<BlankStaff>();
				ArrayList<BlankStaff> currentdateBlankstaffList = new ArrayList<BlankStaff>();
				for (int j = 0; j < blankstaffList.size(); j++) {
					BlankStaff blankstaff = blankstaffList.get(j);
					String cur_date = getDate(currentDate);
					String blankday = getDate(blankstaff.getBlankDate());
					// The dash-free day strings are compared as ints. Dropping their last two
					// characters compares all but the day part: a blank day in the current log's
					// month goes to the center list, and any other goes to the pre list.
					int current = Integer.parseInt(cur_date);
					int listday = Integer.parseInt(blankday);
					if (listday >= current) {
						if (cur_date.substring(0, cur_date.length() - 2)
								.equals(blankday.substring(0,
										cur_date.length() - 2))) {
							currentdateBlankstaffList.add(blankstaff);
						} else {
							prevdateBlankstaffList.add(blankstaff);
						}
					}
				}
				mLogListItem.setBlankstaffListPre(prevdateBlankstaffList);
				mLogListItem.setBlankstaffListCenter(currentdateBlankstaffList);
			} else {
				ArrayList<BlankStaff> prevdateBlankstaffList = new ArrayList<BlankStaff>();
				ArrayList<BlankStaff> currentdateBlankstaffList = new ArrayList<BlankStaff>();
				for (int j = 0; j < blankstaffList.size(); j++) {
					BlankStaff blankstaff = blankstaffList.get(j);
					String cur_date = getDate(currentDate);
					String pre_date = getDate(mTempdate);
					String blankday = getDate(blankstaff.getBlankDate());
					int current = Integer.parseInt(cur_date);
					int previous = Integer.parseInt(pre_date);
					int listday = Integer.parseInt(blankday);
					// Only blank days strictly before the previous non-deleted log's day and on or
					// after the current day are kept, so successive items get ranges that do not
					// overlap.
					if (listday < previous && listday >= current) {
						if (cur_date.substring(0, cur_date.length() - 2)
								.equals(blankday.substring(0,
										blankday.length() - 2))) {
							currentdateBlankstaffList.add(blankstaff);
						} else {
							prevdateBlankstaffList.add(blankstaff);
						}
					}
				}
				// Both lists are replaced, even when empty.
				mLogListItem.setBlankstaffListPre(prevdateBlankstaffList);
				mLogListItem.setBlankstaffListCenter(currentdateBlankstaffList);
			}
		}
	}

	/**
	 * 将当前日报的日总结填入成员变量
	 * 
	 * @param summary
	 *            日总结列表
	 * @param mLogListItem
	 *            当前日报
	 * @return 无
	 */
	private static void setSummary(HashMap<String, Object> summary,
			WorkLog mLogListItem) {
		// Summaries are keyed by getPathStr's "year_month" string, so every log in a month looks
		// up the same map. A missing key leaves the summary unset.
		if (summary != null && summary.size() > 0) {
			HashMap<String, Object> mSummaryMap = (HashMap<String, Object>) summary
					.get(getPathStr(mLogListItem.getLogDate()));
			if (mSummaryMap != null) {
				mLogListItem.setSummarys(mSummaryMap);
			}
		}
	}

	/**
	 * 
	 * 列表中的日总结部分转存到map中，准备存到数据库中
	 * 
	 * @param localSummary
	 *            总表现场构造的含有日总结部分信息的表
	 * @param jobj
	 *            读总的日总结部分的表
	 * @param isTypeSum
	 *            日总结类型 true:整表 false:个人
	 * @return summaryMapList 以日期为key,整条summary为value的有序map
	 */
	public HashMap<String, Object> getMapToSummary(
			HashMap<String, Object> localSummary, ArrayList<Summary> jobj,
			boolean isTypeSum) {
		// Fills and returns the caller's map. Two summaries whose start times fall in the same
		// month share one key, so the later one in jobj replaces the earlier one. Null entries are
		// skipped.
		for (int i = 0; i < jobj.size(); i++) {
			Summary item = jobj.get(i);
			if (item == null) {
				continue;
			}
			String key = getPathStr(item.getStartTime());
			// true selects the whole-table layout with per-staff filled and blank days; false
			// selects the personal layout with per-day date and type entries.
			if (isTypeSum) {
				localSummary.put(key, getSummaryMap(item));
			} else {
				localSummary.put(key, getStaffSummaryMap(item));
			}
		}
		return localSummary;
	}

	/**
	 * 
	 * 整表summary对象转换为map对象，准备存到数据库中
	 * 
	 * @param summary
	 *            单条日总结
	 * @return 查询出的summaryList有序列表
	 */
	private static HashMap<String, Object> getSummaryMap(Summary summary) {
		HashMap<String, Object> tempmap = new HashMap<String, Object>();
		tempmap.put("startTime", summary.getStartTime());
		tempmap.put("finishTime", summary.getFinishTime());
		ArrayList<StaffSummary> tempSummarys = summary.getStaffSumarys();
		// The staffSumarys key is written only when the list has entries, so readers must allow it
		// to be absent.
		if (tempSummarys != null && tempSummarys.size() > 0) {
			ArrayList<HashMap<String, Object>> staffSumarys = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < tempSummarys.size(); i++) {
				StaffSummary staffSummary = tempSummarys.get(i);
				HashMap<String, Object> tempHash = new HashMap<String, Object>();
				tempHash.put("staffName", staffSummary.getStaffName());
				tempHash.put("staffId", staffSummary.getStaffId());
				tempHash.put("filledDay", staffSummary.getFilledDay());
				tempHash.put("blankDay", staffSummary.getBlankDay());
				staffSumarys.add(tempHash);
			}
			tempmap.put("staffSumarys", staffSumarys);
		}
		return tempmap;
	}

	/**
	 * 
	 * 个人summary对象转换为map对象，准备存到数据库中
	 * 
	 * @param summary
	 *            单条日总结
	 * @return 查询出的summaryList有序列表
	 */
	private static HashMap<String, Object> getStaffSummaryMap(Summary summary) {
		HashMap<String, Object> tempmap = new HashMap<String, Object>();
		ArrayList<SummaryDay> tempSummarys = summary.getSummaryDay();
		ArrayList<HashMap<String, Object>> staffSumarys = new ArrayList<HashMap<String, Object>>();
		// If getSummaryDay returns null, the loop throws and the exception is printed. The map is
		// then returned with startTime and finishTime but no summaryDay key.
		try {
			tempmap.put("startTime", summary.getStartTime());
			tempmap.put("finishTime", summary.getFinishTime());
			for (int i = 0; i < tempSummarys.size(); i++) {
				SummaryDay summaryDay = tempSummarys.get(i);
				HashMap<String, Object> tempHash = new HashMap<String, Object>();
				tempHash.put("date", summaryDay.getDate());
				tempHash.put("type", summaryDay.getType());
				staffSumarys.add(tempHash);
			}
			tempmap.put("summaryDay", staffSumarys);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempmap;
	}

	/**
	 * 
	 * 所给时间戳，转为年月型的日期类型
	 * 
	 * @return 日期字符串，“year_month”
	 */
	private static String getPathStr(long time) {
		Date date = new Date(time);
		SimpleDateFormat formatter = DateFormatUtil.LEAVE_DATE_FORMATE;
		String str = formatter.format(date);
		// Joins the first two dash-separated fields of the formatted date with "_", the key shape
		// shared by getMapToSummary and setSummary.
		String[] data = str.split("-");
		return data[0] + "_" + data[1];
	}

	/**
	 * 
	 * 所给时间戳，转为天型的日期类型
	 * 
	 * @return 去掉分隔符的日期字符串
	 */
	public static String getDate(long time) {
		Date date = new Date(time);
		SimpleDateFormat formatter = DateFormatUtil.LEAVE_DATE_FORMATE;
		// setBlankStaffList parses this dash-free string with Integer.parseInt, so the formatted
		// date must reduce to a number.
		String str = formatter.format(date).replace("-", "");
		return str;
	}

	/**
	 * 所给时间戳，转为月型的日期类型
	 * 
	 * @return 年份与月份相加后的字符串
	 */
	public static String getMonth(long time) {
		Date date = new Date(time);
		return date.getMonth() + 1 + date.getYear() + "";
	}

	/**
	 * 通过排好的列表对全部列表对列表进行排序,收藏
	 * 
	 * @param mSortLogList
	 *            完整日报列表
	 * @param mLogList
	 *            有序列表
	 * @return mSortLog 排序收藏日报列表
	 */
	public static ArrayList<WorkLog> sortList(ArrayList<WorkLog> mSortLogList,
			ArrayList<Log> mLogList) {
		// Output follows mLogList's order. Each id takes the first WorkLog with a matching id. Ids
		// with no match, and WorkLogs whose id is absent from mLogList, are left out. The nested
		// scan costs the product of the two sizes.
		ArrayList<WorkLog> mSortLog = new ArrayList<WorkLog>();
		for (int i = 0; i < mLogList.size(); i++) {
			String mlogId = mLogList.get(i).getLogId();
			for (int j = 0; j < mSortLogList.size(); j++) {
				WorkLog modelLog = mSortLogList.get(j);
				String logId = modelLog.getLogId();
				if (mlogId.equals(logId)) {
					mSortLog.add(modelLog);
					break;
				}
			}
		}
		return mSortLog;
	}

	/**
	 * 对补填日报列表按时间由近到远进行排序
	 * 
	 * @param list
	 *            待排序列表
	 */
	public static void sortBlankList(ArrayList<BlankStaff> list) {
		if (list == null || list.size() <= 0) {
			return;
		} else {
			// Reversing compareTo's sign sorts the newest blank date first. A null on either side
			// compares as equal.
			Collections.sort(list, new Comparator<BlankStaff>() {
				@Override
				public int compare(BlankStaff object1, BlankStaff object2) {
					if (object1 != null && object2 != null) {
						Long mLong1 = Long.valueOf(object1.getBlankDate());
						Long mLong2 = Long.valueOf(object2.getBlankDate());
						int result = mLong1.compareTo(mLong2);
						if (result < 0) {
							return 1;
						} else if (result > 0) {
							return -1;
						}
					}
					return 0;
				}
			});
		}
	}

	/**
	 * 复制Log对象
	 * 
	 * @param oldlog
	 *            旧对象
	 * @param newlog
	 *            新对象
	 * @return 无
	 */
	public static void copyHashMap(WorkLog oldlog, WorkLog newlog) {

		// Copies data fields only. The display flags, blank-staff lists, summaries and new-comment
		// list that setTag fills are not set here.
		newlog.setLogId(oldlog.getLogId());
		newlog.setAddress(oldlog.getAddress());
		newlog.setVersion(oldlog.getVersion());
		newlog.setCategory(oldlog.getCategory());
		newlog.setStaffId(oldlog.getStaffId());
		newlog.setPhotoamount(oldlog.getPhotoamount());
		newlog.setLogPicture(oldlog.getLogPicture());
		newlog.setStaffName(oldlog.getStaffName());
		newlog.setCreateTime(oldlog.getCreateTime());
		newlog.setLogDate(oldlog.getLogDate());
		newlog.setLat(oldlog.getLat());
		newlog.setLng(oldlog.getLng());
		newlog.setContent(oldlog.getContent());
		newlog.setCommentList(oldlog.getCommentList());
		newlog.setReadList(oldlog.getReadList());
		newlog.setPicList(oldlog.getPicList());
		newlog.setDeleted(oldlog.isDeleted());
	}

	/**
	 * 重新声明一个arraylist<NewComment>，来实现评论功能跳转 set进日报成员变量
	 * 
	 * @param newlog
	 *            日报对象
	 * @return 无
	 */
	public static void setNewComment(WorkLog newlog) {
		// The result holds at most one read entry (isComment false) naming all readers, followed
		// by one entry per comment in order. Readers A, the current user and B give "A、我、B".
		ArrayList<NewComment> newcommentlist = new ArrayList<NewComment>();
		ArrayList<Read> readlist = newlog.getReadList();
		ArrayList<Comment> commentlist = newlog.getCommentList();
		if (readlist != null && readlist.size() > 0) {
			String readStaff = "";
			// readed is reset only when there are readers; with no readers its previous value is
			// kept.
			newlog.setReaded(false);
			for (int i = 0; i < readlist.size(); i++) {
				Read mread = readlist.get(i);
				String readstaffid = mread.getStaff();
				// Readers are joined with "、" and the current user is shown as "我"; isReaded is
				// true when the current user is any of the readers.
				if (i == readlist.size() - 1) {
					if (readstaffid.equals(CAMApp.selfId)) {
						readStaff += "我";
						newlog.setReaded(true);
					} else {
						readStaff += mread.getStaffName();
					}
				} else if (readstaffid.equals(CAMApp.selfId)) {
					readStaff += "我、";
					newlog.setReaded(true);
				} else {
					readStaff += mread.getStaffName() + "、";
				}
			}
			NewComment mReadComment = new NewComment();
			mReadComment.setComment(false);
			mReadComment.setStaffName(readStaff);
			newcommentlist.add(mReadComment);
		}
		if (commentlist != null && commentlist.size() > 0) {
			for (int j = 0; j < commentlist.size(); j++) {
				NewComment mComment = new NewComment();
				Comment comment = commentlist.get(j);
				mComment.setId(comment.getCommentId());
				mComment.setStaffId(comment.getStaffId());
				mComment.setStaffName(comment.getStaffName());
				mComment.setContent(comment.getContent());
				mComment.setComment(true);
				newcommentlist.add(mComment);
			}
		}
		// The list is always replaced, even with an empty one.
		newlog.setNewCommentList(newcommentlist);
	}

	/**
	 * 补填日报list转成map添加到本地
	 * 
	 * @param blankStaffchanged
	 *            存储好的map
	 * @param mList
	 *            待更改的list
	 * @return 无
	 */
	public void addToBSMap(HashMap<String, Object> blankStaffchanged,
			ArrayList<BlankStaff> mList) {
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				BlankStaff mStaff = mList.get(i);
				// Entries are keyed by Tools.getDate of the blank date, so a later staff with the
				// same key replaces the earlier one in the map.
				blankStaffchanged.put(Tools.getDate(mStaff.getBlankDate()),
						mStaff);
			}
		}
	}

	/**
	 * 补填日报map转成list
	 * 
	 * @param map
	 *            待更改的map
	 * @return 更改完的list
	 */
	private static ArrayList<BlankStaff> mapToList(HashMap<String, Object> map) {
		ArrayList<BlankStaff> mList = new ArrayList<BlankStaff>();
		// HashMap key order is unspecified, which is why setBlankStaffList sorts the result.
		Set<String> keys = map.keySet();
		for (String key : keys) {
			mList.add((BlankStaff) map.get(key));
		}
		return mList;
	}

	/**
	 * 创建文件夹
	 * 
	 * @return void
	 */
	public static void mkdir() {
		String camdir = FileTools.IMAGE_PATH;
		// The folder is created only when external storage is mounted; the result of mkdirs is not
		// checked.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(camdir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

}
