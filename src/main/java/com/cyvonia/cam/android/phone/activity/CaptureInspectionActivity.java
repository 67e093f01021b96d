/*
 * Runs a full-screen photo capture screen: it opens the back or front camera on a SurfaceView,
 * lets the user pinch to zoom, toggle the torch and switch cameras, then takes one picture and
 * writes it under a directory from Tools with the file name passed in the intent. onCreate reads
 * the intent extras, wires the views and registers SurfaceCallback. surfaceCreated then opens the
 * camera, and surfaceChanged picks the preview and picture sizes, sets the zoom step and starts
 * the preview. The shutter runs autofocus, then takePicture, then saveToSDCard. Submit returns the
 * picture name as RESULT_OK only after isFinish is set. The camera, cameraPosition (1 back, 0
 * front), isPortrait and the surface size in mWidth/mHeight are shared by the callbacks and
 * listeners.
 */
package com.cyvonia.cam.android.phone.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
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

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.utils.CAMPara;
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

public class CaptureInspectionActivity extends BaseWatcherActivity {

	private Camera camera;
	private Camera.Parameters parameters = null;
	private int maxzoom;// 最大的变焦比例
	private int meanValue;// 每次变焦的步长
	
	private ImageView img_camera = null;
	private ImageView img_return = null;
	private ImageView img_confirm = null;
	private ImageView img_flashlight = null;
	private ImageView img_camera_alter = null;
	private ImageView img_splash_up = null;
	private ImageView img_splash_down = null;

	private TextView cancel;
	private TextView submit;

	private Animation animation_up_exit;
	private Animation animation_down_exit;
	private LayoutProportion proportion = null;
	private CAMApp app = null;
	public static final String TYPE = "type";
	Bundle bundle = null;
	private boolean isFlashLightOpen = false;
	/**
	 * Set true in surfaceDestroyed and false in surfaceCreated, so the delayed restart in
	 * cancelOnclick never starts preview on a released camera.
	 */
	private boolean hasCameraReleased = false;
	private boolean isFirstShowSurface = true;

	private ArrayList<String> imgInspectionNameList = null;
	private static final int FORRESULT_REQUESTCODE_PHOTO_PREVIEW = 11;
	/**
	 * Cleared when the shutter is pressed and set at the end of saveToSDCard in both branches;
	 * submit refuses to return until it is true.
	 */
	private boolean isFinish = false;
	public static final String CAMERA_POSITION = "camera_position";
	
	/**
	 * 1 selects the default (back) camera and 0 the front one; forced back to 1 when the device
	 * has at most one camera and after every configuration change.
	 */
	private int cameraPosition = 1;
	/**
	 * Distance between the two fingers when the second one touched down, compared on lift to
	 * decide zoom in or out.
	 */
	private double nLenStart = 0;
	/**
	 * Current zoom index, kept within 0..maxzoom by onTouchEvent.
	 */
	int progress = 0;
	
	public static final String PIC_NAME = "picname";
	private String picName;
	private SurfaceHolder holder;
	private SurfaceView surfaceView;
	private int type;
	/**
	 * Starts true and is flipped on every surfaceChanged, so successive calls alternate which
	 * screen dimensions go to getCloselyPreSize.
	 */
	private boolean isPortrait = true;

