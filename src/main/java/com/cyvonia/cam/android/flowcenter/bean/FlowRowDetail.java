/*
 * Serializable detail row holding text, a type code, attached files, lat and lng stored as long,
 * and a state string.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FlowRowDetail implements Serializable{

	public String text;
	public int type;
	public ArrayList<FileInfo> files;
	public long lat;
	public long lng;
	public String state;

}
