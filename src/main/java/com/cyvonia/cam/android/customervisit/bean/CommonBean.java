/*
 * Serializable holder of five public string fields and a selection flag that starts false.
 */
package com.cyvonia.cam.android.customervisit.bean;

import java.io.Serializable;

public class CommonBean implements Serializable {
	public String id;
	public String name;
	public String des;
	public String code;
	public String title;
	public boolean isSelected = false;
}
