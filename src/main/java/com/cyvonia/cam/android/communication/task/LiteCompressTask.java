package com.cyvonia.cam.android.communication.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.util.MD5;

import java.util.UUID;

/**
 * 生成图片的缩略图(聊天界面先显示), 参数为图片路径或Bitmap
 * what 0: obj为Bundle(extra_path, extra_file_name, extra_bitmap, extra_bitmap_width); what 1: 失败
 */
public class LiteCompressTask extends AsyncTask<Object, Integer, Bundle> {

	/** 缩略图最长边 */
	private static final int LITE_SIZE = 240;

	private Handler handler;

	public LiteCompressTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(Object... params) {
		Bitmap lite = null;
		String path = null;
		if (params[0] instanceof String) {
			path = (String) params[0];
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= LITE_SIZE || options.outHeight / (sample * 2) >= LITE_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			lite = BitmapFactory.decodeFile(path, options);
		} else if (params[0] instanceof Bitmap) {
			lite = (Bitmap) params[0];
		}
		if (lite == null) {
			return null;
		}
		int max = Math.max(lite.getWidth(), lite.getHeight());
		if (max > LITE_SIZE) {
			lite = Bitmap.createScaledBitmap(lite, lite.getWidth() * LITE_SIZE / max,
					lite.getHeight() * LITE_SIZE / max, true);
		}
		Bundle bundle = new Bundle();
		bundle.putString("extra_path", path);
		bundle.putString("extra_file_name", MD5.encode(UUID.randomUUID().toString()));
		bundle.putByteArray("extra_bitmap", BitmapSerialUtil.serialBitmap(lite));
		bundle.putInt("extra_bitmap_width", lite.getWidth());
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(result == null ? 1 : 0);
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
