/*
 * Drives the photo grid on the mission log screen. The grid is seeded with a trailing "add"
 * placeholder, the choose_photo drawable id as a string, and tapping it opens a pick/take dialog
 * whose choice starts the gallery, the system camera or CaptureInspectionActivity for a result on
 * MissionSendLogActivity. Result messages sent to the handler from getNotifyChangePhoto start a
 * CompressTask, whose outcome reaches compressFinishHandler to insert the path. The click listener
 * and both handlers share camIndex and isMax, which track the placeholder slot and whether the
 * grid is full. Other methods turn the selected paths into PicInfo lists, record upload progress
 * in CAMApp, merge waiting and uploaded photos by name, and rebind the grid read-only.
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

import com.cyvonia.cam.android.application.adapter.ApplyItemGridAdapter;
import com.cyvonia.cam.android.mission.activity.MissionSendLogActivity;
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
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoShowAdapter;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务相关照片逻辑处理
 */
public class MissionPhotoUtil {
	/** 照相获取图片 SD卡上默认照片路径 */
	private File mCurrentPhotoFile;
	/**
	 * Timestamp-based name ending in ".cam", set by doTakePhoto and passed to
	 * CaptureInspectionActivity as "picname".
	 */
	private String mFileName;
	/**
	 * CAMERA_WITH_DATA, PHOTO_PICKED_WITH_DATA and SHOW_BIG_PHOTO double as request codes and as
	 * the msg.what values that notifyChangePhoto handles.
	 */
	public static final int CAMERA_WITH_DATA = 3023;
	public static final String INTENT_FILTER_BACK2LEAVEBILL = "intent_filter_apply";
	/** 照片选择 **/
	public final static int PHOTO_PICKED_WITH_DATA = 3025;
	public final static int REPEAL_LEAVE_BILL = 3026;
	/** 查看大图 **/
	public static final int SHOW_BIG_PHOTO = 3024;
	public static final int APPROVER_REQUESTCODE=3027;
	public static final int CCS_REQUESTCODE=3028;
	
	// 照片网格View列数
	private static final int photoGridColumns = 4;
	private Context mContext;
	/**
	 * Adapter position of the placeholder, which is also where the next compressed photo is
	 * inserted; it is clamped to maxPhotoNum - 1 once the grid is full.
	 */
	private int camIndex = 0;
	//照片最大数(可设置)
	public static int maxPhotoNum = 4;
	//照片数量是否已达最大  false是没到最大   true 是已达最大
	private boolean isMax = false;// 照片是够已达 最大值 默认是未达
	private NoScrollGrid photoGridView;
	private CAMApp app;
	private LayoutProportion proportion;

	// 照片数据适配器
	private PhotoShowAdapter imageShowAdapter;
	private File PHOTO_DIR = null;
	/**页面选择照片dialog*/
	private Dialog chooseAvatar = null;
	/**
	 * Backing list handed to PhotoShowAdapter; it starts with just the placeholder entry.
	 */
	private ArrayList<String> mPhotoList = new ArrayList<String>();

	/**
	 * Builds the grid immediately, so app.getProportion() must already be usable; results are only
	 * requested when mContext is a MissionSendLogActivity.
	 */
	public MissionPhotoUtil(Context mContext, NoScrollGrid photoGridView,	CAMApp app) {
		this.mContext = mContext;
		this.photoGridView = photoGridView;
		this.app = app;
		this.proportion = app.getProportion();
		setPhoto();
	}

	private void setPhoto() {
		String wiatUpImagePathDir = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir);
		if (StringUtil.isEmpty(wiatUpImagePathDir))
			T.showShort(mContext, "存储卡不存在");
		else
			PHOTO_DIR = new File(wiatUpImagePathDir);

