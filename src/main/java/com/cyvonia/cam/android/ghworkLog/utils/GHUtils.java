/*
 * Static helpers for the work-log screens, with no shared state. setTag marks log entries in
 * place, in list order, as opening a new date, opening a new person's run, or drawing a connecting
 * line. Two lookups search praises by staff id, and two formatters turn numeric strings into
 * display text, switching to units of 万 above 10000.
 */
package com.cyvonia.cam.android.ghworkLog.utils;

import com.cyvonia.cam.android.ghworkLog.bean.GHPraises;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.newlog.utils.LogUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GHUtils {

	/**
	 * To set tag. showTime, showLine ,isFirstPersion
	 */
	public static void setTag(ArrayList<GHWokLog> logsTemp) {
		if (logsTemp.size() > 0) {
			String id = "";
			GHWokLog lastItem = logsTemp.get(0);
			String time = "";
			// Each entry's flags are reset, then recomputed from the previous entry, so every item
			// after the first needs a non-null staff id. Trace: A(staff1, day1), B(staff1, day1),
			// C(staff2, day2) gives A date, first and line, B line only, and C date and first; B's
			// line is then cleared because C opens a new day.
			for (int j = 0; j < logsTemp.size(); j++) {
				GHWokLog item = logsTemp.get(j);
				item.setShowDate(false);
				item.setFirstPersion(false);
				item.setShowLine(false);
				if (j == 0) {
					time = LogUtil.getDate(item.getDate());
					id = item.getStaffId();
					item.setShowDate(true);
					item.setFirstPersion(true);
					//注释：不是最后一条数据时，显示线条
					if (j != logsTemp.size() - 1) {
						item.setShowLine(true);
					}
				} else {
					String idTemp = item.getStaffId();
					String timeTemp = LogUtil.getDate(item.getDate());
					if (idTemp.equals(id)) {
						item.setFirstPersion(false);
					} else {
						item.setFirstPersion(true);
					}
					// A new calendar day always starts a new person group, even for the same staff
					// id, and the entry before it loses its line so no line runs into a date
					// header.
					if (!time.equals(timeTemp)) {
						time = LogUtil.getDate(item.getDate());
						item.setShowDate(true);
						item.setFirstPersion(true);
						//注释：当日期的第一条数据前隐藏线条
						if (lastItem.isShowLine()) {
							lastItem.setShowLine(false);
						}
					} else {
						if (j != logsTemp.size() - 1) {
							item.setShowLine(true);
						} else {
							// 注释：当只有一条数据时，隐藏线条
							if (logsTemp.size() == 1) {
								item.setShowLine(false);
							} else {
								item.setShowLine(true);
							}
						}
						//注释：当日期的第一条数据前显示线条
						if (lastItem.isShowDate()) {
							lastItem.setShowLine(true);
						}
						item.setShowDate(false);
					}
					id = idTemp;
				}
				lastItem = item;
			}
		}

	}

	/**
	 * 是否可赞
	 ************************************************
	 * @param praises
	 * @param staffId
	 * @return 已赞过返回false，否则返回true
	 */
	public static boolean isCanPut(ArrayList<GHPraises> praises,String staffId) {
		boolean isCanPut = true;
		// Entries with an empty staff id are skipped, a single match returns false, and a null or
		// empty list allows praising.
		if (praises!=null&&praises.size() > 0) {
			for (int i = 0; i < praises.size(); i++) {
				GHPraises praisesTemp = praises.get(i);
				String id = praisesTemp.getStaff();
				if(!StringUtil.isEmpty(id)){
					if (id.equals(staffId)) {
						isCanPut = false;
						break;
					} 
				}
			}
			return isCanPut;
		}
		return true;
	}
	
	/**
	 * 获得praiseid
	 *******************************************
	 * @param praises
	 * @param id
	 * @return
	 */
	public static String getPraiseID(ArrayList<GHPraises> praises,String id){
		String praiseID = "";
		// Returns the id of the first praise whose staff matches, or an empty string when none
		// matches or the list is null or empty.
		if (praises!=null&&praises.size() > 0) {
			for (int i = 0; i < praises.size(); i++) {
				GHPraises praisesTemp = praises.get(i);
				String miniid = praisesTemp.getStaff();
				if(!StringUtil.isEmpty(miniid)){
					if (miniid.equals(id)) {
						praiseID = praises.get(i).getId();
						break;
					} 
				}
			}
			return praiseID;
		}
		return "";
	}
	
	/** 保留两位小数，超过一万时以万为单位 */
	public static String formatMoney(String s) {
		new DecimalFormat("#.00");
		double val = 0;
		String chinese = "";
		try {
			val = Double.parseDouble(s);
			// Exactly 10000 is not divided, and input that fails to parse leaves val at 0. So
			// "abc" gives "0.00" and "123456" gives "12.35万".
			if (val > 10000) {
				val = val / 10000;
				chinese = "万";
			}
		} catch (Exception e) {
		}
		DecimalFormat df = null;

		// Every branch picks the same pattern, so the output has grouping separators and two
		// decimals whatever the input's decimal places.
		if (s.indexOf(".") > 0) {
			if ((s.length() - s.indexOf(".") - 1) == 0) {
				df = new DecimalFormat("###,##0.00");
			} else if ((s.length() - s.indexOf(".") - 1) == 1) {
				df = new DecimalFormat("###,##0.00");
			} else {
				df = new DecimalFormat("###,##0.00");
			}
		} else {
			df = new DecimalFormat("###,##0.00");
		}
		return df.format(val) + chinese;
	}

	public static String formatSum(String sum) {
		DecimalFormat df = new DecimalFormat("#.00");
		double val = 0;
		String informat = "";
		try {
			val = Double.parseDouble(sum);
			if (val > 10000) {
				val = val / 10000;
				informat = "万";
			}
		} catch (Exception e) {

		}
		// Zero or unparseable input returns "0" with no decimals; otherwise trailing zeros are
		// trimmed, so "25000" becomes 2.5, then "2.50", then "2.5万".
		if (val == 0) {
			informat = "0" + informat;
			return informat;
		} else {
			return remove(df.format(val)) + informat;
		}
	}

	/** 去零 */
	private static String remove(String vd) {
		// 如果有小数点
		if (vd.indexOf(".") > 0) {
			// 正则表达 去掉多余的0
			vd = vd.replaceAll("0+?$", "");
			// 如小数点后面全是零则去掉小数点
			vd = vd.replaceAll("[.]$", "");

		}
		// For example "3.00" becomes "3." and then "3"; only strings with a dot after their first
		// character are touched.
		return vd;
	}

}
