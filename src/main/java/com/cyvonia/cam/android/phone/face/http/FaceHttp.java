package com.cyvonia.cam.android.phone.face.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.asynctask.FaceAsyncTask;
import com.cyvonia.cam.android.phone.face.commom.FaceHttpCon;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 人脸模块的网络请求：每次新建一个 FaceAsyncTask，结果（JSONObject）以 what 0 交给 handler。
 */
public class FaceHttp {

	private static void exe(Context context, Handler handler, RequestURL.Path path, JSONObject json) {
		try {
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(path));
			post.setEntity(new StringEntity(json.toString(), "utf-8"));
			new FaceAsyncTask(context, handler, null).execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 审批多条人脸申请，faceIds的每项为{"faceid":id}
	 * @param action 0通过 1驳回
	 */
	public static void post(Context context, Handler handler, JSONArray faceIds, int action, String reason) {
		try {
			JSONObject json = new JSONObject();
			json.put(FaceHttpCon.FACE_IDS, faceIds);
			json.put(FaceHttpCon.ACTION, action);
			if (!StringUtil.isEmpty(reason)) {
				json.put(FaceHttpCon.REASON, reason);
			}
			exe(context, handler, RequestURL.Path.FaceAudit, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 审批单条人脸申请
	 */
	public static void post(Context context, Handler handler, String faceId, int action, String reason) {
		try {
			JSONArray faceIds = new JSONArray();
			faceIds.put(new JSONObject().put(FaceHttpCon.FACE_ID, faceId));
			post(context, handler, faceIds, action, reason);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 撤回人脸申请
	 */
	public static void post(Context context, Handler handler, String faceId) {
		try {
			JSONObject json = new JSONObject();
			json.put(FaceHttpCon.FACE_ID, faceId);
			exe(context, handler, RequestURL.Path.FaceRepeal, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 人脸申请列表
	 * @param status FaceHttpCon.STATUS_WAIT 待审核、STATUS_PASS 已通过、STATUS_REJECT 已驳回
	 */
	public static void post(Context context, Handler handler, int status) {
		try {
			JSONObject json = new JSONObject();
			json.put(FaceHttpCon.STATUS, status);
			exe(context, handler, RequestURL.Path.FaceAuditList, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 照片上传完成后提交人脸
	 */
	public static void post(Context context, Handler handler, String ossid, String picName,
			String staffid, ArrayList<String> projectIds) {
		try {
			JSONObject json = new JSONObject();
			json.put(FaceHttpCon.FUNCTION, FaceHttpCon.FUNCTION_FACE);
			json.put(FaceHttpCon.OSSID, ossid);
			json.put(FaceHttpCon.PIC_NAME, picName);
			if (!StringUtil.isEmpty(staffid)) {
				json.put(FaceHttpCon.STAFFID, staffid);
			}
			if (projectIds != null && projectIds.size() > 0) {
				json.put(FaceHttpCon.PROJECTID, new JSONArray(projectIds));
			}
			exe(context, handler, RequestURL.Path.FaceUpload, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按照片的md5和大小取上传地址
	 */
	public static void post(Context context, Handler handler, String md5, long size) {
		try {
			JSONObject json = new JSONObject();
			json.put(FaceHttpCon.MD5, md5);
			json.put(FaceHttpCon.SIZE, size);
			exe(context, handler, RequestURL.Path.UploadFileUrl, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取照片的下载地址
	 */
	public static void postUrl(Context context, Handler handler, String fileId) {
		try {
			JSONObject json = new JSONObject();
			json.put(FaceHttpCon.FILE_ID, fileId);
			exe(context, handler, RequestURL.Path.DownloadFileUrl, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 人脸录入情况，staffid为空时查自己
	 */
	public static void postStatus(Context context, Handler handler, String staffid) {
		try {
			JSONObject json = new JSONObject();
			if (!StringUtil.isEmpty(staffid)) {
				json.put(FaceHttpCon.STAFFID, staffid);
			}
			exe(context, handler, RequestURL.Path.FaceCollect, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 一条人脸申请的照片
	 */
	public static void postFace(Context context, Handler handler, String faceId) {
		try {
			JSONObject json = new JSONObject();
			json.put(FaceHttpCon.FACE_ID, faceId);
			exe(context, handler, RequestURL.Path.StaffFaces, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
