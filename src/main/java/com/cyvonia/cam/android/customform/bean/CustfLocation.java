/*
 * Serializable location: latitude, longitude and address text.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

public class CustfLocation implements Serializable{
	public double lat;
	public double lng;
	public String address;
	
}
