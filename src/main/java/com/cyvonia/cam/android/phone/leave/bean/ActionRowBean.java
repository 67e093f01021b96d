/*
 * Serializable row settings tied to a node id: a type from the three TYPE_ constants, a title,
 * single-select mode and response requirements.
 */
package com.cyvonia.cam.android.phone.leave.bean;

import java.io.Serializable;

public class ActionRowBean implements Serializable {

	public static final int TYPE_NODE = 0;

	public static final int TYPE_AUDIT = 1;

	public static final int TYPE_STR = 2;

	public int type;// 类型，取值见TYPE_NODE、TYPE_AUDIT、TYPE_STR
	public String nodeid;
	public String title;
	public boolean issingleselect;
	public boolean requireresponse;
	public int responselength;
}
