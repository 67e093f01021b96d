/*
 * Serializable form entry with type, name, icon, filter conditions and ids. role starts at 0.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustfFormItem implements Serializable{
	public int type;
	public String name;
	public String icon;
	public ArrayList<CustFilter> conditions;
	public String id;
	public int role = 0;
	public String entryid;
	public String functionid;
	public CustfFormItem() {
	}
}
