/*
 * Runs face detection on a captured image off the main thread and reports the outcome.
 * doInBackground decodes the byte array to a bitmap and passes it to the Youtu detector.
 * onPostExecute counts the entries in the response's "face" array and broadcasts the CollectFace
 * with that count. It starts FaceUploadService only when exactly one face was found, and caches
 * the face with a progress or recognize-fail status.
 */
package com.cyvonia.cam.android.phone.face.asynctask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.commom.FaceCon;
import com.cyvonia.cam.android.phone.face.commom.FaceHttpCon;
import com.cyvonia.cam.android.phone.face.service.FaceUploadService;
import com.cyvonia.cam.android.phone.face.youtu.Youtu;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别线程
 * */
public class FaceAddAndTrankTask extends AsyncTask<HttpJson, Integer, JSONObject> {
	private byte[] array;
	private CollectFace face;
	private Intent proIntent;
	private Youtu youtu;
	private String face_id = "";
	private CAMApp app;
	private final String TAG = "respone";
	private int result = 0;

	public FaceAddAndTrankTask(CAMApp app, byte[] array, CollectFace face) {
		super();
		this.app = app;
		this.face = face;
		this.array = array;
		youtu = new Youtu(CAMApp.getInstance().getAPP_ID(), CAMApp.getInstance().getAPP_SECRETID(),
				CAMApp.getInstance().getAPP_SECRETKEY(), "http://api.youtu.qq.com/youtu/");
		// One intent is built per task and reused for the result broadcast, with the face and the
		// count attached as extras.
		proIntent = new Intent(FaceCon.SERVICE_INTENT);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Stays 0 when the response has no "face" array or parsing throws, and 0 is then handled
		// as a failed recognition.
		int i = 0;
		try {
			JSONArray arr = result.optJSONArray("face");
			if (arr != null && result != null && arr.length() != 0) {
				i = arr.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CAMLog.i("mface", "人脸识别回调 e=" + e.toString());
		}

		proIntent.putExtra(FaceCon.INTENT_OBJECT, face);
		proIntent.putExtra(FaceCon.BROADCAST_RECOGNIZE, i);
		app.sendBroadcast(proIntent);
		// Only a count of exactly one starts the upload; zero or several faces do not.
		if (i == 1)
			startUploadService(face);
		cacheFace(i);
		CAMLog.i("mface", "---人脸识别回调 size=" + i);
		super.onPostExecute(result);
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		Bitmap facebitmap;
		// Starts as an empty object, so after any caught exception the result has no "face" array
		// and counts as zero faces.
		JSONObject object = new JSONObject();
		try {
			facebitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
			object = youtu.DetectFace(facebitmap, 0);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 启动上传service
	 * */
	private void startUploadService(CollectFace face) {
		if (face != null) {
			Intent intent = new Intent(app, FaceUploadService.class);
			intent.putExtra(FaceCon.INTENT_OBJECT, face);
			app.startService(intent);
		}
	}

	private void cacheFace(int size) {
		if (face != null) {
			// Example: a count of 2, meaning two faces in frame, takes the fail branch and gets
			// STATUS_RECOGNIZE_FAIL.
			if (size == 1) {// 人脸识别通过
				face.setStatus(FaceHttpCon.STATUS_PROGRESS);
				// isCollect picks which of the app's two caches receives the face, keyed by staff
				// id.
				if (face.isCollect()) {
					CAMApp.getInstance().putCollectFace(face.getStaffid(), face);
				} else {
					CAMApp.getInstance().putApplyFace(face.getStaffid(), face);
				}
			} else {// 人脸识别失败
				face.setStatus(FaceHttpCon.STATUS_RECOGNIZE_FAIL);
				if (face.isCollect()) {
					CAMApp.getInstance().putCollectFace(face.getStaffid(), face);
				} else {
					CAMApp.getInstance().putApplyFace(face.getStaffid(), face);
				}
			}

		}
	}

}
