/*
 * Serializable holder for one extra leave field's title, value, length and required flag.
 */
package com.cyvonia.cam.android.phone.leave.model;

import java.io.Serializable;

/**
 * 额外信息
 */
public class LeaveExtraInfo implements Serializable {

	public Boolean isrequired;
	public int length;
	public String title;
	public String value;

}
