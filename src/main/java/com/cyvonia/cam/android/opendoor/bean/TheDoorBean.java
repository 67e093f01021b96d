package com.cyvonia.cam.android.opendoor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One door as parsed from the server, holding its code, name, number, permitted operations and a
 * joined string of open times.
 */
public class TheDoorBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String doorName;
	/**
	 * Left null when "door_type" is missing or malformed, since the parse exception is caught
	 * before setOperations.
	 */
	private ArrayList<TheDoorOperation> operations;
	private String doorCode;
	private String doorNumber;
	private String[] doorTime;
	private String allDoorTime;
	private boolean isSused;

	
	/**
	 * @return the operations
	 */
	public ArrayList<TheDoorOperation> getOperations() {
		return operations;
	}
	/**
	 * @param operations the operations to set
	 */
	public void setOperations(ArrayList<TheDoorOperation> operations) {
		this.operations = operations;
	}
	/**
	 * @return the allDoorTime
	 */
	public String getAllDoorTime() {
		return allDoorTime;
	}
	/**
	 * @param allDoorTime the allDoorTime to set
	 */
	public void setAllDoorTime(String allDoorTime) {
		this.allDoorTime = allDoorTime;
	}
	/**
	 * @return the doorName
	 */
	public String getDoorName() {
		return doorName;
	}
	/**
	 * @param doorName the doorName to set
	 */
	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}
	/**
	 * @return the doorCode
	 */
	public String getDoorCode() {
		return doorCode;
	}
	/**
	 * @param doorCode the doorCode to set
	 */
	public void setDoorCode(String doorCode) {
		this.doorCode = doorCode;
	}
	/**
	 * @return the doorNumber
	 */
	public String getDoorNumber() {
		return doorNumber;
	}
	/**
	 * @param doorNumber the doorNumber to set
	 */
	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}
	/**
	 * @return the doorTime
	 */
	public String[] getDoorTime() {
		return doorTime;
	}
	
	/**
	 * @param doorTime the doortime to set
	 */
	public void setDoorTime(String doorTime[]) {
		this.doorTime = doorTime;
	}
	
	/**
	 * @return the isSused
	 */
	public boolean isSused() {
		return isSused;
	}
	/**
	 * @param isSused the isSused to set
	 */
	public void setSused(Boolean isSused) {
		this.isSused = isSused;
	}
	
	/**
	 * @param isSused the isSused to set
	 */
	public void setSused(long isSused) {
		if(isSused == 0) {
			this.isSused = false;
		}
		if(isSused == 1) {
			this.isSused = true;
		}
	}
}
