/*
 * Shows a camera preview, runs the platform face detector on it, and lets the user take one photo
 * that is saved under an intent-supplied name and handed back to the caller. onCreate reads the
 * extras, builds the views and registers SurfaceCallback. surfaceCreated opens a camera, and
 * surfaceChanged starts the preview and schedules face detection through MainHandler 1500 ms
 * later. A capture runs through autoFocus, takePicture, MyPictureCallback and saveToSDCard, which
 * sets isFinish; submit returns RESULT_OK only once isFinish is set. The camera field is shared by
 * every callback and is nulled whenever it is released or fails to open.
 */
package com.cyvonia.cam.android.phone.face.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.face.mode.GoogleFaceDetect;
import com.cyvonia.cam.android.phone.face.utils.CAMPara;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.face.utils.ToastUtil;
import com.cyvonia.cam.android.phone.face.view.SpringProgressView;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CameraUtil;
import com.cyvonia.cam.android.phone.util.T;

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

/**
 * 拍照
 */
@TargetApi(14)
public class FaceCaptureActivity2 extends BaseWatcherActivity {

	/**
	 * Only the flash button listener writes and reuses this; every other method fetches fresh
	 * parameters from the camera.
	 */
	private Camera.Parameters parameters = null;
	private Camera camera;
	private SurfaceView surfaceView = null;
	private SurfaceHolder holder = null;
	private ImageView img_camera = null;
	private ImageView img_return = null;
	private ImageView img_confirm = null;
	private ImageView img_flashlight = null;
	private ImageView img_camera_alter = null;
	private ImageView img_splash_up = null;
	private ImageView img_splash_down = null;

	private LayoutProportion proportion = null;
	private CAMApp app = null;
	private Animation animation_up_exit;
	private Animation animation_down_exit;
	Bundle bundle = null;
	/**
	 * Torch state toggled by the flash button; it picks the drawable and flash mode for the next
	 * click.
	 */
	private boolean isFlashLightOpen = false;
	/**
	 * Set true in surfaceDestroyed and false in surfaceCreated; the delayed preview restart in
	 * cancelOnclick checks it so it never calls startPreview on a released camera.
	 */
	private boolean hasCameraReleased = false;
	private boolean isFirstShowSurface = true;
	/**
	 * Defaults to an empty list when the extra is absent; replaced only by a matching activity
	 * result.
	 */
	private ArrayList<String> imgInspectionNameList = null;

	public static final String INTENT_LISTVIEW_POSITION = "listview_position";
	public static final String CAMERA_POSITION = "camera_position";
	public static final String PIC_NAME = "picname";
	public static final String TYPE = "type";
	private static final int FORRESULT_REQUESTCODE_PHOTO_PREVIEW = 11;
	/**
	 * Cleared when a capture starts and set once saveToSDCard finishes, including its early return
	 * on an empty save path; submitOnclick reads it to decide whether it may return.
	 */
	private boolean isFinish = false;

	private int positionOfUncollectedList;

	/**
	 * Chooses which camera surfaceCreated opens and which EXIF table saveToSDCard uses.
	 */
	private int cameraPosition = 1;// 1为后置摄像头、0为前置

	private TextView cancel;
	private TextView submit;

	/**
	 * Finger distance recorded when the second pointer goes down; compared with the distance when
	 * a pointer lifts.
	 */
	private double nLenStart = 0;

	/**
	 * maxzoom comes from the camera, or 20 when it reports 0; meanValue is one fifth of it, e.g.
	 * 30 gives steps of 6, so five spreads reach full zoom.
	 */
	private int maxzoom;
	private int meanValue;
	/**
	 * Current zoom level, kept within 0..maxzoom by onTouchEvent.
	 */
	int progress = 0;

	/**
	 * File name for the saved photo, also returned to the caller under PIC_NAME.
	 */
	private String picName;
	/**
	 * Passed to Tools.getPictureSavePath to pick the save directory.
	 */
	private int type;

	private String picPath;

	/**
	 * True when the system lists the camera-flash feature; decides whether the flash button is
	 * ever shown.
	 */
	boolean hasFlashLight;

