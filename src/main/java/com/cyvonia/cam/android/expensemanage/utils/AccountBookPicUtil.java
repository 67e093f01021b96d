/*
 * Lets an expense page attach receipt photos and reports each one to a Weex instance.
 * showAvatarDialog opens a bottom sheet that posts to actionHandler: choice 0 starts the in-app
 * gallery picker, and choice 1 checks storage and camera permission and then starts a camera.
 * Launches happen only when the context is an AccountBookActivty, through its
 * startActivityForResult with code 1027 for picking, 1024 for capture and 1025 for preview.
 * Results come in through notifyChangePhoto, which compresses the chosen or captured files and
 * hands them to compressFinishHandler, which fires an "imagePathOfAddInvoicePicture" event per
 * path. mCurrentPhotoFile links a capture to its later compression.
 */
package com.cyvonia.cam.android.expensemanage.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.view.LogPhotoFilterActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.taobao.weex.WXSDKInstance;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountBookPicUtil 
{
	private CAMApp app;
	private Context mContext;
	private static final int photoGridColumns =4;
	private Dialog chooseAvatar = null;
	/**
	 * Upper bound on photos, read once in the constructor from the app's log-picture limit and
	 * passed to both the picker and the preview.
	 */
	private int maxPhotoNum;
	public static final String FILE_TYPE = ".cam";
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA = 3025;
	public static final int REPEAL_LEAVE_BILL = 3026;
	public static final int SHOW_BIG_PHOTO = 3024;
	/**
	 * Count given to the last showAvatarDialog call; doPickPhoto forwards it as
	 * PhotoActivity.PIC_NUM.
	 */
	private int length;
	
	private WXSDKInstance mInstance;
	/**
	 * Target file of the latest capture. notifyChangePhoto case 1024 compresses this file, so
	 * doTakePhoto must have run in this same instance first.
	 */
	private File mCurrentPhotoFile;
	private String mFileName;
	/**
	 * Folder for captured photos, set by mkdir; it stays null on pre-R devices whose external
	 * storage is not mounted.
	 */
	private File PHOTO_DIR = null;
	private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
	private int camIndex = 0 ;
	private boolean isMax = false;
	private GHWokLog worklog;
	
	public GHWokLog getWorklog() {
		return worklog;
	}

	public void setWorklog(GHWokLog worklog) {
		this.worklog = worklog;
	}

	public AccountBookPicUtil(Context context, CAMApp app, WXSDKInstance mInstance) {
		this.mInstance = mInstance;
		mContext = context;
		this.app = app;
		maxPhotoNum = this.app.getLogPicLimt();
		// The photo folder is resolved here because doTakePhoto builds its file inside PHOTO_DIR.
		mkdir();		
	}
	
	public void mkdir(){
		// On Android 11 (R) and later the app's file root is used as is and no folder is created;
		// older versions write under shared external storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			String path = Tools.getFileRoot(null);
			PHOTO_DIR = new File(path);
		} else {
			String fileWatermarkPathDir = Environment
					.getExternalStorageDirectory().toString()
					+ FileUtils.getOCRPicPathDir();
			String fileWarningPathDir = Environment.getExternalStorageDirectory().toString() 
					+ FileUtils.waitOcrPicPathDir;
			// Folders are created only while storage is mounted; the OCR (watermark) folder is
			// made as well, though captures go into the waiting folder.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				PHOTO_DIR = new File(fileWarningPathDir);
				if (!PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				File phoFileDir =new File(fileWatermarkPathDir);
				if (!phoFileDir.exists()) {
					phoFileDir.mkdirs();
				}
				
			}
		}
	}
	
	
	/**
	 * len is kept for the next gallery launch. The window width is set to the full display width
	 * after show() and re-applied with setAttributes.
	 */
	public void showAvatarDialog(int len) {
		length = len;
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog,actionHandler);
		Window win = chooseAvatar.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();
		Display defaultDisplay = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams params = chooseAvatar.getWindow()
				.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = defaultDisplay.getWidth();
		win.setAttributes(params);
	}
	 private void doPickPhoto() {
			try {
				Intent intent = new Intent();
				intent.setClass( mContext,PhotoActivity.class);
				int num = length;
				intent.putExtra(PhotoActivity.PIC_NUM, num);
				intent.putExtra(PhotoActivity.MAX_NUM, maxPhotoNum);
				// Only an AccountBookActivty host gets a result under code 1027; with any other
				// context nothing is launched.
				if (mContext instanceof AccountBookActivty) {
					((AccountBookActivty)mContext).startActivityForResult(intent,
							1027);
				}
			} catch (ActivityNotFoundException e) {
				T.showShort(mContext, "没有找到相册程序");
			}
		}
	private void doPickPhotoAction() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			T.showShort(mContext, "没有可用的存储卡");
			return;
		}
		// Camera permission is checked first. On grant doTakePhoto runs; on denial an Activity
		// host gets a go-to-settings dialog, and any other context gets a toast listing the
		// missing permissions.
		NewPhotoUitl.cameraIsCanUse(mContext,new PermissionManager.PermissionsListener(){
			@Override
			public void onPermissionGranted() {
				
				doTakePhoto();
			}

			/**
			 * 权限回调：授权失败
			 */
			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissionList) {
				super.onPermissionDenied(noPermissionList);
				if (mContext instanceof Activity) {
					Helper.showGoSettingDlg((Activity)mContext, noPermissionList);
				} else {
					T.show(CAMApp.getInstance(), Helper.getNoPermissionString(noPermissionList));
				}
			}
		} );
	}
	
	protected void doTakePhoto() { // 从相机获取图片
		try {
			// The name is the current time in milliseconds plus .cam, e.g. 1234567890123.cam, so
			// shots taken in different milliseconds get distinct files.
			mFileName = System.currentTimeMillis() + FILE_TYPE;
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String phoneModel = "";
			try {
				phoneModel = android.os.Build.MODEL;
			} catch (Throwable e) {
			}
			// An empty device model and models flagged by Helper.isNeedSysCamera both use the
			// system camera; all others use CaptureInspectionActivity with the file name and type
			// 27. Every path uses request code 1024.
			if (StringUtil.isEmpty(phoneModel)) {// 公用通用能用的方法
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					cameraIntent
							.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
				} else {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				if (mContext instanceof AccountBookActivty) {
					((AccountBookActivty) mContext).startActivityForResult(cameraIntent,
							1024);

				}
			} else {
				boolean isSpecial = Helper.isNeedSysCamera();// 只有特殊机型才跳转到系统
				if ( isSpecial) {//判断是否使用系统相机,有不同
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE, null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						cameraIntent
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri contentUri = FileProvider.getUriForFile(mContext,
								"com.cyvonia.cam.android.phone.fileprovider",
								mCurrentPhotoFile);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								contentUri);
					} else {
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mCurrentPhotoFile));
					}
					if (mContext instanceof AccountBookActivty) {
						((AccountBookActivty) mContext).startActivityForResult(cameraIntent,
								1024);

					}
				} 
				else {
					// The in-app capture screen receives only the file name, not PHOTO_DIR.
					Intent shotIntent = new Intent();
					shotIntent.putExtra("picname", mFileName);
					shotIntent.putExtra("type", 27);
					shotIntent.setClass(mContext,
							CaptureInspectionActivity.class);
					if (mContext instanceof AccountBookActivty) {
						((AccountBookActivty) mContext).startActivityForResult(shotIntent,
								1024);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while building or starting the intent, including a FileProvider error,
			// ends here with the no-camera toast.
			T.showShort(mContext, "未找到系统相机程序");
		}
	}
	
	/**
	 * Receives the dialog's choice: what 0 picks from the gallery, 1 takes a photo, and any other
	 * value is ignored.
	 */
	private Handler actionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 从手机选择
				doPickPhoto();
				break;
			case 1:// 拍照
				doPickPhotoAction();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Opens the photo viewer at index over list, with function 27, the stored limit and isMax. The
	 * delete flag is sent only when canDelete is true, so otherwise the extra is absent. The
	 * result returns under code 1025.
	 */
	public void gotoPic(ArrayList<PicInfo> list, int index,
			boolean canDelete) {
		Intent intent = new Intent(mContext, LogPhotoFilterActivity.class);
		intent.putExtra("image_index", index);
		intent.putExtra("image_max", this.isMax);
		if (canDelete) {
			intent.putExtra("is_self_can_del", true);
		}
		intent.putExtra("image_max_num", maxPhotoNum);
		intent.putExtra("function", 27);
		intent.putExtra("image_urls", list);
		if (mContext instanceof AccountBookActivty) {
			((AccountBookActivty) mContext).startActivityForResult(intent, 1025);

		}
	}
	//拍照完成Handler
		private Handler notifyChangePhoto = new Handler(){
			// 1028 carries the selected paths in msg.obj, while 1024 uses mCurrentPhotoFile. Both
			// compress with function 27 and report to compressFinishHandler.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1028:// 选择多张图片
				{
					ArrayList<String> sel = (ArrayList<String>)msg.obj;
					NewCompressTask compressTask = new NewCompressTask(compressFinishHandler,false, 27,sel);
					compressTask.execute("");
				}
					break;
				case 1024:// 拍照
				 {
					 //压缩拍得的照片
					 String picFilePath = mCurrentPhotoFile.getPath();
					 CompressTask cpt = new CompressTask(compressFinishHandler,true, 27);
					 cpt.execute(picFilePath);
				 }
					break;
				
				}
			};
		};
		
		
		//压缩完成的handler
		
		@SuppressLint("HandlerLeak")
		private Handler compressFinishHandler = new Handler(){
			// Turns compression results into Weex events, each path sent with a "$" prefix under
			// key imagePath. what 10 carries a list, 0 a single path, and 1 a storage failure.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:{// 多张图片压缩
					try {
						ArrayList<String> ltrs = (ArrayList<String>)msg.obj;
						// A null or empty list sends nothing; a failed cast is caught and logged.
						if (ltrs != null && ltrs.size() > 0) {
							for (int i =0; i<ltrs.size();i++) {
								Map<String, Object> map = new HashMap<>();
								map.put("imagePath", "$"+ ltrs.get(i));
								mInstance.fireGlobalEventCallback("imagePathOfAddInvoicePicture", map);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					}
					break;

				case 1:
					T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
					break;
				case 0:{
					String compressedPath = (String) msg.obj;
					Map<String, Object> map = new HashMap<>();
					map.put("imagePath", "$"+ compressedPath);
					mInstance.fireGlobalEventCallback("imagePathOfAddInvoicePicture", map);
					
				}
					break;
				}
				super.handleMessage(msg);
			};
		};

		/**
		 * Returns the handler that accepts the 1028 and 1024 result messages; after
		 * setNotifyChangePhoto replaces it, the new handler is returned instead.
		 */
		public Handler getNotifyChangePhoto() {
			return notifyChangePhoto;
		}

		public void setNotifyChangePhoto(Handler notifyChangePhoto) {
			this.notifyChangePhoto = notifyChangePhoto;
		}
}
