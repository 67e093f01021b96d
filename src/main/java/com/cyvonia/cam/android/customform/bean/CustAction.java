/*
 * Serializable form action holding its subtypes, limits and flags, with a color getter that forces
 * an opaque alpha channel.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustAction implements Serializable{
	public static final int ACTION_ADDSIGN = 6002;
	public static final int ACTION_CC = 6003;
	
	/**
	 * Fixed, so serialized instances keep the same stream identity when the class changes.
	 */
	private static final long serialVersionUID = 7901170412582584056L;
	public int action;
	public ArrayList<CustActionType> types;
	public String name;
	public String id;	
	public String typeid;	
	public int maxlength;
	public String notnull;
	public boolean closeform;
	public boolean isrequeststaff;
	public boolean requireresponse;
	public boolean ableAduitOpinion;
	public int responselength;
	public int opinionCount;
	/**
	 * New actions start with an empty types list and closeform set to true.
	 */
	public CustAction(){
		types =new ArrayList<CustActionType>();
		closeform = true;
	}

	public int color =0;
	public int type = -1;

	public int getColor() {
		return parseColor(color);
	}

	public void setColor(int color) {
		this.color = color;
	}
	/**
	 * -1 maps to 0. Any other value is ORed with 0xff000000, so 0x336699 becomes 0xFF336699 and
	 * the default 0 becomes opaque black.
	 */
	private int parseColor(int color){
		if(color == -1)
			return 0;
		int AlphaColor = color | 0xff000000;
		return AlphaColor;
	}
}
