/*
 * JSON field names and numeric codes used for the face requests. They cover the function id, audit
 * actions, face states, face info, upload data, and lists of members and faces.
 */
package com.cyvonia.cam.android.phone.face.commom;

public class FaceHttpCon {
	public static final String FUNCTION = "function";
	public static final int FUNCTION_FACE = 14;
	public static final String ACTION = "action";
	public static final int ACTION_PASS = 0;
	public static final int ACTION_REJECT = 1;
	/**
	 * The wire key is "state" even though the constant is named STATUS, and it is the string that
	 * must match the field name in the data.
	 */
	public static final String STATUS = "state";
	public static final int STATUS_PASS = 0;
	public static final int STATUS_REJECT = 1;
	public static final int STATUS_WAIT = 2;
	public static final int STATUS_NO = 3;
	/**
	 * Codes 4 to 9 continue the 0 to 3 states in the same field. FaceAddAndTrankTask sets 8 or 7
	 * on a face after detection.
	 */
	public static final int STATUS_COMPRESS = 4;//已压缩
	public static final int STATUS_COMPRESS_FAIL = 5;//压缩失败
	public static final int STATUS_RECOGNIZE = 6;//人脸识别完成
	public static final int STATUS_RECOGNIZE_FAIL = 7;//人脸识别失败
	public static final int STATUS_PROGRESS = 8;//上传中
	public static final int STATUS_PROGRESS_FAIL = 9;//上传失败

	public static final String TYPE = "type";
	public static final String REASON = "reason";
	public static final String FACE_ID = "faceid";
	// 服务器接收单条对比返回值
	public static final String PROJECTID = "projectid";
	public static final String FACE_INFO = "faceinfo";
	public static final String OSSID = "ossid";
	public static final String PIC_NAME = "picname";
	public static final String STAFF_NAME = "staffname";
	public static final String DEPARTMENT_NAME = "deptname";
	public static final String PROJECTNAME = "projectname";

	// 上传下载关键字
	public static final String URL = "url";
	public static final String MD5 = "md5";
	public static final String SIZE = "size";
	//人脸申请人工筛选关键字
	public static final String FACE_IDS = "faceids";
	public static final String STAFFID = "staffid";
	public static final String FILE_ID = "fileid";
	//人脸申请页面上方人名，本部门。。。
	public static final String HEADS = "heads";
	//人脸申请页面
	public static final String PROJECTMEMBERS = "projectmembers";
	public static final String EXPLANATION="explanation"; //人脸识别失败的时候的语句
}
