/*
 * Runs the photo grid on a work-log screen: it fills a NoScrollGrid with PicInfo tiles plus a
 * trailing "add" placeholder tile, opens a camera-or-gallery chooser, and merges compressed
 * results back into the grid adapter. The constructor prepares directories and the click listener,
 * and setPic or setPicByMR then loads a log's stored pictures together with its pending uploads.
 * Results come in as messages on notifyChangePhoto (1024 camera, 1028 gallery list, 1025 edited
 * list from the viewer). Those messages start compression tasks, which report back on
 * compressFinishHandler. camIndex and isMax record where the placeholder sits and whether
 * maxPhotoNum is reached, so picList, picAdapter and these two fields must change together.
 */
package com.cyvonia.cam.android.ghworkLog.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.cyvonia.cam.android.ghworkLog.activity.GHAddWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.newlog.adapter.LogItemGridAdapter;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.view.LogPhotoFilterActivity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GHLogPicUtil {
	private Context mContext;
	private NoScrollGrid photoGridView;
	private CAMApp app;
	private boolean isAdd ;
	private LayoutProportion proportion;
	private LogItemGridAdapter picAdapter;
	/**
	 * Grid position of the add placeholder; a click there opens the chooser, and new pictures are
	 * inserted at this index.
	 */
	private int camIndex = 0;
	/**
	 * True once the picture count reaches maxPhotoNum; while it holds, no placeholder tile is
	 * shown.
	 */
	private boolean isMax = false;
	private static final int photoGridColumns = 4;
	private int maxPhotoNum;
	private NoScrollGrid photoGrid;
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA = 3025;
	public static final int REPEAL_LEAVE_BILL = 3026;
	public static final String FILE_TYPE = ".cam";
	public static final int SHOW_BIG_PHOTO = 3024;// 查看大图
	/**
	 * Folder for new camera files, set by mkdir (below Android R, storage mounted) and by
	 * setPhoto; doTakePhoto builds its file inside it.
	 */
	private File PHOTO_DIR = null;
	private Dialog chooseAvatar = null;
	private File mCurrentPhotoFile;
	private String mFileName;
	private boolean canDel = true;
	private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
	/**
	 * One map per loaded picture with keys uploadtime, url and, only when the file id is
	 * non-empty, fileid; rebuilt on each setPic or setPicByMR call.
	 */
	private ArrayList<HashMap<String, Object>> oldPhotoList = new ArrayList<HashMap<String,Object>>();
	private GHWokLog worklog;
	
	public GHWokLog getWorklog() {
		return worklog;
	}

	public void setWorklog(GHWokLog worklog) {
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
	 * 设置图片
	 */
	public void setPic(GHWokLog log) {
		// The merge puts the log's stored pictures first and pending uploads for the log id after
		// them, drops repeated names and stamps the log's staff id on each entry; when the log's
		// list is non-empty, the pending entries are appended to that same list object.
		this.picList.clear();
		this.picList.addAll(getAllPicInfos(log.getPicList(), getWaitUploadPicInfos(log.getId()),log));
		oldPhotoList.clear();
		// Size is taken before any placeholder is added, so it counts real pictures only.
		int size = this.picList.size();
		if (picList != null && size > 0) {
			for(int i = 0; i<picList.size(); i++){
				PicInfo info = picList.get(i);
				info.setLog_id(log.getId());
				String picName=info.getPicName();
				info.setAddImg(false);
				// Every entry is renamed through FileUtils.getPicName and pointed at the worklog
				// picture folder, here with a trailing separator.
				picName=FileUtils.getPicName(picName);
				info.setPicName(picName);
				String imgeDirectory=FileUtils.getGHWorklogPicPathDir()+File.separator;
				info.setImgeDirectory(imgeDirectory);
				String url=FileUtils.getGHWorklogPicPathDir()+File.separator+picName;
				//原有的照片数据
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uploadtime", info.getUploadTime());
				map.put("url", url);
				if (!StringUtil.isEmpty(info.getFileId()))
					map.put("fileid", info.getFileId());
				oldPhotoList.add(map);
			}
			// With maxPhotoNum 4: three pictures get a placeholder at index 3 and camIndex 3; four
			// pictures set isMax, add no placeholder, and camIndex 4 matches no tile.
			if (size >= maxPhotoNum) {
				this.isMax = true;
				camIndex = size;
			} else {
				this.picList.add(getAddImg());
				camIndex = size;
			}
		} else {
			this.picList.add(getAddImg());
			camIndex = 0;
		}
		// A transparent selector removes the default press highlight on grid items.
		photoGridView.setSelector(new ColorDrawable(0));
		picAdapter = new LogItemGridAdapter(0,picList, mContext,
				app.getImageWorkerObj(),22);
		photoGridView.setAdapter(picAdapter);
	}
	
	//用于查看领导回复时的展示
	private boolean isByManager;
	/**
	 * Manager view: isByManager stays true for this instance afterwards, which changes click
	 * routing, the 1025 handling and deleteImg. No placeholder is added, so below the limit
	 * camIndex points at the last picture, e.g. 2 pictures with limit 4 give camIndex 1.
	 */
	public void setPicByMR(GHWokLog log) {
		isByManager = true;
		this.picList.clear();
		this.picList.addAll(getAllPicInfos(log.getPicList(), getWaitUploadPicInfos(log.getId()),log));
		oldPhotoList.clear();
		int size = this.picList.size();
		if (picList != null && size > 0) {
			for(int i = 0; i<picList.size(); i++){
				PicInfo info = picList.get(i);
				info.setLog_id(log.getId());
				String picName=info.getPicName();
				info.setAddImg(false);
				picName=FileUtils.getPicName(picName);
				info.setPicName(picName);
				// Unlike setPic, this folder path has no trailing separator.
				String imgeDirectory=FileUtils.getGHWorklogPicPathDir();
				info.setImgeDirectory(imgeDirectory);
				String url=FileUtils.getGHWorklogPicPathDir()+File.separator+picName;
				//原有的照片数据
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uploadtime", info.getUploadTime());
				map.put("url", url);
				if (!StringUtil.isEmpty(info.getFileId()))
					map.put("fileid", info.getFileId());
				oldPhotoList.add(map);
			}
			if (size >= maxPhotoNum) {
				this.isMax = true;
				camIndex = size;
			} else {
				camIndex = size-1;
			}
		}
		photoGridView.setSelector(new ColorDrawable(0));
		picAdapter = new LogItemGridAdapter(0,picList, mContext,
				app.getImageWorkerObj(),22);
		photoGridView.setAdapter(picAdapter);
	}

	/**
	 * 设置图片
	 */
	private void setPhoto() {
		// From Android R on the folder comes from Tools.getFileRoot(null), older versions use
		// external storage plus the pending-picture folder; an empty result only shows a toast and
		// keeps any folder mkdir set.
		String fileff = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			fileff = Tools.getFileRoot(null);
		}else{
			fileff = Environment.getExternalStorageDirectory().toString() + FileUtils.waitGHWorklogPicPathDir;
		}
		if(StringUtil.isEmpty(fileff)){
			T.showShort(mContext, "存储卡不存在");
		}else{
			PHOTO_DIR = new File(fileff);
		}
		
		// The first grid holds just the placeholder, matching the initial camIndex of 0.
		picList.add(getAddImg());
		picAdapter = new LogItemGridAdapter(0, picList, mContext,
				app.getImageWorkerObj(),22);
		photoGridView.setAdapter(picAdapter);
		photoGridView.setSelector(new ColorDrawable(0));
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int pos,
					long id) {
				// Only a click on the placeholder while below the limit opens the chooser, e.g.
				// with camIndex 2 a click at 2 opens the dialog and a click at 0 opens the viewer;
				// a manager always gets the viewer.
				if (pos == camIndex && camIndex <= maxPhotoNum - 1
						&& !isMax) {
					if (isByManager) {//签字领导只可查看大图
						gotoPic(v, pos);
					}else{
						showAvatarDialog();
					}
				} else {
					gotoPic(v, pos);
				}
			}
		});

	}
	
	  /**
	   * Opens the viewer with request 1025, its result later handled as message 1025; nothing
	   * starts unless the context is a GHAddWorkLogActivity. image_max_num is sent as a fixed 4,
	   * not maxPhotoNum.
	   */
	  public void gotoPic(View v, int position) {
		  v.startAnimation(AnimationUtils.loadAnimation(mContext,
				  R.anim.grid_item_alpha_anim));
		  Intent intent = new Intent(mContext, LogPhotoFilterActivity.class);
		  intent.putExtra("image_index", position);
		  intent.putExtra("image_max", isMax);
		  // When canDel is false the delete extra is left out.
		  if(canDel){
			  intent.putExtra("is_self_can_del", true);
		  }
		  intent.putExtra("image_max_num", 4);
		  intent.putExtra("function", 22);
		  intent.putExtra("image_urls", picAdapter.getPicInfo());
		  if(mContext instanceof GHAddWorkLogActivity){
			  ((GHAddWorkLogActivity) mContext).startActivityForResult(intent, 1025);
		  }
	  }

	/**
	 * The placeholder tile carries a fixed picture name, progress 100 and the add flag, which
	 * setPic clears on real pictures.
	 */
	public PicInfo getAddImg(){
		PicInfo picInfo2 = new PicInfo();
		picInfo2.setPicName("2130838384");
		picInfo2.setUpload_progress(100);
		picInfo2.setAddImg(true);
		return picInfo2;
	}

	/**
	 * Order matters: maxPhotoNum and app must be set before setPhoto builds the adapter, and mkdir
	 * runs first so setPhoto can fall back on its folder.
	 */
	public GHLogPicUtil(Context mContext, NoScrollGrid photoGridView, CAMApp mApp, boolean isAdd) {
		this.mContext = mContext;
		this.photoGridView = photoGridView;
		this.app = mApp;
		this.isAdd = isAdd;
		proportion = mApp.getProportion();
		maxPhotoNum = mApp.getLogPicLimt();
		mkdir();
		setPhoto();

	}

	/**
	 * Acts only below Android R with storage mounted, creating the pending-picture folder (kept as
	 * PHOTO_DIR) and the worklog picture folder under external storage; from R on nothing is
	 * created here.
	 */
	public void mkdir() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			String fileff = Environment.getExternalStorageDirectory().toString() + FileUtils.getGHWorklogPicPathDir();
			String fileRor = Environment.getExternalStorageDirectory()
					.toString() + FileUtils.waitGHWorklogPicPathDir;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				PHOTO_DIR = new File(fileRor);
				if (!PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				
				File file = new File(fileff);
				if(!file.exists()){
					file.mkdirs();
				}
			}
		}

	}

	
	/**
	 * 当用户点击相册图片时，弹出dialog显示拍照或者选择相框
	 */

	private void showAvatarDialog() {
		// The dialog reports the user's choice through actionHandler.
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog, actionHandler);
		Window win = chooseAvatar.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.selectdatestyle); // 添加动画样式
		chooseAvatar.show();

		// 这句要放在show()方法后面，用于设置窗口宽度和屏幕宽度一样
		Display d = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = chooseAvatar.getWindow()
				.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = d.getWidth();
		win.setAttributes(lp);
	}

	/**
	 * Sends the current adapter picture count and the limit to the picker so it can cap the
	 * selection; request 1027, started only from a GHAddWorkLogActivity.
	 */
	private void doPickPhoto() {
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, PhotoActivity.class);
			intent.putExtra(PhotoActivity.PIC_NUM, picAdapter.getPicInfo().size());
			intent.putExtra(PhotoActivity.MAX_NUM, maxPhotoNum);
			if(mContext instanceof GHAddWorkLogActivity){
				((GHAddWorkLogActivity) mContext).startActivityForResult(intent, 1027);
			}
		} catch (ActivityNotFoundException e) {
			T.showShort(mContext, "没有找到相册程序");
		}
	}

	/**
	 * Needs mounted storage, then asks for camera permission; on grant it takes the photo, on
	 * refusal it shows a settings dialog for an Activity context or else a toast through the app
	 * instance.
	 */
	private void doPickPhotoAction() {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {
					/**
					 * 权限获取成功
					 *
					 */
					@Override
					public void onPermissionGranted() {
						doTakePhoto();
					}

					/**
					 * 用户拒绝授权
					 *
					 * @param noPermissions 被拒绝的权限列表
					 */
					@Override
					public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
						super.onPermissionDenied(noPermissions);
						if (mContext instanceof Activity) {
							Helper.showGoSettingDlg((Activity) mContext, noPermissions);
						} else {
							T.show(CAMApp.getInstance(), Helper.getNoPermissionString(noPermissions));
						}
					}
				});
			} else {
				T.showShort(mContext, "没有可用的存储卡");
			}

	}
	/**
	 * Message 0 opens the gallery picker and 1 the camera; other codes are ignored.
	 */
	private Handler actionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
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
	 * The file name is the current time in milliseconds plus ".cam", e.g. 1234567890123.cam.
	 * mCurrentPhotoFile must stay unchanged until message 1024 reads it. An empty model name or
	 * Helper.isNeedSysCamera picks the system camera, writing to a FileProvider URI from Android N
	 * on and a file URI before. Otherwise CaptureInspectionActivity gets the file name and type
	 * 22. Every route uses request 1024, and any exception ends in a toast.
	 */
	protected void doTakePhoto() {
		try {
			mFileName = System.currentTimeMillis() + FILE_TYPE;
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String model = "";
			try{
				model = Build.MODEL;
			}catch(Throwable t){
				model = "";
			}
			if(StringUtil.isEmpty(model)){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, contentUri);
				}else {
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				}
				if(mContext instanceof GHAddWorkLogActivity){
					((GHAddWorkLogActivity) mContext).startActivityForResult(intent, 1024);
				}
			}else if(Helper.isNeedSysCamera()){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					//大于7.0使用此方法
					//参数1 上下文,
					// 参数2 Provider主机地址 和配置文件中保持一致,
					// 参数3  共享的文件,即从相机产生的照片文件
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, contentUri);
				}else {
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				}
				if(mContext instanceof GHAddWorkLogActivity){
					((GHAddWorkLogActivity) mContext).startActivityForResult(intent, 1024);
				}
			}else{
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
				intent.putExtra("type", 22);
				intent.setClass(mContext, CaptureInspectionActivity.class);
				if(mContext instanceof GHAddWorkLogActivity){
					((GHAddWorkLogActivity) mContext).startActivityForResult(intent, 1024);
				}
			}
		} catch (Exception e) {
			T.showShort(mContext, "未找到系统相机程序");
		}
	}
	/**
	 * Message 0 carries one compressed path, 10 a list of paths, and 1 reports a storage failure.
	 */
	private Handler compressFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					PicInfo picInfo = new PicInfo();
					picInfo.setIsAdd(2);
					picInfo.setImgeDirectory(FileTools.getImgDirectory((String) msg.obj));
					picInfo.setUpload_progress(100);
					String name=FileUtils.getPicName((String) msg.obj);
					picInfo.setPicName(name);
					picInfo.setStaffID(app.getSelfId());
					picInfo.setAddImg(false);
					// Each picture goes in at camIndex, which pushes the placeholder one place
					// right.
					picAdapter.addItem(camIndex >= 1 ? camIndex : 0, picInfo);
					camIndex++;
					// With limit 4 and camIndex 3: insert at 3, placeholder moves to 4, camIndex
					// becomes 4 > 3, so isMax is set, camIndex returns to 3 and item 4, the
					// placeholder, is removed.
					if (camIndex > maxPhotoNum - 1) {
						isMax = true;
						camIndex = maxPhotoNum - 1;
						picAdapter.removeItem(maxPhotoNum);
					}
					break;
				case 10:
					// Exceptions in the loop are swallowed, so the overlay below is hidden even
					// when adding fails partway.
					try{
						ArrayList<String> picPaths = (ArrayList<String>) msg.obj;
						PicInfo picInfo2 = null;
						if(picPaths != null && picPaths.size() > 0){
							for (int i = 0; i < picPaths.size(); i++) {
								picInfo2 = new PicInfo();
								picInfo2.setIsAdd(2);
								picInfo2.setImgeDirectory(FileTools.getImgDirectory(picPaths.get(i)));
								picInfo2.setUpload_progress(100);
								String name2=FileUtils.getPicName(picPaths.get(i));
								picInfo2.setPicName(name2);
								picInfo2.setStaffID(app.getSelfId());
								picInfo2.setAddImg(false);
								picAdapter.addItem(camIndex >= 1 ? camIndex : 0, picInfo2);
								camIndex++;
								if (camIndex > maxPhotoNum - 1) {
									isMax = true;
									camIndex = maxPhotoNum - 1;
									picAdapter.removeItem(maxPhotoNum);
								}
							}
						}
					}catch(Exception ex){}
					if(mContext instanceof GHAddWorkLogActivity){
						((GHAddWorkLogActivity) mContext).baffleLayer.setVisibility(View.GONE);
					}
					break;
				case 1:
					T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
					break;
				default:
					break;
				}

			super.handleMessage(msg);
		}


	};
	
	private Handler notifyChangePhoto = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1024:
					// Requires an earlier doTakePhoto; otherwise mCurrentPhotoFile is null and
					// this line throws.
					String path = mCurrentPhotoFile.getPath();
					new CompressTask(compressFinishHandler, true, 22).execute(path);
					break;
				case 1028:
					ArrayList obj = (ArrayList) msg.obj;
					new NewCompressTask(compressFinishHandler, false, 22, obj).execute("");
					break;
				case 1025:
					// The viewer's returned list replaces picList, and a new adapter is bound to
					// it further down.
					picList = (ArrayList<PicInfo>) msg.obj;
					if (picList != null) {
						camIndex = picList.size();
						// With limit 4 and three pictures returned after being full, the
						// placeholder comes back; the list then has 4 items, so the next check
						// adds no second one.
						if (camIndex == maxPhotoNum - 1 && camIndex >= 0 && isMax) {
							isMax = false;
							picList.add(getAddImg());
						}else if (camIndex < 0) {
							camIndex = 0;
						}
						// Below the limit a non-manager always gets a placeholder at the end, at
						// index camIndex.
						if(!isByManager && picList.size() < maxPhotoNum){
							isMax = false;
							picList.add(getAddImg());
						}
						picAdapter = new LogItemGridAdapter(0, picList, mContext, app.getImageWorkerObj(), 22);
						photoGridView.setAdapter(picAdapter);
						picAdapter.notifyDataSetChanged();
					}

					break;
			default:
				break;
			}
		};
	};

	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}
	
	
	/*------------------------------------通过内容解析器方式获取SD图片文件路径----------------------------*/
    public String getPath(Uri uri) {
        // URIs without an authority return null. Otherwise the first row's data column is read,
        // which needs a non-null cursor holding at least one row.
        if(TextUtils.isEmpty(uri.getAuthority())) {
            return null;
        }
        String[] projection = new String[] { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        if (mContext instanceof PayApplyActivity) {
			cursor = ((PayApplyActivity) mContext).getContentResolver().query(uri, projection, null, null, null);
		} else {
			cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
		}
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

	
	public ArrayList<String> getImagePathList() {
		return picAdapter.getPhotoPaths();
	}
	
	/**
	 * Opens a read-only viewer with deletion turned off and no result expected.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> urls) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 22);
		mContext.startActivity(intent);
	}
	/**
	 * Each id becomes a PicInfo named id plus ".cam", e.g. "abc" gives "abc.cam", with the id kept
	 * as file id; null or empty input returns null, not an empty list.
	 */
	public ArrayList<PicInfo> createPicInfo(ArrayList<String> urls) {
		if(urls != null && urls.size() > 0){
			ArrayList<PicInfo> list = new ArrayList<PicInfo>();
			for (int i = 0; i < urls.size(); i++) {
				PicInfo info = new PicInfo();
				info.setPicName(urls.get(i) + FILE_TYPE);
				info.setFileId(urls.get(i));
				info.setUpload_progress(100);
				list.add(info);
			}
			return list;
		}else{
			return null;
		}
	}
	/**
	 * Same merge as the private overload below but without setting staff ids; a non-empty input
	 * list is changed in place and returned.
	 */
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> picList, ArrayList<PicInfo> uploadImgs) {
        if (picList == null || picList.size() == 0)
            picList = new ArrayList<PicInfo>();
        picList.addAll(uploadImgs);
        removeDuplicateWithOrder(picList);
        return picList;
    }

    /**
     * Keeps the first entry for each picture name in original order, so a stored picture wins over
     * a pending one with the same name; only the first of several null names survives.
     */
    private void removeDuplicateWithOrder(List<PicInfo> list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            PicInfo element = (PicInfo) iter.next();
            if (set.add(element.getPicName()))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
    }

	/**
	 * Reads the log's name-to-progress map from the app; each entry becomes a PicInfo with that
	 * progress, in the map's iteration order. A null id or missing map gives an empty list.
	 */
	public ArrayList<PicInfo> getWaitUploadPicInfos(String id) {
        ArrayList<PicInfo> uploadImgs = new ArrayList<PicInfo>();
        if (id == null) return uploadImgs;
        Map<String, Integer> uploadMap = (HashMap) app.getLogUploadProgressMap().get(id);
        if (uploadMap != null) {
            Set<Map.Entry<String, Integer>> entrySet = uploadMap.entrySet();
            for (Map.Entry<String, Integer> entry : entrySet) {
                String picName = entry.getKey();
                int progress = entry.getValue();
                PicInfo picinfo = new PicInfo();
                picinfo.setPicName(picName);
                picinfo.setUpload_progress(progress);
                uploadImgs.add(picinfo);
            }
        }
        return uploadImgs;
    }
	/**
	 * 删除相册里的项目，委托给删除图片
	 * 
	 * @param position
	 */
	public void deleteImg(int position) {
		if (picList != null && picList.size() > 0) {
			boolean wasMax = isMax;
			isMax = false;
			picList.remove(position);
			if (wasMax && !isByManager) {
				camIndex = picList.size();
				picList.add(getAddImg());
			} else if (position < camIndex) {
				camIndex--;
			}
			picAdapter.notifyDataSetChanged();
		}
	}
	
	/********************************领导回复**************************************************/
	private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> picList, ArrayList<PicInfo> uploadImgs,GHWokLog log) {
        if (picList == null || picList.size() == 0)
            picList = new ArrayList<PicInfo>();
        picList.addAll(uploadImgs);
        removeDuplicateWithOrder(picList,log);
        return picList;
    }

    private void removeDuplicateWithOrder(List<PicInfo> list,GHWokLog log) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            PicInfo element = (PicInfo) iter.next();
            // The staff id is set before the duplicate check, so dropped duplicates get it too.
            element.setStaffID(log.getStaffId());
            if (set.add(element.getPicName()))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
    }
	
	
	
}
