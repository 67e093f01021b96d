/*
 * Runs the face SDK's liveness check and returns the best-scored captured face as a saved image
 * file. onCreate reads the action count and target file name from the intent, then configures the
 * SDK and initializes it. When liveness completes successfully, the highest-scored source image is
 * decoded from Base64 and written under the picture directory. The file name is returned through
 * the result intent. On a detection timeout, a non-cancelable dialog pauses the screen; the user
 * then either retries, which resumes, or leaves, which finishes.
 */
package com.cyvonia.cam.android.phone.face.activity;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.face.view.TimeoutDialog;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLivenessNewActivity extends FaceLivenessActivity implements
		TimeoutDialog.OnTimeoutDialogClickListener {
    /**
     * Serves two roles: in the incoming intent it carries the file name to save under, and in the
     * result it carries the value returned by saveToSDCard.
     */
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_INITFAIL = "extra_initfail";
    public static final String EXTRA_ACTIME = "extra_actime";
    private String picName = "";
	private TimeoutDialog mTimeoutDialog;
    /**
     * Number of liveness actions to request; defaults to 1 when the intent has no extra.
     */
    private int actime = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before initFaceConfig because it uses actime to build the action
        // list and saveToSDCard later uses picName.
        actime = getIntent().getIntExtra(EXTRA_ACTIME, 1);
        picName = getIntent().getStringExtra(EXTRA_DATA);
        initFaceConfig();
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLiveness);
        // An image is extracted only when the status is OK and the inherited completion flag is
        // set. A timeout instead shows the background view and the retry dialog, and any other
        // status does nothing here.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if(status == FaceStatusNewEnum.DetectRemindCodeTimeout){
			if (mViewBg != null) {
				mViewBg.setVisibility(View.VISIBLE);
			}
			showMessageDialog();
		}
    }

    /**
     * 获取图片
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap){
    	String imgBase64 = "";
    	if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            // Entries are copied into a list because a HashMap has no order to sort.
            List<Map.Entry<String, ImageInfo>> list = new ArrayList<>(base64ImageSrcMap.entrySet());
            // 按键中第三段的分值从高到低排序
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1,
                                   Map.Entry<String, ImageInfo> o2) {

                    String[] key1 = o1.getKey().split("_");
                    String[] key2 = o2.getKey().split("_");
                    // Arguments are swapped so the sort is descending: keys ending "_0.91" and
                    // "_0.75" compare as 0.75 against 0.91, which puts 0.91 first. Each key must
                    // have at least three underscore-separated parts, and the third must parse as
                    // a float.
                    return Float.valueOf(key2[2]).compareTo(Float.valueOf(key1[2]));
                }
            });
            // After sorting, index 0 holds the highest-scored source image.
            ImageInfo imageInfo = list.get(0).getValue();
            imgBase64 = imageInfo.getBase64();
        }
        String imgPath = "";
        try {
			byte[] input = Base64Utils.decode(imgBase64, 2);
			imgPath = saveToSDCard(input);
		} catch (IOException e) {
			// On an IOException the path stays "" and the activity still returns RESULT_OK below,
			// so callers must check for an empty extra.
			CAMLog.d(TAG, "返回的人脸图片为空:" + imgBase64);
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_DATA, imgPath);
		// The result carries only EXTRA_DATA.
		setResult(RESULT_OK, data);
		finish();
    }
    
    /**
     * Writes the bytes to the picture save directory under picName and returns picName, not the
     * full path. If the save path is null or empty, nothing is written, but picName is still
     * returned.
     */
    public String saveToSDCard(byte[] bytes) throws IOException {
        OutputStream output = null;
        String PICTURE_SDCARD_PATH = Tools.getPictureSavePath(this, 7);
        if (PICTURE_SDCARD_PATH != null && !"".equals(PICTURE_SDCARD_PATH)) {
	        File mediaStorageDir = new File(PICTURE_SDCARD_PATH);
	        if (!mediaStorageDir.exists()) {
	            // mkdir creates only the last directory level, so the parent of the save path must
	            // already exist.
	            mediaStorageDir.mkdir();
	        }
	        File file = new File(PICTURE_SDCARD_PATH + File.separator + picName);
	        // Failures here are ignored; the FileOutputStream below creates or truncates the file
	        // anyway.
	        try {
	            file.createNewFile();
	        } catch (IOException e1) {}
	
	        try {
	            output = new FileOutputStream(file);
	            BufferedOutputStream bos = new BufferedOutputStream(output);
	            bos.write(bytes);
	            // The buffered stream is closed first so its buffer is flushed into output before
	            // output itself is closed.
	            bos.close();
	            output.close();
	        } catch (FileNotFoundException e) {}
	        
	        // The saved file is reopened with ExifInterface, and saveAttributes writes its
	        // attributes back to it. An IOException from the constructor propagates to
	        // getBestImage.
	        ExifInterface exif = new ExifInterface(PICTURE_SDCARD_PATH + File.separator + picName);
			try {
				exif.saveAttributes();
			} catch (IOException e) {}
        }
        return picName;
    }

    private void initFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // 模糊度阈值
        config.setBlurnessValue(0.6F);
        // 最低亮度
        config.setBrightnessValue(40.0F);
        // 最高亮度
        config.setBrightnessMaxValue(220.0F);
        // 遮挡阈值
        config.setOcclusionLeftEyeValue(0.8F);
        config.setOcclusionRightEyeValue(0.8F);
        config.setOcclusionNoseValue(0.8F);
        config.setOcclusionMouthValue(0.8F);
        config.setOcclusionLeftContourValue(0.8F);
        config.setOcclusionRightContourValue(0.8F);
        config.setOcclusionChinValue(0.8F);
        // 头部姿态角度
        config.setHeadPitchValue(20);
        config.setHeadYawValue(18);
        config.setHeadRollValue(20);
        // 人脸最小检测尺寸
        config.setMinFaceSize(200);
        // 非人脸阈值
        config.setNotFaceValue(0.6F);
        // 闭眼阈值
        config.setEyeClosedValue(0.7F);
        // 原图缓存数量
        config.setCacheImageNum(3);
        // 活体动作，按 actime 取前几个
        List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
        livenessTypeList.add(LivenessTypeEnum.Eye);
        livenessTypeList.add(LivenessTypeEnum.Mouth);
        livenessTypeList.add(LivenessTypeEnum.HeadUp);
        livenessTypeList.add(LivenessTypeEnum.HeadDown);
        livenessTypeList.add(LivenessTypeEnum.HeadLeft);
        livenessTypeList.add(LivenessTypeEnum.HeadRight);
        List<LivenessTypeEnum> list = new ArrayList<>();
        // Keeps the first actime actions in declaration order. For example, actime 2 gives Eye and
        // Mouth, and 0 gives an empty list. Any value above 6 leaves all six actions in place.
        if(actime <= livenessTypeList.size()) {
            for(int i=0;i<actime;i++) {
            	list.add(livenessTypeList.get(i));
            }
            livenessTypeList = list;
        }
        config.setLivenessTypeList(livenessTypeList);
        // 活体动作随机
        config.setLivenessRandom(true);
        // 关闭提示音
        config.setSound(false);
        config.setScale(1.0F);
        // 抠图高
        config.setCropHeight(640);
        // 抠图宽
        config.setCropWidth(480);
        config.setFaceClosedRatio(1.0f);
        config.setFaceFarRatio(0.4f);
        // 检测超时
        config.setTimeDetectModule(15000L);
        // 原图截取倍数
        config.setEnlargeRatio(1.5F);
        // The shared config is written back before initialize so the SDK starts with these values.
        FaceSDKManager.getInstance().setFaceConfig(config);

        // Both callbacks only log on the UI thread. A failed initialization does not finish the
        // activity or set a result.
        FaceSDKManager.getInstance().initialize(FaceLivenessNewActivity.this, "LICENSE_ID_PLACEHOLDER",
                "idl-license.face-android", new IInitCallback() {
					@Override
					public void initSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CAMLog.e(TAG, "人脸活体检测初始化成功");
							}
						});

					}
					
					@Override
					public void initFailure(final int errCode, final String errMsg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG,
										"人脸活体检测初始化失败 = "
												+ errCode + " " + errMsg);
							}
						});
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK singleton after the superclass has torn down the screen.
		FaceSDKManager.getInstance().release();
	}
	
	private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        // Disabling both cancel paths forces the user to choose onRecollect or onReturn.
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        mHasShownTimeoutDialog = true;
        // Calls the activity's own onPause directly to halt the screen while the dialog is up;
        // onRecollect pairs it with onResume.
        onPause();
    }

	@Override
	public void onRecollect() {
		if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
            // The flag is cleared only when a dialog exists, matching where showMessageDialog set
            // it.
            mHasShownTimeoutDialog = false;
        }
		if (mViewBg != null) {
			mViewBg.setVisibility(View.GONE);
		}
		// Resumes detection through the inherited onResume after the dialog and background are
		// hidden.
		onResume();
	}

	@Override
	public void onReturn() {
		if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
            mHasShownTimeoutDialog = false;
        }
		// Finishes without calling setResult here, so no image path is returned on this path.
		finish();
	}
	
}
