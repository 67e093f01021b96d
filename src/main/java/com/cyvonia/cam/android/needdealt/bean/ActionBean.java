/*
 * Serializable settings for one approval action button: its label, its opinion rules, its action
 * code, whether staff must be picked, and a colour.
 */
package com.cyvonia.cam.android.needdealt.bean;

import java.io.Serializable;

public class ActionBean implements Serializable {

    private static final long serialVersionUID = 7901170412582584056L;

    public static final int  ACTION_ADDSIGN = 6002;	//加签
	
	public static final int  ACTION_CC = 6003;	//抄送
	
	public String title;	//按钮显示的文字
	
	public boolean requireresponse;			//是否必填意见
	
	public int responselength;		//意见长度，如果要求必填
	
	public boolean ableAduitopinion;		//是否可以写审批意见
	
	public int opinionCount;	//意见长度
	
	public int action;	//操作类型
	
	public boolean isrequeststaff; //是否需要选人
	
	private int color = 0;

	/**
	 * Returns the stored colour passed through parseColor, not the raw stored value.
	 */
	public int getColor() {
		return parseColor(color);
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	/**
	 * 颜色补全不透明通道，-1 表示无颜色，返回 0
	 * 
	 * @param colorParm
	 * @return
	 */
	private int parseColor(int colorParm) {
		int colorTemp = colorParm;

		if (colorTemp == -1) {
			colorTemp = 0;
		} else {
			// Forces the alpha byte to opaque, so 0x3366CC becomes 0xFF3366CC. Any alpha bits
			// already in the value stay set by the OR.
			colorTemp = (0xFF000000 | colorTemp);
		}

		return colorTemp;
	}
	
}
