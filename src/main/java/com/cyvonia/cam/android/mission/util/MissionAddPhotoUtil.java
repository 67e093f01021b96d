/*
 * Drives the photo grid of the mission form. It keeps picList of PicInfo entries, with a trailing
 * "+" tile while fewer than maxPhotoNum photos exist. Tapping the tile opens a dialog that leads
 * to the gallery or a camera. Tapping a photo opens the viewer. Each of these is started for a
 * result on MissionFormActivity with a request code. notifyChangePhoto, exposed through
 * getNotifyChangePhoto, takes messages keyed by those same codes. It passes new files to
 * CompressTask, whose result reaches compressFinishHandler, and that handler inserts the photo
 * before the tile. camIndex and isMax are shared by the click listener and all the handlers and
 * must stay consistent with picList.
 */
package com.cyvonia.cam.android.mission.util;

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

import com.cyvonia.cam.android.mission.activity.MissionFormActivity;
import com.cyvonia.cam.android.mission.adapter.MissionPicGridAdapter;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.newlog.utils.FileTools;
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
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MissionAddPhotoUtil {

	/** 请求系统相机的requestCode */
	public static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request code for the photo viewer; it is also the message what whose obj carries the list
	 * returned by the viewer.
	 */
	public static final int SHOW_BIG_PHOTO = 3024;
	/**
	 * Request code for the gallery picker; the matching message carries the picked file path as a
	 * String in obj.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3025;
	
	/**
	 * Used for the item width and passed to the viewer as image_max_num.
	 */
	private static final int photoGridColumns = 4;
	/**
	 * Static and public, so one change affects every instance; it is the cap at which the "+" tile
	 * is removed.
	 */
	public static int maxPhotoNum = 4;
	/**
	 * Grid position of the "+" tile, equal to the number of real photos while the tile is shown.
	 */
	private int camIndex = 0;
	private Context mContext;
	private NoScrollGrid photoGridView;
	private CAMApp app;

	private MissionPicGridAdapter picAdapter;
	private File mCurrentPhotoFile;
	private LayoutProportion proportion;
	/**
	 * True when the grid is full and no "+" tile is present.
	 */
	private boolean isMax = false;
	/**
	 * Set by mkdir to the mission file directory, then replaced in setPhoto by the wait-upload
	 * directory when that path is available; camera output files are created here.
	 */
	private File PHOTO_DIR = null;
	private String mFileName;
	private Dialog chooseAvatar = null;
	/**
	 * Passed unchanged to the adapter, the viewer, CompressTask and CaptureInspectionActivity (as
	 * "type").
	 */
	private final int function = 17;
	private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
	private MiPhotoCallback callback = null;

	/**
	 * mkdir runs first so the directories exist before setPhoto fixes PHOTO_DIR; afterwards
	 * picList holds only the "+" tile and camIndex is 0.
	 */
	public MissionAddPhotoUtil(Context context, NoScrollGrid photoGridView, CAMApp app) {
		mContext = context;
		this.photoGridView = photoGridView;
		this.app = app;
		this.proportion = app.getProportion();
		mkdir();
		setPhoto();
	}

	public void setMiPhotoCallback(MiPhotoCallback callback) {
		this.callback = callback;
	}

	/**
	 * 填充上报 附件数据
	 * @param m
	 */
	public void setPic(Mission m){
		// Replaces the list with the mission's own list. Every entry is marked as a real photo.
		// The tile is appended only below the cap: with two photos and maxPhotoNum 4 the list
		// becomes [p0, p1, +] with camIndex 2. With four or more photos, isMax is set and no tile
		// is added.
		picList = new ArrayList<PicInfo>();
		picList = m.getPic();
		if(picList != null && picList.size() > 0){
			 ArrayList<PicInfo> picListFinishUpload = new ArrayList<>();
			 int pictureSize = picList.size();
			 CAMLog.e("missiontag", "photoutil setPic size="+pictureSize);
			 for(int i = 0; i < pictureSize ; i ++){
				PicInfo picInfo = picList.get(i);
				picInfo.setAddImg(false);
				if(picInfo.getUpload_progress() == 0){
					picListFinishUpload.add(picInfo);
				}
			 }
			if(pictureSize >= maxPhotoNum){
				isMax = true;
				camIndex = pictureSize;
			}else{
				isMax = false;
				picList.add(getAddImg());
				camIndex = pictureSize;
			}
		}else{
			// A mission without pictures gets a fresh list that holds only the tile.
			if(picList == null){
				picList = new ArrayList<PicInfo>();
			}
			picList.add(getAddImg());
			isMax = false;
			camIndex = 0;
		}
		// A transparent selector hides the default press highlight.
		photoGridView.setSelector(new ColorDrawable(0));
		// A new adapter is built so that the grid shows the replaced list.
		picAdapter = new MissionPicGridAdapter(0, picList, mContext, app.getImageWorkerObj(), function);
		photoGridView.setAdapter(picAdapter);
	}

	private void setPhoto() {
		String picDir = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir);
		if (StringUtil.isEmpty(picDir)) {
			T.showShort(mContext, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(picDir);
		}
		// The initial tile at position 0 matches camIndex 0.
		picList.add(getAddImg());
		picAdapter = new MissionPicGridAdapter(0, picList, mContext, app.getImageWorkerObj(), function);
		photoGridView.setAdapter(picAdapter);
		photoGridView.setSelector(new ColorDrawable(0));
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				if(callback != null){
					callback.onListenClick();
				}
				// Only the tile position opens the source dialog. Example: with three photos and a
				// cap of 4, camIndex is 3, so a tap at 3 opens the dialog while taps at 0–2 open
				// the viewer.
				if (position == camIndex && camIndex <= (maxPhotoNum - 1) && !isMax) {
					showAvatarDialog();
				} else {
					v.startAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.grid_item_alpha_anim));
                    Intent intent = new Intent(mContext, LogPhotoFilterActivity.class);
                    // 除了加号 position与集合索引相同
                    intent.putExtra("image_index", position);
                    // The viewer gets the full flag and the adapter's current list, so it can tell
                    // whether the last item is the tile.
                    intent.putExtra("image_max", isMax);
                    intent.putExtra("is_self_can_del", true);
					intent.putExtra("image_max_num", photoGridColumns);
                    intent.putExtra("function", function);
                    intent.putExtra("image_urls", picAdapter.getPicInfo());
					// The viewer only opens when the host is MissionFormActivity; otherwise the
					// tap just animates.
					if(mContext instanceof MissionFormActivity){
						((MissionFormActivity)mContext).startActivityForResult(intent, SHOW_BIG_PHOTO);
					}
                }
			}
		});
	}


	/**
	 * 获取 + 照片添加图标 按钮
	 * @return
	 */
	public PicInfo getAddImg() {
		// The tile is recognised elsewhere by its picName, which is the drawable id as text;
		// getPicInfos compares against the same string.
		PicInfo picInfo = new PicInfo();
		picInfo.setPicName(R.drawable.add_photo + "");
		picInfo.setUpload_progress(100);
		picInfo.setAddImg(true);
		return picInfo;
	}

	public void mkdir() {
		String picPathDir = FileUtils.getMissionFilePathDir();
		String picDir = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir);

		// Directories are only created when external storage is mounted; otherwise PHOTO_DIR keeps
		// whatever value it had.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			PHOTO_DIR=new File(picPathDir);
			if(!PHOTO_DIR.exists()){
				PHOTO_DIR.mkdirs();
			}
			File dir = new File(picDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
		}
	}

	/**
	 * Returns a new list, so callers cannot change the grid's own list through it.
	 */
	public ArrayList<PicInfo> getPicInfos(){
		ArrayList<PicInfo> picInfos =new ArrayList<>();
		if(picList.size() == 0){
			return picInfos;
		}
		// 最后一项是添加图标时不返回它
		if(picList.get(picList.size() - 1).getPicName().equals((R.drawable.add_photo + ""))) {
			picInfos.addAll(picList);
			picInfos.remove(picList.size() - 1);
		}else{
			picInfos.addAll(picList);
		}
		return picInfos;
	}


	public int getPhotoItemWitdh(){
		int padding = DensityUtil.dip2px(mContext, 5);
		int gridViewPadding = DensityUtil.dip2px(mContext, 10);
		// Splits the body width into photoGridColumns cells after the outer padding and the gaps
		// between cells. At density 3 with a width of 1080: (1080 − 60 − 45) / 4 = 243 after
		// integer division.
		return (proportion.bodyLayout_W - (gridViewPadding * 2) - (padding * (photoGridColumns - 1))) / photoGridColumns;
	}

	private void showAvatarDialog() {
		// The dialog reports the user's choice to actionHandler.
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog, actionHandler);
		Window window = chooseAvatar.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();

		Display d = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams p = chooseAvatar.getWindow().getAttributes();
		p.gravity = Gravity.BOTTOM;
		// The width is set after show() so the bottom sheet spans the whole display.
		p.width = d.getWidth();
		window.setAttributes(p);
	}

    private void doPickPhoto() {
        try {
            // Launch picker to choose a photo
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            // The picker result comes back to the host under PHOTO_PICKED_WITH_DATA; the host is
            // only reached when it is MissionFormActivity.
            intent.setType("image/*");
		if(mContext instanceof MissionFormActivity) {
			((MissionFormActivity)mContext).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}
        } catch (ActivityNotFoundException e) {
            T.showShort(mContext, "没有找到相册程序");
        }
    }


    private void doPickPhotoAction() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The camera permission is checked first. If granted, doTakePhoto runs; if denied, a
			// go-to-settings dialog appears when the context is an Activity, and otherwise a
			// toast.
			NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					doTakePhoto();
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> pers) {
					super.onPermissionDenied(pers);
					if (mContext instanceof Activity) {
						Helper.showGoSettingDlg((Activity) mContext, pers);
					} else {
						T.show(CAMApp.getInstance(), Helper.getNoPermissionString(pers));
					}
				}
			});
		} else {
            T.showShort(mContext, "没有可用的存储卡");
        }
    }


	protected void doTakePhoto() {
		try {
			// The name uses the timestamp plus ".cam". mCurrentPhotoFile is kept so that the
			// CAMERA_WITH_DATA message later knows which file to compress.
			mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String bindInfo = "";
			try {
				bindInfo = android.os.Build.MODEL;
			} catch (Throwable t) {

			}
			// Three routes: an empty device model or Helper.isNeedSysCamera() use the system
			// camera writing into mCurrentPhotoFile; otherwise the in-app
			// CaptureInspectionActivity gets the file name and type.
			if (StringUtil.isEmpty(bindInfo)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}else{
					Uri uri = Uri.fromFile(mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}
				startActivity4Apply(intent, mContext);
			} else if (Helper.isNeedSysCamera()) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}else{
					Uri uri = Uri.fromFile(mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}
				startActivity4Apply(intent, mContext);
			} else {
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
				int type = function;
				intent.putExtra("type", type);
				intent.setClass(mContext, CaptureInspectionActivity.class);
				startActivity4Apply(intent, mContext);
			}
		} catch (Exception e) {
			// Any failure while building or launching the intent, including the FileProvider
			// lookup, ends in this toast.
			T.showShort(mContext, "未找到系统相机程序");
		}
	}

	/**
	 * Both camera routes use CAMERA_WITH_DATA, so their results are handled the same way.
	 */
	private void startActivity4Apply(Intent intent, Context context) {
        if(context instanceof MissionFormActivity) {
            ((MissionFormActivity)context).startActivityForResult(intent, CAMERA_WITH_DATA);
        }
	}

	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}

	public String getPath(Uri uri) {
		// Returns null for URIs without an authority; otherwise it reads the DATA column of the
		// first row.
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		if(mContext instanceof MissionFormActivity) {
			cursor = ((MissionFormActivity)mContext).getContentResolver().query(uri, projection, null, null, null);
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void deleteImg(int position){
		if(picList != null && picList.size() > 0){
			isMax = false;
			// Removes by grid position, so a position taken from the grid indexes picList
			// directly.
			picList.remove(position);
			picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * onListenClick fires on every grid tap before it is handled; onListenDelLastPic fires after a
	 * viewer edit leaves only the tile in the list.
	 */
	public interface MiPhotoCallback{
		void onListenClick();

        void onListenDelLastPic();
	}



	  private Handler compressFinishHandler = new Handler(){        	
	        @Override
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
				// obj is the compressed file path. The photo is inserted at camIndex, which pushes
				// the tile one place right. Example with a cap of 4: camIndex 3 inserts at 3, the
				// tile moves to 4, camIndex becomes 4, then it is clamped to 3 with isMax set, and
				// the tile at position 4 is removed.
				case 0:
					PicInfo picInfo = new PicInfo();
					picInfo.setIsAdd(2);
					picInfo.setImgeDirectory(FileTools.getImgDirectory((String)msg.obj));
					picInfo.setUpload_progress(100);
					picInfo.setPicName(FileUtils.getPicName((String)msg.obj));
					picInfo.setStaffID(app.getSelfId());
					picInfo.setAddImg(false);
					picAdapter.addItem(camIndex >= 1 ? camIndex : 0, picInfo);
					camIndex ++;
					if(camIndex > maxPhotoNum -1){
						isMax = true;
						camIndex = maxPhotoNum -1;
						picAdapter.removeItem(maxPhotoNum); // 这里是添加到 camIndex 这个position,相当于把camIndex的这个+按钮移到 camIndex + 1 的位置去；那么已满时删除 maxPhotoNum 这个position就移除了 +按钮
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

	  // 选择照片对话框的回调：0 从相册选择，1 拍照
	  private Handler actionHandler = new Handler(){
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

				default:
					break;
				}
	        }
	  };

	  private Handler notifyChangePhoto = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
				// The camera file is compressed from its known path; the boolean passed to
				// CompressTask is true here and false for gallery picks.
				case CAMERA_WITH_DATA:
					if(mCurrentPhotoFile != null){
						String path = mCurrentPhotoFile.getPath();
						new CompressTask(compressFinishHandler, true, function).execute(path);
					}
					break;
				case SHOW_BIG_PHOTO:
					// obj is the viewer's list, so picList and camIndex are reset from it.
					picList = (ArrayList<PicInfo>) msg.obj;
					if(picList != null){
						camIndex = picList.size();
						// Re-adds the tile when a full grid drops to one below the cap. Example
						// with a cap of 4: 3 items come back, the tile is appended and the size
						// becomes 4, so the next check is skipped.
						if(camIndex == maxPhotoNum - 1 && camIndex >= 0 && isMax){
							isMax = false;
							picList.add(getAddImg());
						}else if(camIndex < 0){
							camIndex = 0;
						}
						// Covers lists that were not full before. Two returned items become [p0,
						// p1, +] with camIndex 2; four returned items get no tile.
						if(picList.size() < maxPhotoNum){
							isMax = false;
							picList.add(getAddImg());
						}
						picAdapter = new MissionPicGridAdapter(0, picList, mContext, app.getImageWorkerObj(), function);
						photoGridView.setAdapter(picAdapter);
						picAdapter.notifyDataSetChanged();
						// A size of 1 here means only the tile remains.
						if(picList.size() == 1 && callback != null){
							callback.onListenDelLastPic();
						}
					}
					break;
				case PHOTO_PICKED_WITH_DATA:
					String picPath = (String) msg.obj;
					// Gallery picks skip the camera file and compress the chosen path directly.
					new CompressTask(compressFinishHandler, false, function).execute(picPath);
					break;

				default:
					break;
				}
	        }
	  };

	/**
	 * 获取附件路径
	 * @return
	 */
	public ArrayList<String> getImagePathList(){
		// The paths come from the adapter, not from picList.
		return picAdapter.getPhotoPaths();
	}


	public ArrayList<PicInfo> createPicInfo(ArrayList<String> picInfoList){
		if(picInfoList != null && picInfoList.size() > 0){
			ArrayList<PicInfo> picInfos = new ArrayList<>();
			for(int i = 0; i < picInfoList.size(); i ++){
				PicInfo picInfo = new PicInfo();
				// Each id becomes the file id and, with ".cam" appended, the picture name. A null
				// or empty input yields null rather than an empty list.
				picInfo.setPicName(picInfoList.get(i) + ".cam");
				picInfo.setFileId(picInfoList.get(i));
				picInfo.setUpload_progress(100);
				picInfos.add(picInfo);
			}
			return picInfos;
		}else{
			return null;
		}
	}

	/**
	 * 获取并集
	 * @param originPicList 接口返回的附件
	 * @param subPicList 等待上传的附件集合
     * @return 他们两的并集
     */
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> originPicList, ArrayList<PicInfo> subPicList){
		// A non-empty originPicList is changed in place and returned; subPicList entries are
		// appended after it.
		if(originPicList == null || originPicList.size() == 0){
			originPicList = new ArrayList<>();
		}
		originPicList.addAll(subPicList);
		// Because deduplication keeps the first occurrence, an entry from originPicList wins over
		// a waiting entry with the same name.
		removeDuplicateWithOrder(originPicList);  // 去除重复
		return originPicList;
	}

	/**
	 * 根据属性去重
	 * @param list
     */
	private void removeDuplicateWithOrder(List<PicInfo> list) {
		// Keeps the first PicInfo for each picName in the original order, then rewrites the passed
		// list in place.
		Set<String> set = new HashSet<String>();
		List<PicInfo> newList = new ArrayList<PicInfo>();
		for (PicInfo cd : list) {
			if(set.add(cd.getPicName())){
				newList.add(cd);
			}
		}
		list.clear();
		list.addAll(newList);
	}


	/**
	 * 获取还在等待上传的附件名
	 * @return
	 */
	public ArrayList<PicInfo> getWaitUploadPicInfos(String selfid){
		ArrayList<PicInfo> picInfos = new ArrayList<>();
		if(selfid == null){
			return picInfos;
		}
		// The app keeps, per user id, a map from picture name to upload progress. Each entry
		// becomes a PicInfo in HashMap iteration order; a null id or a missing map gives an empty
		// list.
		HashMap<String,Integer> stringIntegerHashMap = (HashMap<String,Integer>) app.getLogUploadProgressMap().get(selfid);
		if(stringIntegerHashMap != null){
			for(Map.Entry<String,Integer> entry:stringIntegerHashMap.entrySet()){
				String key = entry.getKey();
				int progress = entry.getValue();
				PicInfo picInfo = new PicInfo();
				picInfo.setPicName(key);
				picInfo.setUpload_progress(progress);
				picInfos.add(picInfo);
			}
			return picInfos;
		}else{
			return picInfos;
		}
	}
}
