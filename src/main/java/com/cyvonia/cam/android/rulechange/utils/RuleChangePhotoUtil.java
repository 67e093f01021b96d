/*
 * Drives photo capture and display for the rule-change screen. A bottom chooser dialog posts 0 or
 * 1 to actionHandler, which after a permission check opens either the in-app gallery (request
 * 1027) or a camera (request 1024) that writes to a timestamped ".cam" file. Results come back
 * through the handler returned by getNotifyChangePhoto: what=1024 compresses the captured file and
 * what=1028 compresses a list of picked paths, and both report to the compressFinishHandler given
 * at construction. For display, loadImage uses a cached "<picsize>_<fileid>.cam" file when one
 * decodes; otherwise it asks the server for a download URL, downloads through the app-wide
 * download controller, and posts what=4 with index and path to the same handler. Downloads in
 * progress are tracked in the application's async task map under
 * "PictureDownload_<picsize>_<fileid>", and upload progress is kept per applyId in the
 * application's progress map.
 */
package com.cyvonia.cam.android.rulechange.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Lint's HandlerLeak warning is suppressed because several Handlers here are anonymous or inner
 * classes that keep a reference to this object and its Context.
 */
@SuppressLint("HandlerLeak")
public class RuleChangePhotoUtil {

	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA = 3025;
	private WebView webView;
	// 照片控制最大值
	public static int maxPhotoNum = 3;
	/**
	 * Count of photos already present, stored by showAvatarDialog and sent to the gallery as
	 * PhotoActivity.PIC_NUM.
	 */
	private int currSize;
	private boolean isMax = false;
	private CAMApp app;
	private LayoutProportion proportion;
	// 照相相关
	private File mCurrentPhotoFile;
	private String mFileName;
	/**
	 * Stays null when the constructor finds no storage directory.
	 */
	private File PHOTO_DIR = null;
	private Context mContext;
	private Dialog chooseAvatar = null;
	private int camIndex = 0;
	private Handler compressFinishHandler;
	/**
	 * Module code 31 is passed to the capture activity and both compression tasks, and
	 * getPathByFunction maps 31 to the rule-change directory.
	 */
	private int function = 31;//设定函数功能类型
	
	public static final int REPEAL_LEAVE_BILL = 3026;//用于判断撤销请假审批单
	public static final int APPROVER_REQUESTCODE = 3027; // 选择审批人请求码
	public static final int CCS_REQUESTCODE = 3028;//传送给抄送人请求码

	/**
	 * The context is cast to Activity for the gallery and to RuleChangeActivity for the camera and
	 * getPath. The storage directory is resolved once here; if none is found a toast is shown and
	 * PHOTO_DIR stays null.
	 */
	public RuleChangePhotoUtil(Context mContext, CAMApp application,
			WebView webview, Handler compressFinishHandler) {
		this.mContext = mContext;
		webView = webview;
		app = application;
		proportion = application.getProportion();
		this.compressFinishHandler = compressFinishHandler;
		String waitUpImagePathDir = FileUtils.getWaitUpImagePathDir(FileUtils.waitRuleChangePathDir);
		if (StringUtil.isEmpty(waitUpImagePathDir)) {
			T.showShort(mContext, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(waitUpImagePathDir);
		}
	}

	// 头像dialog
	public void showAvatarDialog(int currSize) {
		// Stores the current count for a later gallery launch, then shows the chooser whose
		// buttons post to actionHandler.
		this.currSize = currSize;
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog, actionHandler);
		Window window = chooseAvatar.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();

		// The width is set after show() to the full display width so the bottom-anchored dialog
		// spans the screen.
		Display d = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕分辨率
		WindowManager.LayoutParams lp = chooseAvatar.getWindow()
				.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = (int) d.getWidth();
		window.setAttributes(lp);
	}

