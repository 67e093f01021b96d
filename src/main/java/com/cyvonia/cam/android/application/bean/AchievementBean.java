package com.cyvonia.cam.android.application.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * AchievementBean
 */
public class AchievementBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String belong;
	private double bill;
	private String code;
	private double contract;
	private String dept;
	private String name;
	private String parentCode;
	private double payment;
	private long signdate;
	private String staff;
	private ArrayList<String> subCodeList = new ArrayList<String>();// 下级编码（合计行）

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public double getBill() {
		return bill;
	}

	public void setBill(double bill) {
		this.bill = bill;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getContract() {
		return contract;
	}

	public void setContract(double contract) {
		this.contract = contract;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public double getPayment() {
		return payment;
	}

	public void setPayment(double payment) {
		this.payment = payment;
	}

	public long getSigndate() {
		return signdate;
	}

	public void setSigndate(long signdate) {
		this.signdate = signdate;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

	public ArrayList<String> getSubCodeList() {
		return subCodeList;
	}

}
