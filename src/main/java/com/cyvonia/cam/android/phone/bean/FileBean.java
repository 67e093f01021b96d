/*
 * Holds one file or folder entry: metadata, transfer state such as status and progress, and extra
 * public fields for attachments and media. toString writes a hand-built JSON record of the main
 * fields. equals treats two shared entries with matching id, name and size as the same file, and
 * getMD5String hashes the url. The class is Serializable, so its field values can be written out
 * and read back as one object.
 */
package com.cyvonia.cam.android.phone.bean;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.MD5;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FileBean implements Serializable {
	public static final int MEDIA_TYPE_PHOTO = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	/**
	 * Fixed serialization id; Java checks it when reading back a serialized FileBean, and a
	 * mismatch makes deserialization fail.
	 */
	private static final long serialVersionUID = -3862022194385881153L;
	private boolean isRecent;
	private boolean isShared;
	// 1 自己的文件
	// 2 别人分享给我的
	// 3 公司文件
	private int aclType;
	private long size;
	private String url;
	private String name;
	private String path;
	private long date;
	private String id;
	private String parent;
	private boolean isDirectory;
	private String phonetic;
	private String deadLine;
	/**
	 * Child entries, null until setFileList is called.
	 */
	private ArrayList<FileBean> fileList = null;
	private String fileMD5;
	private int status;
	private String ossid;
	private String runnableId;
	private String description;
	private String chatMessage;
	private String extend;//短链接
	/**
	 * Starts at 1 and is written to toString's type key whenever name is set.
	 */
	private int type = 1; // 是文件还是文件夹
	// 进度
	private int progress;
	/**
	 * 我的云端被分享显示文件父目录id
	 */
	private String tarFolderId;
	private boolean isYun;
	/**
	 * 过于繁杂，放到了需要保存的bean中，但是没有序列化信息，没用
	 */
	private String groupsStr;
	private String staffId;
	private boolean isAddToMyShare;
	private boolean isAdd;//文件是否添加过水印
	
	public boolean isMadeByCam;//文件是否是由CAM生成的文件
	public String thumbPath;//文件缩略图地址
	public String originalPath;//文件原文件地址
	public int mediaType;//图片 或者视频类型 MEDIA_TYPE_PHOTO 或者 MEDIA_TYPE_VIDEO
	public int applyType;//该文件所在的模块，例如 个人云端或者 日志中的云报告
	public String customFormItemId;//该文件附件所关联的字段信息itemId（自定义表单内需要，其他模块暂不需要）
	public long length;//语音附件的时长
	/**
	 * Starts at -1, not the int default of 0.
	 */
	public int function = -1;//打开或者分享文件所需功能判断
	/**
	 * A Boolean object, so it stays null until set and must be checked before unboxing.
	 */
	public Boolean canDown;//可不可以下载
	private String oriName;//用来获取服务器返回新建文件夹名重复后文件夹名
	
	public int getAclType() {
		return aclType;
	}

	public void setAclType(int aclType) {
		this.aclType = aclType;
	}

	public String getGroupsStr() {
		return groupsStr;
	}

	public void setGroupsStr(String groupsStr) {
		this.groupsStr = groupsStr;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean isAddToMyShare() {
		return isAddToMyShare;
	}

	public void setAddToMyShare(boolean isAddToMyShare) {
		this.isAddToMyShare = isAddToMyShare;
	}

	public String getOriName() {
		return oriName;
	}

	public void setOriName(String oriName) {
		this.oriName = oriName;
	}

	/**
	 * Declared among the accessors but kept like the other private fields; toString does not write
	 * it.
	 */
	private String recordId;

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	public String getRunnableId() {
		return runnableId;
	}

	public void setRunnableId(String runnableId) {
		this.runnableId = runnableId;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getOssid() {
		return ossid;
	}

	public void setOssid(String ossid) {
		this.ossid = ossid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<FileBean> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<FileBean> fileList) {
		this.fileList = fileList;
	}

	/**
	 * Leaves every field at its default, with type 1 and function -1.
	 */
	public FileBean() {

	}

	public boolean isShared() {
		return isShared;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	/**
	 * Sets only name and size; all other fields keep their defaults.
	 */
	public FileBean(String name, long size) {
		this.name = name;
		this.size = size;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Hand-built JSON; quotes and backslashes in names, paths and descriptions are escaped. Returns ""
	 * when name is empty; size 0 and empty strings are left out.
	 */
	@Override
	public String toString() {
		/**
		 * { "filename": "测试文件", "size": 12013,
		 * "path":"文件夹/测试文件【我的文件格式】｜文件夹/"【共享文件格式】, "fileid":"文件id",
		 * "status":"状态（1成功，2失败，3 取消，4 等待，5 开始，6 进度，7 改名)", "threadid":"线程id",
		 * "file_progress":文件进度, "type":"数据类型（0云端，1recentFile）",
		 * "createtime":"创建时间", "share":"是否共享", "ossid":"ossid" }
		 */

		StringBuffer stringBuffer = new StringBuffer();
		if (!StringUtil.isEmpty(name)) {
			stringBuffer.append('{');
			stringBuffer.append("\"filename\":" + "\"" + escapeJson(name) + "\"" + ",");
			if (size != 0) {
				stringBuffer.append("\"size\":" + size + ",");
			}
			if (!StringUtil.isEmpty(path)) {
				stringBuffer.append("\"path\":" + "\"" + escapeJson(path) + "\"" + ",");
			}
			if (!StringUtil.isEmpty(id)) {
				stringBuffer.append("\"fileid\":" + "\"" + id + "\"" + ",");
			}
			// The fields from status to share are appended with no check, so once a name is
			// present the buffer always ends with a comma.
			stringBuffer.append("\"status\":" + status + ",");
			stringBuffer.append("\"file_progress\":" + progress + ",");
			stringBuffer.append("\"type\":" + type + ",");
			stringBuffer.append("\"createtime\":" + date + ",");
			stringBuffer.append("\"isrecent\":" + isRecent + ",");
			stringBuffer.append("\"isyun\":" + isYun + ",");
			stringBuffer.append("\"share\":" + isShared + ",");
			if (!StringUtil.isEmpty(fileMD5)) {
				stringBuffer.append("\"md5\":" + "\"" + fileMD5 + "\"" + ",");
			}
			if (!StringUtil.isEmpty(ossid)) {
				stringBuffer.append("\"ossid\":" + "\"" + ossid + "\"" + ",");
			}
			if (!StringUtil.isEmpty(runnableId)) {
				stringBuffer.append("\"threadid\":" + "\"" + runnableId + "\""
						+ ",");
			}
			if (!StringUtil.isEmpty(chatMessage)) {
				// chatMessage is written without quotes or escaping, so it must already be valid
				// JSON text, such as an object or a quoted string.
				stringBuffer.append("\"chatmessage\":" + chatMessage + ",");
			}
			
			if (!StringUtil.isEmpty(description)) {
				stringBuffer.append("\"description\":" + "\"" + escapeJson(description) + "\"" + ",");
			}
			if (!StringUtil.isEmpty(oriName)) {
				stringBuffer.append("\"orifilename\":" + "\"" + escapeJson(oriName) + "\"" + ",");
			}
		}
		String s = stringBuffer.toString();
		// s is empty only when name was empty, since a named entry always gets at least the
		// filename field.
		if (StringUtil.isEmpty(s)) {
			return "";
		} else {

			// Every appended field ends with a comma, so the last one is swapped for the closing
			// brace. Example: name "a" with all else at defaults gives
			// {"filename":"a","status":0,"file_progress":0,"type":1,"createtime":0,"isrecent":false,"isyun":false,"share":false}.
			if (s.endsWith(",")) {
				s = s.substring(0, s.lastIndexOf(",")) + "}";
			}
			return s;

		}
	}

	/**
	 * Backslashes are doubled first and quotes escaped second; the other order would double the
	 * backslash just added before each quote. Example: a"b\c becomes a\"b\\c.
	 */
	private static String escapeJson(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public String getTarFolderId() {
		return tarFolderId;
	}

	public void setTarFolderId(String tarFolderId) {
		this.tarFolderId = tarFolderId;
	}

	public boolean isYun() {
		return isYun;
	}

	public void setYun(boolean isYun) {
		this.isYun = isYun;
	}

	public boolean isRecent() {
		return isRecent;
	}

	public void setRecent(boolean isRecent) {
		this.isRecent = isRecent;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null) {
			FileBean fileB = (FileBean) o;
			if (fileB != null && !StringUtil.isEmpty(fileB.getId())
					&& fileB.getId().equals(id)
					&& !StringUtil.isEmpty(fileB.getName())
					&& fileB.getName().equals(name)
					&& fileB.getSize() == size && fileB.isShared && isShared) {
				return true;
			}
		}
		return super.equals(o);
	}

	/**
	 * Hashes the url's bytes in the platform default charset and returns them as hex from
	 * MD5.byteArrayToHex; an empty url or any exception gives null.
	 */
	public String getMD5String() {
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			if (!StringUtil.isEmpty(url)) {
				instance.update(url.getBytes());
				return MD5.byteArrayToHex(instance.digest());
			}

		} catch (Exception e) {
		}
		return null;
	}
}
