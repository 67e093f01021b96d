/*
 * Serializable form record: id, state, track and comment titles, its actions, flow entries and
 * copies, row data keyed by String, and two expansion flags.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CustfForm implements Serializable{
	public String id;
	public int state;
	public String trackTitle;
	public String commentTitle;
	public ArrayList<CustAction> actions;
	public ArrayList<CustfFlow> flows;
	public ArrayList<Copy> copys;
	public HashMap<String, CustfFormRowData> rowData;
	public boolean isExpand;
	public boolean isExpandComment;
}
