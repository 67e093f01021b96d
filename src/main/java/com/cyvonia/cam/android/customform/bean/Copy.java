/*
 * Serializable staff entry holding a staff id and a name.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

public class Copy implements Serializable{
	public String staffid;
	public String staffname;
	
	
}
