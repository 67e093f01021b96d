/*
 * Runs a photo grid of at most three pictures for a patch-check form. picList feeds a
 * PatcheckGridAdapter and normally ends with an "add" placeholder; camIndex tracks where that
 * placeholder sits and isMax marks a full grid that has none. A tap on the placeholder opens a
 * bottom dialog for camera or album, and any other tap opens a full-screen viewer. Results arrive
 * on notifyChangePhoto under codes 1024, 1025 and 1028. Captures and album picks are compressed
 * first, and compressFinishHandler then inserts them just before the placeholder. The constructor
 * runs mkdir before setPhoto, and setPic or setPicByMR later replaces the list and the adapter.
 */
package com.cyvonia.cam.android.patchcheck.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.view.LogPhotoFilterActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditFormActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckFormActivity;
import com.cyvonia.cam.android.patchcheck.adapter.PatcheckGridAdapter;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PatcheckPhotoUtil {
	private CAMApp app;
	private Context mContext;
	/**
	 * Cap passed to the viewer and the album picker as their maximum count; it equals
	 * maxPhotoNum's value of 3.
	 */
	private static final int photoGridColumns = 3;
	private NoScrollGrid photoGridView;
	private LayoutProportion proportion;
	private int leftTvWidth;
	private String mFileName;
	/**
	 * Set by doTakePhoto and read again when result 1024 arrives, so a capture must have started
	 * before that message is handled.
	 */
	private File mCurrentPhotoFile;
	private PatcheckGridAdapter picAdapter;
	private Patcheck worklog;// 传进来的详情
	public static final String FILE_TYPE = ".cam";
	public static final int CAMERA_WITH_DATA = 3023;// 拍照
	public static final int SHOW_BIG_PHOTO = 3024; // 查看大图
	public static final int PHOTO_PICKED_WITH_DATA = 3025; // 相册
	public static final int REPEAL_LEAVE_BILL = 3026;// 请假单的撤销
	/**
	 * Grid position of the add placeholder, and the index where new pictures are inserted; once
	 * the grid is full it holds the last slot instead.
	 */
	private int camIndex = 0;
	private int maxPhotoNum;
	/**
	 * True while the grid holds the maximum number of pictures and shows no add placeholder.
	 */
	private boolean isMax = false;
	private File PHOTO_DIR = null;
	private Dialog chooseAvatar = null;
	private boolean canDel = true;
	private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
	/**
	 * One map per existing picture, with keys "uploadtime", "url" (local path) and, only when
	 * present, "fileid".
	 */
	private ArrayList<HashMap<String, Object>> oldPhotoList = new ArrayList<HashMap<String, Object>>();// 带时间的列表
	/**
	 * Set only by setPicByMR; it stops the placeholder from coming back in notifyChangePhoto and
	 * deleteImg, and it sends placeholder taps to the viewer.
	 */
	private boolean isByManager; //是否为管理者查看，管理者不能上传图片
	public PatcheckPhotoUtil(Context context, NoScrollGrid photoGridView,
			TextView tvPhoto,CAMApp app) {
		this.mContext = context;
		this.photoGridView = photoGridView;
		this.app = app;
		proportion = app.getProportion();
		maxPhotoNum = 3;
		if (tvPhoto != null) {
			// Pixel width of the label text, passed to every adapter built here; it stays 0 when
			// no label view is given.
			leftTvWidth = (int) tvPhoto.getPaint().measureText(
					tvPhoto.getText().toString());
		}
		// mkdir may set PHOTO_DIR below API 30, and setPhoto then replaces it whenever it finds a
		// non-empty path.
		mkdir();
		setPhoto();
	}

	public Patcheck getWorklog() {
		return worklog;
	}

	public void setWorklog(Patcheck worklog) {
		this.worklog = worklog;
	}

	public boolean isCanDel() {
		return canDel;
	}

	public void setCanDel(boolean canDel) {
		this.canDel = canDel;
	}

	public ArrayList<HashMap<String, Object>> getOldPhotoList() {
		return oldPhotoList;
	}

	public void setOldPhotoList(
			ArrayList<HashMap<String, Object>> oldPhotoList) {
		this.oldPhotoList = oldPhotoList;
	}

	/**
	 * 显示单据中已有的图片
	 */
	public void setPic(Patcheck worklog) {
		// Rebuilds the grid from a saved form. For example, 2 saved pictures get the placeholder
		// at index 2 with camIndex 2; 3 pictures set isMax and camIndex 3 and add no placeholder.
		picList.clear();
		picList.addAll(worklog.getPicList());
		oldPhotoList.clear();
		int size = picList.size();
		String picPath;
		if (picList != null && size > 0) {
			for (int i = 0; i < picList.size(); i++) {
				PicInfo pic = picList.get(i);
				pic.setLog_id(worklog.getId());
				pic.setAddImg(false);
				String picName = pic.getPicName();
				// Names are normalised by FileUtils.getPicName, and the local directory ends with
				// a separator so that directory plus name forms the full path.
				pic.setPicName(FileUtils.getPicName(picName));
				pic.setImgeDirectory(FileUtils
						.getPatcheckPicPathDir() + File.separator);
				picPath = FileUtils
						.getPatcheckPicPathDir() + File.separator + pic.getPicName();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uploadtime", pic.getUploadTime());
				map.put("url", picPath);
				if (!StringUtil.isEmpty(pic.getFileId())) {
					map.put("fileid", pic.getFileId());
				}
				oldPhotoList.add(map);
			}
			if (size >= maxPhotoNum) {
				isMax = true;
				camIndex = size;
			} else {
				picList.add(getAddImg());
				camIndex = size;
			}
		} else {
			picList.add(getAddImg());
			camIndex = 0;
		}
		photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A new adapter is built on picList each time; gotoPic, getPicList and the compress
		// handlers all work through the latest one.
		picAdapter = new PatcheckGridAdapter(
				0, leftTvWidth, picList, mContext,app.getImageWorkerObj(),24);
		photoGridView.setAdapter(picAdapter);
	}
	
	/**
	 * 管理者查看时显示单据中已有的图片，不添加"添加照片"项
	 */
	public void setPicByMR(Patcheck worklog) {
		// Manager view. Pictures are looked up in the GH worklog directory, and no placeholder is
		// added even when the grid is not full.
		isByManager = true;
		picList.clear();
		picList.addAll(worklog.getPicList());
		oldPhotoList.clear();
		int size = picList.size();
		String picPath;
		if (picList != null && size > 0) {
			for (int i = 0; i < picList.size(); i++) {
				PicInfo pic = picList.get(i);
				pic.setLog_id(worklog.getId());
				pic.setAddImg(false);
				String picName = pic.getPicName();
				pic.setPicName(FileUtils.getPicName(picName));
				pic.setImgeDirectory(FileUtils
						.getGHWorklogPicPathDir());
				picPath = FileUtils
						.getGHWorklogPicPathDir() + File.separator
						+ pic.getPicName();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uploadtime", pic.getUploadTime());
				map.put("url", picPath);
				if (!StringUtil.isEmpty(pic.getFileId())) {
					map.put("fileid", pic.getFileId());
				}
				oldPhotoList.add(map);
			}
			if (size >= maxPhotoNum) {
				isMax = true;
				camIndex = size;
			} else {
				// With no placeholder, camIndex points at the last real picture (e.g. 2 pictures
				// give 1). Because isByManager sends that tap to gotoPic as well, every tap opens
				// the viewer. An empty list leaves camIndex unchanged.
				camIndex = size - 1;
			}
		}
		photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picAdapter = new PatcheckGridAdapter(
				0, leftTvWidth, picList, mContext,app.getImageWorkerObj(),24);
		
		photoGridView.setAdapter(picAdapter);
	}
	
	private void setPhoto() {
		String path = "";
		// From API 30 the root comes from Tools.getFileRoot; below that it is the external storage
		// root plus the waiting-picture subfolder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			path = Tools.getFileRoot(null);
        } else {
			path = Environment.getExternalStorageDirectory().toString() + FileUtils.waitPatcheckPicPathDir;
		}
		
		// With an empty path only a toast is shown, and PHOTO_DIR keeps whatever mkdir set,
		// possibly null.
		if (StringUtil.isEmpty(path)) {
			T.showShort(mContext,
					"存储卡不存在");
		} else {
			PHOTO_DIR = new File(path);
		}
		// The grid starts with just the placeholder at index 0, which matches camIndex's initial
		// 0.
		picList.add(getAddImg());
		picAdapter = new PatcheckGridAdapter(
				0, leftTvWidth, picList, mContext,app.getImageWorkerObj(),24);
		photoGridView.setAdapter(picAdapter);
		photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mContext instanceof PatcheckFormActivity){
					((PatcheckFormActivity)mContext).hideSoftKeyboard();
				}
				// Only the placeholder cell opens the picker: it must be at camIndex, within the
				// limit, and the grid must not be full. For example, with 2 photos a tap at 2
				// opens the dialog and a tap at 0 opens the viewer.
				if (position == camIndex
						&& camIndex <= maxPhotoNum - 1 && !isMax) {
					if(isByManager){
						gotoPic(view, position);
					}else {
						showAvatarDialog();
					}
				} else {
					gotoPic(view, position);
				}
			}
		});
	}

	/**
	 * Opens LogPhotoFilterActivity at the tapped index with the adapter's current pictures, and
	 * asks for result 1025; the edited list later reaches notifyChangePhoto. Only the two form
	 * activities launch it, so other contexts just play the animation. Deletion is allowed only
	 * when canDel is true.
	 */
	public void gotoPic(View view, int position) {// 查看大图
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.grid_item_alpha_anim));

		
		Intent intent = new Intent(mContext,
				LogPhotoFilterActivity.class);
		intent.putExtra("image_index", position);
		intent.putExtra("image_max", isMax);
		if(canDel){
			intent.putExtra("is_self_can_del", true);
		}
		intent.putExtra("image_max_num", PatcheckPhotoUtil.photoGridColumns);
		intent.putExtra("function", 24);
		intent.putExtra("image_urls", picAdapter.getPicInfo());
		if(mContext instanceof PatcheckFormActivity){
			((PatcheckFormActivity) mContext).startActivityForResult(intent,
					1025);
		}else if(mContext instanceof PatcheckAuditFormActivity){
			((PatcheckAuditFormActivity) mContext).startActivityForResult(intent,
					1025);
		}
	}

	/**
	 * @return 设置添加照片项
	 */
	public PicInfo getAddImg() {
		// The placeholder's name is the drawable resource id as text; progress 100 and the addImg
		// flag keep it apart from real photos.
		PicInfo pic = new PicInfo();
		pic.setPicName("" + R.drawable.logform_add);
		pic.setUpload_progress(100);
		pic.setAddImg(true);
		return pic;
	}

	/**
	 * 创建文件夹
	 */
	public void mkdir() {
		// Works only below API 30 and with mounted storage. It creates the waiting folder, which
		// becomes PHOTO_DIR, and the patcheck picture folder.
		if (Build.VERSION.SDK_INT < 30) {
			String Path = Environment.getExternalStorageDirectory().toString()
					+ FileUtils.getPatcheckPicPathDir();
			String sysPath = Environment.getExternalStorageDirectory()
					.toString() + FileUtils.waitPatcheckPicPathDir;
			String state = Environment.getExternalStorageState();

			if (state.equals(Environment.MEDIA_MOUNTED)) {
				PHOTO_DIR = new File(sysPath);
				if (!PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				File mCameraDir = new File(Path);
				if (!mCameraDir.exists()) {
					mCameraDir.mkdirs();
				}
			}
		}
	}

	private void showAvatarDialog() {
		// PhotoDialog reports the user's choice by posting 0 (album) or 1 (camera) to
		// actionHandler.
		chooseAvatar = new PhotoDialog(mContext,
				R.style.Dialog, actionHandler);
		Window dialogWindow = chooseAvatar.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();
		Display d = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams p = chooseAvatar.getWindow()
				.getAttributes();
		// Full width is applied after show(), once the dialog window exists.
		p.gravity = Gravity.BOTTOM;
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
	}

	private Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
	 * Opens the in-app album picker, giving it the current count and the cap, with request 1027;
	 * only PatcheckFormActivity can start it.
	 */
	private void doPickPhoto() {
		try {
			Intent i = new Intent();
			i.setClass(mContext, PhotoActivity.class);
			i.putExtra(PhotoActivity.PIC_NUM, picAdapter.getPicInfo().size());
			i.putExtra(PhotoActivity.MAX_NUM,
					photoGridColumns);
			if(mContext instanceof PatcheckFormActivity){
				((PatcheckFormActivity) mContext).startActivityForResult(i,
						1027);
			}

		} catch (ActivityNotFoundException e) {
			T.showShort(mContext,
					"没有找到相册程序");
		}
	}

	private void doPickPhotoAction() {
		// Mounted storage is needed before the camera permission check. On denial, an Activity
		// gets the go-to-settings dialog and any other context gets a toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {

				@Override
				public void onPermissionGranted() {
					doTakePhoto();// 用户提供操作权限
				}
				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> perms) {
					super.onPermissionDenied(perms);
					if(mContext instanceof Activity) {
						Helper.showGoSettingDlg((Activity) mContext, perms);
					}else {
						T.show(CAMApp.getInstance(), Helper.getNoPermissionString(perms));
					}
				}
			});
		} else {
			T.showShort(mContext, "没有可用的存储卡");
			return;
		}
	}

	/**
	 * Helper to open the camera to take photo
	 */
	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			mFileName = System.currentTimeMillis() + FILE_TYPE;
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			// 获取手机型号，出错时保持为空
			String model = "";
			try {
				model = android.os.Build.MODEL;
			} catch (Throwable e) {
			}
			if (StringUtil.isEmpty(model)) {//手机model获取不到
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					//7.0及以上通过FileProvider提供Uri
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider",mCurrentPhotoFile));
				}else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				if(mContext instanceof PatcheckFormActivity){
					((PatcheckFormActivity) mContext).startActivityForResult(intent, 1024);
				}
			} else {
				if (Helper.isNeedSysCamera()) { // 使用系统相机
					final Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						//7.0及以上通过FileProvider提供Uri
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider",mCurrentPhotoFile));
					}else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mCurrentPhotoFile));
					}
					if(mContext instanceof PatcheckFormActivity){
						((PatcheckFormActivity) mContext).startActivityForResult(intent, 1024);
					}
				} else {	//使用自定义相机
					// The custom camera receives only the file name and function type 24; every
					// branch asks for result 1024.
					Intent intent = new Intent();
					intent.putExtra("picname", mFileName);
					intent.putExtra("type", 24);
					intent.setClass(mContext, CaptureInspectionActivity.class);
					if(mContext instanceof PatcheckFormActivity){
						((PatcheckFormActivity) mContext).startActivityForResult(intent, 1024);
					}
				}
			}
		} catch (Exception e) {
			T.showShort(mContext,
					"未找到系统相机程序");
		}
	}

	private Handler notifyChangePhoto = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1025: // 查看大图后返回的图片列表
				// The viewer returns the list without a placeholder, so camIndex starts as its
				// size. For example, a full grid with one photo deleted gives size 2 ==
				// maxPhotoNum - 1, so the placeholder is re-added and isMax cleared.
				picList = (ArrayList<PicInfo>) msg.obj;
				if (picList != null) {
					camIndex = picList.size();
					if (camIndex == maxPhotoNum - 1 && camIndex >= 0
							&& isMax) {
						isMax = false;
						picList.add(getAddImg());
					} else if (camIndex <= 0) {
						camIndex = 0;
						isMax = false;
					}
					// Appends the placeholder for a non-manager whenever the list is still under
					// the limit. After the branch above, the size is already 3, so no second
					// placeholder is added.
					if(!isByManager && picList.size() < maxPhotoNum){
						picList.add(getAddImg());
						isMax = false;
					}
					picAdapter = new PatcheckGridAdapter(
							0, leftTvWidth, picList, mContext,app.getImageWorkerObj(),24);
					photoGridView.setAdapter(picAdapter);
					picAdapter.notifyDataSetChanged();
				}				
				break;
			case 1024: // 拍照返回
				// Compresses the capture kept by doTakePhoto; the result returns to
				// compressFinishHandler as what 0 or 1.
				String filePath = mCurrentPhotoFile.getPath();
				new CompressTask(compressFinishHandler, true, 24)
				.execute(filePath);
				break;
			case 1028: // 相册选择返回
				ArrayList<String> photoPaths = (ArrayList<String>) msg.obj;
				// Album paths travel inside the task itself, and the finished batch comes back as
				// what 10.
				new NewCompressTask(compressFinishHandler, false, 24,photoPaths).execute("");
				break;
			}
		}
	};

	// 图片压缩完成时的处理
	private Handler compressFinishHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case 10: // 相册图片压缩完成
			{
					   try {
						// Each picture is inserted at camIndex, just before the placeholder. For
						// example, [p, add] with camIndex 1 and 2 picks gives [p, a1, a2, add]
						// with camIndex 3. That exceeds 2, so isMax is set, camIndex becomes 2 and
						// index 3, the placeholder, is removed.
						ArrayList<String> photoPaths = (ArrayList<String>) msg.obj;
						if (photoPaths != null && photoPaths.size() > 0) {
							for (int i = 0; i < photoPaths.size(); i++) {
								PicInfo pic = new PicInfo();
								pic.setIsAdd(2);
								pic.setImgeDirectory(FileTools.getImgDirectory(
										photoPaths.get(i)));
								pic.setUpload_progress(100);
								pic.setPicName(FileUtils.getPicName(photoPaths.get(i)));
								pic.setStaffID(app.getSelfId());
								pic.setAddImg(false);
								picAdapter.addItem(
										camIndex >= 1 ? camIndex : 0, pic);
								camIndex++;
								// 如果相册选择图片之后达到上限
								if (camIndex > maxPhotoNum - 1) {
									isMax = true;
									camIndex = maxPhotoNum - 1;
									picAdapter
											.removeItem(maxPhotoNum);
								}
							}
						}
					} catch (Exception e) {
					}
					// Exceptions while adding are swallowed, and the form's overlay is hidden
					// either way.
					if(mContext instanceof PatcheckFormActivity){
						((PatcheckFormActivity) mContext).bafflelay.setVisibility(View.GONE);
					}
					break;
			}
			case 0: // 拍照图片压缩完成
				// A single compressed capture, inserted with the same placeholder and limit
				// handling as the album case.
				PicInfo pic = new PicInfo();
				pic.setIsAdd(2);
				pic.setImgeDirectory(FileTools.getImgDirectory(
						(String) msg.obj));
				pic.setUpload_progress(100);
				pic.setPicName(FileUtils.getPicName((String) msg.obj));
				pic.setStaffID(app.getSelfId());
				pic.setAddImg(false);
				picAdapter.addItem(
						camIndex >= 1 ? camIndex : 0,
						pic);
				camIndex++;
				if (camIndex > maxPhotoNum - 1) {
					isMax = true;
					camIndex = maxPhotoNum - 1;
					picAdapter.removeItem(maxPhotoNum);
				}
				break;
			// Posted by compression when the image can't be stored.
			case 1: // 存储失败
				T.showShort(mContext,
						"图片存储失败，请检查存储空间是否正常");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	/**
	 * A replacement handler takes the place of the built-in photo-result handling.
	 */
	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}

	public String getPath(Uri uri) {
		// A URI with no authority returns null. Otherwise the first row's MediaStore DATA column,
		// the file path, is read, and the query runs only when the context is PayApplyActivity.
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		if(mContext instanceof PayApplyActivity){
			cursor = ((PayApplyActivity) mContext).getContentResolver().query(uri, projection, null, null,
					null);
			
		}

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}
	


	/**
	 * @return 本地图片显示所需要的，即：相册选择的图片和拍照出来的图片
	 */
	public ArrayList<String> getImagePathList() {
		return picAdapter.getPhotoPaths();
	}
	   
	/**
	 * @return 本地图片显示所需要的，即：相册选择的图片和拍照出来的图片
	 */
	public ArrayList<PicInfo> getPicList() {
		return picAdapter.getPicInfo();
	}

	/**
	 * 图片显示
	 */
	private void imageBrower(int position,
			ArrayList<PicInfo> path) {
		// Opens PhotoFilterActivity read-only at the given index, without waiting for a result.
		Intent intent = new Intent(mContext,
				PhotoFilterActivity.class);
		// 将本地的图片url传过去
		intent.putExtra("image_urls", path);
		// 默认选中的哪个图片
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 24);
		mContext.startActivity(intent);
	}

	/**
	 * 根据传进来的图片名列表创建PicInfo的列表
	 */
	public ArrayList<PicInfo> createPicInfo(ArrayList<String> imgNameList) {
		// Each name becomes a PicInfo named name + ".cam", with the bare name as its file id and
		// progress 100. For example, "abc" gives "abc.cam" with fileId "abc". Null or empty input
		// returns null.
		if(imgNameList != null && imgNameList.size() > 0){
			ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
			PicInfo pi = null;
			for(int i = 0; i < imgNameList.size(); i++){
				pi = new PicInfo();
				pi.setPicName(imgNameList.get(i) + FILE_TYPE);
				pi.setFileId(imgNameList.get(i));
				pi.setUpload_progress(100);
				picInfoList.add(pi);
			}
			return picInfoList;
		}
		return null;
	}

	/**
	 * 合并两个图片列表并按图片名去重
	 */
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> oldPicList,ArrayList<PicInfo> selectedPicList){
		// A non-empty oldPicList is changed in place and returned; a null or empty one is replaced
		// by a new list. Duplicates are removed by picture name, keeping the first one.
		if(oldPicList == null || oldPicList.size() == 0){
			oldPicList = new ArrayList<PicInfo>();
		}
		oldPicList.addAll(selectedPicList);
		removeDuplicateWithOrder(oldPicList);
		return oldPicList;
	}
	
	/**
	 * 去掉list中重复的元素，去掉list中重复元素后原list的顺序并不改变
	 *
	 */
	 private  void removeDuplicateWithOrder(List<PicInfo> list) {
		 // Keeps the first element for each picture name and preserves order: names [a, b, a]
		 // become [a, b].
		 Set set = new HashSet();
		 List newList = new ArrayList();
		 for (PicInfo element : list) {
			 if (set.add(element.getPicName())){
				 newList.add(element);
			 } 
		 }
		 list.clear();
		 list.addAll(newList);
	 }
	 
	 /**
	  * @param logId logId
	  * @return 从待上传集合中拿到该logId下的图片集合
	  */
	 public ArrayList<PicInfo> getWaitUploadPicInfos(String logId){
		 // Reads the per-log map of picture name to progress from the app's upload map. A null
		 // logId or a missing entry gives an empty list, and the order follows HashMap iteration.
		 ArrayList<PicInfo> wupList = new ArrayList<PicInfo>();
		 if(logId == null){
			 return wupList;
		 }
		 HashMap<String, Integer> m = (HashMap<String, Integer>) app.getLogUploadProgressMap().get(logId);
		 if(m != null){
			for (Map.Entry<String, Integer> mEntry : m.entrySet()) {
			String picName = mEntry.getKey();
			int progress = mEntry.getValue();
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(picName);
			picInfo.setUpload_progress(progress);
			wupList.add(picInfo);
			}
			 return wupList;
		 }
		 return wupList;
	 }
	 
	/**
	 * @param position 要删除的图片
	 * 删除图片
	 */
	public void deleteImg(int position) {
		if (picList != null && picList.size() > 0) {
			// This removes from picList, which is only the adapter's list if no later adapter was
			// built from a different list. camIndex follows the add item, which is restored when
			// the grid drops below the limit.
			picList.remove(position);
			// A full grid drops below the limit after one removal, so a non-manager gets the
			// placeholder back at the end. For example, 3 photos minus 1 gives camIndex 2.
			if (isMax) {
				if (!isByManager && picList.size() < maxPhotoNum) {
					isMax = false;
					camIndex = picList.size();
					picList.add(getAddImg());
				}
			} else if (camIndex > 0 && position < camIndex) {
				camIndex--;
			}
			picAdapter.notifyDataSetChanged();
		}
	}


}
