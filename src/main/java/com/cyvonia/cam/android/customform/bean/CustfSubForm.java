/*
 * Serializable sub-form: id, list of row data, type, state, a flag to hide its button, and an
 * attribute list.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustfSubForm implements Serializable{
	public String id;
	public ArrayList<CustfFormRowData> formList;
	public int type;
	public boolean hideBtn;
	public int state;
	public ArrayList<Attribute> attributes;
}
