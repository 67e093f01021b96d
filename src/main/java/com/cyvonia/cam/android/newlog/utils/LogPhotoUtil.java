/*
 * Manages the photo grid of a work-log screen: a NoScrollGrid backed by a LogItemGridAdapter whose
 * PicInfo list ends with an "add" cell while there is room for more photos. The constructor
 * creates the image folders and installs the add cell and click listener, and setPic rebuilds the
 * grid from a WorkLog's pictures merged with uploads still in progress. Tapping the add cell
 * starts the camera or the album through the hosting AddWorkLogActivity. Results are fed back as
 * messages to the handler from getNotifyChangePhoto, whose compression tasks report to
 * compressFinishHandler, which inserts the new cells. camIndex and isMax are shared by all of
 * these: camIndex is where the add cell sits and where new photos go, and isMax means the add cell
 * has been removed.
 */
package com.cyvonia.cam.android.newlog.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.adapter.LogItemGridAdapter;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.task.CompressPhoto;
import com.cyvonia.cam.android.newlog.view.LogPhotoFilterActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.cyvonia.cam.android.utils.other.WaterMaskImageUtils;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogPhotoUtil {
	/**
	 * Suffix for camera file names built in doTakePhoto and for the picture names createPicInfo
	 * builds from network IDs.
	 */
	public final static String FILE_TYPE = ".cam";
	
	private Context mContext;
	// 默认加号的位置
	private int camIndex = 0;
	private NoScrollGrid photoGrid;
	/**
	 * Replaced by setPic and by message 1025, so every insert and removal must go through the
	 * current instance rather than a saved reference.
	 */
	private LogItemGridAdapter picAdapter;
	/**
	 * Read once from the application in the constructor and used as the upper bound for every
	 * insert, clamp and add-cell decision.
	 */
	private int maxPhotoNum;
	/**
	 * True once the grid holds maxPhotoNum photos and the add cell has been dropped; the click
	 * listener then treats every cell as a photo.
	 */
	private boolean isMax = false;
	/**
	 * Set by mkdir when storage is mounted and possibly replaced by setPhoto; doTakePhoto creates
	 * the capture file inside it.
	 */
	private File PHOTO_DIR = null;
	private String mFileName;
	private CAMApp app;
	private Dialog chooseAvatar = null;
	// 默认列数
	private static final int photoGridColumns = 4;
	private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
	private boolean isAdd;
	private WorkLog worklog = new WorkLog();
	private LayoutProportion proportion;
	/**
	 * Rebuilt by setPic as one map per picture, holding its upload time and a full path under
	 * FileTools.IMAGE_PATH.
	 */
	private ArrayList<HashMap<String, Object>> oldPhotoList = new ArrayList<HashMap<String, Object>>();
	public final static int CAMERA_WITH_DATA = 3023;
	// 显示大图
	public final static int SHOW_BIG_PHOTO = 3024;
	// 从系统相册选中图片
	public final static int PHOTO_PICKED_WITH_DATA = 3025;
	// 撤销请假单
	public final static int REPEAL_LEAVE_BILL = 3026;  
	
	/**
	 * Fields are assigned before mkdir and setPhoto run, because setPhoto needs photoGridView, app
	 * and maxPhotoNum already in place.
	 */
	public LogPhotoUtil(Context mContext, NoScrollGrid photoGridView,
			CAMApp app, boolean isAdd) {
		this.mContext = mContext;
		this.photoGridView = photoGridView;
		this.app = app;
		this.isAdd = isAdd;
		proportion = app.getProportion();
		maxPhotoNum = app.getLogPicLimt();
		mkdir();
		setPhoto();
	}
	
	public WorkLog getWorklog() {
		return worklog;
	}

	public void setWorklog(WorkLog worklog) {
		this.worklog = worklog;
	}

	public ArrayList<HashMap<String, Object>> getOldPhotoList() {
		return oldPhotoList;
	}

	public void setOldPhotoList(
			ArrayList<HashMap<String, Object>> oldPhotoList) {
		this.oldPhotoList = oldPhotoList;
	}

	public void setPic(WorkLog workRecord) {
		// 第一步将其他的所有集合清空
		picList.clear();
		// The three-argument private overload appends pending uploads after the log's own
		// pictures, stamps the log's staff ID on each entry and drops later entries whose name
		// repeats an earlier one, so a log picture wins over a pending entry with the same name.
		ArrayList<PicInfo> allPicInfos = getAllPicInfos(
				workRecord.getPicList(),
				getWaitUploadPicInfos(workRecord.getLogId()), workRecord);
		picList.addAll(allPicInfos);

		oldPhotoList.clear();
		int photoSize = 0;
		photoSize = allPicInfos.size();
		// Example with a limit of 9: three pictures give camIndex 3 and an add cell at index 3,
		// while nine pictures set isMax, leave out the add cell and set camIndex to 9.
		if (allPicInfos != null && allPicInfos.size() > 0) {
			// 组装其实图片集合
			for (int i = 0; i < allPicInfos.size(); i++) {
				PicInfo info = allPicInfos.get(i);
				info.setLog_id(workRecord.getLogId());
				String picName = info.getPicName();
				info.setAddImg(false);
				// The stored name is replaced by what FileUtils.getPicName derives from it, and
				// the url saved in oldPhotoList is built from that derived name.
				String fileName = FileUtils.getPicName(picName);
				info.setPicName(fileName);
				info.setImgeDirectory(FileTools
						.getImgDirectory(FileTools.IMAGE_PATH + File.separator));
				String wholeName = FileTools.IMAGE_PATH + File.separator
						+ info.getPicName();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uploadtime", info.getUploadTime());
				map.put("url", wholeName);
				oldPhotoList.add(map);
			}
			if (photoSize >= maxPhotoNum) {
				this.isMax = true;
				camIndex = photoSize;
			} else {
				// 在末尾添加“+”号图标
				picList.add(getAddImg());
				camIndex = photoSize;
			}
		} else {
			// 在末尾添加“加号”
			picList.add(getAddImg());
			camIndex = 0;

		}
		// A fresh adapter is built over picList, which replaces the one created in setPhoto.
		photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picAdapter = new LogItemGridAdapter(0, picList, mContext, app
				.getImageWorkerObj(), 1);
		photoGridView.setAdapter(picAdapter);
	}

	/**
	 * On API 30 and above the root comes from Tools.getFileRoot, and on older versions from
	 * FileTools.IMAGE_PATH. If the root is empty, a toast is shown and PHOTO_DIR keeps whatever
	 * mkdir set, which is null when storage was not mounted.
	 */
	private void setPhoto() {
		String root;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			root = Tools.getFileRoot(null);
		}else {
			root = FileTools.IMAGE_PATH;
		}
		if (StringUtil.isEmpty(root)){
			T.showShort(mContext, "存储卡不存在");
		}else {
			PHOTO_DIR = new File(root);
		}
		// 在末尾添加“加号”
		picList.add(getAddImg());
		picAdapter = new LogItemGridAdapter(0, picList, mContext, app
				.getImageWorkerObj(), 1);
		photoGridView.setAdapter(picAdapter);
		 photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap counts as "add" only on the camIndex cell while below the limit and not
				// full. With a limit of 9 and camIndex 3, tapping position 3 opens a picker, while
				// positions 0 to 2 open the preview.
				if (position == camIndex
						&& camIndex <= maxPhotoNum - 1 && !isMax) {
					// When CAMApp.isWorklogOnlyPhoto is set, the tap goes straight to the camera
					// flow; otherwise a dialog offers album or camera.
					if (CAMApp.isWorklogOnlyPhoto) {
						doPickPhotoAction();
					} else {
						showAvatarDialog();
					}
				} else {

					view.startAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.grid_item_alpha_anim));
					// The preview receives the adapter's list from getPicInfo and the tapped
					// index, and is started for request code 1025. The edited list is handled by
					// message 1025 in notifyChangePhoto.
					Intent intent = new Intent(mContext,
							LogPhotoFilterActivity.class);
					intent.putExtra("image_index", position);
					intent.putExtra("image_max", isMax);
					intent.putExtra("is_self_can_del", true);
					intent.putExtra("image_max_num", 4);
					intent.putExtra("function", 1);
					intent.putExtra("image_urls",
							picAdapter.getPicInfo());
					// Only an AddWorkLogActivity host can start the preview; with any other
					// context the tap does nothing beyond the animation.
					if (mContext instanceof AddWorkLogActivity) {
						((AddWorkLogActivity) mContext).startActivityForResult(
								intent, 1025);
					}
				}
			}
		});
	}

	/**
	 * Builds the placeholder cell, chosen by the same flag that picks the click action. Progress
	 * 100 and addImg true are what mark it as the add cell rather than a photo.
	 */
	public PicInfo getAddImg() {
		PicInfo info = new PicInfo();
		if (CAMApp.isWorklogOnlyPhoto) {
			info.setPicName("2130837781");
		} else {
			info.setPicName("2130838384");
		}
		info.setUpload_progress(100);
		info.setAddImg(true);
		return info;
	}

	/**
	 * Nothing happens when external storage is not mounted, which leaves PHOTO_DIR unchanged.
	 */
	public void mkdir() {
		String path = FileTools.IMAGE_PATH;
		String waitPath = FileTools.WAIT_IMAGE_PATH;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR = new File(path);
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			File waitFile = new File(waitPath);
			if (!waitFile.exists()) {
				waitFile.mkdirs();
			}
		}
	}

	/**
	 * The PhotoDialog posts the user's choice to actionHandler. The window is set to the bottom
	 * before show, and its width is stretched to the screen width after show.
	 */
	private void showAvatarDialog() {
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog,
				actionHandler);
		Window dialogWindow = chooseAvatar.getWindow();

		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();
		// 获得窗口管理器
		WindowManager windowManager = (WindowManager) (mContext)
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams lp = chooseAvatar.getWindow()
				.getAttributes();

		lp.gravity = Gravity.BOTTOM;
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Message 0 opens the in-app album, message 1 runs the camera flow with its permission checks,
	 * and any other code is ignored.
	 */
	private Handler actionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 打开相册
				doPickPhoto();
				break;
			case 1:
				doPickPhotoAction();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 添加水印
	 * 
	 * @param paths
	 *            水印图片的地址集合
	 * @param drawText
	 *            水印文字
	 */
	public void addWaterMark(ArrayList<String> paths, String drawText) {
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			int textSize;
			textSize = getTextSize(bitmap);
			Bitmap bm = WaterMaskImageUtils.drawTextToRightBottom(mContext,
					bitmap, drawText, textSize, Color.parseColor("#E4E4E4"),
					10, 10, true);
			save(path, bm);
		}
	}

	/**
	 * The whole PNG is encoded in memory before the existing file is deleted and rewritten,
	 * whatever the file's extension. Any exception is caught, so the method always returns
	 * normally.
	 */
	public void save(String path, Bitmap photo) {

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] photoBytes = baos.toByteArray();

			if (photoBytes != null) {
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}

				FileOutputStream fos = new FileOutputStream(f);
				fos.write(photoBytes);
				fos.close();
			}

		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Picks a text size from pixel area, falling through from largest to smallest. For example,
	 * 1920x1080 gives 2,073,600, which is at least 1920*1080, so the size is 30. 800x600 gives
	 * 480,000, below 1024*600 (614,400) but at least 640*360 (230,400), so the size is 19. A null
	 * bitmap throws inside the try, and the default of 17 is returned.
	 */
	private int getTextSize(Bitmap bitmap) {
		int textSize = 17;
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int area = width * height;
			if (area >= 1920 * 1080) {
				textSize = 30;
			} else if (area >= 1280 * 960) {
				textSize = 29;
			} else if (area >= 1280 * 800) {
				textSize = 27;
			} else if (area >= 1280 * 720) {
				textSize = 25;
			} else if (area >= 1024 * 600) {
				textSize = 23;
			} else if (area >= 640 * 360) {
				textSize = 19;
			} else if (area >= 480 * 320) {
				textSize = 17;
			} else if (area >= 320 * 240) {
				textSize = 15;
			} else if (area >= 20480) {
				textSize = 10;
			} else if (area >= 100 * 100) {
				textSize = 8;
			} else if (area >= 50 * 50) {
				textSize = 6;
			} else {
				textSize = 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return textSize;
	}

	/**
	 * Opens the in-app album with the current cell count, add icon included, and the log photo
	 * limit as the maximum. The result is expected with request code 1027.
	 */
	private void doPickPhoto() {
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, PhotoActivity.class);
			intent.putExtra(PhotoActivity.PIC_NUM, picAdapter.getPicInfo()
					.size());
			intent.putExtra(PhotoActivity.MAX_NUM, maxPhotoNum);
			if (mContext instanceof AddWorkLogActivity) {
				((AddWorkLogActivity) mContext).startActivityForResult(intent,
						1027);
			}
		} catch (ActivityNotFoundException e) {
			T.showShort(mContext, "没有找到相册程序");
		}
	}

	/**
	 * If any of the camera, write or read-storage permissions is missing, a dialog explains why
	 * first. The flow goes on only when the user agrees and the request is granted; if all three
	 * are already held, it goes on at once.
	 */
	private void doPickPhotoAction() {

		String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		// The context must be an Activity here, or the cast throws ClassCastException.
		List<String> noPermissionList = PermissionUtil.check((Activity)mContext, permissions);
		if (noPermissionList.size() > 0){
			final CustomDialog  mDialog = new CustomDialog(mContext);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n拍照将会拍摄照片并压缩存储，需要拍照、读写文件权限，是否申请拍照、读写文件权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mDialog.dismiss();
					// The request is made through the application instance, and a denial ends the
					// flow without opening the camera.
					Helper.getPermission(CAMApp.getInstance(), permissions, new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							doPickPhotoActionAfterPermissions();
						}

						@Override
						public void onPermissionDenied(@androidx.annotation.NonNull List<PermissionManager.NoPermission> list) {
							super.onPermissionDenied(list);
						}
					});
				}
			});
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}else{
			doPickPhotoActionAfterPermissions();
		}
	}

	/**
	 * A second check runs through NewPhotoUitl.cameraIsCanUse before capturing. On denial, an
	 * Activity host gets a dialog leading to settings, and any other context gets a toast listing
	 * the missing permissions.
	 */
	private void doPickPhotoActionAfterPermissions(){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					doTakePhoto();// 用户点击了从照相机获取
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
					super.onPermissionDenied(deniedPermissions);
					if (mContext instanceof Activity)
						Helper.showGoSettingDlg((Activity)mContext, deniedPermissions);
					else
						T.show(CAMApp.getInstance(), Helper.getNoPermissionString(deniedPermissions));
				}
			});
		} else {
			T.showShort(mContext, "没有可用的存储卡");
		}
	}

	/**
	 * Each capture gets a new name, a millisecond timestamp plus .cam, inside PHOTO_DIR. The File
	 * is kept in mCurrentPhotoFile so that message 1024 can compress it later.
	 */
	protected void doTakePhoto() {
		try {

			mFileName = System.currentTimeMillis() + FILE_TYPE;
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			String phoneModel = "";
			try {
				phoneModel = Build.MODEL;
			} catch (Throwable ignored) {
			}
			// An empty model name always uses the system camera. Otherwise Helper.isNeedSysCamera
			// chooses between the system camera and CaptureInspectionActivity, which gets only the
			// file name and type 0. Each path uses request code 1024.
			if (StringUtil.isEmpty(phoneModel)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				// From API 24 the output goes through the FileProvider content Uri with a read
				// grant; older versions pass a plain file Uri. In both cases the camera writes to
				// mCurrentPhotoFile.
				if (Build.VERSION.SDK_INT >= 24){
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				if (mContext instanceof AddWorkLogActivity) {
					((AddWorkLogActivity) mContext).startActivityForResult(
							intent, 1024);
				}
			} else {

				if (Helper.isNeedSysCamera()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					if (Build.VERSION.SDK_INT >= 24){
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					}else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mCurrentPhotoFile));
					}
					if (mContext instanceof AddWorkLogActivity) {
						((AddWorkLogActivity) mContext).startActivityForResult(
								intent, 1024);
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("picname", mFileName);
					intent.putExtra("type", 0);
					intent.setClass(mContext, CaptureInspectionActivity.class);
					if (mContext instanceof AddWorkLogActivity) {
						((AddWorkLogActivity) mContext).startActivityForResult(
								intent, 1024);
					}
				}
			}
		} catch (Exception e) {
			T.showShort(mContext, "未找到系统相机程序");
		}
	}

	/**
	 * Overwritten on each capture and read by message 1024, so a capture must have started before
	 * that message arrives, or getPath is called on null.
	 */
	private File mCurrentPhotoFile;

	/**
	 * Message 0 carries one compressed path, 1 reports a storage failure, and 10 carries a list of
	 * paths from the album.
	 */
	private Handler compressFinishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PicInfo picInfo_100 = new PicInfo();
				picInfo_100.setIsAdd(2);
				String imgeDir = FileTools.getImgDirectory((String) msg.obj);
				picInfo_100.setImgeDirectory(imgeDir);
				picInfo_100.setUpload_progress(100);
				String picName = FileUtils.getPicName((String) msg.obj);
				picInfo_100.setPicName(picName);
				picInfo_100.setStaffID(app.getSelfId());
				picInfo_100.setAddImg(false);
				// The new photo is inserted at camIndex, just before the add cell, which pushes
				// the add cell one place right. With a limit of 9 and camIndex 8, the insert moves
				// the add cell to 9, camIndex becomes 9 and exceeds 8, so isMax is set, camIndex
				// is clamped to 8 and removeItem(9) drops the add cell.
				int position = 0;
				if (camIndex>=1) {
					position = camIndex;
				}
				picAdapter.addItem(position, picInfo_100);
				camIndex++;
				if (camIndex > maxPhotoNum - 1) {
					isMax = true;
					camIndex = (maxPhotoNum - 1);
					picAdapter.removeItem(maxPhotoNum);
				}
				break;

			case 1:
				T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
				break;
			// Each path goes through the same insert, increment and clamp steps as message 0.
			// Exceptions are swallowed, and the host's baffleLay overlay is hidden afterwards
			// either way.
			case 10:
				try {
					@SuppressWarnings("unchecked")
					ArrayList<String> result = (ArrayList<String>) msg.obj;
					// 从选择图片的“图片”文件夹中选择图片
					if (result != null && result.size() > 0) {
						for (int i = 0; i < result.size(); i++) {
							PicInfo picInfo = new PicInfo();
							picInfo.setIsAdd(2);
							String picImgeDir = FileTools
									.getImgDirectory(result.get(i));
							picInfo.setImgeDirectory(picImgeDir);
							picInfo.setUpload_progress(100);
							String picFileName = FileUtils.getPicName(result.get(i));
							picInfo.setPicName(picFileName);
							picInfo.setStaffID(app.getSelfId());
							picInfo.setAddImg(false);
							int startIndex = 0;
							if (camIndex >= 1) {
								startIndex = camIndex;
							}
							picAdapter.addItem(startIndex,picInfo);
							camIndex++;
							if (camIndex > maxPhotoNum - 1) {
								isMax = true;
								camIndex = (maxPhotoNum - 1);
								picAdapter.removeItem(maxPhotoNum);
							}
						}

					}
				} catch (Exception e) {
				}

				if (mContext instanceof AddWorkLogActivity) {
					((AddWorkLogActivity) mContext).baffleLay
							.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Message 1024 compresses the captured file and reports as message 0. Message 1025 takes the
	 * list returned by the preview. Message 1028 compresses a list of paths and reports through
	 * compressFinishHandler.
	 */
	private Handler notifyChangePhoto = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1024:
				final String cameraPath = mCurrentPhotoFile.getPath();
				new CompressPhoto(compressFinishHandler, 0).execute(cameraPath);
				break;
			case 1025:
				// The returned list becomes picList and camIndex is set to its size. With a limit
				// of 9, a full grid that comes back with 8 photos hits the first branch and gets
				// the add cell, bringing it to 9, so the size check below adds nothing. A grid
				// that was not full and comes back with 5 gets its add cell from the size check,
				// at index 5.
				picList = (ArrayList<PicInfo>) msg.obj;
				if (picList != null) {
					camIndex = picList.size();
					if (camIndex == (maxPhotoNum - 1) && camIndex >= 0
							&& isMax) {
						isMax = false;
						picList.add(getAddImg());
					} else if (camIndex < 0) {
						camIndex = 0;
					}
					// 再次进入的“加号”位置
					if (picList.size() < maxPhotoNum) {
						isMax = false;
						picList.add(getAddImg());
					}

					picAdapter = new LogItemGridAdapter(0, picList,
							mContext, app.getImageWorkerObj(), 1);
					photoGridView.setAdapter(picAdapter);
					picAdapter.notifyDataSetChanged();
				}
				break;
			case 1028:
				ArrayList<String> result = (ArrayList<String>) msg.obj;
				
				NewCompressTask task = new NewCompressTask(compressFinishHandler,
						false, 1, result);
				// The paths reach the task through its constructor; the string passed to execute
				// carries none of them.
				task.execute("");

			default:
				break;
			}
		}
	};
	private NoScrollGrid photoGridView;

	/**
	 * The host posts activity results to this handler using the codes it switches on.
	 */
	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}

	/**
	 * Returns null when the Uri has no authority, when the context is not a PayApplyActivity, or
	 * when the query returns no cursor. Otherwise it reads the MediaStore DATA column of the first
	 * row.
	 */
	public String getPath(Uri uri) {
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		if (mContext instanceof PayApplyActivity) {
			cursor = ((PayApplyActivity) mContext).getContentResolver().query(uri,
					projection, null, null, null);
		}
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}

	/**
	 * 返回地址集合
	 */
	public ArrayList<String> getImagePathList() {
		return picAdapter.getPhotoPaths();
	}

	/**
	 * Opens a read-only viewer, with deletion off and function 8, through startActivity, so no
	 * result comes back.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> urls) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		// 图片的路径
		intent.putExtra("image_urls", urls);
		// 默认图片的位置
		intent.putExtra("image_index", position);
		// 是否可以删除图片
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 8);
		mContext.startActivity(intent);
	}

	/**
	 * Returns null, not an empty list, for null or empty input. An ID "x" becomes the name "x"
	 * followed by FILE_TYPE, with fileId "x" and progress 100.
	 */
	public ArrayList<PicInfo> createPicInfo(
			ArrayList<String> photoNetIDArrayList) {

		if (photoNetIDArrayList != null && photoNetIDArrayList.size() > 0) {
			ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
			for (int i = 0; i < photoNetIDArrayList.size(); i++) {
				PicInfo picInfo = new PicInfo();
				picInfo.setPicName(photoNetIDArrayList.get(i) + FILE_TYPE);
				picInfo.setFileId(photoNetIDArrayList.get(i));
				picInfo.setUpload_progress(100);
				picInfoList.add(picInfo);
			}
			return picInfoList;
		}
		return null;

	}

	/**
	 * A non-empty picList is changed in place and returned; otherwise a new list is used.
	 * waitUploadPicList must not be null, because addAll would throw.
	 */
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> picList,
			ArrayList<PicInfo> waitUploadPicList) {
		if (picList == null || picList.size() == 0) {
			picList = new ArrayList<PicInfo>();
		}
		picList.addAll(waitUploadPicList);
		removeDuplicateWithOrder(picList);
		return picList;
	}

	/**
	 * Keeps the first entry for each name in original order, so [a, b, a] becomes [a, b]. The set
	 * accepts one null, so only the first entry with a null name is kept.
	 */
	private void removeDuplicateWithOrder(List<PicInfo> list) {
		Set<String> set = new HashSet<String>();
		List<PicInfo> newList = new ArrayList<PicInfo>();
		for (PicInfo pic : list) {
			if (set.add(pic.getPicName()))
				newList.add(pic);
		}
		list.clear();
		list.addAll(newList);
	}



	/**
     * 取得上传中的图片信息集合
     */
    public ArrayList<PicInfo> getWaitUploadPicInfos(String log_id){
        ArrayList<PicInfo> pictureList = new ArrayList<PicInfo>();
        if (log_id == null){
			return pictureList;
		}
        HashMap<String,Integer> picMap = (HashMap<String,Integer>) app.getLogUploadProgressMap().get(log_id);
        if(picMap != null){ //如果存在上传中的图片信息
			for (Map.Entry<String, Integer> entry : picMap.entrySet()) {
				String pictureName = entry.getKey();
				int progress = entry.getValue();
				PicInfo picInfo = new PicInfo();//上传的时候下面拼接picInfo.getPicName +".cam";
				picInfo.setPicName(pictureName);
				picInfo.setUpload_progress(progress);
				pictureList.add(picInfo);
			}
        }
        return pictureList;
    }

	/**
	 * When the grid was full, removing one photo frees a slot, so the add cell is appended again.
	 * camIndex then points at the last cell: for a full grid of 9, removing one leaves 8 photos
	 * plus the add cell and gives camIndex 8. An index out of range throws.
	 */
	public void deleteImg(int delIndex) {
		if (picList != null && picList.size() > 0) {
			boolean wasMax = this.isMax;
			this.isMax = false;
			picList.remove(delIndex);
			if (wasMax) {
				picList.add(getAddImg());
			}
			camIndex = picList.size() - 1;
			picAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Same merge as the public overload, but every entry, including dropped duplicates, gets the
	 * log's staff ID.
	 */
	private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> picList,
			ArrayList<PicInfo> waitUploadPicList, WorkLog workRecord) {
		if (picList == null || picList.size() == 0) {
			picList = new ArrayList<PicInfo>();
		}
		picList.addAll(waitUploadPicList);
		removeDuplicateWithOrder(picList, workRecord);
		return picList;
	}

	private void removeDuplicateWithOrder(List<PicInfo> list,
			WorkLog workRecord) {
		Set<String> set = new HashSet<String>();
		List<PicInfo> newList = new ArrayList<PicInfo>();
		for (PicInfo pic : list) {
			pic.setStaffID(workRecord.getStaffId());
			if (set.add(pic.getPicName()))
				newList.add(pic);
		}
		list.clear();
		list.addAll(newList);
	}

	}
