/*
 * Pairs a list of collected faces with a list of picture infos for face audit. Both lists are
 * stored by reference, with no copying or null checks.
 */
package com.cyvonia.cam.android.needdealt.bean;

import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

public class FaceAuditBean {
	private ArrayList<CollectFace> collectFaces;
	private ArrayList<PicInfo> picinfos;
    public FaceAuditBean(ArrayList<CollectFace> collectFaces,
			ArrayList<PicInfo> picinfos) {
		this.collectFaces=collectFaces ;
		this.picinfos=picinfos;
	}
	public ArrayList<CollectFace> getCollectFaces() {
		return collectFaces;
	}
	public void setCollectFaces(ArrayList<CollectFace> collectFaces) {
		this.collectFaces = collectFaces;
	}
	public ArrayList<PicInfo> getPicinfos() {
		return picinfos;
	}
	public void setPicinfos(ArrayList<PicInfo> picinfos) {
		this.picinfos = picinfos;
	}
   
}
