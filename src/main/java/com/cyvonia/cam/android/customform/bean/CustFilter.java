/*
 * Serializable filter condition for an item. It carries its ids, the selected base values or a
 * default row value, free text, a time and an operate string.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustFilter implements Serializable{
	public String id;
	public String title;
	public boolean on;
	public String itemid;
	public String typeid;
	public String functionId;
	public CustfBaseValue baseValue;
	public ArrayList<CustfBaseValue> baseValues;
	public CustfFormRowData defaultValue;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String text = "";
	public int type;
	public boolean multiple;
	public String operate;
	public long time;

	public CustFilter() {
	}

}
