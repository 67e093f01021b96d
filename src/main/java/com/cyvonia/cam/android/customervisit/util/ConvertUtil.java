/*
 * Stateless static helpers for the customer-visit screens that turn raw inputs into display or
 * lookup values: rounded numbers, a readable address from a Baidu location fix, a file path from a
 * content Uri, a reformatted date string, a comma-joined list of staff names, and a duplicate
 * check before adding to a list. No method depends on another or on shared state, so they can be
 * called in any order.
 */
package com.cyvonia.cam.android.customervisit.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConvertUtil {

	/**
	 * 保存6位小数
	 * 
	 * @param number
	 * @return
	 */
	public static double getLimitNumber(double number) {
		// Scales by a million, rounds to the nearest long and scales back, e.g. 116.4073968
		// becomes 116407396.8, then 116407397, then 116.407397.
		long l1 = Math.round(number * 1000000);
		return (double) l1 / 1000000;
	}

	public static String getAddress(BDLocation bdLocation) {

		// A missing location or province yields an empty string rather than null.
		if (bdLocation == null || bdLocation.getProvince() == null) {
			return "";
		}
		String province = bdLocation.getProvince();
		String city = bdLocation.getCity();
		// If the province contains one of these four names, the address is province + district +
		// street, and the city is left out.
		if (province.contains("北京") || province.contains("上海")
				|| province.contains("天津") || province.contains("重庆")) {
			return bdLocation.getProvince() + bdLocation.getDistrict()
					+ bdLocation.getStreet();
		} else if (city.contains("直辖") || city.contains("市辖")
				|| city.contains("省辖") || city.contains("区辖")) {
			// If the city name contains one of these markers, the city is dropped and only
			// district + street are returned; otherwise the address starts with the city.
			return bdLocation.getDistrict() + bdLocation.getStreet();
		} else {
			return bdLocation.getCity() + bdLocation.getDistrict()
					+ bdLocation.getStreet();
		}
	}

	public static String getPath(Activity context, Uri uri) {
		// A Uri with no authority is not queried at all.
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		// The cursor is never closed, and an empty result returns null without calling
		// getString.
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		// getColumnIndexOrThrow throws IllegalArgumentException if the query result has no DATA
		// column.
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (!cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index);
	}

	/**
	 * 转换日期格式，解析失败时原样返回
	 * 
	 * @param oldDate
	 * @return
	 */
	public static String getLastDate(String oldDate) {
		String lastGoingTime;
		// Both patterns come from DateFormatUtil: the input is parsed with the short pattern that
		// includes the year and re-formatted with the leave-date pattern.
		SimpleDateFormat sFormatter = DateFormatUtil.SHORT_DATE_WITH_YEAR;
		Date date;
		try {
			date = sFormatter.parse(oldDate);
			lastGoingTime = DateFormatUtil.LEAVE_DATE_FORMATE.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			lastGoingTime = oldDate;
		}
		return lastGoingTime;
	}

	public static String getNameStringByArray(ArrayList<String> nameIds) {
		StringBuilder bppBuilder = new StringBuilder();
		// Null ids are skipped; each other id is resolved to a staff name for the current tenant
		// and followed by a comma.
		for (int i = 0; i < nameIds.size(); i++) {

			if (nameIds.get(i) != null) {
				bppBuilder
						.append(GetUserUtil.getStaffName(CAMApp.getInstance()
								.getTenant(), nameIds.get(i)));
				bppBuilder.append(",");
			}
		}
		String bpptemp = bppBuilder.toString();

		// Drops the trailing comma, e.g. ids [a, null, b] give "NameA,NameB"; an empty or all-null
		// list gives "".
		if (!StringUtil.isEmpty(bpptemp) && bpptemp.endsWith(",")) {
			bpptemp = bpptemp.substring(0, bpptemp.length() - 1);
		}
		return bpptemp;
	}

	/**
	 * 是否能加进List参数
	 * 
	 * @param arrayList
	 * @param object
	 * @return
	 */
	public static boolean isCanPut(ArrayList<String> arrayList, String object) {
		// Returns false only when a non-empty element equals the candidate. A null or empty list
		// gives true, and so does a candidate that matches only empty elements.
		if (arrayList != null && arrayList.size() > 0) {
			for (int i = 0; i < arrayList.size(); i++) {
				String toCompare = arrayList.get(i);
				if (!StringUtil.isEmpty(toCompare)
						&& toCompare.equals(object)) {
					return false;
				}
			}

			return true;
		}

		return true;
	}
}
