/*
 * Serializable display settings for one column of a quoted or sub-form list: item id, type, row
 * limit, date format and visibility flags.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

public class CustfPluginListItem implements Serializable {
	public static final int TYPE_TEXT = 0, TYPE_PIC_VIDEO = 1, TYPE_LOCATION = 2;
	public int maxRows;
	public int itemType;
	public boolean showname;
	/**
	 * The only flag here that starts true.
	 */
	public boolean showvalue = true;
	public boolean showbill;
	public int dateFormat;
	public String itemId;

}
