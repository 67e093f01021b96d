/*
 * Runs a full-screen photo capture screen that returns one picture to its caller. onCreate reads
 * the camera choice, file name and directory from the Intent, checks camera permission, builds the
 * views and registers SurfaceCallback. Its surfaceCreated opens the camera, and surfaceChanged
 * configures and starts the preview. A shutter tap runs autofocus, whose callback takes the
 * picture; saveToSDCard then writes it and sets isFinish, and the submit button returns PIC_NAME
 * with RESULT_OK only once that flag is set, while cancel goes back to the live preview. The
 * camera field is shared by all listeners and is released when the surface is destroyed, on a
 * camera switch and in onPause.
 */
package com.cyvonia.cam.android.customform.plugin.camera.pic;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customform.plugin.camera.video.maker2.CameraPreview;
import com.cyvonia.cam.android.customform.util.ViewPara;
import com.cyvonia.cam.android.customform.view.MaterialDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.PermissionUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity {

	/**
	 * Created in initViews while camera is still null; the opened camera reaches it later through
	 * refreshCamera. surfaceDestroyed sets this field back to null.
	 */
	private CameraPreview mPreview;
	/**
	 * Used only by the flash toggle, which reloads it from the camera on every click.
	 */
	private Camera.Parameters parameters = null;
	private ImageView img_camera = null;
	private ImageView img_return = null;
	private ImageView img_flashlight = null;
	private ImageView img_camera_alter = null;
	private LayoutProportion proportion = null;
	private CAMApp app = null;
	/**
	 * Tracks whether torch mode was last switched on; every camera switch resets it to false and
	 * clears the button background.
	 */
	private boolean isFlashLightOpen = false;
	/**
	 * Set true in surfaceDestroyed and false once surfaceCreated opens the camera; the delayed
	 * cancel runnable checks it before touching the preview. releaseCamera does not change it.
	 */
	private boolean hasCameraReleased = false;
	/**
	 * Gate for the submit button: cleared when the shutter is pressed, and set by saveToSDCard
	 * after the file and its orientation tag are written, or at once when no picPath was given.
	 */
	private boolean isFinish = false;

	private Animation animation_up_exit;
	private Animation animation_down_exit;

	private RelativeLayout re_video_control_panel;

	private ImageView img_repleal;
	private ImageView img_selected;

	private RelativeLayout re_video_record_panel;

	/**
	 * Both come from the starting Intent; the picture is written to picPath/picName and only
	 * picName is sent back.
	 */
	private String picName;
	private String picPath;

	/**
	 * Intent extra keys; CAMERA_POSITION uses the same 0/1 values as cameraPosition and defaults
	 * to 1.
	 */
	public final static String CAMERA_POSITION = "camera_position";

	public final static String PIC_NAME = "picname";

	public final static String PIC_PATH = "picpath";

	private int cameraPosition = 1;// 0代表前置摄像头，1代表后置摄像头

	private double nLenStart = 0;
	int progress = 0;
	private Camera camera;
	private SurfaceHolder holder;
	private FrameLayout camera_preview;

	/**
	 * Set in surfaceChanged from the camera's maximum zoom, with 20 used when the camera reports 0
	 * or less; meanValue is a fifth of it, e.g. 20 gives 4.
	 */
	private int maxzoom;
	private int meanValue;
	/**
	 * Surface size from the most recent surfaceChanged call.
	 */
	private int mWidth;
	private int mHeight;

	private ImageView mFocusAnimationView;

	/**
	 * Measured in the camera focus-area space, which runs from -1000 to 1000 on each axis, so 500
	 * is a quarter of the preview width.
	 */
	private static final int FOCUS_AREA_SIZE = 500;// 聚焦框大小

	private Animation mFocusAnimation;

	// 摄像头聚焦的回调
	private AutoFocusCallback mAutoFocusTakePictureCallback = new AutoFocusCallback() {
		// Used by tap-to-focus; it only logs the result, so a tap never starts a capture.
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				Log.i("tap_to_focus", "success!");
			} else {
				// 聚焦失败
				Log.i("tap_to_focus", "fail!");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_capture_camera);

		// The LayoutProportion supplies screenW for the review-button slide in switchRecordView.
		app = (CAMApp) getApplication();
		proportion = app.getProportion();

		Intent intent = getIntent();
		if (null != intent) {
			// Missing extras leave cameraPosition at 1 and the name and path null; a null or empty
			// path later makes saveToSDCard skip writing.
			cameraPosition = intent.getIntExtra(CAMERA_POSITION, 1);
			picName = intent.getStringExtra(PIC_NAME);
			picPath = intent.getStringExtra(PIC_PATH);
		}
		// 26 为相机权限的 AppOps 编号
		boolean isOpen = PermissionUtil.checkOp(this, 26);
		// Without the permission no views or surface callback are set up, and either dialog button
		// ends the activity with RESULT_CANCELED.
		if (!isOpen) {
			final MaterialDialog dialog = new MaterialDialog(this, false);
			dialog.setMessage("请开启相机权限。");
			dialog.setTitle("相机启动失败");
			dialog.setConfirmBtnText("去开启");
			dialog.setConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PermissionUtil.gotoMiuiPermission(CaptureActivity.this);// 跳转MIUI的授权页面
					dialog.dismiss();
					setResult(Activity.RESULT_CANCELED);
					CaptureActivity.this.finish();
				}
			});
			dialog.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {// 取消按钮事件
					dialog.dismiss();
					setResult(Activity.RESULT_CANCELED);
					CaptureActivity.this.finish();
				}
			});
			dialog.showDialog();
		} else {
			// initViews must run first: it assigns camera_preview, which initFocusView adds the
			// focus box to, and creates mPreview, whose holder is used below.
			initViews();// 初始化视图
			initFocusView();// 初始化聚焦框

			// 以下代码判断是否支持闪光灯设备

			boolean flashlight_device = false;
			PackageManager packageManager = this.getPackageManager();
			// Scans the system features for the camera-flash name; the flag only decides whether
			// the flash button stays visible.
			FeatureInfo[] featureInfos = packageManager
					.getSystemAvailableFeatures();
			for (FeatureInfo featureInfo : featureInfos) {
				if (PackageManager.FEATURE_CAMERA_FLASH
						.equals(featureInfo.name)) {
					flashlight_device = true;
					break;
				}
			}

			// 如果设备不支持闪光灯功能,则将闪光灯按钮隐藏
			if (flashlight_device == false) {
				img_flashlight.setVisibility(View.GONE);
			}

			// With zero or one camera the switch button is hidden and the back camera is forced,
			// whatever the Intent asked for.
			if (getCameraCount() <= 1) {
				// 如果设备只有一个摄像头那么切换摄像头按钮隐藏
				img_camera_alter.setVisibility(View.GONE);
				cameraPosition = 1;
			}

			holder = mPreview.getHolder();
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// 设置Surface不需要维护自己的缓冲区
			holder.setKeepScreenOn(true);
			// No camera is opened in onCreate; camera stays null until this callback's
			// surfaceCreated runs.
			SurfaceCallback callback = new SurfaceCallback();
			holder.addCallback(callback);
			// 关联Callback接口
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		camera_preview = (FrameLayout) findViewById(R.id.camera_preview);
		mPreview = new CameraPreview(CaptureActivity.this, camera);
		camera_preview.addView(mPreview);
		img_camera = (ImageView) findViewById(R.id.img_camera);
		img_flashlight = (ImageView) findViewById(R.id.img_flashlight);
		img_camera_alter = (ImageView) findViewById(R.id.img_befor_after_alter);
		img_return = (ImageView) findViewById(R.id.img_return);

		re_video_control_panel = (RelativeLayout) findViewById(R.id.re_video_control_panel);
		re_video_record_panel = (RelativeLayout) findViewById(R.id.re_video_record_panel);
		img_repleal = (ImageView) findViewById(R.id.img_repleal);
		img_selected = (ImageView) findViewById(R.id.img_selected);

		img_return.setOnClickListener(new btnReturnClickListener());
		img_camera.setOnClickListener(new BtnCameraClickListener());
		img_flashlight.setOnClickListener(new BtnFlashLightClickListener());
		img_camera_alter.setOnClickListener(new btnAlterClickListener());
		img_repleal.setOnClickListener(new cancelOnclick());
		img_selected.setOnClickListener(new submitOnclick());

		// A touch-down on the preview starts tap-to-focus, and any exception from the focus calls
		// is logged and ignored. Returning true consumes every touch event on the preview.
		camera_preview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						focusOnTouch(event);
					} catch (Exception e) {
						CAMLog.i("Camera",
								getString(
										R.string.fail_when_camera_try_autofocus,
										e.toString()));
					}
					break;
				}
				return true;
			}

		});

	}

	/**
	 * 初始化聚焦框
	 */
	private void initFocusView() {
		// Focus indicator, hidden until a tap; the listener below hides it again when the
		// animation ends.
		mFocusAnimationView = new ImageView(this);

		mFocusAnimationView.setVisibility(View.INVISIBLE);

		mFocusAnimationView.setImageResource(R.drawable.videomaker2_icon_camera_focus);// 聚焦框

		// 75 dp square, converted to pixels for this screen's density.
		int size = DensityUtil.dip2px(this, 75);
		LayoutParams layoutParams = new LayoutParams(size, size);
		camera_preview.addView(mFocusAnimationView, layoutParams);

		mFocusAnimation = AnimationUtils.loadAnimation(this,
				R.anim.focus_animation);
		mFocusAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mFocusAnimationView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * 返回上一个Activity
	 */
	private void returnForwardActivity() {
		finish();
	}

	/**
	 * 切换前后置摄像头
	 */
	@TargetApi(9)
	private void alterCameraPosition() {
		// Does nothing with no cameras or while no camera is open. Each branch releases the
		// current camera, opens the other-facing one, reattaches the preview display and flips
		// cameraPosition; if the open throws, camera stays null and cameraPosition keeps its old
		// value.
		if (getCameraCount() < 1) {
			return;
		} else if (camera != null) {
			if (cameraPosition == 1) {
				isFlashLightOpen = false;

				// Front branch: torch state is reset and the flash button hidden, matching
				// switchRecordView, which offers flash only for the back camera.
				img_flashlight
						.setBackgroundResource(R.color.sc_transparent_background);
				img_flashlight.setVisibility(View.GONE);

				releaseCamera(); // 一定要先释放然后再open。
				int id = FindFrontCamera();
				try {
					camera = Camera.open(id);
					camera.setPreviewDisplay(holder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (camera == null) {
					return;
				}
				camera.setDisplayOrientation(getPreviewDegree(this));
				mPreview.refreshCamera(camera);
				cameraPosition = 0;
			} else {
				// Back branch: the flash button is shown again with the torch off.
				isFlashLightOpen = false;

				img_flashlight
						.setBackgroundResource(R.color.sc_transparent_background);
				img_flashlight.setVisibility(View.VISIBLE);

				releaseCamera(); // 一定要先释放然后再open。
				int id = FindBackCamera();
				try {
					camera = Camera.open(id);
					camera.setPreviewDisplay(holder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (camera == null) {
					return;
				}
				camera.setDisplayOrientation(getPreviewDegree(this));
				mPreview.refreshCamera(camera);
				cameraPosition = 1;
			}
		}
	}

	// 寻找前置摄像头

	@SuppressLint("NewApi")
	@TargetApi(9)
	private int FindFrontCamera() {
		// Returns the index of the first camera reporting front facing, or -1 when none is found
		// or the platform is below API 9.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return -1;
		}
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); // get cameras number
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return camIdx;
			}
		}
		return -1;
	}

	// 寻找后置摄像头
	@TargetApi(9)
	private int FindBackCamera() {
		// Same scan as FindFrontCamera, but for the first back-facing camera; -1 when none.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return -1;
		}
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		cameraCount = Camera.getNumberOfCameras(); // get cameras number

		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return camIdx;
			}
		}

		return -1;
	}

	// 摄像头的总数
	@TargetApi(9)
	private int getCameraCount() {
		// Reports 0 below API 9, where the count cannot be queried; onCreate then hides the switch
		// button and alterCameraPosition does nothing.
		int cameraCount = 0;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return cameraCount;
		} else {
			cameraCount = Camera.getNumberOfCameras();
		}

		return cameraCount;
	}

	// 保存数据到sd卡
	public void saveToSDCard(byte[] data) throws IOException {

		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String path = picPath;
		// With a null or empty picPath nothing is written, but isFinish is still set so submit can
		// return.
		if (null != path && !"".equals(path)) {
			// Strips one trailing separator, e.g. "a/b/" becomes "a/b", so the joined file name
			// has a single separator.
			if (path.length() > 0 && path.endsWith(File.separator)) {
				path = path.substring(0, path.length() - 1);
			}
			File picDir = new File(path);
			// mkdir creates only the last directory level, and its result is not checked.
			if (!picDir.exists()) {
				picDir.mkdir();
			}
			String fileName = path + File.separator + picName;
			File file = new File(fileName);
			try {
				file.createNewFile();
			} catch (IOException e) {
				// 创建失败时仍继续尝试写入
			}
			// A FileNotFoundException is ignored, but any other IOException from write or close
			// leaves the method before isFinish is set, and MyPictureCallback then re-enables the
			// shutter.
			try {
				OutputStream outStream = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(outStream);
				bos.write(data);
				bos.close();
				outStream.close();
			} catch (FileNotFoundException e) {
				// 文件无法打开时忽略
			}

			// 解决拍照后图片展示旋转问题
			ExifInterface exifInterface;
			// The orientation tag comes from getRealDegree for the back camera (cameraPosition 1)
			// and from getFrontRealDegree otherwise; both read the current display rotation. If
			// the file cannot be opened here, the IOException propagates.
			exifInterface = new ExifInterface(path + File.separator + picName);
			exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
					 cameraPosition == 1 ? String.valueOf(getRealDegree())
							: String.valueOf(getFrontRealDegree()));
			// A failed saveAttributes is only printed, so the file keeps its untagged orientation
			// while isFinish is still set.
			try {
				exifInterface.saveAttributes();
			} catch (IOException e) {
				e.printStackTrace();
			}
			isFinish = true;
		} else {
			
			isFinish = true;
		}
	}

	// 挑选出与宽高差值之和最小的预览尺寸
	private Camera.Size getBestPreviewSize(Camera.Parameters p, int w, int h) {
		// Because h and w are fixed during the loop, minimising (h - width) + (w - height) picks
		// the supported size with the largest width + height; for example 1920x1080 (sum 3000)
		// beats 1280x720 (sum 2000). Ties keep the earlier size, and an empty list gives null.
		List<Camera.Size> supportedSizeList = p.getSupportedPreviewSizes();

		Camera.Size size = null;
		for (Camera.Size prsize : p.getSupportedPreviewSizes()) {
			if (size != null) {
				int abssize = h - size.width + w - size.height;
				int currentabssize = h - prsize.width + w - prsize.height;
				if (currentabssize < abssize) {
					size = prsize;
				}
			} else {
				size = prsize;
			}
		}
		return size;
	}

	// *根据当前的方向设置预览的方向
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// Maps display rotation to the angle passed to Camera.setDisplayOrientation, e.g.
		// ROTATION_0 gives 90 and ROTATION_90 gives 0; an unlisted value leaves 0. It is static,
		// so it needs only an Activity for its display.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}

	/**
	 * 获取后置摄像头照片的Exif方向值
	 * 
	 * @return
	 */

	public int getRealDegree() {
		// Returns the value written to the EXIF orientation tag for back-camera shots, picked from
		// the display rotation; any unlisted rotation falls into the default case and gives 6,
		// like ROTATION_0.
		int ro = getWindowManager().getDefaultDisplay().getRotation();
		int degree = 0;
		switch (ro) {
		case Surface.ROTATION_0: // 自然竖屏
		default:
			degree = 6;
			break;
		case Surface.ROTATION_90: // 左横屏
			degree = 0;
			break;
		case Surface.ROTATION_180: // 反向竖屏
			degree = 8;
			break;
		case Surface.ROTATION_270: // 右横屏
			degree = 3;
			break;
		}
		return degree;
	}

	public int getFrontRealDegree() {
		// Front-camera counterpart of getRealDegree: ROTATION_0 and ROTATION_180 swap their values
		// (8 and 6), while ROTATION_90 and ROTATION_270 keep 0 and 3.
		int ro = getWindowManager().getDefaultDisplay().getRotation();
		int degree = 0;
		switch (ro) {
		case Surface.ROTATION_0: // 自然竖屏
		default:
			degree = 8;
			break;
		case Surface.ROTATION_90: // 左横屏
			degree = 0;
			break;
		case Surface.ROTATION_180: // 反向竖屏
			degree = 6;
			break;
		case Surface.ROTATION_270: // 右横屏
			degree = 3;
			break;
		}
		return degree;
	}

	// surface的callback接口
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		// 摄像头画面显示在Surface上
		/**surface的大小发生改变时触发**/
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
				int width, int height) {
			// Skipped when surfaceCreated opened no camera. Otherwise it stores the surface size,
			// derives the zoom fields, then applies preview and picture sizes that ViewPara
			// chooses from the surface width.
			if (camera != null) {
				mWidth = width;
				mHeight = height;

				Camera.Parameters params = camera.getParameters();
				Camera.Size size = ViewPara.getInstance().getPreviewSize(
						params.getSupportedPreviewSizes(), width);

				maxzoom = params.getMaxZoom();
				CAMLog.v("respon", "maxzoom=" + maxzoom);
				if (maxzoom <= 0)
					maxzoom = 20;
				meanValue = maxzoom / 5;
				CAMLog.v("respon", "maxzoom=" + maxzoom + " meanValue="
						+ meanValue);

				// When ViewPara finds no preview size, no sizes are set and only the orientation
				// and preview refresh run.
				if (size != null) {
					params.setPreviewSize(size.width, size.height);

					Camera.Size pictureSize = ViewPara.getInstance()
							.getPictureSize(params.getSupportedPictureSizes(),
									width);

					params.setPictureSize(pictureSize.width,
							pictureSize.height);

					// Some devices reject the chosen preview or picture size. In that case the
					// fallback applies the closest supported preview size, starting from fresh
					// parameters.
					try {
						camera.setParameters(params);
					} catch (Throwable e) {
						// The rejected picture size is dropped here; only the preview size is
						// retried, and a second rejection is only printed.
						Camera.Parameters pre_params = camera.getParameters();
						Camera.Size bestPreviewSize = getBestPreviewSize(
								params, width, height);

						if (bestPreviewSize != null) {
							pre_params.setPreviewSize(bestPreviewSize.width,
									bestPreviewSize.height);
							try {
								camera.setParameters(pre_params);
							} catch (Throwable e2) {
								e2.printStackTrace();
							}
						}
					}

				}
				// Orientation and refreshCamera run on every size change, even when both
				// setParameters calls failed.
				camera.setDisplayOrientation(getPreviewDegree(CaptureActivity.this));
				mPreview.refreshCamera(camera);

			}
		}

		// 初始化摄像头
		@SuppressLint("NewApi")
		@TargetApi(9)
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			try {
				// cameraPosition 0 tries the front camera and falls back to the back camera if
				// that open throws; any other value opens the back camera. An exception from setup
				// is printed and the camera is left unattached to the surface.
				int id = FindFrontCamera();
				if (cameraPosition == 0) {
					try {
						camera = Camera.open(id);
					} catch (Throwable e) {
						camera = Camera.open(FindBackCamera());
					}
				} else {
					id = FindBackCamera();
					camera = Camera.open(id);
				}
				camera.setPreviewDisplay(surfaceHolder);
				hasCameraReleased = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			// Stops callbacks and the preview before release, and marks hasCameraReleased so the
			// delayed cancel runnable leaves the preview alone; mPreview is dropped too.
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();// 释放照相机
				hasCameraReleased = true;
				camera = null;
				mPreview = null;
			}
		}
	}

	private final class autoFocusCallback implements AutoFocusCallback {
		public void onAutoFocus(boolean success, Camera camera) {
			// Takes the picture once focusing ends, whether it succeeded or not, using the
			// activity's camera field rather than the callback argument.
			CaptureActivity.this.camera.takePicture(null, null, new MyPictureCallback());

		}
	}

	private final class MyPictureCallback implements PictureCallback {
		// 取得相片
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// lock() takes the camera lock again before saving. Any failure re-enables the
				// shutter; on success the shutter stays disabled until cancel brings back the live
				// preview.
				camera.lock();
				saveToSDCard(data);// 保存图片到sd卡中
			} catch (Exception e) {
				e.printStackTrace();
				img_camera.setClickable(true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(9)
	private class btnAlterClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			alterCameraPosition();
		}
	}

	private class BtnFlashLightClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles between torch and off, with the button background showing the state; nothing
			// happens while no camera is open.
			if (camera != null) {
				parameters = camera.getParameters();
				if (isFlashLightOpen) {
					img_flashlight
							.setBackgroundResource(R.color.sc_transparent_background);
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
					isFlashLightOpen = false;
				} else {
					img_flashlight
							.setBackgroundResource(R.drawable.photo_flash_c);
					parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					isFlashLightOpen = true;
				}

			}
		}
	}

	private class btnReturnClickListener implements OnClickListener {
		public void onClick(View v) {
			returnForwardActivity();
		}
	}

	// 拍照事件
	private class BtnCameraClickListener implements OnClickListener {
		public void onClick(View v) {
			// The shutter is disabled and isFinish cleared before autofocus, so submit waits for
			// the save; the review panel appears at once, before the picture is taken.
			if (camera != null) {
				img_camera.setClickable(false);
				isFinish = false;
				camera.autoFocus(new autoFocusCallback());
				switchRecordView(false);
			}
		}
	}

	private class submitOnclick implements OnClickListener {
		public void onClick(View v) {
			// Only the name is returned, since the caller already passed the directory in
			// PIC_PATH. Until saving finishes, a short toast asks the user to wait.
			if (isFinish) {
				Intent intent = new Intent();
				intent.putExtra(PIC_NAME, picName);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				T.showShort(CaptureActivity.this, "正在保存···");
			}
		}
	}

	public class cancelOnclick implements OnClickListener {
		public void onClick(View v) {
			// Shows the capture buttons again, then after 200 ms restarts the preview through
			// refreshCamera and re-enables the shutter, unless the camera was closed or released
			// in the meantime.
			switchRecordView(true);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (camera != null && !hasCameraReleased) {
						mPreview.refreshCamera(camera);
						img_camera.setClickable(true);
					}
				}
			}, 200);
		}
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back-key down event is consumed and ends the activity; repeats and key-up
		// events go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				returnForwardActivity();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 拍照按钮和展示按钮界面的转换
	 * 
	 * @param cameraFlag
	 */
	private void switchRecordView(boolean cameraFlag) {
		// true restores the capture controls: the switch button returns only when more than one
		// camera exists, and the flash button only for the back camera on a device with flash.
		if (cameraFlag) {
			ObjectAnimator
					.ofFloat(img_repleal, "translationX", new float[] { 0 })
					.start();
			ObjectAnimator
					.ofFloat(img_selected, "translationX", new float[] { 0 })
					.start();
			if (getCameraCount() > 1) {
				img_camera_alter.setVisibility(View.VISIBLE);
			}
			if (cameraPosition == 1 && getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				img_flashlight.setVisibility(View.VISIBLE);
			}
			re_video_record_panel.setVisibility(View.VISIBLE);
			re_video_control_panel.setVisibility(View.GONE);
		} else {
			// false hides the capture controls and slides the cancel and confirm buttons outward
			// by screenW / 3.5 each, e.g. about 308.6 px on a 1080 px wide screen.
			img_camera_alter.setVisibility(View.GONE);
			img_flashlight.setVisibility(View.GONE);
			re_video_record_panel.setVisibility(View.GONE);
			re_video_control_panel.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(img_repleal, "translationX",
					new float[] { -(float) (proportion.screenW / 3.5) }).start();
			ObjectAnimator.ofFloat(img_selected, "translationX",
					new float[] { (float) (proportion.screenW / 3.5) }).start();
		}
	}

	/**
	 * 聚焦
	 * 
	 * @param event
	 */
	private void focusOnTouch(MotionEvent event) {
		if (camera != null) {

			Camera.Parameters params = camera.getParameters();
			// When the camera reports at least one metering area, a focus area around the touch
			// point with weight 800 is set in auto focus mode; otherwise autofocus runs with the
			// camera's own areas.
			if (params.getMaxNumMeteringAreas() > 0) { // 检查是否支持测光区域
				Rect focusRect = calculateFocusArea(event.getX(), event.getY());

				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO); // 设置对焦模式

				List<Area> meteringAreas = new ArrayList<Camera.Area>();
				meteringAreas.add(new Area(focusRect, 800)); // 设置对焦区域和权重

				params.setFocusAreas(meteringAreas);
				camera.setParameters(params);
				camera.autoFocus(mAutoFocusTakePictureCallback);
			} else {
				// 仅仅支持对焦
				camera.autoFocus(mAutoFocusTakePictureCallback);
			}

			// 聚焦框
			mFocusAnimation.cancel();
			// The running animation is cancelled so each new tap restarts it, and the box is
			// centred on the touch point through its left and top margins. The MarginLayoutParams
			// cast holds because the box sits in the FrameLayout camera_preview.
			mFocusAnimationView.clearAnimation();
			int left = (int) (event.getX() - (mFocusAnimationView.getWidth() / 2f));
			int top = (int) (event.getY() - (mFocusAnimationView.getHeight() / 2f));
			MarginLayoutParams marginParams = (MarginLayoutParams) mFocusAnimationView
					.getLayoutParams();
			marginParams.setMargins(left, top, 0, 0);
			mFocusAnimationView.setLayoutParams(marginParams); // 设置聚焦框位置
			mFocusAnimationView.setVisibility(View.VISIBLE);
			mFocusAnimationView.startAnimation(mFocusAnimation); // 播放聚焦框动画
		}
	}

	/**
	 * 计算聚焦区域
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private Rect calculateFocusArea(float x, float y) {
		// Maps view pixels to the -1000..1000 camera area space, e.g. x = 540 on a 1080 px preview
		// gives 0, which clamp turns into left -250 for a box spanning -250..250.
		int left = clamp(Float.valueOf((x / mPreview.getWidth()) * 2000 - 1000)
				.intValue(), FOCUS_AREA_SIZE);
		int top = clamp(Float.valueOf((y / mPreview.getHeight()) * 2000 - 1000)
				.intValue(), FOCUS_AREA_SIZE);
		return new Rect(left, top, left + FOCUS_AREA_SIZE, top
				+ FOCUS_AREA_SIZE);
	}

	/**
	 * Shifts a centre coordinate to the box's left or top edge (x - margin/2) when the box fits.
	 * Near the edges it snaps instead: with margin 500, x = 1000 gives 500 (box 500..1000) and x =
	 * -1000 gives -750 (box -750..-250).
	 */
	private int clamp(int x, int margin) {
		if (Math.abs(x) + margin / 2 > 1000) {
			if (x > 0) {
				x = 1000 - margin;
			} else {
				x = -1000 + margin / 2;
			}
		} else {
			x -= margin / 2;
		}
		return x;
	}

	/**
	 * 释放相机
	 */
	private void releaseCamera() {
		// Unlike surfaceDestroyed, it neither stops the preview nor sets hasCameraReleased.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen releases the camera and ends the activity; the caller gets RESULT_OK
		// only if submit already set it.
		releaseCamera();
		finish();
	}
}