	/**
	 * Receives the chooser's choice: 0 opens the gallery picker and 1 the camera; any other code
	 * is ignored.
	 */
	private Handler actionHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				doPickPhoto();
				break;
			case 1:
				doPickPhotoAction();
				break;
			}
		}
	};

	/**
	 * 打开相册选择照片
	 */
	private void doPickPhoto() {
		// Both storage permissions are requested together; only on grant is PhotoActivity started
		// with request code 1027, and its result goes to the host activity's onActivityResult.
		String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
		Helper.getPermission(mContext, permissions,new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				try {

					Intent intent = new Intent();
					intent.setClass(mContext,PhotoActivity.class);
					intent.putExtra(PhotoActivity.PIC_NUM, currSize);
					intent.putExtra(PhotoActivity.MAX_NUM, maxPhotoNum);

					((Activity) mContext).startActivityForResult(intent,
							1027);
				} catch (ActivityNotFoundException e) {
					T.showShort(mContext, "没有找到相册程序");
				}
			}
			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
				super.onPermissionDenied(noPermissions);
				// On denial a non-cancelable dialog offers to open the app's permission settings
				// with request code 1024, the same code the camera launch uses.
				final CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("已禁用了文件读取权限，是否进行设置？");
				mDialog.setCancelable(false);
				/**
				 * 确定
				 */
				mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobileSettingUtil.gotoPermissionSettings((Activity) mContext, 1024);
						mDialog.dismiss();
					}
				});
				/**
				 * 取消
				 */
				mDialog.setNegativeButton(R.string.dialog_no,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
				mDialog.showDialog();
			}
		});
	}

	/**
	 * 调用系统相机
	 */
	private void doPickPhotoAction() {
		// 判断内存卡是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//判断相机授权
			NewPhotoUitl.cameraIsCanUse(mContext,new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					// Capture proceeds only when external storage is mounted and the camera
					// permission check passes; denial shows the same settings dialog as the
					// gallery path.
					doTakePhoto();
				}
				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
					super.onPermissionDenied(noPermissions);
					final CustomDialog mDialog = new CustomDialog(mContext);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("已禁用了摄像头权限，是否进行设置？");
					mDialog.setCancelable(false);
					/**
					 * 确定
					 */
					mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobileSettingUtil.gotoPermissionSettings((Activity) mContext, 1024);
							mDialog.dismiss();
						}
					});
					/**
					 * 取消
					 */
					mDialog.setNegativeButton(R.string.dialog_no,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();
				}
			});

		} else
			T.showShort(mContext, "没有可用的存储卡");
	}
	/**
	 * 拍照
	 */
	protected void doTakePhoto() {

		try {
			// The name is the current epoch milliseconds plus ".cam", e.g. "12345.cam" for a clock
			// value of 12345, and the same name is used whichever camera branch runs.
			mFileName = String.valueOf(System.currentTimeMillis()) + ".cam"; // 用当前时间给取得的图片命名
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			// Build.MODEL is read defensively. An empty model or Helper.isNeedSysCamera() selects
			// the system camera; otherwise CaptureInspectionActivity is used, receiving only the
			// file name and module type.
			String mobile = "";
			try{
				mobile = android.os.Build.MODEL;
			}catch (Throwable e) {
				
			}
			if(StringUtil.isEmpty(mobile))
			{
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri imageUri = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				} else {
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				((RuleChangeActivity) mContext).startActivityForResult(intent,
						1024);
			} else if (Helper.isNeedSysCamera()) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri imageUri = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				} else {
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				((RuleChangeActivity) mContext).startActivityForResult(intent,
						1024);
			} else {
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
				intent.putExtra("type", function);
				intent.setClass(mContext, CaptureInspectionActivity.class);
				((RuleChangeActivity) mContext).startActivityForResult(intent,
						1024);
			}
		} catch (Exception e) {
			// Any exception in this method, such as no matching camera activity or a URI that
			// FileProvider cannot map, ends in this toast.
			T.showShort(mContext, "未找到系统相机程序");
		}

	}
	/**
	 * Created with the looper of the thread that builds this object. 1024 compresses the single
	 * captured file with flag true; 1028 compresses the ArrayList of paths in msg.obj with flag
	 * false.
	 */
	private Handler notifyChangePhoto = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1024:
				String filepath = mCurrentPhotoFile
						.getPath();
				CompressTask ct = new CompressTask(
						compressFinishHandler, true, function);
				ct.execute(filepath);
				break;
			case 1028:
				ArrayList<String> imageList = (ArrayList<String>) msg.obj;
				NewCompressTask task = new NewCompressTask(
						compressFinishHandler, false,
						function, imageList);
				task.execute("");
				break;
			}
		}
	};
	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}
	
	/**
	 * Replacing it changes what getNotifyChangePhoto returns, so callers of the getter no longer
	 * reach the built-in compression dispatch.
	 */
	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}
	public String getPath(Uri uri) {
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		if (mContext instanceof RuleChangeActivity)
			cursor = ((RuleChangeActivity) mContext).getContentResolver()
					.query(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}
	/**
	 * 图标上传前 先放入缓存hashmap
	 * 
	 * @param originFilePathList
	 *            原始文件路径列表
	 * 
	 */
	public void cacheWaitTransPhotoMap(ArrayList<String> originFilePathList,
			String applyId) {
		// Each file is registered with progress 0 under applyId, keyed by the text after the last
		// '/'. For example, "/x/y/42.cam" gives "42.cam"; a path without '/' is used whole because
		// lastIndexOf returns -1.
		for (int i = 0; i < originFilePathList.size(); i++) {
			String originFilePath = originFilePathList.get(i);
			// 原始文件名
			String fileName = originFilePath.substring(originFilePath
					.lastIndexOf("/") + 1);

			app.updateUploadApplyProgressMap(applyId, fileName, 0);

		}
	}
	/**
	 * 图片浏览 isSelfCanDel true 可编辑 false 不可编辑
	 * 
	 */
	public void imageBrower(int position, ArrayList<PicInfo> UrlList,
			boolean isSelfCanDel) {
		// The module code is fixed at 31 here rather than taken from the function field.
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", UrlList);
		intent.putExtra("image_index", position);
		// 判断当前状态是编辑还是只能浏览不能编辑
		intent.putExtra("is_self_can_del", isSelfCanDel);
		intent.putExtra("function",
				31);
		mContext.startActivity(intent);
	}
	/**
	 * 根据文件名列表生成图片信息
	 * 
	 * @return 图片信息列表，文件名列表为空时返回null
	 */
	public ArrayList<PicInfo> createPicInfo(ArrayList<String> picNameList) {
		// Server file ids become display entries: id "abc" yields picName "abc.cam", fileId "abc"
		// and progress 100, marking it as already uploaded. Null or empty input returns null, not
		// an empty list.
		if (picNameList != null && picNameList.size() > 0) {
			ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
			for (int i = 0; i < picNameList.size(); i++) {
				PicInfo picInfo = new PicInfo();
				picInfo.setPicName(picNameList.get(i) + ".cam");
				picInfo.setFileId(picNameList.get(i));
				picInfo.setUpload_progress(100);
				picInfoList.add(picInfo);
			}
			return picInfoList;
		} else {
			return null;
		}
	}
	/**
	 * 合并图片列表并去重
	 * 
	 * @param oldPicInfos
	 * @param picInfos
	 */
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> oldPicInfos,
			ArrayList<PicInfo> picInfos) {
		// A non-empty oldPicInfos is modified in place and returned; otherwise a fresh list is
		// used. picInfos must be non-null because addAll is called on it directly.
		if (oldPicInfos == null || oldPicInfos.size() == 0) {
			oldPicInfos = new ArrayList<PicInfo>();
		}
		oldPicInfos.addAll(picInfos);
		/* 去重处理 */
		removeDuplicateWithOrder(oldPicInfos);
		return oldPicInfos;
	}
	/**
	 * 列表去重
	 */
	private void removeDuplicateWithOrder(ArrayList<PicInfo> list) {
		// HashSet.add returns false for a name already seen, so the first occurrence wins and
		// order is kept: names [a, b, a] leave [a, b]. Only picName is compared. The list is
		// cleared and refilled so holders of the same reference see the result.
		Set set = new HashSet();
		List newList = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			PicInfo info = list.get(i);
			if (set.add(info.getPicName())) {
				newList.add(info);
			}
		}
		list.clear();
		list.addAll(newList);
	}

	/**
	 * 获取待上传列表 Map<String, Integer>，其中key为图片名称 （包含.cam，val为上传进度）
	 * 
	 * @param applyId
	 * @return
	 */
	public ArrayList<PicInfo> getWaitUploadPicInfos(String applyId) {
		// A missing applyId or missing progress map gives an empty list rather than null. Entries
		// follow HashMap iteration order, which is unrelated to the order in which they were
		// added.
		ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
		if (applyId == null) {
			return picInfoList;
		}

		// 获取待上传列表
		HashMap<String, Integer> waitTransListHashMap = (HashMap<String, Integer>) app
				.getUploadApplyProgressMap().get(applyId);
		if (waitTransListHashMap == null) {// 待上传列表为空
			return picInfoList;
		}
		Iterator iter = waitTransListHashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String picName = (String) entry.getKey();
			int val = (Integer) entry.getValue();

			CAMLog.v("respone", "listadapter picname" + picName + " val"
					+ val);
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(picName);
			picInfo.setUpload_progress(val);
			picInfoList.add(picInfo);
		}

		return picInfoList;
	}
	/**
	 * 加载图片的方法
	 * 
	 * @param fileidList
	 * @param picsize
	 *            获取图片的大小
	 * @param function
	 *            上传的那个功能模块
	 */
	public void loadImage(ArrayList<String> fileidList, String picsize,
			int function) {
		// Each id is loaded with its list index as position, which comes back as "index" in the
		// what=4 message.
		if (fileidList != null && fileidList.size() > 0) {
			for (int i = 0; i < fileidList.size(); i++) {
				String fileid = fileidList.get(i);
				loadImage(i, fileid, picsize, function);
			}
		}
	}

	/**
	 * 用于加载图片的，本地没有缩略图时下载
	 * 
	 * @param position
	 * @param fileid
	 * @param picsize
	 * @param function
	 */
	private void loadImage(int position, String fileid, String picsize,
			int function) {
		// The local thumbnail is looked up under the "<picsize>_" name the download saves.
		// Message what=4 carries "index" and "path". A decode failure falls through to download.
		String path = getPathByFunction(function)
				+ File.separator + picsize + "_" + fileid + ".cam";
		// The decoded bitmap only tests that the cached file is a readable image and is not sent
		// on. For example, picsize "small", fileid "abc" and function 31 give "<rule-change
		// dir>/small_abc.cam".
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
		}
		if (bitmap != null) {
			Message msg = new Message();
			msg.what = 4;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putString("path", path);
			msg.setData(bundle);
			compressFinishHandler.sendMessage(msg);
		} else {
			downloadPhoto(position, fileid, picsize, function);
		}

	}
	public static String readStream(String path) {
		String encodedImage = null;
		try {
			// Reads the whole file into memory and returns it Base64-encoded with NO_WRAP, so
			// there are no line breaks. Any exception, such as a missing file, is printed and null
			// is returned.
			FileInputStream inStream = new FileInputStream(path);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// 读取缓冲区
			byte[] buffer = new byte[1024];
			int len = 0;
			// 循环读出数据的流
			while (-1 != (len = inStream.read(buffer))) {
				outStream.write(buffer, 0, len);
			}
			// toByteArry转换为二进制数组
			byte[] data = outStream.toByteArray();
			// 将二进制数据转换成Base64编码
			encodedImage = Base64.encodeToString(data, Base64.NO_WRAP);
			outStream.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodedImage;
	}

	/**
	 * 下载图片的方法，如果查找不到，然后自动下载
	 * 
	 * @param position
	 * @param fileid
	 * @param picsize
	 * @param function
	 */
	private void downloadPhoto(int position, String fileid, String picsize,
			int function) {
		// The key "PictureDownload_<picsize>_<fileid>" marks a URL request or download in
		// progress; if it is present the call returns so one file is not fetched twice. An empty
		// fileid starts nothing.
		if (app.getAsyncTaskMap().containsKey(
				RequestURL.Path.PictureDownload.name() + "_" + picsize + "_"
						+ fileid)) {
			return;
		}
		// 如果此条任务没有，加载内存中没有此条任务，再进行下载
		if (!StringUtil.isEmpty(fileid)) {
			downloadPic(position, fileid, picsize, function);
		}
	}

	/**
	 * 请求下载地址并下载图片
	 * 
	 * @param position
	 * @param fileid
	 * @param picsize
	 * @param function
	 */
	private void downloadPic(int position, String fileid, String picsize,
			int function) {
		try {
			if (app.getAsyncTaskMap().containsKey(
					RequestURL.Path.PictureDownload.name() + "_" + picsize
							+ "_" + fileid)) {
				return;
			}
			// GetUrlHandler carries position, id, size and module to the URL response, which then
			// starts the file download.
			GetUrlHandler getUrlHandler = new GetUrlHandler(position, fileid,
					picsize, function);

			GetDownloadUrlTask task = new GetDownloadUrlTask(CAMApp
					.getInstance(), getUrlHandler, null, null);
			HttpPost request = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.DiskGetUrl));
			JSONObject params = new JSONObject();
			params.put("fileid", fileid);
			// Only "small" adds thumbnail parameters, quality 50 and a target box; other sizes
			// send just fileid. For function 4 the box is screenHeight*2/5/3 by screenHeight/5, so
			// a 1920 px screen gives 256 by 384; otherwise both sides are
			// PicInfo.getPhotoItemWitdh(mContext, 4).
			if (picsize != null && picsize.equals("small")) {
				params.put("quality", 50);
				if (function == 4) {
					params.put("cut", false);
					int height = DensityUtil.getScreenHeight(CAMApp
							.getInstance());
					params.put("width", height * 2 / 5 / 3);
					params.put("height", height / 5);
				} else {
					params.put("width", PicInfo.getPhotoItemWitdh(mContext,
							4));
					params.put("height", PicInfo.getPhotoItemWitdh(mContext,
							4));
				}
			}
			StringEntity params2 = new StringEntity(params.toString(), "utf-8");
			request.setEntity(params2);
			task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
					new HttpJson(request));
			// The key is registered after execution starts. Exceptions in this block are
			// swallowed; if one occurs before this line no key is stored, so a later call can
			// retry.
			app.getAsyncTaskMap().put(
					RequestURL.Path.PictureDownload.name() + "_" + picsize
							+ "_" + fileid, task);
		} catch (Exception e) {
		}
	}
	/**
	 * 获取文件路径
	 */
	private String getPathByFunction(int function){
		// Function 31 uses the rule-change directory and every other value uses the general
		// download directory. The lookup in loadImage and the decode after download both go
		// through this method, so they resolve to the same file.
		String fullDirPath = FileUtils.getFullImageDownPathDir();
		switch (function) {
		case 31:
			fullDirPath = FileUtils.getRuleChangePathDir();
			break;
		default:
			break;
		}
		return fullDirPath;
	}

	/**
	 * One instance exists per URL request. It is bound to the main looper, so its messages and
	 * downFinishHandler run on the UI thread whatever thread posts them.
	 */
	private class GetUrlHandler extends Handler {
		private String fileId;
		private String picsize;
		private int function;
		private int position;
		private Bitmap bitmap;

		public GetUrlHandler(int position, String fileid, String picsize,
				int function) {
			super(mContext.getMainLooper());
			this.fileId = fileid;
			this.function = function;
			this.picsize = picsize;
			this.position = position;
		}

		/**
		 * Forwards what=4 with index and path to compressFinishHandler on what=0. The Bitmap in
		 * msg.obj is not passed on, and the message is sent even when decoding returned null.
		 */
		private Handler downFinishHandler = new Handler(mContext.getMainLooper()) {

			public void handleMessage(android.os.Message msg) {

				if (msg.what == 0) {
					// This path uses the picsize prefix, so it matches the lookup in loadImage.
					String path = getPathByFunction(function)
							+ File.separator
							+ picsize + "_" + fileId + ".cam";

					Message msg2 = new Message();
					msg2.what = 4;
					Bundle bundle = new Bundle();
					bundle.putInt("index", position);
					bundle.putString("path", path);
					msg2.setData(bundle);
					compressFinishHandler.sendMessage(msg2);
				}
				super.handleMessage(msg);
			};
		};

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// what=0 expects a Bundle holding "extra_url" and a serializable "extra_heads"
				// list; an empty URL starts no download.
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle) msg.obj;
					String url = bundle.getString("extra_url");
					ArrayList heads = (ArrayList) bundle
							.getSerializable("extra_heads");

					if (!StringUtil.isEmpty(url)) {
						// threadid, e.g. "31_small_abc", names the job in the download controller;
						// picname, e.g. "small_abc.cam", is the saved file name that loadImage
						// looks for.
						final String threadid = function + "_" + picsize + "_"
								+ fileId;
						final String picname = picsize + "_" + fileId + ".cam";
						DownFile down = new DownFile(url, picname, function,
								heads, new FileListener() {
									public void onSuccess(String url,
											byte[] result) {

										// The in-flight key and the controller task are removed
										// first, so a later load can start again even if decoding
										// below fails.
										app.getAsyncTaskMap()
												.remove(
														RequestURL.Path.PictureDownload
																.name()
																+ "_" + picsize
																+ "_" + fileId);
										CAMApp
												.getInstance()
												.getDownFileRunnableControlInst()
												.removeTask(threadid);
										try {
											String path = getPathByFunction(function);
											FileInputStream in;
											in = new FileInputStream(path
													+ File.separator + picname);
											final BitmapFactory.Options options = new BitmapFactory.Options();
											options.inJustDecodeBounds = true;
											BitmapFactory.decodeFile(
													path + File.separator
															+ picname, options);
											// 未超出限制时保持原始尺寸
											int newHeight = options.outHeight;
											int newWidth = options.outWidth;
											int screenMaxH = 960;
											int screenMaxW = 640;

											if (options.outHeight > options.outWidth) {
												float orgH = options.outHeight;// 图片原始高
												float orgW = options.outWidth;// 图片原始宽
												float maxRatio = (float) screenMaxW
														/ screenMaxH;
												float orgRatio = orgW / orgH;// 图片原始宽高比
												if (orgH > screenMaxH
														|| orgW > screenMaxW) {
													if (orgRatio < maxRatio) {// 原始是瘦长型
														newHeight = screenMaxH;
														newWidth = (int) (screenMaxH
																/ orgH * orgW);

													} else if (orgRatio > maxRatio) {// 原始图片是宽扁形
														newWidth = screenMaxW;
														newHeight = (int) (screenMaxW
																/ orgW * orgH);

													} else {
														newWidth = screenMaxW;
														newHeight = screenMaxH;
													}

												}
											} else {
												// Landscape and square images: 3000 wide by 1500
												// high has ratio 2, above 960/640 = 1.5, so the
												// width becomes 960 and the height 480. A 1200 by
												// 1000 image has ratio 1.2, so the height becomes
												// 640 and the width 768.
												float orgH = options.outHeight;// 图片原始高
												float orgW = options.outWidth;// 图片原始宽
												float maxRatio = (float) screenMaxH
														/ screenMaxW;
												float orgRatio = orgW / orgH;// 图片原始宽高比

												if (orgH > screenMaxW
														|| orgW > screenMaxH) {
													if (orgRatio < maxRatio) {// 原始是瘦长型
														newHeight = screenMaxW;
														newWidth = (int) (screenMaxW
																/ orgH * orgW);

													} else if (orgRatio > maxRatio) {// 原始图片是宽扁形
														newWidth = screenMaxH;
														newHeight = (int) (screenMaxH
																/ orgW * orgH);

													} else {
														newWidth = screenMaxH;
														newHeight = screenMaxW;
													}

												}
											}
											// The earlier pass read only dimensions; inSampleSize
											// from ImageUtils shrinks the real decode, and RGB_565
											// uses two bytes per pixel. An OutOfMemoryError leaves
											// bitmap null.
											options.inSampleSize = ImageUtils
													.calculateInSampleSize(
															options, newWidth,
															newHeight);
											options.inJustDecodeBounds = false;
											options.inDither = false;
											options.inPreferredConfig = Bitmap.Config.RGB_565;
											options.inPurgeable = true;
											options.inInputShareable = true;
											options.inTempStorage = new byte[16 * 1024];
											try {
												bitmap = BitmapFactory
														.decodeStream(in, null,
																options);
											} catch (OutOfMemoryError e) {
												e.printStackTrace();
											}

											Message msg2 = new Message();
											msg2.what = 0;
											msg2.obj = bitmap;
											downFinishHandler
													.sendMessage(msg2);

										} catch (FileNotFoundException e1) {
											e1.printStackTrace();
										}
									}

									// On failure only the bookkeeping is cleared; no message
									// reaches compressFinishHandler for this position.
									public void onFailure(Exception error,
											String content) {
										app.getAsyncTaskMap()
												.remove(
														RequestURL.Path.PictureDownload
																.name()
																+ "_" + picsize
																+ "_" + fileId);
										CAMApp
												.getInstance()
												.getDownFileRunnableControlInst()
												.removeTask(threadid);

									}

									public void onProgress(long totalSize,
											long currSize) {
									}
								});
						// The job is added and started under the same threadid, which both
						// callbacks also use to remove it from the controller.
						down.setThreadID(threadid);
						CAMApp.getInstance().getDownFileRunnableControlInst()
								.addTask(down);
						CAMApp.getInstance().getDownFileRunnableControlInst()
								.start(threadid);
					}
				}
				break;
			// Messages 101 and 9702 only clear the in-flight key, so a later loadImage for this
			// file can request it again.
			case 101:
				if (app != null && !StringUtil.isEmpty(fileId))
					app
							.getAsyncTaskMap()
							.remove(
									RequestURL.Path.PictureDownload.name()
											+ "_" + picsize + "_" + fileId);

				break;
			case 9702:
				if (app != null && !StringUtil.isEmpty(fileId))
					app
							.getAsyncTaskMap()
							.remove(
									RequestURL.Path.PictureDownload.name()
											+ "_" + picsize + "_" + fileId);

				break;
			}
			super.handleMessage(msg);
		}
	}
}
