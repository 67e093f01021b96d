package com.cyvonia.cam.android.newlog.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.photo.util.NewCompressTask;

/**
 * 压缩一张日报图片到日报图片目录
 * 完成后向Handler发送：0 压缩后的路径（obj），1 存储失败
 */
public class CompressPhoto extends AsyncTask<String, Void, String> {

	/** 0 拍照（压缩后删除原图），1 相册选图（保留原图） */
	public static final int TYPE_CAMERA = 0;

	private Handler handler;
	private int type;

	public CompressPhoto(Handler handler, int type) {
		this.handler = handler;
		this.type = type;
	}

	@Override
	protected String doInBackground(String... params) {
		String path = params[0];
		String compressed = new NewCompressTask(null, false, 1, null).compressImage(path);
		if (compressed != null && type == TYPE_CAMERA && !compressed.equals(path)) {
			FileUtils.removeCamImage(path);
		}
		return compressed;
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
		if (result != null) {
			msg.what = 0;
			msg.obj = result;
		} else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}
}
