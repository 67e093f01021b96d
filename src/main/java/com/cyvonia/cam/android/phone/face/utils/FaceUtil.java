/*
 * Drives face photo capture and upload. doTakePhoto and goFaceLiveness check camera permission,
 * pick a millisecond-named .cam file in the wait-face directory and start a capture or liveness
 * activity for a result. When notifyChangePhoto receives CAMERA_WITH_DATA, CompressTask compresses
 * the photo at mCurrentPhotoFile. Its reply on compressFinishHandler stores imagePath and bitmap,
 * then uploads through PhotoTransfer, choosing the string or int overload by function. addandTrian
 * sends the bitmap bytes to a training task at most once per 30 days, using a timestamp kept in
 * properties.
 */
package com.cyvonia.cam.android.phone.face.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.lockscreen.activity.ScreenLockActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.face.activity.FaceCaptureActivity;
import com.cyvonia.cam.android.phone.face.activity.FaceLivenessNewActivity;
import com.cyvonia.cam.android.phone.face.task.FaceAddAndTrankTask;
import com.cyvonia.cam.android.phone.face.task.FaceRecognizeTask;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FaceUtil {
	private CAMApp app;
	/**
	 * A value of -1 means no type was set: capture then passes type 7, and compressed photos go
	 * through the faceid upload. Any other value is passed to both the capture activity and the
	 * typed upload.
	 */
	public int function;
	private Context mContext;
	private String imagePath;
	private Bitmap bitmap;
	private int faceState = 2;
	public boolean forcefacesuccess = false;
	/**
	 * If the storage directory comes back empty, this keeps its earlier value, null at first, and
	 * the photo file then has a bare relative name.
	 */
	private File PHOTO_DIR = null;
	private boolean checkType;
	public static final String INTENT_FILTER_BACK2LEAVEBILL = "intent_filter_apply";
	private String mFileName;
	private File mCurrentPhotoFile;
	public static final int FACELIVENESS_FORRESULT = 4024;
	public static final int CAMERA_WITH_DATA = 4023;
	public String faceFileId;
	/**
	 * Used as the property key that saveTime writes and getTimeStr reads back.
	 */
	public static final String fileName = "imgTime.text";
	private FaceRecognizeTask faceRecognize;

	/*
	 * 处理图片压缩后的返回
	 */
	private Handler compressFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries the compressed image path in obj; what 1 reports a storage failure
			// and clears CAMApp.checking.
			switch (msg.what) {
			case 0:
				imagePath = (String) msg.obj;
				CAMLog.v("respone", "压缩后图片路径=" + imagePath);
				// getImgByteArray and addandTrian compress this bitmap, so a what-0 reply must
				// arrive before they are called.
				bitmap = BitmapFactory.decodeFile(imagePath);
				if (function == -1)
					uploadImg("");
				else
					uploadImg(function);
				break;
			case 1:
				CAMApp.checking = false;
				T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
				break;

			}
			super.handleMessage(msg);
		}
	};

	public FaceUtil(Context mContext, CAMApp app) {
		super();
		this.mContext = mContext;
		this.app = app;
		// Starts with no function type, so uploads use the faceid overload until the public field
		// is changed.
		function = -1;
	}

	public int getFaceState() {
		return faceState;
	}

	public void setFaceState(int faceState) {
		this.faceState = faceState;
	}

	public boolean isCheckType() {
		return checkType;
	}

	public void setCheckType(boolean checkType) {
		this.checkType = checkType;
	}

	public void doTakePhoto() {
		NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				try {
					String dir = FileUtils
							.getWaitUpImagePathDir(FileUtils.waitFaceImageDir);
					if (StringUtil.isEmpty(dir)) {
						T.showShort(mContext, "未开启存储权限");
					} else {
						PHOTO_DIR = new File(dir);
					}
					// The capture activity receives only the file name, while mCurrentPhotoFile
					// keeps the full path that notifyChangePhoto later compresses.
					mFileName = System.currentTimeMillis() + ".cam";
					mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
					Intent intent = new Intent();
					intent.putExtra("picname", mFileName);
					if (function != -1)
						intent.putExtra("type",
								function);
					else
						intent.putExtra("type", 7);
					intent.putExtra("camera_position",
							0);
					intent.setClass(mContext, FaceCaptureActivity.class);

					// Every branch calls startActivityForResult with CAMERA_WITH_DATA; a context
					// that is not an Activity fails the cast and lands in the catch below.
					if (mContext instanceof CheckedActivity) {
						((CheckedActivity) mContext).startActivityForResult(
								intent, CAMERA_WITH_DATA);
					} else if (mContext instanceof OfficeActivity) {
						((OfficeActivity) mContext).startActivityForResult(
								intent, CAMERA_WITH_DATA);
					} else if (mContext instanceof DeferCheckDialog) {
						((DeferCheckDialog) mContext).startActivityForResult(
								intent, CAMERA_WITH_DATA);
					} else if (mContext instanceof ScreenLockActivity) {
						((Activity) mContext)
								.startActivityForResult(intent,
										CAMERA_WITH_DATA);
					} else {
						((Activity) mContext).startActivityForResult(intent,
								CAMERA_WITH_DATA);
					}
				} catch (Exception e) {
					// Clears CAMApp.checking so a failed launch does not leave the flag set.
					CAMApp.checking = false;
					T.showShort(mContext, "未找到系统相机程序");
				}
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> denied) {
				super.onPermissionDenied(denied);
				if (mContext instanceof Activity) {
					Helper.showGoSettingDlg((Activity) mContext, denied);
				} else {
					T.show(CAMApp.getInstance(),
							Helper.getNoPermissionString(denied));
				}
			}
		});
	}

	public void goFaceLiveness() {
		NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				try {
					String dir = FileUtils
							.getWaitUpImagePathDir(FileUtils.waitFaceImageDir);
					if (StringUtil.isEmpty(dir)) {
						T.showShort(mContext, "请开启文件存储权限");
					} else {
						PHOTO_DIR = new File(dir);
					}
					mFileName = System.currentTimeMillis() + ".cam";
					mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
					Intent intent = new Intent();
					intent.putExtra("extra_data",
							mFileName);
					intent.putExtra("extra_actime",
							CAMApp.faceAcTime);
					// The liveness result returns under FACELIVENESS_FORRESULT; mContext must be
					// an Activity, or the cast fails into the catch.
					intent.setClass(mContext, FaceLivenessNewActivity.class);
					((Activity) mContext).startActivityForResult(intent,
							FACELIVENESS_FORRESULT);
				} catch (Exception e) {
					T.showShort(mContext, "未找到系统相机程序");
				}
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> denied) {
				super.onPermissionDenied(denied);
				if (mContext instanceof Activity) {
					Helper.showGoSettingDlg((Activity) mContext, denied);
				} else {
					T.show(CAMApp.getInstance(),
							Helper.getNoPermissionString(denied));
				}
			}
		});
	}

	private Handler notifyChangePhoto = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only CAMERA_WITH_DATA starts compression, and its result reaches
			// compressFinishHandler.
			if (msg.what == CAMERA_WITH_DATA) {
				if (mCurrentPhotoFile != null) {
					final String photoPath = mCurrentPhotoFile.getPath();
					new CompressTask(compressFinishHandler, true, 11)
							.execute(photoPath);
				}
			}
		};
	};

	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	/**
	 * A replacement handler skips the compression step above unless it starts that step itself.
	 */
	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}

	public byte[] getImgByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes the decoded bitmap as JPEG at quality 100 on every call.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] byteArray = baos.toByteArray();
		return byteArray;

	}

	public File getImge() {
		// imagePath stays null until compression reports back, and new File(null) throws
		// NullPointerException.
		File file = new File(imagePath);

		return file;
	}

	/**
	 * Allows adding when no time was saved or the gap since the saved millisecond time is at least
	 * 30 whole days.
	 */
	public boolean isEnableAdd(Context mContext) {
		String time = getTimeStr(mContext);
		if (time == null || time.equals("")) {
			return true;
		} else {
			long saved;
			try {
				saved = Long.parseLong(time.trim());
			} catch (NumberFormatException e) {
				// A saved value that cannot be parsed blocks adding rather than allowing it.
				return false;
			}
			// The gap is divided down to whole days, so 29.9 days gives 29 and returns false; a
			// saved time in the future gives a negative gap and also false.
			if ((System.currentTimeMillis() - saved) / (1000L * 60 * 60 * 24) >= 30) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static void saveTime(Context context, String time) {
		PropertiesConfig pc = new PropertiesConfig();
		pc.saveProperty(context.getApplicationContext(), fileName, time);
	}

	public static String getTimeStr(Context context) {
		PropertiesConfig pc = new PropertiesConfig();
		Properties pro = pc.loadConfig(context.getApplicationContext());
		String time = pro.getProperty(fileName);
		return time;
	}

	/**
	 * Parses both strings as yyyy-MM-dd hh:mm and returns whole days from t1 to t2, cut toward
	 * zero, so a 47-hour gap gives 1; a null or unparsable input gives 0.
	 */
	public int timeDiff(String t1, String t2) {
		int timeDiff = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
			Long date1 = sdf.parse(t1).getTime();
			Long date2 = sdf.parse(t2).getTime();
			timeDiff = (int) ((date2 - date1) / (1000 * 60 * 60 * 24));

		} catch (Exception e) {
			timeDiff = 0;
		}
		return timeDiff;

	}

	/**
	 * 
	 * description：添加图片（训练）的结果处理
	 */
	Handler addFaceHandle = new Handler() {
		public void handleMessage(Message msg) {
			// obj must be an Integer: 1 means added and trained, -1 means the service could not be
			// reached, and any other value means the add or training failed.
			Integer res = (Integer) msg.obj;
			if (res == 1) {
				CAMLog.v("respone", "添加并训练成功");
			} else if (res == -1) {
				CAMLog.v("respone", "连接服务失败");
			} else {
				CAMLog.v("respone", "添加或训练失败");
			}

		}
	};

	public void addandTrian() {
		// The time is saved right after execute(), before the task reports, so a failed add still
		// starts the 30-day wait.
		if (isEnableAdd(mContext)) {
			CAMLog.v("respone", "添加图片并训练");
			FaceAddAndTrankTask addtask = new FaceAddAndTrankTask(app,
					addFaceHandle, getImgByteArray());
			addtask.execute();
			saveTime(mContext, System.currentTimeMillis() + "");
		}
	}

	/*
	 * 上传
	 */
	public void uploadImg(String faceid) {
		ArrayList<String> list = new ArrayList<String>();// 待上传的图片路径
		// Nothing is uploaded until compression has set imagePath.
		if (imagePath == null || imagePath.equals(""))
			return;
		CAMLog.v("respone", "图片路径=" + imagePath);
		list.add(imagePath);
		PhotoTransfer pt = new PhotoTransfer(mContext, app);
		// A progress entry of 0 is stored for each image, keyed by faceid and file name, before
		// the upload begins.
		cacheWaitTransPhotoMap(list, faceid);
		pt.uploadFaceImgList(list, faceid);
	}

	/*
	 * 上传
	 */
	public void uploadImg(int type) {
		ArrayList<PicInfo> piclist = new ArrayList<PicInfo>();
		if (imagePath == null || imagePath.equals(""))
			return;

		// Only the part after the last '/' is sent, so /a/b/123.cam becomes 123.cam.
		String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		PicInfo pic = new PicInfo();
		pic.setPicName(imageName);
		piclist.add(pic);
		PhotoTransfer pt = new PhotoTransfer(mContext, app);
		pt.startUploadService(piclist, type);
	}

	public void cacheWaitTransPhotoMap(ArrayList<String> list,
			String faceFileId) {
		for (int i = 0; i < list.size(); i++) {
			String imagePath = list.get(i);
			String imageName = imagePath.substring(imagePath
					.lastIndexOf("/") + 1);
			int progress = 0;
			app.updateFaceProgressMap(faceFileId, imageName, progress);
		}
	}

	// 获取屏幕宽高比例
	@SuppressWarnings("deprecation")
	public static float getScreenRate(Context context) {
		Point P = getScreenMetrics(context);
		float H = P.y;
		float W = P.x;
		// Height over width: 1920 by 1080 gives about 1.78, and rotating the screen inverts the
		// ratio.
		return (H / W);

	}

	// 获取屏幕宽高
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		CAMLog.i("faceTag", "Screen---Width = " + w_screen + " Height = " + h_screen + " densityDpi = " + dm.densityDpi);
		return new Point(w_screen, h_screen);
	}
}
