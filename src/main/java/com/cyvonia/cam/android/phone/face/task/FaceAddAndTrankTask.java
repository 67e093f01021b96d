/*
 * Runs face detection on an encoded image off the UI thread and reports to a Handler whether any
 * face was found. The constructor stores the image bytes and builds a Youtu client from the app id
 * and secrets held by CAMApp. doInBackground decodes the bytes into a Bitmap and calls DetectFace
 * in the normal mode. onPostExecute then turns the reply into an Integer in msg.obj: 1 when the
 * "face" array has at least one entry, otherwise 0.
 */
package com.cyvonia.cam.android.phone.face.task;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.youtu.Youtu;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAddAndTrankTask extends AsyncTask<HttpJson, Integer, JSONObject> {
	private Youtu youtu;
	private CAMApp app;
	private byte[] array;
	private Handler mHandler;
	private final String TAG = "respone";
	private int result;
	private String face_id = "";
	private int YOUTU_DETECT_MODE_NORMAL = 0;// 普通人脸检测
	private int YOUTU_DETECT_MODE_BIGFACE = 1;// 针对大图优化的人脸检测模式

	public FaceAddAndTrankTask(CAMApp app, Handler mHandler, byte[] array) {
		result = 0;
		this.mHandler = mHandler;
		this.app = app;
		this.array = array;
		youtu = new Youtu(CAMApp.getInstance().getAPP_ID(), CAMApp
				.getInstance().getAPP_SECRETID(), CAMApp.getInstance()
				.getAPP_SECRETKEY(), "https://api.youtu.qq.com/youtu/");
	}

	@Override
	protected void onPostExecute(JSONObject result2) {
		// Any exception while reading the reply is printed and no message is sent;
		// super.onPostExecute still runs afterwards.
		try {
			result2.optInt("errorcode");
			JSONArray jsonArray = result2.optJSONArray("face");
			int size = 0;
			if (jsonArray != null) {
				size = jsonArray.length();
			}
			if (size > 0) {
				result = 1;
			} else {
				result = 0;
			}
			Message msg = new Message();
			msg.obj = result;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result2);
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		// Starts as an empty object, so when one of the four caught exceptions occurs the method
		// returns {} rather than null, and onPostExecute finds no "face" array and reports 0.
		JSONObject newPerson = new JSONObject();
		try {
			newPerson = youtu.DetectFace(
					BitmapFactory.decodeByteArray(array, 0, array.length),
					YOUTU_DETECT_MODE_NORMAL);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newPerson;
	}
}