	/**
	 * Captured once in onCreate and reused for the screen-ratio preview sizes, including after
	 * rotation.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Reads the caller's extras, builds the UI and defers opening the camera to SurfaceCallback,
	 * because the camera needs a ready surface.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_checkout);
		app = (CAMApp) getApplication();// 取得全局变量
		proportion = app.getProportion();
		//取屏幕的宽高,就是屏幕的长宽，否则预览图显示不正常
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Intent intent = getIntent();
		if (intent != null) {
			imgInspectionNameList = intent
					.getStringArrayListExtra("imgNameList");
			// A missing list becomes an empty one so later code never sees null.
			if (imgInspectionNameList == null)
				imgInspectionNameList = new ArrayList<String>();
			positionOfUncollectedList = intent.getIntExtra(
					INTENT_LISTVIEW_POSITION, 0);
			cameraPosition = intent.getIntExtra(CAMERA_POSITION, 1);
			picName = intent.getStringExtra(PIC_NAME);
			type = intent.getIntExtra(TYPE, 0);
		}
		initViews();
		initLoginoutView();
		boolean hasFlash = false;
		
		// Scans the system features for camera flash support and hides the torch button when it is
		// absent.
		FeatureInfo[] fs = getPackageManager()
				.getSystemAvailableFeatures();
		for (FeatureInfo f : fs) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				hasFlash = true;
				break;
			}
		}

		if (!hasFlash) {
			img_flashlight.setVisibility(View.GONE);
		}
		
		// With zero or one camera the switch button is hidden, and the back camera is forced even
		// if the intent asked for the front one.
		if(getCameraCount()<=1){
			img_camera_alter.setVisibility(View.GONE);
			cameraPosition = 1;
		}
		
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		holder = surfaceView.getHolder();
		// Older platforms require push-buffer surfaces for camera preview; newer ones ignore this
		// call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);
		holder.addCallback(new SurfaceCallback());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	private int positionOfUncollectedList;
	public static final String INTENT_LISTVIEW_POSITION = "listview_position";

	/**
	 * Looks up every view and attaches the listeners; onConfigurationChanged calls it again after
	 * setContentView, because the earlier references point at the discarded layout.
	 */
	private void initViews() {
		img_camera = (ImageView) findViewById(R.id.img_camera);
		img_flashlight = (ImageView) findViewById(R.id.img_flashlight);
		img_camera_alter = (ImageView) findViewById(R.id.img_befor_after_alter);
		img_return = (ImageView) findViewById(R.id.img_return);
		img_confirm = (ImageView) findViewById(R.id.img_confirm);
		img_splash_up = (ImageView) findViewById(R.id.img_splash_up);
		img_splash_down = (ImageView) findViewById(R.id.img_splash_down);

		cancel = (TextView) findViewById(R.id.cancel_text);
		submit = (TextView) findViewById(R.id.submit_text);

		(img_splash_up.getLayoutParams()).height = (proportion.layoutH
				- proportion.titleH) / 2;
		
		img_return.setOnClickListener(new btnReturnClickListener());
		img_confirm.setOnClickListener(new btnConfirmClickListener());
		img_camera.setOnClickListener(new btnCameraClickListener());
		img_flashlight.setOnClickListener(new btnFlashLightClickListener());
		img_camera_alter.setOnClickListener(new btnAlterClickListener());
		cancel.setOnClickListener(new cancelOnclick());
		submit.setOnClickListener(new submitOnclick());

	}

	/**
	 * 初始化闪屏退出的动画
	 */
	public void initLoginoutView() {
		animation_up_exit = AnimationUtils.loadAnimation(this,
				R.anim.camerasplash_up_exit);
		animation_down_exit = AnimationUtils.loadAnimation(this,
				R.anim.camerasplash_down_exit);

	}

	/**
	 * Called from surfaceCreated once the preview display is attached, so the splash halves slide
	 * away only when a camera is ready.
	 */
	public void hideImgSplash() {
		img_splash_up.setAnimation(animation_up_exit);
		img_splash_up.setVisibility(View.GONE);
		img_splash_down.setAnimation(animation_down_exit);
		img_splash_down.setVisibility(View.GONE);
		isFirstShowSurface = false;
	}

	/**
	 * Finishing without setResult hands the caller RESULT_CANCELED.
	 */
	private void returnForwardActivity() {
		finish();
	}

