/*
 * Serializable list row of a form: id, staff id, state, form data keyed by String, and a sub-form.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;
import java.util.HashMap;

public class CustfListData implements Serializable{
	/**
	 * Four state codes, 0 to 3, named pass, reject, invalid and pending.
	 */
	public static final int STATE_PASS = 0,STATE_REJECT = 1,STATE_INVALID = 2,STATE_PENDING = 3;
	public String id;
	public String staffId;
	public int state;
	public HashMap<String, CustfListFormData> formDatas;
	public CustfSubForm subForm;
	
}
