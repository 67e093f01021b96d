/*
 * One bill record, filled by GetBillListTask from a JSON list item and shown by BillAdapter.
 */
package com.cyvonia.cam.android.businessaccount.bean;

import java.io.Serializable;

public class BillBean implements Serializable {

	public String id;
	public String period;
	public String way;
	public int service;
	public String servicestr;
	public int staffcnt;
	public int coin;
	public int remain;
	public long paytime;
	
}
