/*
 * Serializable key/value pair of two public strings; the constants K and V hold the field names
 * "k" and "v".
 */
package com.cyvonia.cam.android.phone.transfer.bean;

import java.io.Serializable;

public class Heads implements Serializable{
	private static final long serialVersionUID = -1530825967079590742L;
	public String k;
	public String v;
	public final static String K = "k";
	public final static String V = "v";
	public Heads(String k,String v){
		this.k=k;
		this.v=v;
	}
}