	/**
	 * Releases the open camera, opens the one facing the other way, reapplies sizes and display
	 * orientation, then restarts preview; nothing happens while camera is null, e.g. between
	 * surfaceDestroyed and surfaceCreated.
	 */
	@TargetApi(9)
	private void alterCameraPosition() {
		if (getCameraCount() >= 1) {
			if (camera != null) {
				if (cameraPosition == 1) {
					camera.stopPreview();
					camera.release();
					camera = null;
					try {
						camera = Camera.open(FindFrontCamera());
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Uses mWidth from the last surfaceChanged to pick the new camera's sizes.
					setParaWithoutPro();
					camera.setDisplayOrientation(getPreviewDegree(this));
					cameraPosition = 0;
				} else {
					camera.stopPreview();
					camera.release();
					camera = null;
					try {
						camera = Camera.open(FindBackCamera());
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					setParaWithoutPro();
					camera.setDisplayOrientation(getPreviewDegree(this));
					cameraPosition = 1;
				}
				// The size just set by setParaWithoutPro is then replaced by the supported preview
				// size closest to the screen, always passing the portrait flag.
				parameters = camera.getParameters();
				Camera.Size size = CameraUtil.getCloselyPreSize(true, screenWidth, screenHeight, parameters.getSupportedPreviewSizes());
				//强制旋转了
				parameters.setPreviewSize(size.width, size.height);
				try {
					// If the camera rejects the parameters, the app records the failure in its
					// config flag, shows a long toast and closes the screen.
					camera.setParameters(parameters);
				} catch (Throwable e) {
					CAMApp.getInstance().setConfigIsCustomCameraFailed(true);
					T.showLong(CAMApp.getInstance(),
							"\u8bf7\u91cd\u65b0\u5c1d\u8bd5\u62cd\u7167");
					finish();
				}
				camera.startPreview();
			}
		}
	}

	@TargetApi(9)
	private int FindFrontCamera() {
		if (Build.VERSION.SDK_INT >= 9) {
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras();// 得到摄像头的个数
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);// 得到每一个摄像头的信息
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					// 代表摄像头的方位，CAMERA_FACING_FRONT前置
					// CAMERA_FACING_BACK后置
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	@TargetApi(9)
	private int FindBackCamera() {
		if (Build.VERSION.SDK_INT >= 9) {

			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras(); // 得到摄像头的个数
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo); // 得到每一个摄像头的信息
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	@TargetApi (9)
	private int getCameraCount() {
		if (Build.VERSION.SDK_INT >= 9) {
			return Camera.getNumberOfCameras();
		} else {
			return 0;
		}
	}

	/**
	 * Freezes the preview on the captured frame and saves the JPEG. On success the shutter and
	 * switch buttons stay disabled until cancel restarts preview; on failure they are re-enabled
	 * at once.
	 */
	private final class MyPictureCallback implements PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {

				camera.stopPreview();
				saveToSDCard(data);
				
			} catch (Exception e) {
				e.printStackTrace();
				img_camera.setClickable(true);
				img_camera_alter.setClickable(true);
			}
		}
	}

	/**
	 * Takes the picture whether or not focus succeeded, using the activity's camera field rather
	 * than the callback argument.
	 */
	private final class autoFocusCallback implements AutoFocusCallback {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			CaptureInspectionActivity.this.camera.takePicture(null, null, new MyPictureCallback());
		}

	}

	/**
	 * Writes the JPEG to picName inside the directory for type, then stamps an EXIF orientation:
	 * getRealDegree for the back camera, getFrontRealDegree for the front. With no directory path
	 * nothing is written, yet isFinish is still set.
	 */
	public void saveToSDCard(byte[] data) throws IOException {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String picDirPath = Tools.getPictureSavePath(this, type);
		if(picDirPath!=null&&!"".equals(picDirPath)){
			File dir = new File(picDirPath);
			// mkdir creates only the last path level, so the parent must already exist.
			if (!dir.exists())
				dir.mkdir();
			File captureFile = new File(picDirPath + File.separator
					+ picName);
			try {
				// A failed createNewFile is ignored; FileOutputStream below creates or truncates
				// the file anyway, so a new capture replaces the old one of the same name.
				captureFile.createNewFile();
			} catch (IOException e) {
			}
			try {
				OutputStream outputStream = new FileOutputStream(captureFile);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						outputStream);
				bufferedOutputStream.write(data);
				bufferedOutputStream.close();
				outputStream.close();
			} catch (FileNotFoundException e) {

			}
			// ExifInterface reads the file from disk, so it must run after the JPEG bytes are
			// fully written and closed.
			ExifInterface exif = new ExifInterface(picDirPath + File.separator
					+ picName);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION,
					cameraPosition == 1 ? String.valueOf(getRealDegree())
							: String.valueOf(getFrontRealDegree()));
			try {
				exif.saveAttributes();
			} catch (IOException e) {
			}
			isFinish = true;
		}else{
			isFinish = true;
		}
	}
	
	/**
	 * Returns an exact match for the surface size if one exists, otherwise the size with the
	 * nearest width/height ratio; strict comparison keeps the first of equal candidates, and an
	 * empty list gives null.
	 */
	public static Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight,
            List<Size> preSizeList) {
        int ReqTmpWidth;
        int ReqTmpHeight;
        // 当屏幕为垂直的时候需要把宽高值进行调换，保证宽大于高
        if (isPortrait) {
            // Portrait swaps the values so width is the long side, e.g. 1080x1920 becomes
            // 1920x1080.
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }
        //先查找preview中是否存在与surfaceview相同宽高的尺寸
        for(Size size : preSizeList) {
            if((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
            	return size;
            }
        }
 
        // 得到与传入的宽高比最接近的size
        float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Size retSize = null;
        for (Size size : preSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }
	
	/**
	 * 
	 * 找到比例最合适的尺寸
	 */
	private Camera.Size getBestPreviewSize(Camera.Parameters parameters,
			int width, int height) {
		List<Size> sizeList = parameters.getSupportedPreviewSizes();
		Size best = null;
		for (Size size : sizeList) {
			if (best == null) {
				best = size;
			} else {
				int newX = size.width;
				int newY = size.height;

				int savedDiff = (width - best.width) + (height - best.height);
				int newDiff = (width - newX) + (height - newY);

				if (newDiff < savedDiff) {
					best = size;
				}
			}
		}
		return best;
	}

	/**
	 * 手机在不同系统中的横竖屏旋转角度调节
	 */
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
	 * Maps display rotation to the EXIF orientation code stored for back-camera shots, e.g.
	 * ROTATION_0 gives 6.
	 */
	public int getRealDegree() {
		int degree = 6;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degree = 6;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 8;
			break;
		case Surface.ROTATION_270:
			degree = 3;
			break;
		}
		return degree;
	}

	/**
	 * Front-camera counterpart of getRealDegree, with the codes for ROTATION_0 and ROTATION_180
	 * swapped (8 and 6).
	 */
	public int getFrontRealDegree() {
		int degree = 8;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degree = 8;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 6;
			break;
		case Surface.ROTATION_270:
			degree = 3;
			break;
		}
		return degree;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == FORRESULT_REQUESTCODE_PHOTO_PREVIEW) {
				imgInspectionNameList = data
						.getStringArrayListExtra("imgNameList");
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			returnForwardActivity();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Owns the camera's lifetime: opened on surface creation, configured on every size change,
	 * released on destruction.
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera != null) {

				mWidth = width;
				mHeight = height;
				Camera.Size size;
				Camera.Parameters parameters = camera.getParameters();
				size = CAMPara.getInstance().getPreviewSize( parameters.getSupportedPreviewSizes(), width);
				
				maxzoom = parameters.getMaxZoom();
				CAMLog.v("respon", "maxzoom="+maxzoom);
				// 当最大的变焦不合法，或者读到的不合法，我们需要给它能变焦的可能，先置20 
				if (maxzoom <= 0) {
					// Example: maxzoom 30 gives a step of 6, so five spreads reach full zoom; a
					// reported 0 becomes 20 with step 4.
					maxzoom = 20;
				}
				meanValue = maxzoom / 5;
				CAMLog.v("respon", "maxzoom=" + maxzoom + " meanValue="
						+ meanValue);
				
				if (size != null) {
					parameters.setPreviewSize(size.width, size.height);
					size = CAMPara.getInstance().getPictureSize(
							parameters.getSupportedPictureSizes(), width);
					parameters.setPictureSize(size.width, size.height);
					try {
						// If the CAMPara sizes are rejected, it retries on fresh parameters with
						// only getBestPreviewSize's preview size.
						camera.setParameters(parameters);
					} catch (Throwable e) {
						Camera.Parameters parameters1 = camera.getParameters();
						Camera.Size size1 = size;
						size = getBestPreviewSize(parameters, width, height);
						
						if (size != null) {
							parameters1.setPreviewSize(size.width, size.height);
							camera.setParameters(parameters1);
						}
					}
					
				}
				Camera.Size size2;
				// Whatever was set above, the preview size is then replaced by the screen-ratio
				// size; isPortrait alternates both the flag and the order of the screen dimensions
				// between calls.
				parameters = camera.getParameters();
				if(isPortrait) {
					size2 = CameraUtil.getCloselyPreSize(true, screenWidth, screenHeight, parameters.getSupportedPreviewSizes());
					isPortrait = false;
				} else {
					size2 = CameraUtil.getCloselyPreSize(false, screenHeight, screenWidth, parameters.getSupportedPreviewSizes());
					isPortrait = true;
				}
				parameters.setPreviewSize(size2.width, size2.height);
				camera.setParameters(parameters);
				camera.setDisplayOrientation(getPreviewDegree(CaptureInspectionActivity.this));
				camera.startPreview();
			}

		}

		@TargetApi(9)
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if (cameraPosition == 0) {
					try {
						camera = Camera.open(FindFrontCamera());
					} catch (Throwable t) {
						camera = Camera.open();
					}
				} else {
					camera = Camera.open();
				}
				camera.setPreviewDisplay(holder);
				hideImgSplash();
				hasCameraReleased = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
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

	private class btnConfirmClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Disables shutter and switch while focus, capture and save run, so a second capture or camera
	 * swap cannot start; then swaps the shutter and return buttons for cancel and submit.
	 */
	private class btnCameraClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (camera != null) {
				
				img_camera.setClickable(false);
				img_camera_alter.setClickable(false);
				isFinish = false;
				camera.autoFocus(new autoFocusCallback());
				cancel.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				img_return.setVisibility(View.GONE);
				img_camera.setVisibility(View.GONE);

			}
		}
	}

	private class btnReturnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			returnForwardActivity();
		}
	}

	/**
	 * Toggles between FLASH_MODE_OFF and FLASH_MODE_TORCH, a light that stays on during preview,
	 * and swaps the icon to match.
	 */
	private class btnFlashLightClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (camera != null) {
				parameters = camera.getParameters();
				if (isFlashLightOpen) {
					img_flashlight
							.setBackgroundResource(R.drawable.photo_flash_o);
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

	@TargetApi(9)
	private class btnAlterClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			alterCameraPosition();
		}
	}

	/**
	 * Re-inflates the same layout for either orientation and repeats onCreate's setup on the new
	 * views, but does not read CAMERA_POSITION from the intent; a fresh SurfaceCallback is
	 * attached to the new surface.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.camera_checkout);
		} else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.camera_checkout);
		}
		app = (CAMApp) getApplication();// 取得全局变量
		proportion = app.getProportion();
		Intent intent = getIntent();
		if (intent != null) {
			imgInspectionNameList = intent
					.getStringArrayListExtra("imgNameList");
			if (imgInspectionNameList == null)
				imgInspectionNameList = new ArrayList<String>();
			positionOfUncollectedList = intent.getIntExtra(
					INTENT_LISTVIEW_POSITION, 0);
			picName = intent.getStringExtra(PIC_NAME);
			type = intent.getIntExtra(TYPE, 0);
		}
		initViews();
		initLoginoutView();
		boolean hasFlash = false;
		FeatureInfo[] fs = getPackageManager()
				.getSystemAvailableFeatures();
		for (FeatureInfo f : fs) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				hasFlash = true;
				break;
			}
		}

		if (!hasFlash) {
			img_flashlight.setVisibility(View.GONE);
		}

		if(getCameraCount()<=1){
			img_camera_alter.setVisibility(View.GONE);
		}
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		holder = surfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);
		holder.addCallback(new SurfaceCallback());
		cameraPosition = 1;// 旋转屏幕是把镜头置回后置
	}

	/**
	 * Restores the shutter and return buttons, then after 200 ms restarts preview and re-enables
	 * capture, but only if the camera is still held; the saved file is left in place and a new
	 * capture overwrites it.
	 */
	public class cancelOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			img_return.setVisibility(View.VISIBLE);
			img_camera.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if ( camera != null
							&& !hasCameraReleased) {
						camera.startPreview();
						img_camera.setClickable(true);
						img_camera_alter.setClickable(true);
					}
				}
			}, 200);
		}
	}

	/**
	 * Returns picName as RESULT_OK once saving has finished; before that it shows a short toast
	 * and stays open.
	 */
	private class submitOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (isFinish) {
				Intent intent = new Intent();
				intent.putExtra(CaptureInspectionActivity.PIC_NAME, picName);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				T.showShort(CaptureInspectionActivity.this,
						"\u6b63\u5728\u4fdd\u5b58\u00b7\u00b7\u00b7");
			}
		}
	}
	/**
	 * Surface size from the last surfaceChanged, 0 before the first call; used to pick preview and
	 * picture sizes after a zoom or camera switch.
	 */
	private int mWidth, mHeight;
	/**
	 * Handles one zoom step per two-finger gesture: distance is measured when the second finger
	 * lands and again when one of the two lifts. The pointer being lifted is still in the event,
	 * so the count is 2 there.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int pointCount = event.getPointerCount();
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
				&& 2 == pointCount) {
			int nDisX = Math.abs((int) event.getX(0) - (int) event.getX(1));
			int nDisY = Math.abs((int) event.getY(0) - (int) event.getY(1));
			// Squares are computed in double, so large coordinates cannot overflow int.
			nLenStart = Math.sqrt((double) nDisX * nDisX + (double) nDisY * nDisY);
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
				&& 2 == pointCount) {
			int nDisX = Math.abs((int) event.getX(0) - (int) event.getX(1));
			int nDisY = Math.abs((int) event.getY(0) - (int) event.getY(1));
			double nLenEnd = Math.sqrt((double) nDisX * nDisX + (double) nDisY * nDisY);
			if (nLenEnd > nLenStart) {
				progress += meanValue;
				// Example with maxzoom 30 and step 6: from 24 a spread sets 30; the next spread
				// gives 36, which is clamped to 30 without calling setPara. Likewise a pinch from
				// 0 clamps to 0.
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
	 * Needs an open camera. Reapplies the CAMPara sizes together with the zoom index; if rejected,
	 * it retries the zoom with a screen-ratio preview size.
	 */
	public void setPara(int progress) {
		Camera.Size size;
		Camera.Parameters parameters = camera.getParameters();
		size = CAMPara.getInstance().getPreviewSize(
				parameters.getSupportedPreviewSizes(), mWidth);
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
			size = CAMPara.getInstance().getPictureSize(
					parameters.getSupportedPictureSizes(), mWidth);
			parameters.setPictureSize(size.width, size.height);
			try {
				parameters.setZoom(progress);
				camera.setParameters(parameters);
			} catch (Throwable e) {
				Camera.Parameters parameters1 = camera.getParameters();
				Camera.Size size1;
				// After surfaceChanged's toggle, the negated isPortrait equals the flag that call
				// last passed.
				if(isPortrait) {
					size1 = CameraUtil.getCloselyPreSize(false, screenWidth, screenHeight, parameters1.getSupportedPreviewSizes());
				} else {
					size1 = CameraUtil.getCloselyPreSize(true, screenWidth, screenHeight, parameters1.getSupportedPreviewSizes());
				}
				if (size1 != null) {
					parameters1.setZoom(progress);
					parameters1.setPreviewSize(size1.width, size1.height);
					camera.setParameters(parameters1);
				}
			}
		}
	}

	/**
	 * Same size selection as setPara but without zoom, falling back to getBestPreviewSize; used
	 * right after opening the other camera.
	 */
	private void setParaWithoutPro() {
		Camera.Size size;
		Camera.Parameters parameters = camera.getParameters();
		size = CAMPara.getInstance().getPreviewSize(
				parameters.getSupportedPreviewSizes(), mWidth);
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
			size = CAMPara.getInstance().getPictureSize(
					parameters.getSupportedPictureSizes(), mWidth);
			parameters.setPictureSize(size.width, size.height);
			try {
				camera.setParameters(parameters);
			} catch (Throwable e) {
				Camera.Parameters parameters1 = camera.getParameters();
				Camera.Size size2 = getBestPreviewSize(parameters, mWidth, mHeight);
				if (size2 != null) {
					parameters1.setPreviewSize(size2.width, size2.height);
					camera.setParameters(parameters1);
				}
			}

		}
	}
}
