package com.cyvonia.cam.android.schedulemanager.model;

import com.cyvonia.cam.android.utils.calendar.LocalDate;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 排班表中一个班次一周的一行
 */
public class WeekShiftModel implements Serializable {
	private String shiftId;
	private LocalDate startDate;
	private LocalDate endDate;
	private ArrayList<ShiftModel> shiftModels;

	public String getShiftId() {
		return shiftId;
	}

	public void setShiftId(String shiftId) {
		this.shiftId = shiftId;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}

	public ArrayList<ShiftModel> getShiftModels() {
		return shiftModels;
	}

	public void setShiftModels(ArrayList<ShiftModel> shiftModels) {
		this.shiftModels = shiftModels;
	}
}
