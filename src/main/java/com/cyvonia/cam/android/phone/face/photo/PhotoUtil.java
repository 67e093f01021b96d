/*
 * Manages the face photo shown in a one-column grid: it lets the user pick an image from the
 * gallery or take one with a camera, compresses the result, and shows it through a
 * PhotoShowAdapter. The flow is showAvatarDialog, then actionHandler, then doPickPhoto or
 * doPickPhotoAction, which start an activity for result on the host CollectFaceActivity or
 * ChangeFaceActivity. The host then posts the result to notifyChangePhoto, which starts a
 * CompressTask whose outcome arrives in compressFinishHandler. camIndex and isMax are shared by
 * these handlers, setFace and the SHOW_BIG_PHOTO case to track the next slot. Other methods build
 * PicInfo lists for upload-progress display from a per-uuid progress map held by CAMApp.
 */
package com.cyvonia.cam.android.phone.face.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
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

import com.cyvonia.cam.android.application.adapter.ApplyItemGridAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.activity.ChangeFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.CollectFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.FaceCaptureActivity2;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoShowAdapter;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoUtil {
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int SHOW_BIG_PHOTO = 3024 ;
	public static final int PHOTO_PICKED_WITH_DATA = 3025 ;
	public static final String INTENT_FILTER_BACK2LEAVEBILL = "intent_filter_apply";
	/**
	 * Slot limit used by the camIndex arithmetic; at 1, every photo lands at adapter position 0.
	 */
	public static int maxPhotoNum = 1;
	private static final int photoGridColumns = 1;
	private File mCurrentPhotoFile;
	private int camIndex = 0;
	private boolean isMax = false;
	private String mFileName;
	private LayoutProportion proportion;
	private PhotoShowAdapter imageShowAdapter;
	private NoScrollGrid photoGrid, photoGridView;
	private File PHOTO_DIR = null;
	private PhotoDialog chooseAvatar = null;
	/**
	 * Backing list handed to the PhotoShowAdapter in setPhoto, so the adapter starts from this
	 * list.
	 */
	private ArrayList<String> mPhotoList = new ArrayList<String>();
	private Context mContext;
	private UploadCallBack upCallBack = null;
	/**
	 * Receives CompressTask results: what 0 carries the compressed file path in obj, and what 1
	 * reports a storage failure.
	 */
	private Handler compressFinishHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what)
			{
				case 0:
					// Trace with maxPhotoNum 1: camIndex 0 inserts at 0, becomes 1, exceeds 0, so
					// isMax turns true and camIndex falls back to 0, and the next photo again goes
					// to position 0.
					imageShowAdapter.addItem(camIndex >= 1? camIndex : 0 , (String) msg.obj);
					camIndex ++;
					if (camIndex > maxPhotoNum - 1) {
						isMax = true;
						camIndex = maxPhotoNum - 1;
					}
					if (upCallBack != null) {
						upCallBack.onListefilePath((String) msg.obj);
					}
					break;
				case 1:
					T.showShort(mContext,"图片存储失败，请检查存储空间是否正常");
					if (upCallBack != null) {
						// Listeners get an empty path on failure, so they can tell it apart from a
						// real file path.
						upCallBack.onListefilePath("");
					}
					break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Dialog actions posted by PhotoDialog: 0 opens the gallery flow and 1 opens the camera flow.
	 */
	private Handler actionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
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
	 * Entry point for activity results, which the host passes in by what code; replaceable through
	 * setNotifyChangePhoto.
	 */
	private Handler notifyChangePhoto = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what)
			{
				case PHOTO_PICKED_WITH_DATA:
					String filePath = (String) msg.obj;
					// The boolean flag is false for gallery picks and true for camera shots; 14
					// matches the type extra sent to FaceCaptureActivity2.
					new CompressTask(compressFinishHandler, false, 14).execute(filePath);
					if (upCallBack != null) {
						upCallBack.onListenCompressStart();
					}
					break;
				case CAMERA_WITH_DATA:

					CAMLog.v("respone leavebill","" + (mCurrentPhotoFile == null));
					// mCurrentPhotoFile is only set by doTakePhoto, so a CAMERA_WITH_DATA message
					// before any capture is ignored.
					if (mCurrentPhotoFile != null) {
						String path = mCurrentPhotoFile.getPath();
						new CompressTask(compressFinishHandler, true, 14).execute(path);
						if (upCallBack != null) {
							upCallBack.onListenCompressStart();
						}
						CAMLog.i("mface", "path=" + path);
					}
					break;
				case SHOW_BIG_PHOTO:
					String[] photourl = (String[]) msg.obj;
					if (photourl != null) {
						// camIndex is reset from the displayed array so that later inserts follow
						// the current photo count.
						camIndex = photourl.length - 1;
						if (camIndex < maxPhotoNum -1 && camIndex >= 0) {
							if (!photourl[photourl.length - 1].equals(R.drawable.fujian)) {
								if (isMax) {
									isMax = false;
									camIndex = photourl.length;
									String[] urlurl = new String[photourl.length + 1];
									System.arraycopy(photourl, 0, urlurl, 0, photourl.length);
									urlurl[photourl.length] = String.valueOf(R.drawable.fujian);
									photourl = urlurl;
								}
							}
						} else if (camIndex < 0){
							camIndex = 0;
							isMax = false;
							String[] urlurl = new String[1];
							urlurl[0] = String.valueOf(R.drawable.fujian);
							photourl = urlurl;
						}
						imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays.asList(photourl)));
						imageShowAdapter.notifyDataSetChanged();
					}
					break;
			}
		};
	};
	/**
	 * Callbacks for compression: onListenCompressStart fires when a CompressTask is started, and
	 * onListefilePath fires with the result path, or with "" on failure.
	 */
	public interface UploadCallBack{
		public void onListefilePath(String filepath);
		public void onListenCompressStart();
	}
	public void setUploadCallBack(UploadCallBack callback){
		this.upCallBack = callback;
	}
	public PhotoUtil(Context context, NoScrollGrid photoGrid){

		mContext = context;
		this.photoGrid = photoGrid;
		photoGridView = photoGrid;
		// proportion must be set before setPhoto, because setPhoto sizes the grid cells from it.
		proportion = CAMApp.getInstance().getProportion();
		setPhoto();
	}


	private void setPhoto()
	{
		// An empty directory only shows a toast and leaves PHOTO_DIR null; doTakePhoto still
		// builds its file from it.
		String PHOTO_DIR_tmp = FileUtils.getFaceCollFilePathDir();
		if (StringUtil.isEmpty(PHOTO_DIR_tmp)) {
			T.showShort(mContext, "存储卡不存在");
		}else {
			PHOTO_DIR = new File(PHOTO_DIR_tmp);
		}
		CAMLog.i("mface", "----setPhoto----");
		int columnWidth = getPhotoItemWitdh();
		// Cell height keeps the screen's aspect ratio because the 0.001 factors cancel; for
		// example, layoutW 1080 and layoutH 1920 give a width of 781 and a height of 781 × 1920 /
		// 1080, which is 1388.
		imageShowAdapter = new PhotoShowAdapter(mContext,mPhotoList , columnWidth, (int)(columnWidth * ( 1.f * proportion.layoutH * 0.001 / (proportion.layoutW * 0.001))));
		photoGridView.setAdapter(imageShowAdapter);
		// A transparent selector stops the grid from drawing a highlight on touch.
		photoGridView.setSelector(new ColorDrawable(0));
	}


	public int getPhotoItemWitdh() {
		int horizontalSpacing = DensityUtil.dip2px(mContext, 5);
		int paddingH = DensityUtil.dip2px(mContext, 0);
		// With one column and zero padding, the spacing term is multiplied by 0, so the width is
		// just 72.35% of layoutW, truncated; 1000 gives 723.
		int columnWidth = (int) ((proportion.layoutW * 0.7235 - paddingH * 2 - horizontalSpacing * (photoGridColumns - 1)) / photoGridColumns);
		return columnWidth;
	}



	/**
	 * When showcamrea is true, the gallery option is hidden and only the camera remains.
	 */
	public void showAvatarDialog(boolean showcamrea){
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog,actionHandler);

		if (showcamrea) {
			chooseAvatar.hidePickPhotoView();
		}
		Window window = chooseAvatar.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();

		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The width is set after show(), so the dialog spans the full display width at the bottom.
		WindowManager.LayoutParams lp = chooseAvatar.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		window.setAttributes(lp);
	}
	public void setFace( String path)
	{
		if (null != imageShowAdapter)
		{
			// Any earlier photo is discarded, so setFace always leaves a single photo at position
			// 0.
			if(camIndex >= 1)
			{
				imageShowAdapter.setPhotoPaths(new ArrayList<String>());
				camIndex = 0;
			}
			CAMLog.i("mface", "--- camIndex=----" + camIndex + ";" + path);
			imageShowAdapter.addItem(camIndex >= 1 ? camIndex : 0, path);
		}
	}
	public void removeface(  )
	{
		if (null != imageShowAdapter)
		{
			// Removes the first item, which is the only photo slot that setFace fills.
			imageShowAdapter.removeItem(0);
		}
	}

	private void doPickPhoto() {
		final String[] permissionArrays = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		List<String> permissionList = PermissionUtil.check((Activity) mContext, permissionArrays);
		// If any storage permission is missing, an explanation dialog comes first; the gallery
		// opens only after the user agrees and the permission is granted.
		if(permissionList.size() > 0){

			final CustomDialog mDialog = new CustomDialog(mContext);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			String alarmStr = "\n从相册选取照片需要获取文件读取信息，是否申请权限？\n";
			mDialog.setMessage(alarmStr);
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					Helper.getPermission(mContext, permissionArrays, new PermissionManager.PermissionsListener(){
						@Override
						public void onPermissionGranted() {
							try {
								final Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
								intent.setType("image/*");
								// The two instanceof checks mean only those two activity types
								// receive the result; any other context launches nothing.
								if (mContext instanceof CollectFaceActivity) {
									((CollectFaceActivity) mContext).startActivityForResult(intent ,PHOTO_PICKED_WITH_DATA);
								}
								if (mContext instanceof ChangeFaceActivity) {
									((ChangeFaceActivity) mContext).startActivityForResult(intent ,PHOTO_PICKED_WITH_DATA);
								}
							} catch (ActivityNotFoundException e) {
								T.showShort(mContext, "没有找到相册程序");
							}
						}

						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
							super.onPermissionDenied(noPermissions);
							Helper.showGoSettingDlg((Activity) mContext, noPermissions);
						}
					});

				}
			});
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}else {
			try {
				final Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
				intent.setType("image/*");
				if (mContext instanceof CollectFaceActivity) {
					((CollectFaceActivity) mContext).startActivityForResult(intent ,PHOTO_PICKED_WITH_DATA);
				}
				if (mContext instanceof ChangeFaceActivity) {
					((ChangeFaceActivity) mContext).startActivityForResult(intent ,PHOTO_PICKED_WITH_DATA);
				}
			} catch (ActivityNotFoundException e) {
				T.showShort(mContext, "没有找到相册程序");
			}

		}
	}

	private void doPickPhotoAction() {
		// The camera path needs CAMERA in addition to both storage permissions, and it runs only
		// when external storage is mounted.
		final String[] permissionArrays = new String[]{ Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		List<String> permissionList = PermissionUtil.check((Activity) mContext, permissionArrays);
		if(permissionList.size() > 0){
			final CustomDialog mDialog = new CustomDialog(mContext);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			String alarmStr = "\n相机拍照需要使用相机，获取照片文件读取信息，是否申请权限？\n";
			mDialog.setMessage(alarmStr);
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					Helper.getPermission(mContext, permissionArrays, new PermissionManager.PermissionsListener(){
						@Override
						public void onPermissionGranted() {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								T.showShort(mContext, "没有可用的存储卡");
							}
						}

						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
							super.onPermissionDenied(noPermissions);
							Helper.showGoSettingDlg((Activity) mContext, noPermissions);
						}
					});

				}
			});
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				doTakePhoto();
			} else {
				T.showShort(mContext, "没有可用的存储卡");
			}
		}
	}
	protected void doTakePhoto()
	{
		try
		{
			// The timestamp name with a .cam suffix is used both for the system camera output file
			// and for the picname extra sent to FaceCaptureActivity2.
			mFileName = System.currentTimeMillis() + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String model = "";
			try {
				model = android.os.Build.MODEL;
			} catch (Throwable e) {
			}
			// The system camera is used when the model string is empty or Helper.isNeedSysCamera()
			// is true; otherwise the app's own FaceCaptureActivity2 is opened on the back camera.
			if (StringUtil.isEmpty(model)) {
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				if (Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(
							mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				startActivity4Apply(intent, mContext);
			}else {
				if (Helper.isNeedSysCamera()) {
					final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
							null);
					if (Build.VERSION.SDK_INT >= 24) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri contentUri = FileProvider.getUriForFile(
								mContext,
								"com.cyvonia.cam.android.phone.fileprovider",
								mCurrentPhotoFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mCurrentPhotoFile));
					}
					startActivity4Apply(intent , mContext);
				}else {
					Intent intent = new Intent();
					intent.putExtra("camera_position", Camera.CameraInfo.CAMERA_FACING_BACK);
					intent.putExtra("picname", mFileName);
					intent.putExtra("type", 14);
					intent.setClass(mContext, FaceCaptureActivity2.class);
					startActivity4Apply(intent, mContext);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure to build or launch the intent, not only a missing camera app, ends with
			// this toast.
			T.showShort(mContext, "未找到系统相机程序");
		}
	}

	/**
	 * Both capture paths report back with CAMERA_WITH_DATA, which the host forwards to
	 * notifyChangePhoto.
	 */
	private void startActivity4Apply(final Intent intent, final Context context) {
		if (context instanceof CollectFaceActivity) {
			((CollectFaceActivity) context).startActivityForResult(intent , CAMERA_WITH_DATA);
		}
		if (context instanceof ChangeFaceActivity) {
			((ChangeFaceActivity) context).startActivityForResult(intent , CAMERA_WITH_DATA);
		}
	}

	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}
	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}
	/**
	 * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
	 * row; a URI with an empty authority returns null at once.
	 */
	public String getPath(Uri uri){
//		Cursor.getString(int columnIndex)根据列索引获取该列的值
//		Cursor.getColumnIndexOrThrow(String columnName)根据列名获取列索引
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		if (mContext instanceof CollectFaceActivity) {
			cursor = ((CollectFaceActivity) mContext).getContentResolver()
					.query(uri, projection, null, null, null);

		}
		if (mContext instanceof ChangeFaceActivity) {
			cursor = ((ChangeFaceActivity) mContext).getContentResolver()
					.query(uri, projection, null, null, null);

		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	/**
	 * Returns the real photo paths without the trailing placeholder: ["a","b",placeholder] gives
	 * ["a","b"], while a lone placeholder or an empty array gives null.
	 */
	public ArrayList<String> getImagePathList(){
		String[] imagePath = imageShowAdapter.getPhotoPaths();
		if(imagePath.length>1){
			if(imagePath[imagePath.length-1].equals(String.valueOf(R.drawable.fujian))){
				String[] apply = new String[imagePath.length-1];
				System.arraycopy(imagePath, 0, apply, 0, apply.length);
				return new ArrayList<String>(Arrays.asList(apply));
			}else{
				return new ArrayList<String>(Arrays.asList(imagePath));
			}
		}else{
			if (imagePath.length>0) {
				if(!imagePath[0].equals(String.valueOf(R.drawable.fujian))){
					return new ArrayList<String>(Arrays.asList(imagePath));
				}
			}
		}
		return null;

	}

	/**
	 * Registers each file name, meaning the text after the last "/", at progress 0 under uuid;
	 * "/x/y/123.cam" becomes "123.cam".
	 */
	public void cacheWaitTransPhotoMap(ArrayList<String> list , String uuid){
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i);
			String picname = path.substring(path.lastIndexOf("/") + 1);
			CAMApp.getInstance().updateUploadApplyProgressMap(uuid, picname, 0);
		}

	}

	/**
	 * Replaces the photo adapter on the same grid with a read-only PicInfo view; an empty or null
	 * list hides the grid instead.
	 */
	public void setGridView(final ArrayList<PicInfo> picInfos){

		if (picInfos != null && picInfos.size() != 0) {
			photoGridView.setAdapter(new ApplyItemGridAdapter(0,picInfos, mContext, CAMApp.getInstance().getImageWorkerObj(), 8));
			photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// 101 marks a picture still waiting for upload
					if (picInfos.get(position).getUpload_progress() != 101) {
						view.startAnimation(AnimationUtils.loadAnimation(
								mContext, R.anim.grid_item_alpha_anim));
						imageBrower(position, picInfos);
					}
					
				}
			});
			
			
		}else {
			photoGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the viewer at the tapped index with deletion disabled, using function code 8, which
	 * matches the one passed to ApplyItemGridAdapter.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> picInfos) {

		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", picInfos);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 8);
		mContext.startActivity(intent);
		
	}
	/**
	 * Each id becomes a PicInfo that is already uploaded (progress 100), named id + ".cam" so its
	 * name matches the file-name keys used in the progress map; a null or empty input returns
	 * null.
	 */
	public ArrayList<PicInfo>  createPicInfo(ArrayList<String> picList){
		if (picList != null && picList.size() > 0) {
			ArrayList<PicInfo> arrays = new ArrayList<PicInfo>();
			for (int i = 0; i < picList.size(); i++) {
				PicInfo picInfo = new PicInfo();
				picInfo.setPicName(picList.get(i)+".cam");
				picInfo.setFileId(picList.get(i));
				picInfo.setUpload_progress(100);
				arrays.add(picInfo);
			}
			return arrays;
		}
		return null;
	}


	/**
	 * A non-empty picInfos is changed in place and returned; waiting entries are appended after
	 * stored ones, so a stored entry wins when names clash.
	 */
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> picInfos ,ArrayList<PicInfo> waitUploadPicInfos){
		if (picInfos == null || picInfos.size() == 0) {
			picInfos = new ArrayList<PicInfo>();
		}
	
			picInfos.addAll(waitUploadPicInfos);
			removeDuplicateWithOrder(picInfos);
		
		return picInfos;
	}
	/**
	 * Keeps the first PicInfo for each pic name and stops once 4 are kept; names a,b,a,c,d,e give
	 * a,b,c,d.
	 */
	private void removeDuplicateWithOrder(List<PicInfo> list) {
		Set<String> set = new HashSet<String>();
		List<PicInfo> newList = new ArrayList<PicInfo>();
		for (Iterator<PicInfo> iter = list.iterator(); iter.hasNext();) {
			if (newList.size() >= 4) {
				break;
			}
			PicInfo element = iter.next();
			CAMLog.v("respone", "picname=" + element.getPicName());
				if (set.add(element.getPicName()))
					newList.add(element);
		}
		list.clear();
		list.addAll(newList);
	}
	/**
	 * Builds one PicInfo per name and progress pair stored for uuid in CAMApp's map; the order
	 * follows HashMap iteration, and a null uuid or a missing map gives an empty list.
	 */
	public ArrayList<PicInfo> getWaitUploadPicInfos(String uuid){
		ArrayList<PicInfo> waitUploadPics = new ArrayList<PicInfo>();
		if (uuid == null) {
			return waitUploadPics;
		}
		HashMap<String, Integer> map =  (HashMap<String, Integer>) CAMApp.getInstance().getUploadApplyProgressMap().get(uuid);
		if (map != null) {
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				int val = (Integer) entry.getValue();
				CAMLog.v("respone" , "listadapter picname" + key + " val" + val); 
				PicInfo info = new PicInfo();
				info.setPicName(key);
				info.setUpload_progress(val);
				waitUploadPics.add(info);
			}
		}
		return waitUploadPics;
	}


}
