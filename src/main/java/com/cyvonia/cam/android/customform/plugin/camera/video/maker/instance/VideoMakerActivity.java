/*
 * Records a short video for one form item, uploads it and returns the uploaded file to the caller.
 * onCreate sets up the recording library, opens the recorder with a fixed configuration and
 * registers a broadcast receiver for upload progress. The recorder's result arrives in
 * onNewIntent, which shows the screenshot and builds the FileBean kept in videoFile. Submit hands
 * that bean to FileUploadService. The receiver counts outcome broadcasts in uploadOffset until two
 * have arrived, then hides the progress dialog and, if the video has a server id, sets it as the
 * activity result.
 */
package com.cyvonia.cam.android.customform.plugin.camera.video.maker.instance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.plugin.camera.video.maker.MediaRecorderActivity;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.VCamera;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.AutoVBRMode;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.MediaRecorderConfig;
import com.cyvonia.cam.android.customform.plugin.camera.video.player.instance.VideoPlayerActivity;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;

public class VideoMakerActivity extends Activity {

	private LayoutProportion lp;

	private Button btn_exit, btn_redo, btn_submit;
	private RelativeLayout rl_back, rl_title;
	private ImageView img_preview, img_play;
	private CAMApp app;
	private ProgressDialog pd;
	/**
	 * Number of upload outcome broadcasts seen since the last submit, whether success, failure or
	 * a missing bean; two means the upload is finished.
	 */
	private int uploadOffset = 0;
	private UploadFinish uploadFinish;
	/**
	 * Makes the submit button visible only on the first successful recording; later recordings
	 * leave it as it is.
	 */
	private boolean isFirstInitView = true;

