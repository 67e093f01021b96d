package com.cyvonia.cam.android.customform.plugin.camera.mediapicker.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 从相册选图片（或图片和视频）：打开系统的选择页，选中的文件复制到应用缓存目录后以 Photo 交给监听。
 * mode 1 只选图片，3 图片和视频；maxCount 大于 1 时可多选，超出的部分不交回。
 */
public class GalleryFinal {

	public interface OnSelectMediaListener {
		void onSelected(ArrayList<Photo> list);
	}

	private static OnSelectMediaListener pendingListener;

	public static void selectMedias(Context context, int mode, int maxCount, OnSelectMediaListener listener) {
		pendingListener = listener;
		Intent intent = new Intent(context, PickActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("max", maxCount);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 无界面的中转页：打开系统选择页，收到结果后交给监听并关闭。 */
	public static class PickActivity extends Activity {

		private static final int REQUEST_PICK = 1;
		private int max;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			max = getIntent().getIntExtra("max", 1);
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			if (getIntent().getIntExtra("mode", 1) == 3) {
				pick.setType("*/*");
				pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
			} else {
				pick.setType("image/*");
			}
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
			if (savedInstanceState == null) {
				startActivityForResult(pick, REQUEST_PICK);
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			ArrayList<Photo> photos = new ArrayList<Photo>();
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<Uri> uris = new ArrayList<Uri>();
				ClipData clip = data.getClipData();
				if (clip != null) {
					for (int i = 0; i < clip.getItemCount(); i++) {
						uris.add(clip.getItemAt(i).getUri());
					}
				} else if (data.getData() != null) {
					uris.add(data.getData());
				}
				for (int i = 0; i < uris.size() && (max <= 0 || photos.size() < max); i++) {
					Photo photo = copyToCache(uris.get(i), i);
					if (photo != null) {
						photos.add(photo);
					}
				}
			}
			OnSelectMediaListener listener = pendingListener;
			pendingListener = null;
			if (listener != null) {
				listener.onSelected(photos);
			}
			finish();
		}

		private Photo copyToCache(Uri uri, int index) {
			String mime = getContentResolver().getType(uri);
			String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
			File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
					"album_" + System.currentTimeMillis() + "_" + index + (ext == null ? "" : "." + ext));
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				if (in == null) {
					return null;
				}
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
				return new Photo(index, file.getPath(), file.getPath(), file.length(), mime);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
