package com.cyvonia.cam.android.newlog.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.CAMApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 日报及文件的公用工具（日期、列表标志、图片增删、文件根目录）
 */
public class Tools {

	private static final String FIRST = "first";
	private static final String UNFIRST = "unfirst";
	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * 应用文件根目录：应用专属外部目录，不可用时为内部目录
	 *
	 * @param context 为null时使用CAMApp
	 */
	public static String getFileRoot(Context context) {
		Context ctx = context != null ? context : CAMApp.getInstance();
		if (ctx == null) {
			return null;
		}
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null) {
			dir = ctx.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 拍照图片的保存目录：Android R起为应用根目录，之前为日报图片目录
	 */
	public static String getPictureSavePath(Context context, int type) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return getFileRoot(context);
		}
		return FileTools.IMAGE_PATH;
	}

	/**
	 * 由选择图片返回的Uri得到文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		if (opts != null) {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 时间戳转为天（yyyyMMdd）
	 */
	public static String getDate(long time) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
	}

	private static String getMonth(long time) {
		return new SimpleDateFormat("yyyyMM").format(new Date(time));
	}

	/**
	 * 是否为今天
	 */
	public static boolean isToday(long time) {
		return getDate(time).equals(getDate(System.currentTimeMillis()));
	}

	/**
	 * 日报日期距今是否超过限制天数
	 *
	 * @param logDate  日报日期
	 * @param limitDay 限制天数
	 */
	public static boolean exceedTime(long logDate, int limitDay) {
		Calendar log = Calendar.getInstance();
		log.setTimeInMillis(logDate);
		log.set(Calendar.HOUR_OF_DAY, 0);
		log.set(Calendar.MINUTE, 0);
		log.set(Calendar.SECOND, 0);
		log.set(Calendar.MILLISECOND, 0);
		log.add(Calendar.DAY_OF_YEAR, limitDay + 1);
		return System.currentTimeMillis() >= log.getTimeInMillis();
	}

	/**
	 * 日报日期的日或月
	 *
	 * @param type "date"为日，"month"为月
	 */
	public static int getWorlogDate(long time, String type) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		if ("month".equals(type)) {
			return cal.get(Calendar.MONTH) + 1;
		}
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 按日报id去重，保留先出现的一条
	 */
	public static void removeDuplicateWithOrder(ArrayList<WorkLog> list) {
		HashSet<String> ids = new HashSet<String>();
		ArrayList<WorkLog> newList = new ArrayList<WorkLog>();
		for (WorkLog log : list) {
			if (ids.add(log.getLogId())) {
				newList.add(log);
			}
		}
		list.clear();
		list.addAll(newList);
	}

	/**
	 * 按时间先后为每条日报设置标志位：列表头、人员变化、日期变化、月份变化
	 */
	public static void setTag(ArrayList<WorkLog> logList) {
		if (logList == null || logList.size() < 1) {
			return;
		}
		String staffId = null;
		String day = null;
		String month = null;
		boolean headSet = false;
		for (int i = 0; i < logList.size(); i++) {
			WorkLog log = logList.get(i);
			log.setFirstPosition(UNFIRST);
			log.setFirstLog(UNFIRST);
			log.setFirstTime(UNFIRST);
			log.setMonthFlag(UNFIRST);
			log.setMomthLastDay(false);
			if (log.isDeleted()) {
				continue;
			}
			String logDay = getDate(log.getLogDate());
			String logMonth = getMonth(log.getLogDate());
			if (!headSet) {
				log.setFirstPosition(FIRST);
				log.setFirstLog(FIRST);
				log.setFirstTime(FIRST);
				log.setMonthFlag(FIRST);
				headSet = true;
			} else {
				if (!log.getStaffId().equals(staffId)) {
					log.setFirstLog(FIRST);
				}
				if (!logDay.equals(day)) {
					log.setFirstTime(FIRST);
					if (!logMonth.equals(month)) {
						log.setMonthFlag(FIRST);
						getPreViousWorkLog(logList, i).setMomthLastDay(true);
					}
				}
			}
			staffId = log.getStaffId();
			day = logDay;
			month = logMonth;
		}
	}

	/**
	 * 当前位置之前最近一条未删除的日报，没有时为当前日报
	 */
	public static WorkLog getPreViousWorkLog(ArrayList<WorkLog> logList, int position) {
		for (int i = position - 1; i >= 0; i--) {
			WorkLog log = logList.get(i);
			if (!log.isDeleted()) {
				return log;
			}
		}
		return logList.get(position);
	}

	/**
	 * 柱状图数据：每人已填天数、总天数、姓名、id
	 *
	 * @param summarys 月汇总map（staffSumarys）
	 */
	public static HashMap<String, Object> getdate(HashMap<String, Object> summarys) {
		HashMap<String, Object> chart = new HashMap<String, Object>();
		List<HashMap<String, Object>> staffs = (List<HashMap<String, Object>>) summarys.get("staffSumarys");
		int size = staffs == null ? 0 : staffs.size();
		int[] filledday = new int[size];
		int[] totaldate = new int[size];
		String[] staffname = new String[size];
		String[] staffid = new String[size];
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> staff = staffs.get(i);
			filledday[i] = toInt(staff.get("filledDay"));
			totaldate[i] = filledday[i] + toInt(staff.get("blankDay"));
			staffname[i] = (String) staff.get("staffName");
			staffid[i] = (String) staff.get("staffId");
		}
		chart.put("filledday", filledday);
		chart.put("totaldate", totaldate);
		chart.put("staffname", staffname);
		chart.put("staffid", staffid);
		return chart;
	}

	/**
	 * 折线图数据：当月每天的星期、日期、填写类型
	 *
	 * @param summarys  个人月汇总map（summaryDay）
	 * @param startTime 汇总开始时间，之前的日子不显示
	 */
	public static ArrayList<HashMap<String, Object>> getLineCharDate(HashMap<String, Object> summarys,
			long startTime) {
		ArrayList<HashMap<String, Object>> lineList = new ArrayList<HashMap<String, Object>>();
		List<HashMap<String, Object>> days = (List<HashMap<String, Object>>) summarys.get("summaryDay");
		if (days == null) {
			return lineList;
		}
		String startDay = getDate(startTime);
		for (HashMap<String, Object> day : days) {
			long date = toLong(day.get("date"));
			if (getDate(date).compareTo(startDay) < 0) {
				continue;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			HashMap<String, Object> point = new HashMap<String, Object>();
			point.put("week", WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1]);
			point.put("date", cal.get(Calendar.DAY_OF_MONTH));
			point.put("type", toInt(day.get("type")));
			lineList.add(point);
		}
		return lineList;
	}

	/**
	 * 新图片列表中原列表没有的图片路径（新增的图片）
	 */
	public static ArrayList<String> getAddPhotoList(ArrayList<HashMap<String, Object>> oldList,
			ArrayList<String> newList) {
		ArrayList<String> addList = new ArrayList<String>();
		HashSet<String> oldUrls = getUrls(oldList);
		if (newList != null) {
			for (String path : newList) {
				if (!oldUrls.contains(path)) {
					addList.add(path);
				}
			}
		}
		return addList;
	}

	/**
	 * 原图片列表中新列表已没有的图片（被删除的图片）
	 */
	public static ArrayList<HashMap<String, Object>> getdeletePhotoList(ArrayList<HashMap<String, Object>> oldList,
			ArrayList<String> newList) {
		ArrayList<HashMap<String, Object>> deleteList = new ArrayList<HashMap<String, Object>>();
		if (oldList != null) {
			for (HashMap<String, Object> map : oldList) {
				if (newList == null || !newList.contains(map.get("url"))) {
					deleteList.add(map);
				}
			}
		}
		return deleteList;
	}

	/**
	 * 图片列表的url只保留文件名
	 */
	public static ArrayList<HashMap<String, Object>> getPicNmae(ArrayList<HashMap<String, Object>> list) {
		ArrayList<HashMap<String, Object>> nameList = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> map : list) {
			HashMap<String, Object> nameMap = new HashMap<String, Object>(map);
			String url = (String) map.get("url");
			if (url != null) {
				nameMap.put("url", url.substring(url.lastIndexOf(File.separator) + 1));
			}
			nameList.add(nameMap);
		}
		return nameList;
	}

	private static HashSet<String> getUrls(ArrayList<HashMap<String, Object>> list) {
		HashSet<String> urls = new HashSet<String>();
		if (list != null) {
			for (HashMap<String, Object> map : list) {
				urls.add((String) map.get("url"));
			}
		}
		return urls;
	}

	private static int toInt(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private static long toLong(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : 0L;
	}
}
