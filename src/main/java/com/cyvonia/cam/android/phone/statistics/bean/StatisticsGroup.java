/*
 * Pairs one Dept with the Statistics lists shown beneath it in the manager's expandable list. It
 * also carries an expanded flag, which StatisticsUtil.initGroup and the view's expand and collapse
 * listeners set.
 */
package com.cyvonia.cam.android.phone.statistics.bean;

import com.cyvonia.cam.android.communication.bean.Dept;

import java.util.ArrayList;

public class StatisticsGroup {
	private Dept dept;
	private ArrayList<Statistics> stList;
	/**
	 * Starts false; initGroup sets it true only for the group at index 0.
	 */
	private boolean isExpand=false;
	public Dept getDept() {
		return dept;
	}
	public void setDept(Dept dept) {
		this.dept = dept;
	}
	public ArrayList<Statistics> getStList() {
		return stList;
	}
	public void setStList(ArrayList<Statistics> stList) {
		this.stList = stList;
	}
	
	
	public boolean isExpand() {
		return isExpand;
	}
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	
	
}
