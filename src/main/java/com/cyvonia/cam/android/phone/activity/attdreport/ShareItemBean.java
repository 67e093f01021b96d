/*
 * Holds one share option's label and drawable resource id; AttdReportShareAdapter reads both
 * public fields directly.
 */
package com.cyvonia.cam.android.phone.activity.attdreport;

import java.io.Serializable;

public class ShareItemBean implements Serializable {
	private static final long serialVersionUID = 650397688424450303L;
	
	public String name;
	public int iconid;
	
	public ShareItemBean(String name, int iconid) {
		this.name = name;
		this.iconid = iconid;
	}

}
