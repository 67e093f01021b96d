/*
 * Serializable cell of a list row. It holds text, files, pictures, coordinates, and a right-hand
 * text with its own type code.
 */
package com.cyvonia.cam.android.customform.bean;

import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class CustfListFormData implements Serializable{
	/**
	 * Three codes, 0 to 2, named for text, picture or video, and location content, matching the
	 * dataType field.
	 */
	public static final int TYPE_TEXT = 0,TYPE_PIC_VIDEO = 1,TYPE_LOCATION = 2;
	public int dataType;
	public String text;
	public ArrayList<FileInfo> files;
	public String rightText;
	public int rightTextType;
	public double lng;
	public double lat;
	public String itemId;
	public ArrayList<PicInfo> picList;
}
