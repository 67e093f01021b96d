package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像：type 为头像类型，name 为显示的文字，fileId 为服务器上头像文件的 id（为空表示没有上传头像）。
 */
public class AvatarImage implements Serializable {

	private static final long serialVersionUID = -2450319815264739315L;

	private int type;
	private String name;
	private String fileId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * The JSON text stored in the staff table and read back as {"type","name","fileid"}.
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("name", name == null ? "" : name);
			obj.put("fileid", fileId == null ? "" : fileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
