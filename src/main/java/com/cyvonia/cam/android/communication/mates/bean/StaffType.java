/*
 * Holds one round of display grouping: single lists staff shown as lone points, and people lists
 * groups of two or more nearby staff. DisplayTypeAsyncTask fills both lists and passes this object
 * to its Handler.
 */
package com.cyvonia.cam.android.communication.mates.bean;

import com.cyvonia.cam.android.communication.bean.Staff;

import java.util.ArrayList;

/**
 * 联系人分类：(1)单个人，(2)两个人及以上点,框起来的也属于单个人
 *
 */
public class StaffType {

	// 单个人(另一个属性:是否已定位)
	private ArrayList<Staff> single = null;
	// 两个人及以上点
	private ArrayList<ArrayList<Staff>> people = null;

	public ArrayList<Staff> getSingle() {
		return single;
	}

	public void setSingle(ArrayList<Staff> single) {
		this.single = single;
	}

	public ArrayList<ArrayList<Staff>> getPeople() {
		return people;
	}

	public void setPeople(ArrayList<ArrayList<Staff>> people) {
		this.people = people;
	}

}
