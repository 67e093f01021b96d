/*
 * Serializable holder for a named action with its button color, row definitions and dialog
 * message; getColor returns the color with full opacity added.
 */
package com.cyvonia.cam.android.phone.leave.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionBean implements Serializable {

	public String name;
	public int action;
	public int color;// 按钮颜色
	public ArrayList<ActionRowBean> rowBeans;
	public String dialogMessge;

	public int getColor() {
		return parseColor(color);
	}

	/**
	 * 颜色转换，补全不透明度
	 * 
	 * @param color
	 *            -1返回0
	 */
	public static int parseColor(int color) {
		if (color == -1) {
			return 0;
		}
		// ORing sets the alpha byte to 0xff, so 0x3366cc becomes 0xff3366cc.
		return color | 0xff000000;
	};

}
