/*
 * Manages a grid of up to maxPhotoNum photos on a check screen, where a trailing marker entry (the
 * cam_photo resource id as a string) acts as an add button. Tapping the marker starts a camera
 * activity for result, and tapping a photo opens PhotoFilterActivity for result. Results come back
 * as messages to notifyChangePhoto, which passes new files to CompressTask; its reply on
 * compressFinishHandler inserts the path before the marker, while camIndex and isMax track where
 * the marker sits and whether the grid is full. Other methods read the chosen paths, record them
 * in the app's upload progress map and build PicInfo lists for a read-only grid.
 */
package com.cyvonia.cam.android.project.utils;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.application.adapter.ApplyItemGridAdapter;
import com.cyvonia.cam.android.customercheck.activity.CustomerCheckActivity;
import com.cyvonia.cam.android.newmission.activity.MissionCheckActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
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
import com.cyvonia.cam.android.project.activity.HeadquartersProjectChckActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckActivity;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectPhotoUtil {

	public static final int APPROVER_REQUESTCODE = 3027;// 审批人请求码。
	public static final int CCS_REQUESTCODE = 3028;// 抄送人请求码。
	/**
	 * Column count used to size items; the width formula subtracts three 5dp gaps, which matches
	 * four columns.
	 */
	private static final int photoGridColumns = 4;
	private LayoutProportion proportion;
	private Context mContext;
	private NoScrollGrid photoGridView;
	/**
	 * Position of the marker entry in the adapter, equal to the number of photos while not full,
	 * and held at maxPhotoNum - 1 once full.
	 */
	private int camIndex = 0;
	private boolean isMax = false;// 照片多少是否到顶值
	/**
	 * Static and public, so a value set anywhere applies to every instance.
	 */
	public static int maxPhotoNum = 4;// 照片最多相数
	/**
	 * Stays null when no storage directory is found, yet doTakePhoto still builds the file name
	 * against it.
	 */
	private File PHOTO_DIR = null;
	private Dialog chooseAvatar = null;
	private ArrayList<String> mPhotoList = new ArrayList<String>();
	private PhotoShowAdapter imageShowAdapter;
	public static final int CAMERA_WITH_DATA = 3023;// 拍照
	public static final int PHOTO_PICKED_WITH_DATA = 3025;// 从文件中取照片
	public static final int SHOW_BIG_PHOTO = 3024;// 查看大图
	public static final int REPEAL_LEAVE_BILL = 3026;// 撤销请假
	public static final String INTENT_FILTER_BACK2LEAVEBILL = "intent_filter_apply";// 广播更新请假单
	private CAMApp app;
	/**
	 * Remembered between starting the camera and the CAMERA_WITH_DATA message, which compresses
	 * this file.
	 */
	private File mCurrentPhotoFile;
	private String mFileName;

	/**
	 * Builds the grid at once, so app must already return a proportion, because setPhoto reads it
	 * to size the items.
	 */
	public ProjectPhotoUtil(Context context, NoScrollGrid photoGridView,
			CAMApp app) {// 创建对象并传入数据，构造函数
		this.mContext = context;
		this.photoGridView = photoGridView;
		this.app = app;
		proportion = app.getProportion();
		setPhoto();

	}

	// 照片墙
	private void setPhoto() {
		String dir = FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir);
		// An empty directory path means no storage; a toast is shown but the grid is still set up.
		if (StringUtil.isEmpty(dir)) {
			T.showShort(mContext, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(dir);
		}

		// 设置photoView的宽高
		int photoItemWitdh = getPhotoItemWitdh();
		// Marker entry; getImagePathList and the handlers recognise it by this same string.
		mPhotoList.add(String.valueOf(R.drawable.cam_photo));
		imageShowAdapter = new PhotoShowAdapter(mContext, mPhotoList,
				photoItemWitdh, photoItemWitdh);

		photoGridView.setAdapter(imageShowAdapter);
		// 消除点击时候背景色
		photoGridView.setSelector(new ColorDrawable(0));

		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Only the marker cell, while the grid is not full, starts the camera. With
				// maxPhotoNum 4 and a full grid, camIndex is 3 and isMax is true, so a tap on
				// position 3 opens the viewer instead.
				if (position == camIndex && camIndex <= maxPhotoNum - 1
						&& !isMax) {
					doPickPhotoAction();
				} else {
					// 查看大图
					Intent imageBrower = new Intent(mContext,
							PhotoFilterActivity.class);
					// The viewer gets every adapter path, the marker included when present, plus
					// the full state and the limit.
					imageBrower.putExtra("image_index", position);
					imageBrower.putExtra("image_urls",
							imageShowAdapter.getPhotoPaths());
					imageBrower
							.putExtra("image_max", isMax);
					imageBrower.putExtra("image_max_num",
							maxPhotoNum);
					imageBrower.putExtra("is_self_can_del", true);
					imageBrower
							.putExtra("function", 0);
					// For any other kind of context the tap does nothing.
					if (mContext instanceof ProjectCheckActivity
							|| mContext instanceof CustomerCheckActivity || mContext instanceof MissionCheckActivity || mContext instanceof HeadquartersProjectChckActivity) {
						((Activity) mContext).startActivityForResult(imageBrower,
								SHOW_BIG_PHOTO);
					}
				}
			}
		});
	}

	// 获取imageitem 宽度
	public int getPhotoItemWitdh() {
		// 间隔大小
		int gridPadding = DensityUtil.dip2px(mContext, 5.0f);
		int leftPadding = DensityUtil.dip2px(mContext, 10.0f);
		// Width left after 10dp margins on both sides and three 5dp gaps, split over four columns
		// with integer division. If 10dp is 30 px and 5dp is 15 px on a 1080 px body, (1080 - 60 -
		// 45) / 4 = 243 px.
		int photoItemWidth = (proportion.bodyLayout_W - leftPadding * 2 - (gridPadding) * 3)
				/ photoGridColumns;
		return photoItemWidth;
	}

	/*
	 * 拍照
	 */
	private void doPickPhotoAction() {
		final String status = Environment.getExternalStorageState();
		// Photos are saved to external storage, so the camera is not offered unless it is mounted.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			// 校验是否有相机权限
			NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {

				@Override
				public void onPermissionGranted() {
					doTakePhoto();
				}

				@Override
				public void onPermissionDenied(
						@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
					super.onPermissionDenied(deniedPermissions);
					// A denial inside an Activity offers a dialog that leads to settings;
					// otherwise only a toast lists the missing permissions.
					if (mContext instanceof Activity) {
						Helper.showGoSettingDlg((Activity) mContext,
								deniedPermissions);
					} else {
						T.show(CAMApp.getInstance(),
								Helper.getNoPermissionString(deniedPermissions));
					}
				}
			});
		} else {
			T.showShort(mContext, "没有可用的存储卡");
		}
	}

	/**
	 * 拍照
	 */
	protected void doTakePhoto() {
		try {
			// Timestamp name with the .cam suffix; the same name goes to the in-app camera and
			// stays in the fields for the later compression step.
			mFileName = System.currentTimeMillis() + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String model = "";
			try {
				model = Build.MODEL;
			} catch (Throwable e) {
			}
			// An empty model name, or a device flagged by Helper.isNeedSysCamera, uses the system
			// camera writing straight to mCurrentPhotoFile; every other device uses
			// CaptureInspectionActivity.
			if (StringUtil.isEmpty(model)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				if (android.os.Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uriForFile = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				startActivity4Apply(intent, mContext);
			} else if (Helper.isNeedSysCamera()) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				if (android.os.Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uriForFile = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				startActivity4Apply(intent, mContext);
			} else {
				// The in-app camera gets only the file name, not a URI; type 1 and camera_position
				// 0 are passed as they stand.
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
				intent.putExtra("type", 1);
				intent.putExtra("camera_position", 0);
				intent.setClass(mContext, CaptureInspectionActivity.class);
				startActivity4Apply(intent, mContext);
			}
		} catch (Exception e) {
			// Any failure while building or starting the intent is reported as a missing system
			// camera.
			T.showShort(mContext, "未找到系统相机程序");
		}
	}

	/**
	 * 拍照（
	 * 
	 * 异Activity）并且跳回本Activity
	 */
	private void startActivity4Apply(Intent intent, final Context context) {
		// Results arrive under CAMERA_WITH_DATA; for other contexts no camera starts and no error
		// is shown.
		if (context instanceof ProjectCheckActivity
				|| context instanceof CustomerCheckActivity || context instanceof MissionCheckActivity || context instanceof HeadquartersProjectChckActivity) {
			((Activity) context).startActivityForResult(intent, CAMERA_WITH_DATA);
		}
	}

	/** 删除照片后 并且修改列表提交 的监听 */
	private Handler notifyChangePhoto = new Handler() {
		public void handleMessage(Message msg) {
			String path = null;
			switch (msg.what) {
			case CAMERA_WITH_DATA:
				CAMLog.v("respone leavebill", (mCurrentPhotoFile == null) + "");
				// Null when this instance started no photo, and then nothing is compressed.
				if (mCurrentPhotoFile != null) {
					path = mCurrentPhotoFile.getPath();
					// Camera shots pass true and picked files pass false; either way the result
					// comes back on compressFinishHandler.
					new CompressTask(compressFinishHandler, true, 0).execute(path);
				}

				break;

			case SHOW_BIG_PHOTO:// 删除从查看大图

				// Paths left after deletions in the viewer; camIndex is first set as if the last
				// entry were the marker.
				String[] temp = (String[]) msg.obj;
				if (temp != null) {
					camIndex = temp.length - 1;
					String[] imagePath = null;
					// Leaving the full state: the array holds no marker, so one is appended and
					// camIndex moves onto it. With maxPhotoNum 4, deleting one of four photos
					// gives temp of length 3 and camIndex 2, so imagePath becomes three paths plus
					// the marker and camIndex becomes 3.
					if (camIndex < maxPhotoNum - 1 && camIndex >= 0
							&& !temp[temp.length - 1].equals(R.drawable.cam_photo) && isMax) {// 从不是满变成没有满
						// 即照片不是满的，而最后一张又不是加号,但是isMax却是true,即从最大向减小变换
						isMax = false;
						camIndex = temp.length;
						imagePath = new String[temp.length + 1];
						System.arraycopy(temp, 0, imagePath, 0, temp.length);
						imagePath[imagePath.length - 1] = String
								.valueOf(R.drawable.cam_photo);

					} else if (camIndex < 0) {// 从一张变成0张
						camIndex = 0;
						isMax = false;
						imagePath = new String[] { String
								.valueOf(R.drawable.cam_photo) };
					} else {
						imagePath = temp;
					}
					if (imagePath != null) {
						imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
								.asList(imagePath)));
					} else {
						imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
								.asList(temp)));
					}
					imageShowAdapter.notifyDataSetChanged();
				}

				break;
			case PHOTO_PICKED_WITH_DATA:
				String picturePath = (String) msg.obj;
				// A picked file is compressed the same way as a camera shot.
				new CompressTask(compressFinishHandler, false, 0).execute(picturePath);
				break;

			default:
				break;
			}
		};
	};

	private Handler compressFinishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// what 0 carries the compressed file's path.
				String path1 = (String) msg.obj;
				// Inserting at the marker position pushes the marker one place right. With
				// maxPhotoNum 4 and three photos, the path goes to index 3 and camIndex becomes 4,
				// so the grid is marked full, camIndex is held at 3 and the marker, now at index
				// 4, is removed.
				int index = camIndex >= 1 ? camIndex : 0;
				imageShowAdapter.addItem(index, path1);
				camIndex++;
				if (camIndex > maxPhotoNum - 1) {
					isMax = true;
					camIndex = maxPhotoNum - 1;
					imageShowAdapter.removeItem(maxPhotoNum);
				}
				break;
			case 1:
				// what 1 means compression or saving failed; the grid is left unchanged.
				T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}

	/**
	 * 设置图片的获取路径
	 * 
	 * */
	public String getPath(Uri uri) {
		// A URI without an authority returns null before any query.
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = null;
		if (mContext instanceof ProjectCheckActivity
				|| mContext instanceof CustomerCheckActivity || mContext instanceof MissionCheckActivity || mContext instanceof HeadquartersProjectChckActivity) {
			cursor = ((Activity) mContext).getContentResolver().query(uri,
					projection, null, null, null);
		}
		// Reads the media DATA column of the first row; a query with no rows gives null.
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (!cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(column_index);
	}

	/**
	 * 返回一个list存实际路径的值
	 * 
	 * **/
	public ArrayList<String> getImagePathList() {
		// Drops the trailing marker and gives null when there is no real photo. For example, [a,
		// b, marker] gives [a, b], and [marker] alone gives null.
		String[] temp = imageShowAdapter.getPhotoPaths();
		if (temp.length > 1) {

			if (temp[temp.length - 1].equals(String
					.valueOf(R.drawable.cam_photo))) {

				String[] imagePath = new String[temp.length - 1];
				System.arraycopy(temp, 0, imagePath, 0, imagePath.length);
				return new ArrayList<String>(Arrays.asList(imagePath));

			} else {
				return new ArrayList<String>(Arrays.asList(temp));
			}
		} else if (temp.length > 0
				&& !temp[0].equals(String.valueOf(R.drawable.cam_photo))) {// 图片只有一张，还不能是默认图
			return new ArrayList<String>(Arrays.asList(temp));
		} else {
			return null;
		}
	}

	/**
	 * 缓存等待图片
	 * **/
	public void cacheWaitTransPhotoMap(ArrayList<String> filearray, String id) {
		for (int i = 0; i < filearray.size(); i++) {
			String path = filearray.get(i);
			// The key is the file name after the last '/', and each one starts at progress 0 under
			// the given id.
			String picname = path.substring(path.lastIndexOf("/") + 1);
			app.updateUploadApplyProgressMap(id, picname, 0);
		}
	}

	/**
	 * 设置照片网格
	 * **/
	public void setGridView(final ArrayList<PicInfo> picInfos) {
		// A null or empty list hides the grid. Otherwise the adapter and click listener replace
		// those set in setPhoto, so this grid no longer adds photos.
		if (picInfos == null || picInfos.size() == 0) {
			photoGridView.setVisibility(View.GONE);
		} else {
			photoGridView.setAdapter(new ApplyItemGridAdapter(0, picInfos, mContext,
					app.getImageWorkerObj(), 0));
			photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int progress = picInfos.get(position).getUpload_progress();
					// Items whose progress is 101 do not open the viewer.
					if (progress != 101) {
						view.startAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.grid_item_alpha_anim));
						imageBrower(position, picInfos);
					}

				}
			});
		}
	}

	private void imageBrower(int position, ArrayList<PicInfo> photoList) {
		// Opened with startActivity, not for result, and with deletion turned off.
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", photoList);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 0);
		mContext.startActivity(intent);
	}

	/**
	 * 
	 * 将所有图片的名字转换为PicInfo进度为100的list对象
	 */
	public ArrayList<PicInfo> createPicInfo(ArrayList<String> curImageList) {
		// Gives null, not an empty list, for null or empty input. Each id becomes a PicInfo named
		// with the id plus .cam at progress 100, so "abc" gives name "abc.cam" and file id "abc".
		ArrayList<PicInfo> pics = null;
		if (curImageList != null && curImageList.size() > 0) {
			pics = new ArrayList<PicInfo>();
			PicInfo picInfo = null;
			for (int i = 0; i < curImageList.size(); i++) {
				picInfo = new PicInfo();
				picInfo.setPicName(curImageList.get(i) + ".cam");
				picInfo.setFileId(curImageList.get(i));
				picInfo.setUpload_progress(100);
				pics.add(picInfo);
			}
		}
		return pics;

	}

	/**
	 * 获取所有的 图片 将等待提交 和 已经提交的 合并为一个list
	 * **/
	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> waittinginfo,
			ArrayList<PicInfo> postinfo) {
		// The waiting list is filled in place and returned; a null or empty one is first replaced
		// with a new list, so an empty list from the caller is left unchanged.
		if (waittinginfo == null || waittinginfo.size() == 0) {
			waittinginfo = new ArrayList<PicInfo>();
		}
		removeDuplicateWithOrder(waittinginfo, postinfo);
		return waittinginfo;
	}

	/**
	 * Waiting pictures always come first. With none waiting, every posted picture is taken; with
	 * one to three, posted ones are added until the total is 4; with four or more, posted pictures
	 * are dropped. Waiting [a.cam, b.cam] and posted [b.cam, c.cam, d.cam, e.cam] give [a.cam,
	 * b.cam, c.cam, d.cam].
	 */
	private void removeDuplicateWithOrder(ArrayList<PicInfo> waittinginfos,
			List<PicInfo> postinfos) {
		List<PicInfo> Result = new ArrayList<PicInfo>();
		if (waittinginfos.size() <= 0) {
			Result.addAll(postinfos);
		} else if (waittinginfos.size() < 4) {

			Result.addAll(waittinginfos);
			for (int j = 0; j < postinfos.size(); j++) {
				PicInfo post = postinfos.get(j);
				boolean found = false;

				// A posted item is added only when no waiting item has the same name, until the
				// cap is reached.
				for (int i = 0; i < waittinginfos.size(); i++) {
					PicInfo wait = waittinginfos.get(i);
					if (wait.getPicName().equals(post.getPicName())) {
						found = true;
					}
				}
				if (!found && Result.size() < 4)
					Result.add(post);

			}

		} else {
			Result.addAll(waittinginfos);
		}
		// Rewrites the waiting list in place so the caller's reference holds the merged result.
		waittinginfos.clear();
		waittinginfos.addAll(Result);
	}

	/**
	 * 
	 * 具体等待提交的 图片
	 * **/
	public ArrayList<PicInfo> getWaitUploadPicInfos(String id) {
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		// A null id gives an empty list, as does an id with no entry in the progress map.
		if (id == null) {
			return picInfos;
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> filearray = (HashMap<String, Integer>) app
				.getUploadApplyProgressMap().get(id);
		if (filearray != null) {
			Set<Map.Entry<String, Integer>> iter = filearray.entrySet();
			// The order follows HashMap iteration, not the order in which names were recorded.
			for (Map.Entry<String, Integer> entry: iter) {
				String picname = entry.getKey();
				int val = entry.getValue();
				CAMLog.v("respone", "listadapter picname" + picname + " val"
						+ val);
				PicInfo picinfo = new PicInfo();
				picinfo.setPicName(picname);
				picinfo.setUpload_progress(val);
				picInfos.add(picinfo);
			}
		}
		return picInfos;

	}

}