		int photoItemWitdh = getPhotoItemWitdh();
		// Other methods recognise the placeholder by comparing entries with
		// String.valueOf(R.drawable.choose_photo).
		mPhotoList.add(String.valueOf(R.drawable.choose_photo));
		imageShowAdapter = new PhotoShowAdapter(mContext, mPhotoList, photoItemWitdh, photoItemWitdh);
		photoGridView.setAdapter(imageShowAdapter);
		// A transparent ColorDrawable removes the default item highlight.
		photoGridView.setSelector(new ColorDrawable(0));
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 如果点击的是加号按钮，并且点击位置在最后一位（0,1,2,3）,并且小于最大值，并且最大值没到
				if (position == camIndex && camIndex <= maxPhotoNum - 1 && !isMax) {
					showAvatarDialog();// 显示选择框
				} else {// 否则为其它图片
					// 查看大图
					Intent intent = new Intent(mContext,PhotoFilterActivity.class);
					intent.putExtra("image_index", position);
					// The array sent to the viewer includes the placeholder entry when it is
					// present.
					intent.putExtra("image_urls", imageShowAdapter.getPhotoPaths());
					intent.putExtra("image_max", isMax);
					intent.putExtra("image_max_num", maxPhotoNum);
					intent.putExtra("is_self_can_del", true);
					intent.putExtra("function", 15);
					// For any other context type the tap starts nothing.
					if (mContext instanceof MissionSendLogActivity)
						((MissionSendLogActivity) mContext).startActivityForResult(intent,SHOW_BIG_PHOTO);
				}
			}
		});

	}
	
	/**
	 * Example: bodyLayout_W 1080 px at density 3 gives space 15 and padding 30, so (1080 - 60 -
	 * 45) / 4 = 975 / 4, which integer division makes 243.
	 */
	public int getPhotoItemWitdh(){
		int photoSpace = DensityUtil.dip2px(mContext, 5);
		int photoGridPadding = DensityUtil.dip2px(mContext, 10);
		int photoItemWitdh =(proportion.bodyLayout_W - photoGridPadding * 2 - photoSpace* (photoGridColumns - 1))/ photoGridColumns;
		return photoItemWitdh;
	}

	private void showAvatarDialog() {
		// PhotoDialog reports the user's choice through actionHandler: what 0 picks from the
		// gallery, what 1 takes a photo.
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog,actionHandler);
		Window window = chooseAvatar.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();
		// Layout params are changed after show() so the bottom-anchored dialog spans the full
		// display width.
		Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams p = chooseAvatar.getWindow().getAttributes();
		p.gravity=Gravity.BOTTOM;
		p.width = d.getWidth();//设置宽度为屏幕宽度
		window.setAttributes(p);
	}

	/**
	 * Opens any image picker; its result is expected back under PHOTO_PICKED_WITH_DATA, and a
	 * missing picker app produces a toast instead of a crash.
	 */
	private void doPickPhoto() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			if (mContext instanceof MissionSendLogActivity)
				((MissionSendLogActivity) mContext).startActivityForResult(
						intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			T.showShort(mContext, "没有找到相册程序");
		}
	}

	/**
	 * Receives CompressTask outcomes: what 0 carries the compressed file path in obj, what 1
	 * signals a failed write.
	 */
	private Handler compressFinishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 压缩完成
				case 0:
					// Inserting at camIndex puts the photo in the placeholder's slot and pushes
					// the placeholder one place right.
					imageShowAdapter.addItem(camIndex >= 1 ? camIndex : 0,(String) msg.obj);
					camIndex++;
					// 如果选择的图片数量大于显示数量（加号）
					if (camIndex > maxPhotoNum - 1) {
						isMax = true;
						// 如果大于，则默认为照片最大数
						camIndex = maxPhotoNum - 1;
						// 删除掉加号
						imageShowAdapter.removeItem(maxPhotoNum);
					}
					break;
				// 压缩失败
				case 1:
					T.showShort(mContext,"图片存储失败，请检查存储空间是否正常");
					break;
			}

			super.handleMessage(msg);
		};
	};
	
	private Handler actionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:// 选择照片
					doPickPhoto();
					break;
				case 1:// 拍照
					doPickPhotoAction();
					break;
			}
		}
	};

	/**
	 * The camera is requested only when external storage is mounted and camera permission is
	 * granted through NewPhotoUitl. On denial, an Activity context gets a go-to-settings dialog,
	 * and other contexts get a toast on the application context.
	 */
	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		// 判断是否有存储卡
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					doTakePhoto();
				}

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
	 * 请求拍照
	 */
	protected void doTakePhoto() {
		// mCurrentPhotoFile is assigned before launching so the CAMERA_WITH_DATA message can later
		// find the file to compress. The system camera is used when the model string is empty or
		// Helper.isNeedSysCamera() is true; otherwise CaptureInspectionActivity runs. Any
		// exception, including one from FileProvider, shows the camera-not-found toast.
		try {
			mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			// Reading Build.MODEL is guarded by catching Throwable; an empty or unreadable model
			// falls back to the system camera.
			String model = "";
			try {
				model = android.os.Build.MODEL;
			} catch (Throwable e) {
			}
			if (StringUtil.isEmpty(model)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri imageUri = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
				}
				startActivity4Apply(intent, mContext);

			} else {
				// 判断是否使用系统相机
				if (Helper.isNeedSysCamera()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
					if (Build.VERSION.SDK_INT >= 24) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri imageUri = FileProvider.getUriForFile(mContext,
								"com.cyvonia.cam.android.phone.fileprovider",
								mCurrentPhotoFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
					}
					startActivity4Apply(intent, mContext);

				} else {
					// The in-app capture screen receives only the file name plus type 15, not an
					// output Uri.
					Intent intent = new Intent();
					intent.putExtra("picname", mFileName);
					// 作为标志判断使用caminspection
					intent.putExtra("type", 15);
					intent.setClass(mContext, CaptureInspectionActivity.class);
					startActivity4Apply(intent, mContext);

				}

			}
		} catch (Exception e) {
			T.showShort(mContext, "未找到系统相机程序");
		}
	}

	/**
	 * Every camera path reports back under CAMERA_WITH_DATA, but only through
	 * MissionSendLogActivity; other contexts launch nothing and see no message.
	 */
	private void startActivity4Apply(Intent intent, Context context) {
		if (context instanceof MissionSendLogActivity)
			((MissionSendLogActivity) context).startActivityForResult(intent,
					CAMERA_WITH_DATA);
	}

	

	// 拍照
	private Handler notifyChangePhoto = new Handler() {
		// msg.what is the request code of the finished activity, and msg.obj holds the
		// case-specific payload.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CAMERA_WITH_DATA:
					CAMLog.v("respone leavebill", (mCurrentPhotoFile == null) + "");
					// 获取照片路径，压缩图片
					if (mCurrentPhotoFile != null) {
						String path = mCurrentPhotoFile.getPath();
						new CompressTask(compressFinishHandler, true,15).execute(path);
					}
					break;
				case PHOTO_PICKED_WITH_DATA:
					// obj must already be a file path string, such as one produced by getPath from
					// the picked Uri.
					String path = (String) msg.obj;
					new CompressTask(compressFinishHandler, false,15).execute(path);
					break;
				case SHOW_BIG_PHOTO:
					// 更新已选择图片
					String[] cacheUrls = (String[]) msg.obj;
					if (cacheUrls != null) {
						String[] addUrls = null;
						// When the returned array ends with the placeholder, this index is the
						// placeholder's position.
						camIndex = cacheUrls.length - 1;
						// 如果未达最大值，且照片未达到最大数量，并且加号按钮不存在，则添加
						if (!(camIndex >= maxPhotoNum - 1)&& camIndex >= 0 
								&& !cacheUrls[cacheUrls.length - 1].equals(R.drawable.choose_photo)&& isMax) {
							isMax = false;
							camIndex = cacheUrls.length;
							addUrls = new String[cacheUrls.length + 1];
							// (原list,原数组开始位置，要添加的数组，新数组开始位置)
							System.arraycopy(cacheUrls, 0, addUrls, 0,cacheUrls.length);
							addUrls[cacheUrls.length] = String.valueOf(R.drawable.choose_photo);
						} else if (camIndex < 0) {
							camIndex = 0;
							isMax = false;
							addUrls = new String[] { String.valueOf(R.drawable.choose_photo) };
						}
						// In the remaining cases the viewer's array is used unchanged.
						if (addUrls != null) {
							imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays.asList(addUrls)));
						} else {
							imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays.asList(cacheUrls)));
						}
						imageShowAdapter.notifyDataSetChanged();
					}

					break;
			}
		}
	};

	/**
	 * Exposes the handler that result messages for CAMERA_WITH_DATA, PHOTO_PICKED_WITH_DATA and
	 * SHOW_BIG_PHOTO must be sent to.
	 */
	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}

	/**
	 * 将Uri转换为路径
	 * 
	 * @param uri
	 * @return
	 */
	public String getPath(Uri uri) {
		// Uris without an authority yield null; otherwise the MediaStore DATA column of the first
		// row is returned as the file path.
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		if (mContext instanceof MissionSendLogActivity)
			cursor = ((MissionSendLogActivity) mContext).getContentResolver().query(uri,
							projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	//获取图片路径
	public ArrayList<String> getImagePathList() {
		String[] imagePaths = imageShowAdapter.getPhotoPaths();
		ArrayList<String> imageUrl = null;
		// 获取真正图片路径
		if (imagePaths.length > 1) {
			if (imagePaths[imagePaths.length - 1].equals(String.valueOf(R.drawable.choose_photo))) {
				String[] realImgPaths = new String[imagePaths.length - 1];
				System.arraycopy(imagePaths, 0, realImgPaths, 0,realImgPaths.length);
				imageUrl = new ArrayList<String>(Arrays.asList(realImgPaths));
			} else {
				imageUrl = new ArrayList<String>(Arrays.asList(imagePaths));
			}

		} else if (imagePaths.length > 0
				&& !imagePaths[0].equals(String.valueOf(R.drawable.choose_photo))) {
			imageUrl = new ArrayList<String>(Arrays.asList(imagePaths));
		}
		return imageUrl;
	}
	
	/**
	 * 获取照片信息
	 * @return
	 */
	public ArrayList<PicInfo> getPicInfos(){
		// Each path becomes a PicInfo named after its last path segment with progress 0; the
		// result is null when there are no photos.
		ArrayList<String> imagePathList=getImagePathList();
		if(imagePathList==null) return null;
		ArrayList<PicInfo> picInfos=new ArrayList<PicInfo>();
		for(int i=0;i<imagePathList.size();i++){
			PicInfo pInfo=new PicInfo();
			pInfo.setPicName(getPicName(imagePathList.get(i)));
			pInfo.setPath(imagePathList.get(i));
			pInfo.setUpload_progress(0);
			picInfos.add(pInfo);
		}
		return picInfos;
		
	}
	
	
	/**
	 * 获取照片名字
	 * @param path
	 * @return
	 */
	private String getPicName(String path){
		// A path without "/" gives lastIndexOf -1, so the whole string is the name.
		int nameIn=path.lastIndexOf("/");
		return path.substring(nameIn+1);
	}
	
	/**
	 * 照片缓存map
	 * @param imageUrl
	 */
	public void cacheWaitTransPhotoMap(ArrayList<String> imageUrl,String waitUpTime) {
		// Registers each file name with progress 0 in CAMApp's upload map under the waitUpTime
		// key.
		String path;
		String picname;
		for (int i = 0; i < imageUrl.size(); i++) {
			path = imageUrl.get(i);
			picname = path.substring(path.lastIndexOf("/") + 1);
			app.updateUploadApplyProgressMap(waitUpTime, picname, 0);
		}

	}
	
	/**
	 * 使用新的图片路径重新实例化gridadapter并更新
	 * @param picInfos
	 */
	public void setGridView(final ArrayList<PicInfo> picInfos){
		// A null or empty list hides the grid. Otherwise the editable adapter and listener are
		// replaced, so the placeholder and compression flow no longer apply to this grid.
		if(picInfos==null||picInfos.size()==0)
		{
			photoGridView.setVisibility(View.GONE);
			return;
		}
		photoGridView.setAdapter(new ApplyItemGridAdapter(0, picInfos, mContext,
				app.getImageWorkerObj(),15));
		/**设置点击事件*/
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				PicInfo pInfo=picInfos.get(position);
				// 上传失败的照片不可查看
				if(pInfo.getUpload_progress()!=101){
					view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.grid_item_alpha_anim));
					imageBrower(position, picInfos);
				}
			}
		});
	}
	

	/**
	 *  前往查看全屏大图
	 * @param position
	 * @param list
	 */
	private void imageBrower(int position, ArrayList<PicInfo> list) {
		// Opens the viewer with deletion disabled through plain startActivity, so no result
		// returns to this class.
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", list);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 15);
		mContext.startActivity(intent);
	}
	
	/**
	 * 创建已上传照片的信息
	 * @param picIds
	 * @return
	 */
	public ArrayList<PicInfo> createPicInfo(ArrayList<String> picIds){
		// Each id becomes a PicInfo with name id + ".cam", fileId set and progress 100; null or
		// empty input gives null.
		if(picIds!=null&&picIds.size()>0){
			ArrayList<PicInfo> picInfos=new ArrayList<PicInfo>();
			for(int i=0;i<picIds.size();i++){
				PicInfo picInfo=new PicInfo();
				picInfo.setPicName(picIds.get(i)+".cam");
				picInfo.setFileId(picIds.get(i));
				picInfo.setUpload_progress(100);
				picInfos.add(picInfo);
			}
			return picInfos;
		}
		return null;
	}
	
	/**
	 * 获取所有图片信息，带需要上传的和已经上传的
	 * @param waitPic
	 * @param uploadPic
	 * @return
	 */
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> waitPic,ArrayList<PicInfo> uploadPic){
		// A null waitPic is replaced by a new list, which is then filled in place with the merged
		// result and returned.
		if(waitPic==null||waitPic.size()==0) 
			waitPic=new ArrayList<PicInfo>();
		removeDuplicateWithOrder(waitPic, uploadPic);
		return waitPic;
	}
	
	/**
	 * 根据照片名字去除重复的
	 * @param list1
	 * @param list2
	 */
	private void removeDuplicateWithOrder(ArrayList<PicInfo> list1, List<PicInfo> list2) {//left 待表单发送的  right 已从文件发送服务器的
	    // Waiting entries keep first place. Example: waiting [a, b] and uploaded [b, c, d, e] give
	    // [a, b, c, d], because b is skipped as a duplicate name and e exceeds the cap. With four
	    // or more waiting entries, uploaded ones are ignored.
	    List list = new ArrayList();
	    // With no waiting entries every uploaded entry is copied, with no cap of 4.
	    if(list1.size()<=0){
	        list.addAll(list2);
	    }else if(list1.size()<4){
	        list.addAll(list1);
	        // Each uploaded entry is compared with every waiting entry and added once, only when
	        // no waiting entry has the same name, until the cap of 4 is reached.
	        for(int j=0;j<list2.size();j++){
	            PicInfo info2=list2.get(j);
	            boolean same=false;
	            for(int i=0;i<list1.size();i++){
	                PicInfo info=list1.get(i);
	                if(info.getPicName().equals(info2.getPicName())){
	                    same=true;
	                }
	            }
	            if(!same){
	                if(list.size()<4)//（除去加号）只获取前4张照片 
	                    list.add(info2);
	            }
	        }
	    }else{
	        list.addAll(list1);
	    }
	    // The merged result is written back into list1 so the caller's list reference holds it.
	    list1.clear();
	    list1.addAll(list);
	}
	
	/**
	 * 获取未上传的照片信息
	 * @param waitUpTime 提交等待列表时间
	 * @return
	 */
	public ArrayList<PicInfo> getWaitUploadPicInfos(String waitUpTime){
		// Returns an empty list when waitUpTime is null or has no entry in CAMApp's map. Otherwise
		// it builds one PicInfo per recorded name and progress, in the HashMap's iteration order
		// rather than insertion order.
		ArrayList<PicInfo> picInfos=new ArrayList<PicInfo>();
		if(waitUpTime==null)
			return picInfos;
		HashMap<String, Integer> imgWaitUpMap=app.getUploadApplyProgressMap().get(waitUpTime);
		if(imgWaitUpMap!=null){
			Iterator<Map.Entry<String, Integer>> it=imgWaitUpMap.entrySet().iterator();
			String key;
			int progress;
			while(it.hasNext()){
				
				Map.Entry<String, Integer> entry=it.next();
				key=entry.getKey();
				progress=entry.getValue();
				CAMLog.v("respone", "listadapter picname"+key+" val"+progress);
				PicInfo picInfo=new PicInfo();
				picInfo.setPicName(key);
				picInfo.setUpload_progress(progress);
				picInfos.add(picInfo);
			}
			
		}
		return picInfos;
	}

}
