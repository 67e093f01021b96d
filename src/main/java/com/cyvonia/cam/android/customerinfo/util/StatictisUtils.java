/*
 * Static helpers for statistics entries: a text search over a CusStatictis list, parsing of a
 * year-and-month string into a Date, and checks of a year or a month against the current clock.
 */
package com.cyvonia.cam.android.customerinfo.util;

import com.cyvonia.cam.android.customerinfo.bean.CusStatictis;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatictisUtils {

	public static ArrayList<CusStatictis> search(ArrayList<CusStatictis> statictisList,String key) {
		ArrayList<CusStatictis> results = new ArrayList<CusStatictis>();
		if (statictisList == null) {
			return results;
		}
		// As in the customer search, a key that starts with a digit, "/" or "+" loses its hyphens
		// and whitespace, but here it is matched only against the name.
		if (key.matches("^([0-9]|[/+]).*")) {
			key = key.replaceAll("\\-|\\s", "");
			for (CusStatictis statictis : statictisList) {
				if (statictis.getName() != null
						&& statictis.getName().contains(key)
						&& !results.contains(statictis)) {
					results.add(statictis);
				}
			}
		} else {
			for (CusStatictis statictis : statictisList) {
				// An entry is matched only if its name, simple spell and whole spell are all
				// non-empty. The test is case-insensitive containment in any of the three.
				if (!StringUtil.isEmpty(statictis.getName())
						&& !StringUtil.isEmpty(statictis.getSimpleSpell())
						&& !StringUtil.isEmpty(statictis.getWholeSpell())) {
					if ((statictis.getName()
							.toLowerCase(Locale.CHINESE).contains(
									key.toLowerCase(Locale.CHINESE))
							|| statictis.getSimpleSpell()
									.toLowerCase(Locale.CHINESE).contains(
											key.toLowerCase(Locale.CHINESE))
							|| statictis.getWholeSpell()
									.toLowerCase(Locale.CHINESE).contains(
											key.toLowerCase(Locale.CHINESE)))
							&& !results.contains(statictis)) {
						results.add(statictis);
					}
				}
			}
		}
		return results;
	}
	
	public static Date getLongDate(String s) {
		Date date = null;
		try {
			// 将传进来的值按照指定的格式转换成Date对象
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月");
			// 形成新的Date对象并返回
			date = dateFormat.parse(s);
		} catch (ParseException e) {
			// On a format mismatch the stack trace is printed and null is returned, so callers
			// must check the result. Parsing uses the default locale and time zone, and the
			// missing day defaults to 1, so a year followed by 3月 yields the first of March at
			// midnight.
			e.printStackTrace();
		}
		return date;
	}
	
	public static boolean currenYear(int year) {
		Calendar cd = Calendar.getInstance();
		long time = System.currentTimeMillis();
		cd.setTimeInMillis(time);
		int y = cd.get(Calendar.YEAR);
		if (y == year) {
			return true;
		} 
		return false;

	}

	public static boolean currenMonth(int month) { // 判断是否为本月月份
		Calendar cd = Calendar.getInstance();
		long time = System.currentTimeMillis();
		cd.setTimeInMillis(time);
		// Calendar.MONTH is zero-based, so one is added and month is expected in the range 1 to
		// 12.
		int m = cd.get(Calendar.MONTH)+1;
		if (m == month) {
			return true;
		} 
		return false;

	}
}
