package com.cyvonia.cam.android.phone.face.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 人脸采集记录：员工、照片文件及其上传和审核状态
 */
public class CollectFace implements Serializable {

	private String faceId;// 人脸id
	private String fileId;// 照片文件id
	private String fileName;
	private String filePath;// 本地照片路径
	private long fileSize;
	private int fileStatus;// 上传状态
	private String ossid;
	private String reason;
	private String runnableId;// 上传任务id
	private String wholeSpell;
	private String simpleSpell;
	private String staName;// 员工姓名
	private String staffid;
	private String depName;// 部门
	private int status;// 审核状态
	private boolean collect = true;// 是否已采集
	private boolean select;
	private int progress;// 上传进度

	public ArrayList<String> projectIds;// 所属项目
	public boolean isFirstPick;// 项目首次选取
	public String projectid;
	public String projectname;

	public String getFaceId() {
		return faceId;
	}

	public void setFaceId(String faceId) {
		this.faceId = faceId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}

	public String getOssid() {
		return ossid;
	}

	public void setOssid(String ossid) {
		this.ossid = ossid;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRunnableId() {
		return runnableId;
	}

	public void setRunnableId(String runnableId) {
		this.runnableId = runnableId;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

	public void setWholeSpell(String wholeSpell) {
		this.wholeSpell = wholeSpell;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public void setSimpleSpell(String simpleSpell) {
		this.simpleSpell = simpleSpell;
	}

	public String getStaName() {
		return staName;
	}

	public void setStaName(String staName) {
		this.staName = staName;
	}

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
