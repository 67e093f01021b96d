/*
 * Plain holder for a date and two counts, unaudexc and totalexc, set together by the constructor
 * and changed later through setters.
 */
package com.cyvonia.cam.android.phone.bean;

public class SumList {
	
	private long date;
	private int unaudexc;//未审批
	private int totalexc;//超时
	
	/**
	 * un fills unaudexc and total fills totalexc.
	 */
	public SumList(long date,int un,int total){
		this.date = date;
		this.unaudexc=un;
		this.totalexc=total;
		
	}
	
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public int getUnaudexc() {
		return unaudexc;
	}
	public void setUnaudexc(int unaudexc) {
		this.unaudexc = unaudexc;
	}
	public int getTotalexc() {
		return totalexc;
	}
	public void setTotalexc(int totalexc) {
		this.totalexc = totalexc;
	}
	
	

}
