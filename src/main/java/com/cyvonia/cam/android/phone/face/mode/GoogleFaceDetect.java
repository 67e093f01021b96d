package com.cyvonia.cam.android.phone.face.mode;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * 相机自带的人脸检测：检测结果（Camera.Face[]）以 what 0 交给 handler
 */
public class GoogleFaceDetect implements Camera.FaceDetectionListener {
	private static final int WHAT_DETECTION_RESULT = 0;
	private Handler mHandler;

	public GoogleFaceDetect(Context context, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(WHAT_DETECTION_RESULT);
			msg.obj = faces;
			msg.sendToTarget();
		}
	}
}
