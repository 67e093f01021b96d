package com.cyvonia.cam.android.communication.organization.utils;

import com.cyvonia.cam.android.communication.bean.Dept;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 部门 id 与部门名称的对照
 */
public class CodeName {

	/**
	 * @return 部门 id -> 部门名称
	 */
	public HashMap<String, String> getDeptName(ArrayList<Dept> deptList) {
		HashMap<String, String> deptMap = new HashMap<String, String>();
		if (deptList != null) {
			for (Dept dept : deptList) {
				deptMap.put(dept.getId(), dept.getName());
			}
		}
		return deptMap;
	}
}
