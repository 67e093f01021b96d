/*
 * Serializable named attribute with an item id, an item type and its row data.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

public class Attribute implements Serializable{
	public String name;
	public String itemid;
	public int itemtype;
	public CustfFormRowData rowData;
	
}
