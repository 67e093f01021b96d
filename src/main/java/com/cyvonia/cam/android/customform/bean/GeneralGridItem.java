/*
 * Serializable grid cell that wraps a FileBean, a record id and a type code, plus public upload
 * flags.
 */
package com.cyvonia.cam.android.customform.bean;

import com.cyvonia.cam.android.phone.bean.FileBean;

import java.io.Serializable;

public class GeneralGridItem implements Serializable{


	/**
	 * Type codes for photo, video and the add cell. A new item's type is 0, which matches none of
	 * them, until setType is called.
	 */
	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_ADD = 101;

	private int type;
	private FileBean bean;
	private String recId;
	/**
	 * Public and set directly, unlike the accessor-backed fields above.
	 */
	public boolean isUploading;
	public int status;

	public GeneralGridItem() {

	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public FileBean getBean() {
		return bean;
	}

	public void setBean(FileBean bean) {
		this.bean = bean;
	}
}