	private String itemId;
	/**
	 * Null until a recording arrives through onNewIntent; each new recording replaces it.
	 */
	private FileBean videoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		itemId = getIntent().getStringExtra("itemid");
		// init must run before goCamera so the cache path is set and VCamera is initialized before
		// the recorder opens.
		init();
		initView();
		goCamera();
		// The receiver is registered here and unregistered in onDestroy, so each is called exactly
		// once per instance.
		registerUploadSucReceiver();
	}

	private void initView() {
		setContentView(R.layout.activity_video_maker);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		img_preview = (ImageView) findViewById(R.id.img_preview);
		img_play = (ImageView) findViewById(R.id.img_play);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_redo = (Button) findViewById(R.id.btn_redo);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_redo.setText("重新拍摄");
		
		rl_title.getLayoutParams().height = lp.titleH;
		
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btn_exit.setOnClickListener(new BtnExitOnClick());
		btn_redo.setOnClickListener(new BtnRedoOnClick());
		btn_submit.setOnClickListener(new BtnSubmitOnClick());
		img_play.setOnClickListener(new BtnPlayOnClick());
	}

	private void goCamera() {
		MediaRecorderConfig config = new MediaRecorderConfig.Buidler().setMediaBitrateConfig(new AutoVBRMode().setVelocity("ultrafast"))
				// 设置视频宽度
				.smallVideoWidth(720)
				// 设置视频高度
				.smallVideoHeight(480)
				// 视频录制最大时间
				.recordTimeMax(60 * 1000)
				// 视频录制最短时间
				.recordTimeMin(10 * 1000)
				// 最大帧率
				.maxFrameRate(25)
				// 视频截取多长时间，作为预览图
				.captureThumbnailsTime(1)
				.build();
		// This class name and itemId go to the recorder; the recorded paths are read back in
		// onNewIntent under "video_uri" and "video_screenshot".
		MediaRecorderActivity.goSmallVideoRecorder(this, VideoMakerActivity.class.getName(), config, itemId);
	}
	
	private void goVideoPlayer() {
		if (videoFile == null || TextUtils.isEmpty(videoFile.getPath())) {
			T.showShort(this, "视频文件损坏，请重试拍摄");
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, VideoPlayerActivity.class);
		intent.putExtra("file", videoFile);
		startActivity(intent);
	}
	
	private void uploadVideoAndThumb(FileBean file) {
		if (file == null || TextUtils.isEmpty(file.getPath())) {
			T.showShort(this, "视频文件损坏，请重试拍摄");
			return;
		}
		// The single bean sent carries both the video path and thumbPath, but completion waits for
		// two broadcasts, one per media type.
		pd = CustfHelper.showProgress(this, pd, "上传中，请稍候", false, false);
		Intent intent = new Intent(this, FileUploadService.class);
		ArrayList<FileBean> list = new ArrayList<FileBean>();
		list.add(file);
		intent.putExtra("list", list);
		// Reset before starting the service so counts left over from an earlier submit cannot end
		// this upload early.
		uploadOffset = 0;
		startService(intent);
	}

	/**
	 * 注册上传成功监听
	 */
	private void registerUploadSucReceiver() {

		// The receiver only hears broadcasts whose action matches this string exactly.
		IntentFilter it = new IntentFilter("file_progress_intent_filter"); // 为BroadcastReceiver指定action，即要监听的消息名字
		uploadFinish = getUploadReceiver();
		registerReceiver(uploadFinish, it);
	}

	/**
	 * @description 反注册图片上传监听
	 */
	private void unregisterUploadReceiver() {
		unregisterReceiver(uploadFinish);
	}
	
	private FileBean makeFileBean(String path, String thumbPath) {
		FileBean file = new FileBean();
		// The receiver treats mediaType 0 as the thumbnail and any other value as the video.
		file.mediaType = 1;
		file.customFormItemId = itemId;
		file.setPath(path);
		file.setName(CustfFileUtils.getPicName(path));
		file.setSize(CustfFileUtils.getFileSize(new File(path)));
		file.thumbPath = thumbPath;
		return file;
	}
	
	private void goBackWithPic(FileBean file) {
		Intent intent = new Intent();
		intent.putExtra("filebean", file);
		// The caller reads the uploaded bean from the "filebean" extra.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private UploadFinish getUploadReceiver() {
		// Reuses one instance so that registerReceiver and unregisterReceiver refer to the same
		// object.
		if (uploadFinish == null) {
			uploadFinish = new UploadFinish();
		}
		return uploadFinish;
	}
	
	@Override
	protected void onDestroy() {
		unregisterUploadReceiver();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			final String path = intent.getStringExtra("video_uri");
			if (!TextUtils.isEmpty(path)) {// 成功拍摄后
				String sShotPath = intent.getStringExtra("video_screenshot");
				// decodeFile returns null when the screenshot cannot be decoded, so the preview
				// may be cleared rather than filled.
				Bitmap bitmap = BitmapFactory.decodeFile(sShotPath);
				if (isFirstInitView) {
					isFirstInitView = false;
					btn_submit.setVisibility(View.VISIBLE);
				}
				try {
					img_preview.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				videoFile = makeFileBean(path, sShotPath);
				img_play.setVisibility(View.VISIBLE);
			} else {
				// An intent with no path hides the play button but keeps the earlier videoFile, so
				// submit still uploads the last recording.
				img_play.setVisibility(View.GONE);
			}
		}
	}

	private void init() {
		VCamera.setVideoCachePath(CustfFileUtils.getVideoPathDir() + File.separator);
		// 开启调试模式
		VCamera.setDebugMode(true);
		// 初始化拍摄SDK
		VCamera.initialize(this);
	}

	/** 上传完成的监听事件 */
	private class UploadFinish extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			FileBean file = (FileBean) intent.getSerializableExtra("filebean");
			if (file != null) {
				// Status 2 is handled as success and 3 as failure. Example: the thumbnail succeeds
				// (offset 1), then the video succeeds (offset 2), so progress hides and the bean
				// with its id is returned.
				if (file.getStatus() == 2) {
					uploadOffset++;
					// Copies the video's server-assigned id, name and path onto the local bean; the
					// thumbnail's success (mediaType 0) is only counted. This dereferences videoFile
					// without a null check, so it relies on a submit having happened after a
					// successful recording.
					if (file.mediaType != 0) {
						videoFile.setId(file.getId());
						videoFile.setName(file.getName());
						videoFile.setPath(file.getPath());
						videoFile.setStatus(2);
						videoFile.thumbPath = file.thumbPath;
					}
					// If the thumbnail succeeds but the video fails, the count still reaches 2
					// through the failure branch; progress hides, a toast appears and the activity
					// stays open.
					if (uploadOffset >= 2) {
						CustfHelper.hideProgress(pd, VideoMakerActivity.this);
						if (videoFile != null && !TextUtils.isEmpty(videoFile.getId())) {
							goBackWithPic(videoFile);
						}
					}
				} else if (file.getStatus() == 3) {
					uploadOffset++;
					if (uploadOffset >= 2) {
						CustfHelper.hideProgress(pd, VideoMakerActivity.this);
					}
					if (file.mediaType == 0) {
						T.showShort(VideoMakerActivity.this, "上传预览图失败");
					} else {
						T.showShort(VideoMakerActivity.this, "上传视频失败");
					}
				}
			} else {
				// A broadcast without a bean still counts as one outcome, so two of them end the
				// wait.
				uploadOffset++;
				if (uploadOffset >= 2) {
					CustfHelper.hideProgress(pd, VideoMakerActivity.this);
				}
				T.showShort(VideoMakerActivity.this, "上传文件失败");
			}
		}
	}

	private class BtnSubmitOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Uploads the most recent recording; a null or empty-path bean only shows a toast.
			uploadVideoAndThumb(videoFile);
		}
	}
	
	private class BtnPlayOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			goVideoPlayer();
		}
	}

	private class BtnRedoOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Reopens the recorder with the same configuration; its result replaces videoFile in
			// onNewIntent.
			goCamera();
		}
	}

	private class BtnExitOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes without calling setResult, so the caller gets no file.
			finish();
		}
	}

}
