/*
 * Serializable tab with an id and a display name.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

public class FormTab implements Serializable{
	public String id;
	public String name;
}
