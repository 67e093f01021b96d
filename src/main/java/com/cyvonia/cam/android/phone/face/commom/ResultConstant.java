/*
 * Result codes and Chinese user messages for the outcomes of face add, delete, search and
 * recognition.
 */
package com.cyvonia.cam.android.phone.face.commom;

public class ResultConstant {
	//添加删除通用返回码
	public static final int FACE_DELETE_SUCCESS = 8;
	public static final int FACE_DELETE_FAILUE = 7;
	//人脸搜索
	public static final int FACE_SERARCH_FAILUE = 6;
	/**
	 * Codes are unique only within a group; for example 0 is search success and also add failure.
	 */
	public static final int FACE_SERARCH_SUCCESS = 0;
	//人脸识别常用返回码地方约定
	public static final int FACE_NULL_NETWORK = -1;
	public static final int FACE_TRAIN_FAILUE = 0;
	public static final int FACE_TRAIN_SUCCESS = 0;
	public static final int FACE_RECOGNIZE_FAILUE = 3;
	public static final int FACE_RECOGNIZE_SUCCESS = 1;
	public static final int MORE_FACE_ERROR = 4;
	public static final int FACE_RECOGNIZE_ERROR_5=500;//图片大于70k,400

	//加人返回码
	public static final int FACE_ADD_FAILUE = 0;
	public static final int FACE_ADD_SUCCESS = 1;
	/**
	 * The texts cover a network error, several faces in the photo, and two check-in prompts shown
	 * when the face is not the user's.
	 */
	public static final String NETWORKFAILED="连接服务器出错，请检查网络连接情况";
	public static final String MOREFACE="照片中有多张人脸，请重新采集";
	public static final String CHECKEDFACEFAILED="识别到不是本人在打卡，是否继续打卡";
	public static final String CHECKEDAGAIN="打卡失败。识别到不是本人在打卡，是否重新打卡？";

}
