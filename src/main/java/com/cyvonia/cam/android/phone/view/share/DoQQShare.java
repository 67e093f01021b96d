/*
 * Shares a link to QQ through the Tencent SDK, attaching the launcher icon as the preview image.
 * The icon is written once as a PNG into the chat file directory and reused. If that write fails,
 * a remote logo address is sent instead. The share result is shown to the user as a short toast.
 */
package com.cyvonia.cam.android.phone.view.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.T;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;

public class DoQQShare {

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	
	public static void share(final Context context, String title, String summary,
			String targetUrl) {
		String iconUrl = FileUtils.getChatFilePathDir() + File.separator
				+ "ic_launcher.png";
		File qqIconFile = new File(iconUrl);
		String imageUrl = null;
		// The PNG is written only when the file is absent, so later calls skip decoding and reuse
		// the cached copy.
		if (!qqIconFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			try {
				FileOutputStream fos = new FileOutputStream(qqIconFile);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// local icon could not be written, share a remote logo instead
				imageUrl = "http://www.cloud-vendor.example/images/index/logo-app.png";
			}
		}

		Bundle params = new Bundle();

		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		// imageUrl is set only when the write failed, so the local path is the normal case.
		if (TextUtils.isEmpty(imageUrl)) {
			params.putString("imageLocalUrl", iconUrl);
		} else {
			params.putString("imageUrl", imageUrl);
		}
		Tencent tencent = Tencent.createInstance(APP_ID,
				context.getApplicationContext());
		
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		tencent.shareToQQ((Activity) context, params, new IUiListener() {
			@Override
			public void onError(UiError uiError) {
				T.showShort(context, "分享失败:" + uiError.errorMessage);
			}
			
			@Override
			public void onComplete(Object response) {
				T.showShort(context, "分享成功");
			}
			
			// Cancelling shows no message.
			@Override
			public void onCancel() {
			}

		});

	}

}
