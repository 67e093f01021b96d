package com.cyvonia.cam.android.supervise.utils;

import com.cyvonia.cam.android.communication.bean.Staff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 督办页（weex）与原生之间的数据转换。
 */
public class SuperviseUtil {

	/**
	 * 选中的干系人交给前台：每人一个 {"staffid","staffname"}，与 SuperviseActivity.getStaff
	 * 读回 "members" 时用的键相同。
	 */
	public static ArrayList<Map> transformStaff(ArrayList<Staff> staffs) {
		ArrayList<Map> list = new ArrayList<Map>();
		for (int i = 0; i < staffs.size(); i++) {
			Staff staff = staffs.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("staffid", staff.getId());
			map.put("staffname", staff.getName());
			list.add(map);
		}
		return list;
	}
}
