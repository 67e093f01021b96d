package com.cyvonia.cam.android.customervisit.bean;

import com.cyvonia.cam.android.communication.bean.ChatLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * AssignVisitBean
 */
public class AssignVisitBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private String customerId;
	private String customerName;
	private long endTime;
	private ArrayList<String> finishedId;
	private String id;
	private String leaderId;
	private ChatLocation location;
	private boolean selfFinish;
	private long startTime;
	private int state;
	private ArrayList<String> unfinishedId;
	private ArrayList<String> visits;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public ArrayList<String> getFinishedId() {
		return finishedId;
	}

	public void setFinishedId(ArrayList<String> finishedId) {
		this.finishedId = finishedId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLeaderId() {
		return leaderId;
	}

	public void setLeaderId(String leaderId) {
		this.leaderId = leaderId;
	}

	public ChatLocation getLocation() {
		return location;
	}

	public void setLocation(ChatLocation location) {
		this.location = location;
	}

	public boolean isSelfFinish() {
		return selfFinish;
	}

	public void setSelfFinish(boolean selfFinish) {
		this.selfFinish = selfFinish;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<String> getUnfinishedId() {
		return unfinishedId;
	}

	public void setUnfinishedId(ArrayList<String> unfinishedId) {
		this.unfinishedId = unfinishedId;
	}

	public ArrayList<String> getVisits() {
		return visits;
	}

	public void setVisits(ArrayList<String> visits) {
		this.visits = visits;
	}

}
