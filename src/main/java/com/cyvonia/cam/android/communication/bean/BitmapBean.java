package com.cyvonia.cam.android.communication.bean;

/**
 * 组合头像中一格的位置和大小（像素）。
 */
public class BitmapBean {

	private float x;
	private float y;
	private float width;
	private float height;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
