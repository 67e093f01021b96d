/*
 * Drives a photo grid on a customer form, keeping a list of PicInfo entries with a placeholder
 * "add" tile at the end while the grid is below its limit; camIndex holds that tile's position and
 * isMax marks a full grid. Tapping the tile opens a bottom dialog whose actionHandler starts
 * either the gallery picker (request 1027) or a camera (request 1024); tapping a photo opens the
 * viewer (request 1025). Results come back as messages on the handler from getNotifyChangePhoto:
 * what 1028 and 1024 start compression tasks, and 1025 replaces the list. The tasks report to
 * compressFinishHandler, which inserts the new entries before the tile, updates camIndex and
 * isMax, and forwards them to addHandler. The Context must be an Activity, because every launch
 * casts it. Helpers also build PicInfo lists from file ids or upload progress, merge lists without
 * duplicate names, and apply upload progress updates.
 */
package com.cyvonia.cam.android.customerinfo.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import com.cyvonia.cam.android.customeraudit.activity.ModifyCActivity;
import com.cyvonia.cam.android.customerinfo.activity.AddCustomerActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.adapter.CIPicItemGridAdapter;
import com.cyvonia.cam.android.meeting.activity.MeetPhotoFilterActivity;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CIPhotoUtil{

    
    /**
     * Output file for the current camera shot; doTakePhoto sets it, and the 1024 message reads its
     * path to compress it, so a photo must have been started first.
     */
    private File mCurrentPhotoFile;
	private CAMApp app;
	private Context mContext;
	private NoScrollGrid photoGridView;
	/**
	 * Index of the add tile, which equals the number of real photos; when the grid fills it is
	 * clamped to maxPhotoNum - 1.
	 */
	private int camIndex = 0;
	/**
	 * True when the grid holds maxPhotoNum photos and has no add tile, so taps never open the
	 * source dialog.
	 */
	private boolean isMax = false;
	private int maxPhotoNum = 4; // 图片最大数量
	private int function;// 使用图片的功能模块
	
	/**
	 * 文件夹Path
	 */
	private File PHOTO_DIR = null;
	
	/**
	 * 图片名称
	 */
	private String mFileName;
	
	private Dialog chooseAvatar = null;
	
	private static final int photoGridColumns = 3;
	
	public final static String FILE_TYPE = ".cam";
	
	public static final int CAMERA_WITH_DATA = 3023;

	public static final int SHOW_BIG_PHOTO = 3024;

	public static final int PHOTO_PICKED_WITH_DATA = 3025;
	
	public static final int REPEAL_LEAVE_BILL = 3026;
	
	public CIPicItemGridAdapter picAdapter = null;
	
	/**
	 * Backs the adapter created in setPhoto and setPic; the 1025 message swaps in a new list
	 * object.
	 */
	private ArrayList<PicInfo>  picList = new ArrayList<PicInfo>();
	
	/**
	 * Sent to the viewer as extra_can_del_all.
	 */
	public boolean isCanDel = true;
	
	/**
	 * Gets one message per compression result whose obj is an ArrayList<PicInfo> of the new
	 * entries: one entry for a camera shot, the whole batch for a gallery pick.
	 */
	public Handler addHandler;//添加图片后调用的回调
	
	/**
	 * mkdir runs before setPhoto so that setPhoto's function-specific folder overrides the generic
	 * one; the limit stays at its default of 4.
	 */
	public CIPhotoUtil(Context mContext, NoScrollGrid photoGridView, CAMApp app,int function) {
		this.mContext  = mContext;
		this.photoGridView = photoGridView;
		this.app = app;
		this.function = function;
		mkdir();
		setPhoto();
	}
	
	/**
	 * Same as the other constructor, but with a caller-chosen photo limit.
	 */
	public CIPhotoUtil(Context mContext, NoScrollGrid photoGridView, CAMApp app,int function , int maxPhotoNum) {
		this.mContext  = mContext;
		this.photoGridView = photoGridView;
		this.app = app;
		this.function = function;
		this.maxPhotoNum = maxPhotoNum;
		mkdir();
		setPhoto();
	}
	
	/**
	 * @Title: setPic 
	 * @Description: 设置显示图片
	 * @param picList
	 */
	public void setPic(ArrayList<PicInfo> picList){
		// Rebuilds the list from the caller's entries. Example with a limit of 4: with 2 photos
		// the tile is appended at index 2 and camIndex is 2; with 4 photos isMax becomes true, no
		// tile is added, and camIndex is 4. A new adapter replaces the old one.
		this.picList.clear();
		this.picList.addAll(picList);
		int size = this.picList.size();
		if(this.picList == null || size <= 0){
			this.picList.add(getAddImg());
			camIndex = 0;
		}else{
			if(size >= maxPhotoNum){
				isMax = true;
				camIndex = size;
				
			}else{
				this.picList.add(getAddImg());
				camIndex = size;
			}
		}
		photoGridView.setSelector(new ColorDrawable(0));
		picAdapter = new CIPicItemGridAdapter(0, this.picList, mContext, app.getImageWorkerObj(),function);
		photoGridView.setAdapter(picAdapter);
	}
	/**
	 * @Title: delAdd 
	 * @Description: 删除添加照片按钮
	 */
	public void delAdd(){
		// Removes the last element, which is assumed to be the add tile, so the list must not be
		// empty.
		int size = picList.size();
		if(picList != null){
			picList.remove(size-1);
		}
		picAdapter.notifyDataSetChanged();
	}
	
	/**
	 * @Title: setPhoto 
	 * @Description: 设置第一次进入相机的时候图片
	 */
	private void setPhoto(){
		// 准备PATH
		String path = getWaitPath(function);
		// An empty path, which is what any function other than 28 gets, leaves PHOTO_DIR as mkdir
		// set it and shows the storage toast.
		if(StringUtil.isEmpty(path)){
			T.showShort(mContext, "存储卡不存在");
		}else{
			PHOTO_DIR = new File(path);
		}
		
		// The grid starts with only the add tile, so camIndex stays 0.
		picList.add(getAddImg());
		picAdapter = new CIPicItemGridAdapter(0, picList, mContext, app.getImageWorkerObj(),function);
		photoGridView.setAdapter(picAdapter);
		photoGridView.setSelector(new ColorDrawable(0));// 选中背景设置透明
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Example with a limit of 4 and 2 photos: camIndex is 2, so tapping position 2
				// opens the source dialog and tapping 0 or 1 opens the viewer.
				if (position == camIndex && camIndex <= (maxPhotoNum-1) && !isMax) {
					showAvatarDialog();
				} else {
					gotoFilter(view, position);
				}
				
			}
		});
	}
	
	/**
     * @Title: gotoFilter
     * @Description: 打开图片浏览界面
     */
    public void gotoFilter(View view, int position){
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim));
		// Opens the viewer with request 1025, passing the tapped index, the full and delete flags,
		// and the adapter's current entries.
		Intent intent = new Intent(mContext, MeetPhotoFilterActivity.class);
		intent.putExtra("image_index", position);
        intent.putExtra("image_max", isMax);
		intent.putExtra("extra_can_del_all", isCanDel);
		intent.putExtra("type", 0);
        intent.putExtra("image_max_num", 3);
        intent.putExtra("function", function);
        intent.putExtra("image_urls", picAdapter.getPicInfo());
		((Activity)mContext).startActivityForResult(intent, 1025);
	}
    
    /**
     * @Title: getWaitPath 
     * @Description: 根据不同功能获取存储照片文件夹路径
     * @return String
     */
    public String getWaitPath(int function ){
    	String path = "";
    	// Only function 28 maps to a folder; every other value returns "".
    	switch (function) {
		case 28: // 客户信息
			path = FileUtils.getWaitUpImagePathDir(FileUtils.customerinfoPicPathDir);
			break;
		default:
			break;
		}
    	return path;
    }
	
	public PicInfo getAddImg(){
		// Placeholder tile entry: it is flagged as addImg and its progress is set to 100.
		PicInfo info = new PicInfo();
		info.setPicName("2130838384");
		info.setUpload_progress(100);
		info.setAddImg(true);
		return info;
	}
	
   /**
    * @Title: mkdir
    * @Description: 生成相应文件夹
    */
   public void mkdir(){
       // 准备PATH
       String tempPath = FileTools.IMAGE_PATH;
       String waitPath = FileTools.WAIT_IMAGE_PATH;
       // Both folders are created only while external storage is mounted; otherwise PHOTO_DIR
       // stays null until setPhoto sets it.
       String sdState = android.os.Environment.getExternalStorageState();
       if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
           PHOTO_DIR = new File(tempPath);
           if (!PHOTO_DIR.exists())
               PHOTO_DIR.mkdirs();
           File pathFile = new File(waitPath);
           if(!pathFile.exists())
           {
        	   pathFile.mkdirs();
           }
       }
   }
    
    /**
     * @Title:
     * @Description: 添加图片显示下dialog
     */
    private void showAvatarDialog() {
		// The dialog reports the user's choice through actionHandler.
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog,actionHandler);
		Window window = chooseAvatar.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = chooseAvatar.getWindow()
				.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// Stretches the dialog to the full display width, anchored at the bottom.
		lp.width = (int) (display.getWidth()); // 设置宽度
		window.setAttributes(lp);
		
	}
    
    /**
     * @Title: doPickPhoto
     * @Description: 执行系统相册
     */
    private void doPickPhoto() {
        try {
            Intent i = new Intent();
            i.setClass(mContext, PhotoActivity.class);
            // Sends the current entry count and the limit to the picker, which is started with
            // request code 1027.
            i.putExtra(PhotoActivity.PIC_NUM,picAdapter.getPicInfo().size());
            i.putExtra(PhotoActivity.MAX_NUM, maxPhotoNum);
            ((Activity) mContext).startActivityForResult(i, 1027);
        } catch (ActivityNotFoundException e) {
            T.showShort(mContext, "没有找到相册程序");
        }
    }
    
    /**
     * Maps the dialog's choice to an action: what 0 opens the gallery picker, and what 1 goes to
     * the camera path.
     */
    private Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// 系统相册
					doPickPhoto();
					break;
				case 1:
					// 相机
					doPickPhotoAction();// 拍摄照片
					break;
			}
		}
	};
    
    /**
     *@Title: doPickPhotoAction
     * @Description: 相机拍照
     */
    private void doPickPhotoAction() {
    	// PermissionUtil.check returns the permissions still missing. If any are missing, an
    	// explanation dialog runs first, then the request; once granted, the photo is taken only
    	// if storage is mounted, and a denial opens the settings dialog.
    	String[] pers = {Manifest.permission.CAMERA,
    			Manifest.permission.WRITE_EXTERNAL_STORAGE,
    			Manifest.permission.READ_EXTERNAL_STORAGE};
		if(PermissionUtil.check((Activity)mContext,pers).size()>0){
			final CustomDialog mDialog = new CustomDialog(mContext);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n相机拍照需要使用相机，获取照片文件读取信息，是否申请权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Helper.getPermission(mContext, pers, new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
								doTakePhoto();// 用户点击了从照相机获取
							} else {
								T.showShort(mContext, "没有可用的存储卡");
							}
						}
						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
							super.onPermissionDenied(deniedList);
							Helper.showGoSettingDlg((Activity)mContext,deniedList);
						}
					});
				}
			});
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}else{
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				doTakePhoto();// 用户点击了从照相机获取
			} else {
				T.showShort(mContext, "没有可用的存储卡");
			}
		}
    }
    
    protected void doTakePhoto() {
        try {
            // Launch camera to take photo
        	mFileName = System.currentTimeMillis() + FILE_TYPE;//用当前时间给取得的图片命名  
	        // Name is the current millis plus ".cam". Both the name and the file are kept in
	        // fields so the result step can find them.
	        mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);// 给新照的照片文件命名  
     		String myModel = "";
     		try {
				myModel = Build.MODEL;
			} catch (Throwable e) {
			}
     		boolean isBack = false;
     		// An empty Build.MODEL forces the system camera, as does Helper.isNeedSysCamera().
     		if(StringUtil.isEmpty(myModel)){
     			isBack = true;
     		}
			if(isBack || Helper.isNeedSysCamera()){
	 			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
	 			if (Build.VERSION.SDK_INT >= 24) {
						intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri =  FileProvider.getUriForFile(mContext,"com.cyvonia.cam.android.phone.fileprovider",mCurrentPhotoFile);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} else{
					intent2.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
				}
	 			((Activity) mContext).startActivityForResult(intent2, 1024);
			}else{
				// The in-app capture screen gets the file name and the function value; both camera
				// paths use request 1024.
				Intent cameraIntent = new Intent();
				cameraIntent.putExtra("picname", mFileName); 
				 cameraIntent.putExtra("type", function);
				cameraIntent.setClass(mContext, CaptureInspectionActivity.class);
				((Activity) mContext).startActivityForResult(cameraIntent, 1024);
			}
        } catch (Exception e) {
        	// Any exception while building or starting either intent ends here with this toast.
        	T.showShort(mContext, "未找到系统相机程序");
        }
    }
    
    /**
     * Result entry point: 1028 carries gallery paths for NewCompressTask, 1024 compresses the last
     * camera file, and 1025 carries the list from the viewer.
     */
    private Handler notifyChangePhoto = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1028: // 从相册中获得图片
				ArrayList<String> picList =(ArrayList<String>) msg.obj;
				NewCompressTask task = new NewCompressTask(compressFinishHandler, false, function,picList );
				task.execute("");
				break;
			case 1024: // 相机获得照片
				String phonetoPath = mCurrentPhotoFile.getPath();
				CompressTask compressTask = new CompressTask(compressFinishHandler, true,function);
				compressTask.execute(phonetoPath);
				break;
			case 1025:
				// Example with a limit of 4: if the grid was full and the viewer returns 3
				// entries, the tile is re-added at index 3 and the size check below is skipped
				// because the size is now 4. If 2 entries come back from a grid that was not full,
				// the size check appends the tile and camIndex is 2. If 4 come back, nothing is
				// added.
				CIPhotoUtil.this.picList = (ArrayList<PicInfo>) msg.obj;
                if (CIPhotoUtil.this.picList != null) {
                	camIndex = CIPhotoUtil.this.picList.size();
                	if(camIndex == maxPhotoNum-1 && camIndex>=0 && isMax){
                		isMax = false;
                		CIPhotoUtil.this.picList.add(getAddImg());
                	}else if(camIndex <= 0){
                		camIndex = 0;
                		isMax = false;
                	}
                    if(CIPhotoUtil.this.picList.size()<maxPhotoNum){
                    	isMax = false;
                    	CIPhotoUtil.this.picList.add(getAddImg());
                    }
                    
                    picAdapter = new CIPicItemGridAdapter(0, CIPhotoUtil.this.picList, mContext, app.getImageWorkerObj(),function);
                    photoGridView.setAdapter(picAdapter);
                    picAdapter.notifyDataSetChanged();
                }
				break;
			default:
				break;
			}
    	}
    };
    
    /**
     * Gets compression results: what 0 carries one path, what 1 means failure, and what 10 carries
     * a list of paths.
     */
    private Handler compressFinishHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		// 图片压缩成功
    		case 0:
                PicInfo info = new PicInfo();
		    	info.setIsAdd(2);
		    	// Builds the entry from the compressed file's path, adding the directory, name,
		    	// owner and a finished progress value.
		    	info.setImgeDirectory(FileTools.getImgDirectory((String)msg.obj));
		    	info.setUpload_progress(100);
		    	info.setPicName(FileUtils.getPicName((String)msg.obj));
		    	info.setPath((String)msg.obj);
		    	info.setStaffID(app.getSelfId());
		    	info.setAddImg(false);
		    	if(addHandler != null){
		    		Message mgg = new Message();
		    		ArrayList<PicInfo> list = new ArrayList<>();
		    		list.add(info);
		    		mgg.obj = list;
		    		addHandler.sendMessage(mgg);
		    	}
		    	// Inserts at camIndex, just before the tile. Example with a limit of 4: 3 photos
		    	// with the tile at index 3; the insert pushes the tile to index 4, camIndex
		    	// becomes 4 > 3, so the tile at index 4 is removed, camIndex is clamped to 3 and
		    	// isMax becomes true.
		    	picAdapter.addItem(camIndex>=1? camIndex : 0,info );
		    	camIndex++;
		    	if (camIndex > maxPhotoNum - 1) {
		    		isMax = true;
		    		camIndex = maxPhotoNum - 1;
		    		picAdapter.removeItem(maxPhotoNum);
		    	} 

				break;
			// 图片压缩失败
			case 1:
				T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
				break;
			// 多张图片压缩成功
			case 10:
				try {
					ArrayList<String> maps = (ArrayList<String>) msg.obj;
					if(maps!=null && maps.size()>0){
						ArrayList<PicInfo> picLists = new ArrayList<PicInfo>();
						for(int i=0;i<maps.size();i++){
							PicInfo info2 = new PicInfo();
							info2.setIsAdd(2);
							info2.setImgeDirectory(FileTools.getImgDirectory((String)maps.get(i)));
							info2.setUpload_progress(100);
							info2.setPicName(FileUtils.getPicName((String)maps.get(i)));
							info2.setStaffID(app.getSelfId());
							// Here the path is rebuilt from the directory and the name instead of
							// being taken from the raw string.
							info2.setPath(info2.getImgeDirectory()+info2.getPicName());
							info2.setAddImg(false);
							picLists.add(info2);
							// Same insert and clamp as in the single-photo case, repeated for each
							// path.
							picAdapter.addItem(camIndex>=1? camIndex : 0,info2 );
							camIndex++;
							if (camIndex > maxPhotoNum - 1) {
								isMax = true;
								camIndex = maxPhotoNum - 1;
								picAdapter.removeItem(maxPhotoNum);
							} 
						}
						// Sent once after the loop with the whole batch.
						if(addHandler != null){
				    		Message mgg = new Message();
				    		mgg.obj = picLists;
				    		addHandler.sendMessage(mgg);
				    	}
					}
				} catch (Exception e) {
				}
				break;
			}
    		// Runs for every message type and hides the baffleLay overlay on the three host
    		// screens that have one.
    		if (mContext instanceof CustomerDetailActivity) {
                ((CustomerDetailActivity) mContext).baffleLay.setVisibility(View.GONE);
            } else if (mContext instanceof ModifyCActivity) {
            	((ModifyCActivity) mContext).baffleLay.setVisibility(View.GONE);
            } else if (mContext instanceof AddCustomerActivity) {
            	((AddCustomerActivity) mContext).baffleLay.setVisibility(View.GONE);
            }
    		super.handleMessage(msg);
    	}
    };

	/**
	 * Callers deliver picker, camera and viewer results through this handler.
	 */
	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}
	
	/**
	 * Reads the "_data" column from the first row of the URI's query; returns null when the URI
	 * has no authority.
	 */
	public String getPath(Uri uri) {
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { "_data" };
		Cursor cursor = null;
		if(mContext instanceof PayApplyActivity)
		 cursor = ((PayApplyActivity) mContext).getContentResolver().query(uri,  
		  projection, null, null, null); 
		else
		 cursor = mContext.getContentResolver().query(uri,
		  projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow("_data");
		cursor.moveToFirst(); 
		return cursor.getString(column_index);
	}
	
	public ArrayList<String> getImagePathList(){
		return picAdapter.getPhotoPaths();
	}
	
	
	public ArrayList<PicInfo> getPicList(){
		return picAdapter.getPicInfo();
	}
	
	/**
	 * Each id becomes an entry named id + ".cam" with progress 100; null or empty input returns
	 * null, not an empty list.
	 */
	public ArrayList<PicInfo> createPicInfo(ArrayList<String> fileIdList){
		if (fileIdList != null && fileIdList.size() > 0) {
			ArrayList<PicInfo> results = new ArrayList<PicInfo>();
			for (int i = 0; i < fileIdList.size(); i++) {
				PicInfo info = new PicInfo();
				info.setPicName(fileIdList.get(i)+".cam");
				info.setFileId(fileIdList.get(i));
				info.setUpload_progress(100);
				results.add(info);
			}
			return results;
		}else{
			return null;
		}
	}
	
	/**
	 *@Title: getAllPicInfos
	 * @Description: 得到图片列表，清楚重复的部分
	 * @param existPicInfos 已经存在的图片信息列表
	 * @param waitUploadPicInfos 待上传的图片信息列表
	 * @return ArrayList<PicInfo>
	 */
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> existPicInfos, ArrayList<PicInfo> waitUploadPicInfos){
		// A non-empty existing list is changed in place and returned. waitUploadPicInfos must be
		// non-null, because addAll throws on null.
		if(existPicInfos == null || existPicInfos.size() == 0){
			existPicInfos = new ArrayList<PicInfo>();
		}
		existPicInfos.addAll(waitUploadPicInfos);
		removeDuplicateWithOrder(existPicInfos);
		return existPicInfos;
	}
	
	/**
	 * Keeps the first entry for each picName and preserves order; for example, names [a, b, a, c]
	 * become [a, b, c], so existing entries win over waiting ones with the same name.
	 */
	private void removeDuplicateWithOrder(List<PicInfo> list) {
        Set<String> set = new HashSet<String>();
        List<PicInfo> newList = new ArrayList<PicInfo>();
        for (PicInfo element : list) {
            if (set.add(element.getPicName()))
            	newList.add(element);
        }
        list.clear();
        list.addAll(newList);
    }
	
	/**
	 * Turns the app's per-bill map of name to progress into entries, in HashMap iteration order; a
	 * null billId or an unknown bill gives an empty list.
	 */
	public ArrayList<PicInfo> getWaitUploadPicInfos(String billId){
		ArrayList<PicInfo> result = new ArrayList<PicInfo>();
		if(billId != null){
			HashMap<String,Integer> imgMap = (HashMap<String, Integer>) app.getLogUploadProgressMap().get(billId);
			if(imgMap != null){
				for(Map.Entry<String, Integer> entry : imgMap.entrySet()){
					String imgPath = entry.getKey();
					int upLoadProgress = entry.getValue();
					PicInfo info = new PicInfo();
					info.setPicName(imgPath);
					info.setUpload_progress(upLoadProgress);
					result.add(info);
				}
			}else{
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Clears isMax but leaves camIndex as it is; subtractIndex moves it separately.
	 */
	public void deleteImg(int position){
		if(picList != null && picList.size()>0){
			isMax = false;
			picList.remove(position);
			picAdapter.notifyDataSetChanged();
		}
	}
	
	/***
	 * @Title: updatePic 
	 * @Description: 更新（上传照片），修改名，方便获取fileid，更新进度
	 * @param intent
	 */
	public void updatePic(Intent intent){
		// The intent must carry oldname, since equals is called on it. Only the first entry with
		// that name is updated; a non-empty newname also renames it and sets a file id derived
		// from the new name.
		int upLoadProgress = intent.getIntExtra("progress", 0);
		String oldname = intent.getStringExtra("oldname");
		String newname = intent.getStringExtra("newname");
		int len = picList.size();
		for(int i=0;i<len;i++){
			PicInfo info = picList.get(i);
			String name = info.getPicName();
			if(oldname.equals(name)){
				if(!StringUtil.isEmpty(newname)){
					info.setPicName(newname);
					info.setFileid(getFileId(newname));
				}
				
				info.setUpload_progress(upLoadProgress);
				picAdapter.notifyDataSetChanged();
				break;
			}
			
		}
	}
	
	/**
	 *@Title: getFileId
	 * @Description: 由照片名称获取文件id
	 * @param picName 照片名称
	 * @return String 文件id
	 */
	private String getFileId(String picName){
		String fileid;
		// Returns the text before the first dot, so "123.cam" gives "123"; a name with no dot is
		// returned whole.
		int idp = picName.indexOf(".");
		if(idp == -1){
			fileid = picName;
		}else{
			fileid = picName.substring(0, idp);
		}
		return fileid;
	}

	/**
	 * Moves the add-tile index back one position and marks the grid as not full.
	 */
	public void subtractIndex() {
		camIndex = camIndex - 1;
		isMax = false;
		
	}

}
