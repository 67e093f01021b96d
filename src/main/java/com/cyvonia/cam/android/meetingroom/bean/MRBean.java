package com.cyvonia.cam.android.meetingroom.bean;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议室：名称、位置、容纳人数、面积、设施、开放时间及可预定范围
 */
public class MRBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private double area;
	private String auditorid;
	private ArrayList<String> bookDepts;
	private ArrayList<String> bookStaffs;
	private int container;
	private ArrayList<PicInfo> delPicList;
	private ArrayList<FacilityBean> facilities;
	private String groupName;
	private String id;
	private String location;
	private String name;
	private OpenDateBean openDateBean;
	private long openEndTime;
	private long openStartTime;
	private ArrayList<PicInfo> pics;
	private String remark;
	public ArrayList<String> auditors;
	public String code;
	public int discount;
	public BaseChooseBean discountBean;
	public BaseChooseBean pricemodeBean;
	public double unitprice;

	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public String getAuditorid() {
		return auditorid;
	}

	public void setAuditorid(String auditorid) {
		this.auditorid = auditorid;
	}

	public ArrayList<String> getBookDepts() {
		return bookDepts;
	}

	public void setBookDepts(ArrayList<String> bookDepts) {
		this.bookDepts = bookDepts;
	}

	public ArrayList<String> getBookStaffs() {
		return bookStaffs;
	}

	public void setBookStaffs(ArrayList<String> bookStaffs) {
		this.bookStaffs = bookStaffs;
	}

	public int getContainer() {
		return container;
	}

	public void setContainer(int container) {
		this.container = container;
	}

	public ArrayList<PicInfo> getDelPicList() {
		return delPicList;
	}

	public ArrayList<FacilityBean> getFacilities() {
		return facilities;
	}

	public void setFacilities(ArrayList<FacilityBean> facilities) {
		this.facilities = facilities;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OpenDateBean getOpenDateBean() {
		return openDateBean;
	}

	public void setOpenDateBean(OpenDateBean openDateBean) {
		this.openDateBean = openDateBean;
	}

	public long getOpenEndTime() {
		return openEndTime;
	}

	public void setOpenEndTime(long openEndTime) {
		this.openEndTime = openEndTime;
	}

	public long getOpenStartTime() {
		return openStartTime;
	}

	public void setOpenStartTime(long openStartTime) {
		this.openStartTime = openStartTime;
	}

	public ArrayList<PicInfo> getPics() {
		return pics;
	}

	public void setPics(ArrayList<PicInfo> pics) {
		this.pics = pics;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