	private GoogleFaceDetect googleFaceDetect = null;
	/**
	 * Screen ratio from FaceUtil, passed with 800 to CAMPara to choose the picture size.
	 */
	float previewRate = -1f;
	/**
	 * Display size at creation, passed to CameraUtil in startPreView to match a preview size.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * True when the device reports more than one camera; controls whether the switch button is
	 * re-shown.
	 */
	boolean hasFrontCamera = false;
	/**
	 * mWidth and mHeight hold the latest surface size from surfaceChanged; setPara uses them to
	 * reselect sizes when zooming.
	 */
	private int mHeight;
	private int mWidth;
	/**
	 * Flipped on every startPreView call, so successive calls alternate between passing
	 * width-first and height-first to CameraUtil.
	 */
	private boolean isPortrait = true;

	/** 自定义的弹出框类 */

	private ToastUtil toast;
	/**
	 * Created on the main thread, so its messages update views directly.
	 */
	private MainHandler mMainHandler;
	private SpringProgressView progressView;
	private TextView confiTv;
	/**
	 * Guidance text shown once in onCreate.
	 */
	public static final String MESSAGE = "请在光线充足并且不是逆光的环境下，将人脸正对摄像头";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_checkout2);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();

		/** 消息提示框构造 */
		toast = new ToastUtil(this);
		toast.show(MESSAGE);

		Intent intent = this.getIntent();
		// Defaults when extras are missing: position 0, back camera (1), type 0, picName null.
		if (intent != null) {
			imgInspectionNameList = intent
					.getStringArrayListExtra("imgNameList");
			if (imgInspectionNameList == null) {
				imgInspectionNameList = new ArrayList<String>();
			}

			positionOfUncollectedList = intent.getIntExtra(
					INTENT_LISTVIEW_POSITION, 0);
			cameraPosition = intent.getIntExtra(CAMERA_POSITION, 1);
			picName = intent.getStringExtra(PIC_NAME);
			type = intent.getIntExtra(TYPE, 0);
		}

		// Width and height come from the display in its current orientation.
		previewRate = FaceUtil.getScreenRate(FaceCaptureActivity2.this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		initViews();
		initLoginoutView();

		final PackageManager pm = getPackageManager();

		hasFlashLight = false;
		// Scans the system feature list rather than the camera parameters, so a device can list a
		// flash that a given camera lacks; the flash listener checks torch support again.
		for (FeatureInfo feature : pm.getSystemAvailableFeatures()) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
				hasFlashLight = true;
				break;
			}
		}
		if (!hasFlashLight) {
			img_flashlight.setVisibility(View.GONE);
		}
		// With zero or one camera the switch button is hidden and the back camera is forced,
		// whatever the intent asked for.
		if (this.getCameraCount() <= 1) {
			img_camera_alter.setVisibility(View.GONE);
			cameraPosition = 1;
		} else {
			hasFrontCamera = true;
		}
		surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
		holder = surfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);// 屏幕常亮
		// The camera is opened and previewed only from this callback, not from onCreate.
		holder.addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数

		// The preview angle and EXIF tables read the display rotation when they run, so they
		// follow whatever rotation the sensor produces.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		initFaceDetection();
	}

	/**
	 * The handler must exist before GoogleFaceDetect, which receives it.
	 */
	private void initFaceDetection() {
		mMainHandler = new MainHandler();

		// Google 人脸检测
		googleFaceDetect = new GoogleFaceDetect(this.getApplicationContext(),
				mMainHandler);
	}

	/**
	 * Runs only when the camera reports it can detect at least one face; platform exceptions, such
	 * as starting detection while it is already running, are logged rather than thrown.
	 */
	private void startGoogleFaceDetect() {
		try {
			if (camera != null) {
				Parameters params = camera.getParameters();
				if (params.getMaxNumDetectedFaces() > 0) {

					camera.setFaceDetectionListener(googleFaceDetect);
					camera.startFaceDetection();
				}
			}
		} catch (Exception e) {
			CAMLog.e("faceTag", "start faceDetect e=" + e.toString());
		}
	}

	/**
	 * getParameters is outside the try, so callers must hold a live camera; besides stopping
	 * detection it zeroes the progress bar and clears the score text.
	 */
	private void stopGoogleFaceDetect() {
		if (camera != null) {
			Parameters params = camera.getParameters();
			if (params.getMaxNumDetectedFaces() > 0) {
				camera.setFaceDetectionListener(null);
				try {
					camera.stopFaceDetection();
				} catch (Throwable e) {
					e.printStackTrace();
					CAMLog.e("faceTag", "stopdetect e=" + e.toString());
				}
				progressView.setCurrentCount(0);
				confiTv.setText("");
			}
		}
	}

	// 初始化视图
	private void initViews() {

		confiTv = (TextView) this.findViewById(R.id.confidence);
		progressView = (SpringProgressView) this
				.findViewById(R.id.confidence_progrss);
		// A maximum of 100 matches the score range MainHandler accepts.
		progressView.setMaxCount(100f);

		img_camera = (ImageView) this.findViewById(R.id.img_camera);
		img_flashlight = (ImageView) this.findViewById(R.id.img_flashlight);
		img_camera_alter = (ImageView) this
				.findViewById(R.id.img_befor_after_alter);
		img_return = (ImageView) this.findViewById(R.id.img_return);
		img_confirm = (ImageView) this.findViewById(R.id.img_confirm);
		img_splash_up = (ImageView) this.findViewById(R.id.img_splash_up);
		img_splash_down = (ImageView) this.findViewById(R.id.img_splash_down);
		cancel = (TextView) this.findViewById(R.id.cancel_text);
		submit = (TextView) this.findViewById(R.id.submit_text);

		// 根据屏幕高度设置上下遮罩层高度 相等
		img_splash_up.getLayoutParams().height = (proportion.layoutH - proportion.titleH) / 2;

		img_return.setOnClickListener(new btnReturnClickListener());
		img_confirm.setOnClickListener(new btnConfirmClickListener());
		img_camera.setOnClickListener(new btnCameraClickListener());
		img_flashlight.setOnClickListener(new btnFlashLightClickListener());
		img_camera_alter.setOnClickListener(new btnAlterClickListener());
		cancel.setOnClickListener(new cancelOnclick());
		submit.setOnClickListener(new submitOnclick());

		cancel.setText("重拍");
		submit.setText("确定");
	}

	// 初始化退出动画
	public void initLoginoutView() {
		animation_up_exit = AnimationUtils.loadAnimation(this,
				R.anim.camerasplash_up_exit);
		animation_down_exit = AnimationUtils.loadAnimation(this,
				R.anim.camerasplash_down_exit);
	}

	// 隐藏打开相机时上下imgView
	public void hideImgSplash() {
		// Plays the exit animations while hiding both masks; called right after surfaceCreated
		// tries to open the camera.
		img_splash_up.setAnimation(animation_up_exit);
		img_splash_up.setVisibility(View.GONE);
		img_splash_down.setAnimation(animation_down_exit);
		img_splash_down.setVisibility(View.GONE);
		isFirstShowSurface = false;
	}

	/**
	 * 退出该界面
	 */
	private void returnForwardActivity() {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}

	// 切换前后摄像头(2.3版本用到的api，所以需进行手机系统检测)
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void alterCameraPosition() {
		// Order per branch: stop preview and detection, release, open the other camera, restart
		// preview, then schedule detection 1500 ms later, because stopping it removed the
		// listener. If open throws, camera stays null and startPreView does nothing.
		if (camera == null)
			return;
		if (getCameraCount() >= 1 && camera != null) {
			if (cameraPosition == 1) {
				camera.stopPreview();

				stopGoogleFaceDetect();
				camera.release();
				camera = null;
				try {
					camera = Camera.open(FindFrontCamera());
				} catch (Throwable e) {
					e.printStackTrace();
					CAMLog.e("faceTag", "open() e=" + e.toString());
				}
				this.startPreView();
				mMainHandler.sendEmptyMessageDelayed(MainHandler.WHAT_START_FD,
						1500);

				cameraPosition = 0;
			} else {
				stopGoogleFaceDetect();

				camera.stopPreview();
				camera.release();
				camera = null;
				try {
					camera = Camera.open(FindBackCamera());
				} catch (Throwable e) {
					e.printStackTrace();
					CAMLog.e("faceTag", "open() e=" + e.toString());
				}
				this.startPreView();
				mMainHandler.sendEmptyMessageDelayed(MainHandler.WHAT_START_FD,
						1500);

				cameraPosition = 1;
			}
		}
	}

	// 寻找前置摄像头
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int FindFrontCamera() {
		// Returns the first front-facing index, or -1 below API 9 or when none exists;
		// Camera.open(-1) then throws, and every caller catches it.
		if (Build.VERSION.SDK_INT >= 9) {
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras(); // get cameras number

			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
					return camIdx;
				}
			}
		}
		return -1;
	}

	// 寻找后置摄像头
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int FindBackCamera() {
		if (Build.VERSION.SDK_INT >= 9) {
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras(); // get cameras number

			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					return camIdx;
				}
			}
		}
		return -1;
	}

	// 获取摄像头数(2.3版本用到的api，所以需进行手机系统检测)
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getCameraCount() {
		// Below API 9 this reports 0, which hides the switch button in onCreate.
		if (Build.VERSION.SDK_INT >= 9) {
			int cameraCount = 0;
			cameraCount = Camera.getNumberOfCameras(); // get cameras number
			return cameraCount;
		} else {
			return 0;
		}
	}

	// 将拍下来的照片存放在SD卡中
	public void saveToSDCard(byte[] data) throws IOException {
		// Called from MyPictureCallback on the JPEG bytes; any exception thrown here leaves
		// isFinish false.
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		/** 保存路径 */
		String savePath = Tools.getPictureSavePath(this, type);
		// With no save path nothing is written, yet isFinish is set so submit can still return.
		if (savePath == null || "".equals(savePath)) {
			isFinish = true;
			return;
		}
		File dir = new File(savePath);
		if (!dir.exists()) {
			// mkdir creates only the last directory level.
			dir.mkdir();
		}

		// An existing file with the same name is reused and overwritten by the stream below.
		File file = new File(savePath + File.separator + picName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			throw e;
		}

		try {
			OutputStream outStream = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(outStream);
			bos.write(data);
			// Closing the buffered stream flushes it before the file is reopened for EXIF.
			bos.close();
			outStream.close();
		} catch (FileNotFoundException e) {
			throw e;
		}

		// The orientation tag comes from the display rotation at save time, not at shutter time.
		ExifInterface exifInterface = new ExifInterface(savePath
				+ File.separator + picName);
		String orientationString;
		if (cameraPosition == 1) {// 后置摄像头
			int orientation = getRealDegree();
			orientationString = String.valueOf(orientation);
		} else {// 前置摄像头
			int orientation = getFrontRealDegree();
			orientationString = String.valueOf(orientation);
		}
		exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
				orientationString);
		// A failure to write EXIF is ignored and the photo still counts as saved.
		try {
			exifInterface.saveAttributes();
		} catch (IOException e) {
		}
		isFinish = true;
	}

	// 求出最理想的PreviewSize(宽高之和与给定宽高之和的差最小)
	private Size getBestPreviewSize(Camera.Parameters params,
			int surfaceViewWidth, int surfaceViewHeight) {

		params.getSupportedPreviewSizes();
		final int surfaceWidthPlusHeight = surfaceViewHeight + surfaceViewWidth;
		Size bestSize = null;

		for (Size size : params.getSupportedPreviewSizes()) {

			if (bestSize == null) {
				bestSize = size;
			} else {
				int newArea = size.width + size.height;
				if (surfaceWidthPlusHeight - newArea < surfaceWidthPlusHeight
						- (bestSize.width + bestSize.height)) {
					bestSize = size;
				}
			}
		}

		return bestSize;
	}

	// 获取预览画面的旋转角度
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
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

	/*
	 * getRealDegree:获得后置相机照片的EXIF方向值
	 */
	public int getRealDegree() {
		int orientation = 6;
		int rotation = this.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {

		case Surface.ROTATION_270:
			orientation = 3;
			break;

		case Surface.ROTATION_90:
			orientation = 0;
			break;
		case Surface.ROTATION_180:
			orientation = 8;
			break;
		default:
			orientation = 6;
		}
		return orientation;
	}

	/**
	 * 获取前置相机照片的EXIF方向值
	 * 
	 * @return
	 */
	public int getFrontRealDegree() {
		int orientation = 8;
		int rotation = this.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_270:
			orientation = 3;
			break;

		case Surface.ROTATION_90:
			orientation = 0;
			break;
		case Surface.ROTATION_180:
			orientation = 6;
			break;
		default:
			orientation = 8;
		}
		return orientation;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 11 replaces the name list.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == FORRESULT_REQUESTCODE_PHOTO_PREVIEW) {
			imgInspectionNameList = data.getStringArrayListExtra("imgNameList");
		}
	}

	// 开启预览
	private void startPreView() {

		if (camera != null) {
			Camera.Parameters params = camera.getParameters();

			maxzoom = params.getMaxZoom();
			CAMLog.v("respon", "maxzoom=" + maxzoom);
			// Zero max zoom falls back to 20 so meanValue stays positive, e.g. 20 gives steps of
			// 4.
			if (maxzoom <= 0) {
				maxzoom = 20;
			}
			meanValue = (int) (maxzoom / 5);

			Size previewSize = null;
			if (isPortrait) {
				previewSize = CameraUtil.getCloselyPreSize(true, screenWidth,
						screenHeight, params.getSupportedPreviewSizes());
				isPortrait = false;
			} else {
				previewSize = CameraUtil.getCloselyPreSize(false,
						screenHeight, screenWidth,
						params.getSupportedPreviewSizes());
				isPortrait = true;
			}
			params.setPreviewSize(previewSize.width, previewSize.height);
			Camera.Size pictureSize = CAMPara.getInstance().getPropPictureSize(
					params.getSupportedPictureSizes(), previewRate, 800);
			params.setPictureSize(pictureSize.width, pictureSize.height);

			// Sizes must be applied before starting the preview; the display orientation is set
			// separately because it is not a parameter.
			camera.setParameters(params);

			camera.setDisplayOrientation(getPreviewDegree(FaceCaptureActivity2.this));
			CAMPara.getInstance().printSupportFocusMode(params);
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {// 连续对焦模式
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			try {
				// The holder must be attached before startPreview; failures are printed and the
				// preview simply stays blank.
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Throwable e) {

				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down press of Back finishes; repeats and up events go to the default
		// handling.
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
	 * 缩放
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = event.getPointerCount();
		int action = event.getAction();
		// Only gestures with exactly two pointers count; a third finger makes both branches skip.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
				&& count == 2) {
			int xlen = Math.abs((int) event.getX(0) - (int) event.getX(1));
			int ylen = Math.abs((int) event.getY(0) - (int) event.getY(1));
			nLenStart = Math.sqrt((double) xlen * xlen + (double) ylen * ylen);
		} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
				&& count == 2) {
			int xlen = Math.abs((int) event.getX(0) - (int) event.getX(1));
			int ylen = Math.abs((int) event.getY(0) - (int) event.getY(1));
			double nLenEnd = Math.sqrt((double) xlen * xlen + (double) ylen * ylen);
			if (nLenEnd > nLenStart) {
				progress += meanValue;
				if (progress <= maxzoom) {
					setPara(progress);
				} else {
					progress = maxzoom;
				}
			} else {
				progress -= meanValue;
				if (progress >= 0) {
					setPara(progress);
				} else {
					progress = 0;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reselects preview and picture sizes from mWidth through CAMPara before setting the zoom; if
	 * CAMPara returns no preview size, nothing changes, zoom included.
	 */
	public void setPara(int para) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();

		Size approximate = CAMPara.getInstance().getPreviewSize(
				params.getSupportedPreviewSizes(), mWidth);
		if (approximate != null) {
			params.setPreviewSize(approximate.width, approximate.height);
			Size pictureSize = CAMPara.getInstance().getPictureSize(
					params.getSupportedPictureSizes(), mWidth);
			params.setPictureSize(pictureSize.width, pictureSize.height);
			try {
				params.setZoom(para);
				camera.setParameters(params);
			} catch (Throwable e) {
				// On failure a fresh parameter set gets only the largest preview size, without the
				// zoom or picture size that failed to apply.
				Camera.Parameters newParams = camera.getParameters();
				Size bestPreviewSize = getBestPreviewSize(params, mWidth,
						mHeight);
				if (bestPreviewSize != null) {
					newParams.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
					try {
						camera.setParameters(newParams);
					} catch (Throwable t) {
						CAMLog.e("faceTag", "setPara e=" + t.toString());
					}
				}
			}
		}
	}

	// 监听各个相机事件
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			// Each call restarts the preview and schedules another detection start, which
			// startGoogleFaceDetect tolerates by catching the error.
			mWidth = width;
			mHeight = height;
			startPreView();
			mMainHandler.sendEmptyMessageDelayed(MainHandler.WHAT_START_FD,
					1500);

		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The front camera is found by index; otherwise Camera.open() with no argument opens
			// the default back-facing camera.
			try {
				// 检测摄像头
				if (cameraPosition == 0) {
					try {
						camera = Camera.open(FindFrontCamera());
					} catch (Throwable e) {
						e.printStackTrace();
						CAMLog.e("faceTag", "open() e=" + e.toString());
					}
				} else {
					try {
						camera = Camera.open();
					} catch (Throwable e) {
						e.printStackTrace();
						CAMLog.e("faceTag", "open() e=" + e.toString());
					}
				}

				hideImgSplash();
				hasCameraReleased = false;
				// 恢复拍照界面的按钮状态
				Handler handler = new Handler();
				long delayMillis = 200;
				handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						// Restores the shooting buttons hidden during a capture; flash and switch
						// reappear only when the device has them.
						if (cancel != null && submit != null) {
							img_return.setVisibility(View.VISIBLE);
							img_camera.setVisibility(View.VISIBLE);
							img_camera.setClickable(true);
							img_camera_alter.setClickable(true);
							cancel.setVisibility(View.GONE);
							submit.setVisibility(View.GONE);
							if (hasFlashLight) {
								img_flashlight.setVisibility(View.VISIBLE);
							}
							if (hasFrontCamera) {
								img_camera_alter.setVisibility(View.VISIBLE);
							}
						}
					}
				}, delayMillis);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releasing hands the camera back to the system; hasCameraReleased stops a pending
			// retake from restarting this object.
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				hasCameraReleased = true;
				camera = null;
				surfaceView = null;
			}
		}
	}

	// 自动聚焦后给出反馈监听类
	private final class autoFocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera focusedCamera) {

			if (camera == null)
				return;

			// The shutter callback blocks its delivering thread for one second; no raw callback is
			// requested, and the JPEG goes to MyPictureCallback.
			camera.takePicture(new ShutterCallback() {// 快门瞬间调用

						@Override
						public void onShutter() {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null, new MyPictureCallback());

		}
	}

	// 自定义内部类可以获取经过聚焦镜头获得的图片
	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				camera.stopPreview();
				saveToSDCard(data);
			} catch (Exception e) {
				// On failure the buttons become clickable again, while isFinish stays false so
				// submit keeps showing the saving notice.
				e.printStackTrace();
				img_camera.setClickable(true);
				img_camera_alter.setClickable(true);
			}

		}
	}

	// 切换前后置摄像头按钮监听
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private class btnAlterClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			alterCameraPosition();

		}
	}

	// 开灯按钮实现类
	private class btnFlashLightClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Turning off always writes FLASH_MODE_OFF; turning on is skipped with no feedback
			// when the camera lacks torch mode.
			if (camera != null) {
				parameters = camera.getParameters();
				if (isFlashLightOpen) {
					img_flashlight.setBackgroundResource(R.drawable.photo_flash_o);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
					isFlashLightOpen = false;
				} else {
					List<String> flashModes = parameters.getSupportedFlashModes();
					if (flashModes == null
							|| !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						return;
					}
					img_flashlight.setBackgroundResource(R.drawable.photo_flash_c);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					isFlashLightOpen = true;
				}
			}

		}
	}

	// 拍照按钮监听事件
	private class btnCameraClickListener implements OnClickListener {
		/**
		 * Disabling capture and switch prevents a second autoFocus or a camera swap while a
		 * picture is pending; isFinish is reset here before the new photo is saved.
		 */
		public void onClick(View v) {
			if (camera != null) {
				img_camera.setClickable(false);
				img_camera_alter.setClickable(false);
				isFinish = false;
				camera.autoFocus(new autoFocusCallback());
				cancel.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				img_return.setVisibility(View.GONE);
				img_camera.setVisibility(View.INVISIBLE);
				img_camera_alter.setVisibility(View.INVISIBLE);
				img_flashlight.setVisibility(View.INVISIBLE);
			}

		}
	}

	public class cancelOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The preview restarts 200 ms later only if the camera is still open, and the buttons
			// are re-enabled only then.
			img_return.setVisibility(View.VISIBLE);
			img_camera.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
			// 延时重新开启预览
			Handler handler = new Handler();
			long delayMillis = 200;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (camera != null) {
						if (!hasCameraReleased) {
							camera.startPreview();
							img_camera.setClickable(true);
							img_camera_alter.setClickable(true);

							if (hasFlashLight) {
								img_flashlight.setVisibility(View.VISIBLE);
							}
							if (hasFrontCamera) {
								img_camera_alter.setVisibility(View.VISIBLE);
							}
						}
					}

				}
			}, delayMillis);
			// Face detection stops after takePicture, so it is rescheduled here 1500 ms later.
			mMainHandler.sendEmptyMessageDelayed(MainHandler.WHAT_START_FD,
					1500);
		}
	}

	private class submitOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// While the save is still running, or after it failed, the user only sees a notice and
			// the activity stays open.
			if (isFinish) {
				Intent intent = new Intent();
				intent.putExtra(PIC_NAME, picName);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				T.showShort(FaceCaptureActivity2.this, "正在保存···");
			}
		}
	}

	// 返回按钮监听事件
	private class btnReturnClickListener implements OnClickListener {
		public void onClick(View v) {
			returnForwardActivity();
		}
	}

	// 确定按钮监听事件
	private class btnConfirmClickListener implements OnClickListener {
		public void onClick(View v) {

		}
	}

	/**
	 * Its codes are 0 for a face array, 1 to start detection, 2 to zero the bar, and 3 to zero the
	 * bar and show a multiple-face notice.
	 */
	private class MainHandler extends Handler {
		static final int WHAT_STOP = 2;
		static final int WHAT_POST_ATTACH = 3;
		static final int WHAT_START_FD = 1;
		static final int WHAT_DETECTION_RESULT = 0;

		@Override
		public void handleMessage(Message msg) {
			// The score text is cleared on every message, so it shows only while single-face
			// results keep arriving.
			confiTv.setText("");
			switch (msg.what) {
			case WHAT_DETECTION_RESULT: {
				Camera.Face[] faces = (Camera.Face[]) msg.obj;
				// Only exactly one face updates the bar; a score of 73 sets the bar to 73 of 100
				// and shows "73", while 0 or anything above 100 hides both.
				if (faces.length == 1) {
					Camera.Face face = faces[0];
					int confi = face.score;
					CAMLog.e("faceTag", "confi = " + confi);

					progressView.setCurrentCount(confi);
					if (confi == 0 || confi > 100) {
						confiTv.setText("");
						progressView.setVisibility(View.INVISIBLE);
					} else {
						progressView.setVisibility(View.VISIBLE);
						confiTv.setText(String.valueOf(confi));
					}

				}

			}
				break;
			case WHAT_START_FD: {

				startGoogleFaceDetect();
			}
				break;

			case WHAT_STOP: {
				progressView.setCurrentCount(0);
			}
				break;
			case WHAT_POST_ATTACH: {

				progressView.setCurrentCount(0);

				Toast.makeText(FaceCaptureActivity2.this, "检测到多张人脸", Toast.LENGTH_SHORT).show();
				}
				break;
			}

			super.handleMessage(msg);
		}
	}

}
