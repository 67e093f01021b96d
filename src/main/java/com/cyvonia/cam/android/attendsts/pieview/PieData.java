package com.cyvonia.cam.android.attendsts.pieview;

/**
 * One slice of the pie: its value and colour, with the share and sweep angle the pie view works
 * out from all slices.
 */
public class PieData {

	private float value;
	private int color;
	private float percentage;
	private float angle;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}
}
