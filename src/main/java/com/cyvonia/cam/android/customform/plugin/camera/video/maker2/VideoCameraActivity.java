package com.cyvonia.cam.android.customform.plugin.camera.video.maker2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.customform.plugin.camera.video.maker2.instance.VideoMaker2Activity;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录像：用系统相机录一段视频存到视频目录，结果以 "videopath"、"thumbpath"（第一帧）交回；
 * 短于 VideoMaker2Activity.MIN_VIDEO_LENGTH（秒）的录像不采用。
 */
public class VideoCameraActivity extends Activity {

	private static final int REQUEST_RECORD = 1;
	private File videoFile;
	private int minLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		minLength = getIntent().getIntExtra(VideoMaker2Activity.MIN_VIDEO_LENGTH, 0);
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("path");
			videoFile = path == null ? null : new File(path);
			return;
		}
		File dir = new File(CustfFileUtils.getVideoPathDir());
		dir.mkdirs();
		videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
		Uri uri = FileProvider.getUriForFile(this, "com.cyvonia.cam.android.phone.fileprovider", videoFile);
		Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		record.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		record.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(record, REQUEST_RECORD);
		} catch (ActivityNotFoundException e) {
			T.show(this, "无法打开相机");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (videoFile != null) {
			outState.putString("path", videoFile.getPath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || videoFile == null || !videoFile.isFile() || videoFile.length() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String thumbPath = null;
		try {
			retriever.setDataSource(videoFile.getPath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null && Long.parseLong(duration) < minLength * 1000L) {
				T.show(this, "录制时间不能少于" + minLength + "秒");
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			Bitmap frame = retriever.getFrameAtTime(0);
			if (frame != null) {
				File thumb = new File(videoFile.getParent(), videoFile.getName() + ".jpg");
				FileOutputStream out = new FileOutputStream(thumb);
				try {
					frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} finally {
					out.close();
				}
				thumbPath = thumb.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
		Intent result = new Intent();
		result.putExtra("videopath", videoFile.getPath());
		result.putExtra("thumbpath", thumbPath);
		setResult(RESULT_OK, result);
		finish();
	}
}
