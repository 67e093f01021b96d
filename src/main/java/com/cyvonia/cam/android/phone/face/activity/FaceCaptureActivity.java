/*
 * Shows a live camera preview on a SurfaceView, takes one photo, writes the JPEG bytes to a file
 * named by the caller and hands that name back as the activity result. onCreate reads the intent
 * extras and hides the flash and camera-switch buttons when the device lacks them. SurfaceCallback
 * opens the camera when the surface is created, configures and starts the preview through
 * startPreView when the surface changes, and releases it when the surface is destroyed. A shutter
 * press runs autoFocus, whose callback takes the picture; MyPictureCallback stops the preview and
 * saveToSDCard writes the file and its EXIF orientation, then sets isFinish. The submit button
 * returns only once isFinish is true, and cancel restarts the preview; camera, cameraPosition,
 * isFinish, hasCameraReleased and progress are the state these callbacks share.
 */
package com.cyvonia.cam.android.phone.face.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.face.utils.CAMPara;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.face.utils.ToastUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CameraUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The public string constants are intent extra keys: callers pass PIC_NAME, TYPE,
 * INTENT_LISTVIEW_POSITION and CAMERA_POSITION in, and PIC_NAME is also the key of the result
 * extra set in submitOnclick.
 */
public class FaceCaptureActivity extends BaseWatcherActivity {
    /** 图片名称 */
    public static final String PIC_NAME = "picname";

    /** 类型 */
    public static final String TYPE = "type";

    /** 列表位置 */
    public static final String INTENT_LISTVIEW_POSITION = "listview_position";
    /** 从哪个摄像头开始 */
    public static final String CAMERA_POSITION = "camera_position";
    /** 介绍 */
    public static final String MESSAGE = "请在光线充足并且不是逆光的环境下，将人脸正对摄像头";
    /** Camera对象 */
    private Camera camera;
    /** 相机参数 */
    private Camera.Parameters parameters = null;
    /** 拍照按钮 */
    private ImageView img_camera = null;
    /** 返回按钮 */
    private ImageView img_return = null;
    /** 确定按钮 */
    private ImageView img_confirm = null;
    /** 闪光灯按钮 */
    private ImageView img_flashlight = null;
    /** 前后置摄像头切换按钮 */
    private ImageView img_camera_alter = null;
    /** 扫描框的上半部分 */
    private ImageView img_splash_up = null;
    /** 扫描框下半部分 */
    private ImageView img_splash_down = null;
    /** 重拍按钮 */
    private TextView cancel;
    /** 确定按钮 */
    private TextView submit;
    /** 显示surface */
    private SurfaceView surfaceView;
    /** SurfaceView的holder */
    private SurfaceHolder holder = null;

    /** 布局比例对象 */
    private LayoutProportion proportion = null;

    /** 应用全局的对象 */
    private CAMApp app = null;

    Bundle bundle = null;
    /** Flash是否开启 */
    private boolean isFlashLightOpen = false;
    /** 摄像头是否释放 */
    private boolean hasCameraReleased = false;
    /** 是否第一次surfaceview显示 如果是第一次显示的话遮罩闪一下 */
    private boolean isFirstShowSurface = true;
    /** 列表位置 */
    private int positionOfUncollectedList;
    /** 图片名称集合 */
    private ArrayList<String> imgInspectionNameList = null;
    /** 图片名称 */
    private String picName;
    /** 图片路径 */
    private String picPath;
    /** 类型 */
    private int type;
    /** 图片是否已经保存完成,保存完成才能在点确定按钮时返回 */
    private boolean isFinish = false;
    /** 摄像头位置 (1为后置, 0为前置) */
    private int cameraPosition = 1;
    /** 用来存放两只手指间的距离 */
    private double nLenStart = 0;
    /** 缩放的最大值 */
    private int maxzoom;
    /** 一次放大的值 */
    private int meanValue;
    /**
     * Current zoom level. Only onTouchEvent changes it, in steps of meanValue, and it clamps the
     * value to the range 0 to maxzoom.
     */
    int progress = 0;
    /**
     * Width-to-height ratio. It starts from FaceUtil's screen ratio and is then replaced in
     * startPreView by the ratio of the chosen preview size, which is used to pick a picture size
     * of the same shape.
     */
    float previewRate = -1f;
    /** 屏幕宽度，高度 */
    private int screenWidth, screenHeight;
    /**
     * Target width and height that setPara and setParaWithoutPro pass to the CAMPara size lookups
     * and to getBestPreviewSize.
     */
    private int mWidth, mHeight;
    /**
     * Flipped on every startPreView call, so successive calls alternate between the two argument
     * orders given to getCloselyPreSize.
     */
    private boolean isPortrait = true;
    private Animation animation_up_exit;
    private Animation animation_down_exit;
    private ToastUtil toast;

