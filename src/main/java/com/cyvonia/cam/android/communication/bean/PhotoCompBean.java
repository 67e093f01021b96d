package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 已生成缩略图的图片
 */
public class PhotoCompBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String originPath;
	private String newName;
	private byte[] smallPic;

	public String getOriginPath() {
		return originPath;
	}

	public void setOriginPath(String originPath) {
		this.originPath = originPath;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public byte[] getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(byte[] smallPic) {
		this.smallPic = smallPic;
	}

	public PhotoCompBean(String originPath, String newName, byte[] smallPic) {
		this.originPath = originPath;
		this.newName = newName;
		this.smallPic = smallPic;
	}

}
