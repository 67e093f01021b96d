package com.cyvonia.cam.android.customform.plugin.camera.video.maker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.MediaRecorderConfig;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 小视频录制：用系统相机按配置的最长时间录一段视频，短于最短时间的不采用；录好后回到调用页
 * （overActivity，onNewIntent），带 "video_uri"、"video_screenshot"（截取的预览图）和 "itemid"。
 */
public class MediaRecorderActivity extends Activity {

	private static final String EXTRA_OVER = "over_activity";
	private static final String EXTRA_CONFIG = "media_recorder_config";
	private static final int REQUEST_RECORD = 1;

	private File videoFile;
	private MediaRecorderConfig config;

	public static void goSmallVideoRecorder(Activity from, String overActivityName, MediaRecorderConfig config,
			String itemId) {
		Intent intent = new Intent(from, MediaRecorderActivity.class);
		intent.putExtra(EXTRA_OVER, overActivityName);
		intent.putExtra(EXTRA_CONFIG, config);
		intent.putExtra("itemid", itemId);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = (MediaRecorderConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("path");
			videoFile = path == null ? null : new File(path);
			return;
		}
		File dir = new File(VCamera.getVideoCachePath() != null ? VCamera.getVideoCachePath()
				: CustfFileUtils.getVideoPathDir());
		dir.mkdirs();
		videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
		Uri uri = FileProvider.getUriForFile(this, "com.cyvonia.cam.android.phone.fileprovider", videoFile);
		Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		record.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		if (config != null && config.getRecordTimeMax() > 0) {
			record.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getRecordTimeMax() / 1000);
		}
		record.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(record, REQUEST_RECORD);
		} catch (ActivityNotFoundException e) {
			T.show(this, "无法打开相机");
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
			finish();
			return;
		}
		String shot = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoFile.getPath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (config != null && duration != null && Long.parseLong(duration) < config.getRecordTimeMin()) {
				T.show(this, "录制时间不能少于" + config.getRecordTimeMin() / 1000 + "秒");
				finish();
				return;
			}
			long at = config == null ? 0 : config.getCaptureThumbnailsTime() * 1000000L;
			Bitmap frame = retriever.getFrameAtTime(at);
			if (frame != null) {
				File file = new File(videoFile.getParent(), videoFile.getName() + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				try {
					frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} finally {
					out.close();
				}
				shot = file.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
		Intent over = new Intent();
		over.setClassName(this, getIntent().getStringExtra(EXTRA_OVER));
		over.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		over.putExtra("video_uri", videoFile.getPath());
		over.putExtra("video_screenshot", shot);
		over.putExtra("itemid", getIntent().getStringExtra("itemid"));
		startActivity(over);
		finish();
	}
}