    /**
     * Request code that onActivityResult checks before it takes the returned name list.
     */
    private static final int FORRESULT_REQUESTCODE_PHOTO_PREVIEW = 11;

    /**
     * Deprecation is suppressed for the Display width and height getters and for
     * SurfaceHolder.setType.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_camera_checkout);
        app = (CAMApp) this.getApplication();
        proportion = app.getProportion();
        toast = new ToastUtil(FaceCaptureActivity.this);
        toast.show(MESSAGE);
        Intent intent = this.getIntent();

        // A missing name list is replaced by an empty one, so later code never sees null here.
        if (intent != null) {
            imgInspectionNameList = intent
                    .getStringArrayListExtra("imgNameList");
            if (imgInspectionNameList == null) {
                imgInspectionNameList = new ArrayList<String>();
            }
            positionOfUncollectedList = intent.getIntExtra(
                    INTENT_LISTVIEW_POSITION, 0);
            // Defaults to 1, which opens the back camera in surfaceCreated; 0 selects the front
            // camera.
            cameraPosition = intent.getIntExtra(CAMERA_POSITION, 1);
            CAMLog.e("faceTag","onCreate cameraPosition="+cameraPosition);
            picName = intent.getStringExtra(PIC_NAME);
            type = intent.getIntExtra(TYPE, 0);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels. startPreView passes it to getCloselyPreSize, in this order or
        // swapped depending on isPortrait.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        previewRate = FaceUtil.getScreenRate(FaceCaptureActivity.this);
        initViews();
        initLoginoutView();

        // 判断是否有闪光灯
        PackageManager pm = this.getPackageManager();
        // Scans every system feature for FEATURE_CAMERA_FLASH; without a match the flash button is
        // hidden.
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        boolean flag = false;
        for (FeatureInfo feature : features) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
                flag = true;
                break;
            }
        }

        // 如果没有闪光灯,隐藏照相和闪光灯选择
        if (!flag) {
            img_flashlight.setVisibility(TextView.GONE);
        }

        // 判断有几个摄像头
        int i1 = getCameraCount();
        // Below Gingerbread getCameraCount returns 0, so this branch also hides the switch button
        // there and forces the back camera.
        if (i1 <= 1) {
            img_camera_alter.setVisibility(TextView.GONE);
            cameraPosition = 1;
        }

        // 判断有没有前置摄像头
        int i2 = FindFrontCamera();
        // Without a front camera there is nothing to switch to, so the switch button is hidden.
        if (i2 == -1) {
            img_camera_alter.setVisibility(View.GONE);
        }

        // Registering the callback is what drives the camera's lifecycle: surfaceCreated opens it,
        // surfaceChanged starts the preview and surfaceDestroyed releases it. The push-buffers
        // type is what old Android versions require for a camera preview surface.
        surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
        holder = surfaceView.getHolder(); // 取得holder
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);// 屏幕常亮
        holder.addCallback(new SurfaceCallback());
        // 随传感器向任意方向旋转
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /*
     * 初始化控件相关的
     */
    private void initViews() {
        // 拍照按钮
        img_camera = (ImageView) this.findViewById(R.id.img_camera);
        // 闪光灯选择按钮
        img_flashlight = (ImageView) this.findViewById(R.id.img_flashlight);
        // 前后置摄像头切换
        img_camera_alter = (ImageView) this
                .findViewById(R.id.img_befor_after_alter);
        // 返回键
        img_return = (ImageView) this.findViewById(R.id.img_return);
        // 确定键
        img_confirm = (ImageView) this.findViewById(R.id.img_confirm);
        // 扫描框的上半部分
        img_splash_up = (ImageView) this.findViewById(R.id.img_splash_up);
        // 扫描框的下半部分
        img_splash_down = (ImageView) this.findViewById(R.id.img_splash_down);
        // 重拍按钮
        cancel = (TextView) this.findViewById(R.id.cancel_text);
        // 确定按钮
        submit = (TextView) this.findViewById(R.id.submit_text);
        // Only the upper splash half is sized here, to half the space below the title: with
        // layoutH 1800 and titleH 200 it becomes 800 pixels tall.
        LayoutParams bodylp = img_splash_up
                .getLayoutParams();
        bodylp.height = (proportion.layoutH - proportion.titleH) / 2;
        /* 回退键单击 */
        img_return.setOnClickListener(new btnReturnClickListener());
        /* 确定键单击 */
        img_confirm.setOnClickListener(new btnConfirmClickListener());
        /* 拍照键单击 */
        img_camera.setOnClickListener(new btnCameraClickListener());
        /* 闪光灯单击 */
        img_flashlight.setOnClickListener(new btnFlashLightClickListener());
        /* 前后摄像头切换按钮 */
        img_camera_alter.setOnClickListener(new btnAlterClickListener());
        
        // Retake and confirm start with whatever visibility the layout gives them; the shutter
        // handler shows them and cancelOnclick hides them again.
        cancel.setOnClickListener(new cancelOnclick());
        submit.setOnClickListener(new submitOnclick());
        cancel.setText("重拍");
        submit.setText("确定");
    }

