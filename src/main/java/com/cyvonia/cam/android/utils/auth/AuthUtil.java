package com.cyvonia.cam.android.utils.auth;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.CAMApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 管理权限相关工具
 */
public class AuthUtil {

	/**
	 * 部门 id 转为本地通讯录中的部门，本地没有的 id 略过
	 */
	public static ArrayList<Dept> convertIDs2Depts(ArrayList<String> ids) {
		ArrayList<Dept> depts = new ArrayList<Dept>();
		if (ids == null) {
			return depts;
		}
		CAMApp app = CAMApp.getInstance();
		HashMap<String, Dept> deptMap = app.getDeptMap(app.getTenant(), false);
		for (String id : ids) {
			Dept dept = deptMap == null ? null : deptMap.get(id);
			if (dept != null) {
				depts.add(dept);
			}
		}
		return depts;
	}
}
