/*
 * Carries the staff-id-to-Location map built by ChatQueryTask as a single object in a Handler
 * message's obj field.
 */
package com.cyvonia.cam.android.communication.mates.bul;

import com.cyvonia.cam.android.communication.mates.bean.Location;

import java.util.HashMap;

/**
 * 该包装类用于响应查询流版1的返回值ColleagueLoc对象
 *       <p/>
 *       <br>
 *       该包装类中的属性是无父属性关系的定位结果的集合
 */
public class ColleagueLoc {
	private HashMap<String, Location> CollLocMap;

	public HashMap<String, Location> getCollLocMap() {
		return CollLocMap;
	}

	public void setCollLocMap(HashMap<String, Location> collLocMap) {
		CollLocMap = collLocMap;
	}

}
