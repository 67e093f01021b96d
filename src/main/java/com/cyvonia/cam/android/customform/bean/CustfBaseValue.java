/*
 * Serializable base-value reference: an id, a display value, and a type with constants 0 to 2 for
 * staff, department and other.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

public class CustfBaseValue implements Serializable {
	public static final int TYPE_STAFF = 0, TYPE_DEPT = 1, TYPE_OTHER = 2;
	public String baseId;
	public String value;
	public int type;
}
