/*
 * Serializable wrapper around a list of DoorOfRecord, letting the record tasks put parsed records
 * into a Bundle under "opendoordata".
 */
package com.cyvonia.cam.android.opendoor.bean;

import java.io.Serializable;
import java.util.List;

public class TheRecordList implements Serializable{
	private static final long serialVersionUID = -5455573911453208987L;
	List<DoorOfRecord> DoorOfRecordData;

	/**
	 * @return the doorOfRecordData
	 */
	public List<DoorOfRecord> getDoorOfRecordData() {
		return DoorOfRecordData;
	}

	/**
	 * @param doorOfRecordData the doorOfRecordData to set
	 */
	public void setDoorOfRecordData(List<DoorOfRecord> doorOfRecordData) {
		DoorOfRecordData = doorOfRecordData;
	}
	
}
