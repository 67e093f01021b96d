/*
 * Serializable id, code and name entry used by WorkEntrustBean's lists; isSelected carries
 * selection state, starting false.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import java.io.Serializable;

public class WorkEntrustSubBean implements Serializable {

	public String id;
	public String code;
	public String name;

	public boolean isSelected = false;

}
