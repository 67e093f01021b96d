package com.cyvonia.cam.android.opendoor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper so the door list can travel in a Bundle.
 */
public class TheDoorList implements Serializable {
	
	private static final long serialVersionUID = -7326638214705989944L;
	private List<TheDoorBean> doorData;
	/**
	 * @return the doorData
	 */
	public List<TheDoorBean> getDoorData() {
		return doorData;
	}

	/**
	 * @param doorData the doorData to set
	 */
	public void setDoorData(List<TheDoorBean> doorData) {
		this.doorData = doorData;
	}

}
