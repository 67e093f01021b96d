/*
 * Serializable holder for a vertical range, given as top and bottom y values.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

/**
 * 位置bean
 */
public class PositionBean implements Serializable{
	public int topY;
	public int bottomY;
}
