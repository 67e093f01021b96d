package com.cyvonia.cam.android.mission.bean;

import java.io.Serializable;

/**
 * 任务各分类的数量。
 */
public class ArrayBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int[] number;

	public int[] getNumber() {
		return number;
	}

	public void setNumber(int[] number) {
		this.number = number;
	}
}
