package com.cyvonia.cam.android.business.bean;

import java.io.Serializable;

/**
 * 出差的一段行程：地点、开始和结束时间
 */
public class PlaceTimeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	private String place;// 出差地点
	private long startDate;// 开始时间
	private long endDate;// 结束时间
	public boolean isDelete;// 销差时删除的行程
	public long realStarttime;// 实际开始时间
	public long realfinishtime;// 实际结束时间

	public PlaceTimeBean(String place, long startDate, long endDate) {
		this.place = place;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getPlace() {
		return place;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

}
