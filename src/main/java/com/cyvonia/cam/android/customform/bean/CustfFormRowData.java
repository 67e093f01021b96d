/*
 * Serializable value of one form row, holding whichever shape the row needs: text, number, switch
 * flag, time with a date format, base values, files, copies, a location, grid items, quoted forms
 * or sub-forms.
 */
package com.cyvonia.cam.android.customform.bean;

import com.cyvonia.cam.android.phone.bean.FileBean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustfFormRowData implements Serializable{
	public boolean on;	
	public String itemId;
	public ArrayList<CustfBaseValue> baseValues;
	/**
	 * Defaults to an empty string, not null.
	 */
	public String text = "";
	public double number;
	public boolean isDriverValue ;
	public int showCount;
	public long time;
	public String dateformat;
	public int state;
	public ArrayList<FileBean> fileBeans;
	public int itemType;
	public CustfBaseValue baseValue;
	public ArrayList<Copy> copysList;
	public CustfLocation location;
	public ArrayList<GeneralGridItem> gridDataList;
	public ArrayList<QuotedFormBean> quotedFormList;
	public ArrayList<CustfSubForm> subFormList;
	public int count;
	public boolean isNewEip;
	public CustfFormRowData() {
	}
}