    /**
     * Loads the two exit animations that hideImgSplash attaches. It must run after initViews and
     * before the first surfaceCreated.
     */
    public void initLoginoutView() {
        animation_up_exit = AnimationUtils.loadAnimation(this,
                R.anim.camerasplash_up_exit);
        animation_down_exit = AnimationUtils.loadAnimation(this,
                R.anim.camerasplash_down_exit);
    }

    /**
     * Called from surfaceCreated each time a camera is opened. It slides both halves of the frame
     * away and clears isFirstShowSurface.
     */
    public void hideImgSplash() {
        // 隐藏扫描框
        img_splash_up.setAnimation(animation_up_exit);
        img_splash_up.setVisibility(View.GONE);
        img_splash_down.setAnimation(animation_down_exit);
        img_splash_down.setVisibility(View.GONE);

        isFirstShowSurface = false;
    }

    /*
     * 返回上层Activity
     */
    private void returnForwardActivity() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // picture name.
        this.finish();
    }

    /*
     * 切换前后置摄像头
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void alterCameraPosition() {
        // Works only while a camera is open. The current camera is stopped and released before the
        // other one is opened, because the same camera cannot be opened twice. If opening fails,
        // camera stays null, startPreView does nothing, and cameraPosition still flips.
        if (this.getCameraCount() >= 1 && camera != null) {
            if (cameraPosition == 1) {
                camera.stopPreview();
                camera.release();
                camera = null;
                try {
                    camera = Camera.open(FindFrontCamera());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                startPreView();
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
                startPreView();
                cameraPosition = 1;
            }
        }
    }

    /*
     * 找到前置摄像头
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int FindFrontCamera() {
        // Returns the id of the first front-facing camera in a linear scan of all ids, or -1 when
        // there is none or when the multi-camera API (Gingerbread and later) is unavailable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            int cameraCount = 0;
            CameraInfo cameraInfo = new CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            for (int i1 = 0; i1 < cameraCount; i1++) {
                Camera.getCameraInfo(i1, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    return i1;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /*
     * 找到后置摄像头
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int FindBackCamera() {
        // Same scan as FindFrontCamera, but for the first back-facing id; -1 when none is found or
        // before Gingerbread.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            int cameraCount = 0;
            CameraInfo cameraInfo = new CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            for (int i1 = 0; i1 < cameraCount; i1++) {
                Camera.getCameraInfo(i1, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    return i1;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /*
     * 获得摄像头数量
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int getCameraCount() {
        // Stays 0 before Gingerbread, since Camera.getNumberOfCameras does not exist there.
        int i1 = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            i1 = Camera.getNumberOfCameras();
        }

        return i1;
    }


    /*
     * 保存至SD卡中
     */
    public void saveToSDCard(byte[] data) throws IOException {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

        String path = "";
        // The directory depends on the type extra. A null or empty path writes nothing, but still
        // sets isFinish, so submit then returns a name with no file behind it.
        path = Tools.getPictureSavePath(this, type);

        if (path == null || "".equals(path)) {
            isFinish = true;
            return;
        }

        // mkdir creates only the last directory level, so the parent directories must already
        // exist.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // The file takes the caller's picName, and an existing file of that name is overwritten.
        file = new File(path + File.separator + picName);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        try {
            // Writes the JPEG bytes exactly as takePicture delivered them. A write failure other
            // than FileNotFoundException leaves this method as an IOException, so isFinish stays
            // false and onPictureTaken re-enables the buttons.
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.close();
            fos.close();
        } catch (FileNotFoundException e) {

        }
        // The orientation tag is rewritten in the saved file instead of rotating pixels. The value
        // is an EXIF orientation code chosen from the display rotation and from whether the back
        // camera (1) or front camera is in use.
        ExifInterface exe = new ExifInterface(path + File.separator + picName);
        int ifPhoto=0;
        if (cameraPosition == 1) {
            ifPhoto = getRealDegree();
        } else {
            ifPhoto = getFrontRealDegree();
        }

        exe.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ifPhoto));
        try {
            exe.saveAttributes();
        } catch (IOException e) {
        }
        // Apart from the empty-path return above, this is the only place that sets isFinish, which
        // submitOnclick waits for.
        isFinish = true;

    }

    /*
     * 图片旋转
     */
    private Bitmap rotateImage(byte[] data) {
        // Decodes the bytes at full size (inSampleSize 1) as ARGB_8888 and rotates landscape
        // images by 90 degrees, so a 4000x3000 image comes back as 3000x4000. A portrait image is
        // copied at its own size.
        int angle = 0;
        Bitmap bitmap = null;
        Options opts = new Options();
        opts.inSampleSize = 1;
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];
        opts.inPreferredConfig = Config.ARGB_8888;
        bitmap = Tools.getPicFromBytes(data, opts);
        if (bitmap.getHeight() < bitmap.getWidth()) {
            angle = 90;
        }
        if (angle != 0) {
            // 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
            Matrix m = new Matrix();
            m.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                    bitmap.getHeight(), true);
        }
        return bitmap;
    }

    /*
     * 获取最合适的预览分辨率
     */
    private Camera.Size getBestPreviewSize(Camera.Parameters parameters,
                                           int screenWidth, int screenHeight) {
        // Picks the supported size with the smallest (screenWidth - w) + (screenHeight - h), which
        // is the size with the largest w + h. Differences may be negative, so sizes larger than
        // the screen can win, and on a tie the earlier size is kept. Example with a 1080x1920
        // screen: 640x480 scores 1880 and 1280x720 scores 1000, so 1280x720 is returned.
        List<Camera.Size> supportedPreviewSize = parameters
                .getSupportedPreviewSizes();
        // 根据屏幕的分辨率来找到最大的值
        Camera.Size currentBestSize = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int previewSurfaceMinus = 0, nowSurfaceMinus = 0, previewWidthMinus = 0, nowWidthMinus = 0;
            if (currentBestSize != null) {
                previewSurfaceMinus = (screenWidth - currentBestSize.width);
                previewWidthMinus = (screenHeight - currentBestSize.height);
                nowSurfaceMinus = (screenWidth - size.width);
                nowWidthMinus = (screenHeight - size.height);
            }

            if (currentBestSize == null
                    || ((previewSurfaceMinus + previewWidthMinus) > (nowSurfaceMinus + nowWidthMinus))) {
                currentBestSize = size;

            }
        }

        return currentBestSize;
    }

    /*
     * 获取当前绘制屏幕的角度
     * 来设置预览旋转角度
     */
    public static int getPreviewDegree(Activity activity) {
        // Maps display rotation to a setDisplayOrientation value as (90 - rotation + 360) % 360:
        // ROTATION_0 gives 90, ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives
        // 180.
        int degree = 0;
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_90: {
                degree = 0;
            }
            break;

            case Surface.ROTATION_180: {
                degree = 270;

            }
            break;
            case Surface.ROTATION_270: {
                degree = 180;
            }
            break;
            case Surface.ROTATION_0: {
                degree = 90;
            }
            break;
        }

        return degree;
    }

    /*
     * 设置照片旋转角度
     */
    public int getRealDegree() {
        // Returns an EXIF orientation code for the back camera: ROTATION_0 gives 6 (rotate 90),
        // ROTATION_90 gives 0 (undefined), ROTATION_180 gives 8 (rotate 270) and ROTATION_270
        // gives 3 (rotate 180). The initial 6 remains only when no case matches.
        int degree = 6;
        // 获得手机的方向
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_90: {
                degree = 0;
            }
            break;

            case Surface.ROTATION_180: {
                degree = 8;

            }
            break;
            case Surface.ROTATION_270: {
                degree = 3;
            }
            break;
            case Surface.ROTATION_0: {
                degree = 6;
            }
            break;
        }

        return degree;
    }

    /*
     * 设置照片前置摄像头旋转角度
     */
    public int getFrontRealDegree() {
        // Front-camera version of getRealDegree: ROTATION_0 gives 8, ROTATION_90 gives 0,
        // ROTATION_180 gives 6 and ROTATION_270 gives 3. The initial 8 remains only when no case
        // matches.
        int degree = 8;
        // 获得手机的方向
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_90: {
                degree = 0;
            }
            break;
            case Surface.ROTATION_180: {
                degree = 6;

            }
            break;
            case Surface.ROTATION_270: {
                degree = 3;
            }
            break;
            case Surface.ROTATION_0: {
                degree = 8;
            }
            break;
        }

        return degree;
    }


    private void startPreView() {
        // Does nothing while no camera is open, for example after a failed Camera.open in
        // surfaceCreated or alterCameraPosition.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            maxzoom = parameters.getMaxZoom();
            CAMLog.v("respon","maxzoom="+maxzoom);
            // A device that reports no zoom gets 20. meanValue is one fifth of the maximum, so
            // five pinches cover the range: maxzoom 30 gives steps of 6. A maximum between 1 and 4
            // gives a step of 0, and pinching then never changes the zoom.
            if(maxzoom<=0){
                maxzoom=20;
            }
            meanValue = maxzoom/5;
            // The isPortrait flag, not the real device orientation, picks which screen dimension
            // is passed first, and the branch flips the flag for the next call.
            if (isPortrait) {
                Camera.Size pictureSize = CameraUtil.getCloselyPreSize(true,screenWidth,
                        screenHeight, parameters.getSupportedPreviewSizes());
                parameters.setPreviewSize(pictureSize.width, pictureSize.height);
                // The chosen preview size's ratio replaces previewRate; for example, 1920x1080
                // gives about 1.78, which the picture size lookup below then matches.
                previewRate = (float) pictureSize.width / pictureSize.height;

                isPortrait = false;
            } else {
                Camera.Size pictureSize = CameraUtil.getCloselyPreSize(false,screenHeight,
                        screenWidth, parameters.getSupportedPreviewSizes());
                parameters.setPreviewSize(pictureSize.width, pictureSize.height);
                previewRate = (float) pictureSize.width / pictureSize.height;

                isPortrait = true;
            }

            /**图片*/
            List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
            Camera.Size pictureSize = CAMPara.getInstance().getPropPictureSize(
                    pictureSizeList, previewRate, 800);
            parameters.setPictureSize(pictureSize.width,
                    pictureSize.height);

            // Sizes are applied here, before the display orientation is set and the preview is
            // started.
            camera.setParameters(parameters);
            // Display orientation follows the current screen rotation through getPreviewDegree;
            // see that method for the mapping.
            camera.setDisplayOrientation(getPreviewDegree(this));
            CAMPara.getInstance().printSupportFocusMode(parameters);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // The preview surface must be attached before startPreview. A failure in either call
            // is only printed, and the preview stays off.
            try {
                camera.setPreviewDisplay(holder); // 通过surfaceview显示取景画面
                camera.startPreview();
            } catch (Throwable e) {
                e.printStackTrace();

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** 照片预览之后的返回 */
        if (resultCode == Activity.RESULT_OK
                && requestCode == FORRESULT_REQUESTCODE_PHOTO_PREVIEW) {
            // The name list is replaced only for an OK result with the preview request code; data
            // is read without a null check.
            imgInspectionNameList = data
                    .getStringArrayListExtra("imgNameList");
        }

    }

    /**
     * 响应键盘事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Handles only the first key-down of Back; repeats and key-up events fall through to the
        // default dispatch. Back finishes without a result, like the return button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            returnForwardActivity();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when Android delivers a configuration change to the running activity instead of
        // recreating it. Both orientations load the same layout, so the whole view tree is
        // rebuilt: views are found again, listeners reattached and a new SurfaceCallback added to
        // the new holder.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setContentView(R.layout.new_camera_checkout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setContentView(R.layout.new_camera_checkout);
        }

        app = (CAMApp) this.getApplication();
        proportion = app.getProportion();

        Intent intent = this.getIntent();
        if (intent != null) {
            imgInspectionNameList = intent
                    .getStringArrayListExtra("imgNameList");
            if (imgInspectionNameList == null) {
                imgInspectionNameList = new ArrayList<String>();
            }
            positionOfUncollectedList = intent.getIntExtra(
                    INTENT_LISTVIEW_POSITION, 0);
            picName = intent.getStringExtra(PIC_NAME);
            type = intent.getIntExtra(TYPE, 0);
        }
        initViews();
        initLoginoutView();
        // 判断是否有闪光灯
        PackageManager pm = this.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        boolean flag1 = false;
        for (FeatureInfo feature : features) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
                flag1 = true;
                break;
            }
        }
        // 如果没有闪光灯,隐藏照相和闪光灯选择
        if (!flag1) {
            img_flashlight.setVisibility(TextView.GONE);
        }
        // 判断有几个摄像头
        int i1 = this.getCameraCount();
        if (i1 <= 1) {
            img_camera_alter.setVisibility(TextView.GONE);
        }

        // 判断有没有前置摄像头
        int i2 = this.FindFrontCamera();
        if (i2 == -1) {
            img_camera_alter.setVisibility(View.GONE);
        }

        surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
        holder = surfaceView.getHolder(); // 取得holder
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);// 屏幕常亮
        holder.addCallback(new SurfaceCallback());
        // Forces the back camera for the next surfaceCreated, whatever camera was in use before
        // the change; isPortrait and progress keep their values.
        cameraPosition = 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch zoom. The distance between two fingers is recorded when the second finger goes
        // down and compared when one of them lifts. A larger distance zooms in one step; an equal
        // or smaller one zooms out. Example with meanValue 4 and maxzoom 20: progress 16 becomes
        // 20 and is applied; the next pinch-out gives 24, which is clamped to 20 without calling
        // setPara.
        int pointerCount = event.getPointerCount();
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
                && 2 == pointerCount) {
            int lenX = Math.abs((int) event.getX(0) - (int) event.getX(1));
            int lenY = Math.abs((int) event.getY(0) - (int) event.getY(1));
            double lenXY = Math.sqrt((double) lenX * lenX + (double) lenY * lenY);
            nLenStart = lenXY;
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
                && 2 == pointerCount) {
            int lenX = Math.abs((int) event.getX(0) - (int) event.getX(1));
            int lenY = Math.abs((int) event.getY(0) - (int) event.getY(1));
            double lenXY = Math.sqrt((double) lenX * lenX + (double) lenY * lenY);
            if (lenXY > nLenStart) {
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
     * Needs an open camera, since it calls getParameters on the camera field directly. The preview
     * and picture sizes are looked up for mWidth and set together with the zoom. When CAMPara
     * finds no preview size, nothing at all is applied, not even the zoom.
     */
    public void setPara(int progress) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size previewSize = CAMPara.getInstance()
                .getPreviewSize(params.getSupportedPreviewSizes(), mWidth);

        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
            Camera.Size pictureSize = CAMPara.getInstance()
                    .getPictureSize(params.getSupportedPictureSizes(), mWidth);
            params.setPictureSize(pictureSize.width, pictureSize.height);

            try {
                params.setZoom(progress);
                camera.setParameters(params);
            } catch (Throwable e1) {
                // If setParameters rejects the zoom, this falls back to reapplying only a preview
                // size, the one that getBestPreviewSize picks from the supported sizes.
                Camera.Parameters parameter = camera.getParameters();
                Camera.Size size = getBestPreviewSize(params, mWidth, mHeight);
                if (size != null) {
                    parameter.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameter);
                }
            }
        }

    }

    /**
     * Applies the same CAMPara size selection and fallback as setPara but leaves the zoom level
     * unchanged.
     */
    private void setParaWithoutPro() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size previewSize = CAMPara.getInstance()
                .getPreviewSize(params.getSupportedPreviewSizes(), mWidth);
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
            Camera.Size pictureSize = CAMPara.getInstance()
                    .getPictureSize(params.getSupportedPictureSizes(), mWidth);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            try {
                camera.setParameters(params);
            } catch (Throwable e1) {
                Camera.Parameters parameter = camera.getParameters();
                Camera.Size size = getBestPreviewSize(params, mWidth, mHeight);
                if (size != null) {
                    parameter.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameter);
                }
            }
        }
    }

    /**
     * Ties the camera to the surface's life: opened on create, configured and previewed on change,
     * released on destroy.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {
        // surface状态变化时调用该方法
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

            // surfaceChanged can fire more than once per surface, and each call reconfigures the
            // camera and flips isPortrait again.
            startPreView();

        }

        // surface创建时调用该方法
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Position 0 opens the first front-facing id. Otherwise Camera.open() with no
                // argument opens the first back-facing camera, or returns null when there is none.
                if (cameraPosition == 0) {// 如果为前置摄像头则打开前置摄像头
                    try {
                        camera = Camera.open(FindFrontCamera());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    camera = Camera.open();
                }
                hideImgSplash();
                // Marks the camera as live again, so the delayed restart in cancelOnclick may call
                // startPreview.
                hasCameraReleased = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                // The preview callback is cleared and the preview stopped before release. After
                // release the camera must not be used, which is why the field is set to null and
                // hasCameraReleased set.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                hasCameraReleased = true;
                camera = null;
                surfaceView = null;

            }
        }
    }

    private final class autoFocusCallback implements AutoFocusCallback {


        /**
         * Takes the picture whether or not focusing succeeded, using the activity's camera field
         * rather than the callback argument. The raw-data callback is null, so only the JPEG
         * callback receives image bytes. The shutter callback blocks its thread for one second.
         */
        public void onAutoFocus(boolean success, Camera camera) {
            FaceCaptureActivity.this.camera.takePicture(new ShutterCallback() {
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

    /** 为了实现拍照的快门声音及拍照保存照片需要下面两个回调 */
    private final class MyPictureCallback implements PictureCallback {
        /**
         * Stopping the preview freezes the captured frame on screen until cancel restarts it. If
         * saving fails, the buttons are re-enabled so the user can retry; after a successful save
         * they stay disabled until cancel.
         */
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

    /** 回退按键的点击事件 */
    private class btnReturnClickListener implements
            android.view.View.OnClickListener {

        public void onClick(View v) {

            returnForwardActivity();

        }

    }

    /** 确定按钮的点击事件 */
    private class btnConfirmClickListener implements View.OnClickListener {
        public void onClick(View v) {

        }

    }

    /** 照相按钮的点击事件 */
    private class btnCameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both buttons are disabled first, so a second capture or a camera switch cannot start
            // during autofocus. isFinish is cleared so submit waits for this new file; the shutter
            // and back buttons are then swapped for retake and confirm.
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

    public class cancelOnclick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Restores the capture controls at once. The preview restart is posted 200 ms later
            // and happens only if the camera is still open and not released; the buttons are
            // re-enabled only in that case.
            img_return.setVisibility(View.VISIBLE);
            img_camera.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (camera != null && !hasCameraReleased) {
                        camera.startPreview();
                        img_camera.setClickable(true);
                        img_camera_alter.setClickable(true);
                    }
                }
            }, 200);


        }

    }

    private class submitOnclick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Returns RESULT_OK with picName only after saveToSDCard has set isFinish; until then
            // it shows a short saving message and stays on screen.
            if (isFinish) {
                Intent intent = new Intent();
                intent.putExtra(PIC_NAME, picName);
                setResult(RESULT_OK, intent);

                finish();

            } else {
                T.showShort(FaceCaptureActivity.this,
                        "正在保存···");

            }

        }

    }

    /** 闪光灯按钮的点击事件 */
    private class btnFlashLightClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Toggles between FLASH_MODE_OFF and FLASH_MODE_TORCH (a steady light rather than a
            // flash at capture). isFlashLightOpen tracks the mode and the icon is swapped to
            // match.
            if (camera != null) {
                parameters = camera.getParameters();
                if (isFlashLightOpen) {
                    img_flashlight.setBackgroundResource(R.drawable.photo_flash_o);
                    // 关闭闪光灯
                    parameters
                            .setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    // 标记当前闪光灯关闭
                    isFlashLightOpen = false;
                } else {
                    img_flashlight.setBackgroundResource(R.drawable.photo_flash_c);
                    // 开启闪光灯
                    parameters
                            .setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    // 标记当前闪光灯开启
                    isFlashLightOpen = true;
                }
            }
        }
    }

    /** 切换前后置摄像头 */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private class btnAlterClickListener implements View.OnClickListener {
        /**
         * Delegates to alterCameraPosition, which does nothing while no camera is open.
         */
        public void onClick(View v) {
            alterCameraPosition();
        }
    }

}
