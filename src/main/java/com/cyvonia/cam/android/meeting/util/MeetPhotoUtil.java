/*
 * Keeps a grid of meeting photos as a list of PicInfo entries shown through LogItemGridAdapter in
 * a NoScrollGrid, with a trailing add placeholder while fewer than maxPhotoNum photos exist.
 * Tapping the placeholder opens PhotoDialog, whose choice reaches actionHandler and starts either
 * the album picker (request 1027) or the camera (request 1024). Tapping any other cell opens
 * MeetPhotoFilterActivity (request 1025). Messages with what 1024, 1025 or 1028 sent to the
 * handler from getNotifyChangePhoto start compression or replace the list. Compression results
 * come back on compressFinishHandler and are inserted at camIndex; camIndex and isMax are shared
 * by all these handlers to track the add slot and whether the grid is full.
 */
package com.cyvonia.cam.android.meeting.util;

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
import com.cyvonia.cam.android.meeting.activity.CreatMeetingActivity;
import com.cyvonia.cam.android.meeting.activity.MeetPhotoFilterActivity;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRAddBookActivity;
import com.cyvonia.cam.android.newlog.adapter.LogItemGridAdapter;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one host Context, so each instance serves a single grid on a single screen.
 */
public class MeetPhotoUtil {
	/**
	 * Index of the add placeholder, which is also where the next photo is inserted. Until the grid
	 * is full it equals the number of real photos.
	 */
	private int camIndex = 0;
	/**
	 * True once the grid is full and the placeholder is gone. While it is set, a tap never opens
	 * the add dialog.
	 */
	private boolean isMax = false;
	private static final int photoGridColumns = 4;
	/**
	 * Upper bound on photos. It is also sent to the picker and filter screens.
	 */
	private int maxPhotoNum = 4;
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int SHOW_BIG_PHOTO = 3024;
	public static final int PHOTO_PICKED_WITH_DATA = 3025;
	public static final int REPEAL_LEAVE_BILL = 3026;
	/**
	 * mkdir sets this to the general image directory, and setPhoto then replaces it with the
	 * wait-upload directory when one exists. doTakePhoto creates its file here.
	 */
	private File PHOTO_DIR = null;
	private File mCurrentPhotoFile;
	private Dialog chooseAvatar = null;
	private String mFileName;
	private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
	private LogItemGridAdapter picAdapter;
	private Context mContext;
	private CAMApp app;
	private NoScrollGrid photoGrid, photoGridView;
	private int function;
	/**
	 * Passed to the filter screen as extra_can_del_all.
	 */
	public boolean canDelAll = false;
	private WorkLog worklog = new WorkLog();
	private LayoutProportion proportion;
	private int type;
	/**
	 * Extension for camera file names and for names built in createPicInfo.
	 */
	public static final String FILE_TYPE = ".cam";
	private boolean hideAdd;

	public WorkLog getWorklog() {
		return worklog;
	}

	public void setWorklog(WorkLog worklog) {
		this.worklog = worklog;
	}

	public boolean isHideAdd() {
		return hideAdd;
	}

	public void setHideAdd(boolean hideAdd) {
		this.hideAdd = hideAdd;
	}

	public MeetPhotoUtil(Context mContext, NoScrollGrid photoGridView,
			CAMApp app, int function, int type) {
		this.mContext = mContext;
		this.photoGridView = photoGridView;
		this.app = app;
		this.function = function;
		this.type = type;
		proportion = app.getProportion();
		// mkdir must run before setPhoto: setPhoto may overwrite PHOTO_DIR, and otherwise keeps
		// the directory mkdir chose.
		mkdir();
		setPhoto();
	}

	/**
	 * Replaces the whole list. Type 3 gets no placeholder. Type 4 with a business id sets hideAdd
	 * and gets no placeholder. Other cases append the placeholder unless the list is already full,
	 * e.g. 2 photos with max 4 gives [p, p, add] and camIndex 2, while 5 photos give isMax true
	 * and camIndex 5.
	 */
	public void setPic(ArrayList<PicInfo> picInfos, String bussinessId) {
		this.picList.clear();
		picList.addAll(picInfos);
		if (type != 3) {
			if (type == 4
					&& StringUtil.isEmpty(bussinessId)) {
				int currentSize = picList.size();
				if (picList != null && currentSize > 0) {
					if (currentSize >= maxPhotoNum) {
						isMax = true;
						camIndex = currentSize;
					} else {
						picList.add(getAddImg());
						camIndex = currentSize;
					}
				} else {
					picList.add(getAddImg());
					camIndex = 0;
				}
			} else if (type == 4) {
				hideAdd = true;
			} else {
				int currentSize = picList.size();
				if (picList != null && currentSize > 0) {
					if (currentSize >= maxPhotoNum) {
						isMax = true;
						camIndex = currentSize;
					} else {
						picList.add(getAddImg());
						camIndex = currentSize;
					}
				} else {
					picList.add(getAddImg());
					camIndex = 0;
				}
			}
		}
		// The click listener set in setPhoto stays on the grid; only the adapter is rebuilt.
		photoGridView.setSelector(new ColorDrawable(0));
		picAdapter = new LogItemGridAdapter(0, picList, mContext,
				app.getImageWorkerObj(), function);
		photoGridView.setAdapter(picAdapter);
	}

	/**
	 * Removes the last entry, which the caller expects to be the placeholder. On an empty list,
	 * remove(-1) throws.
	 */
	public void delAdd() {
		int currentSize = picList.size();
		if (picList != null) {// drop the trailing add button
			picList.remove(currentSize - 1);
			picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called once from the constructor. An empty wait path only shows a toast and leaves PHOTO_DIR
	 * as mkdir set it.
	 */
	private void setPhoto() {
		String rootPath = getWaitPath(function);
		if (StringUtil.isEmpty(rootPath)) {
			T.showShort(mContext, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(rootPath);
		}
		picList.add(getAddImg());
		picAdapter = new LogItemGridAdapter(0, picList, mContext,
				app.getImageWorkerObj(), function);
		photoGridView.setAdapter(picAdapter);
		photoGridView.setSelector(new ColorDrawable(0));
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				photoGridView.requestFocus();
				// The add slot acts as a button only when the tap hits camIndex, camIndex is still
				// below maxPhotoNum and the grid is not full. For example, with 2 photos a tap at
				// position 2 opens the dialog. Type 3 or hideAdd sends even that cell to the
				// filter screen.
				if (position == camIndex
						&& camIndex <= maxPhotoNum - 1 && !isMax) {

					if (type != 3 && !hideAdd) {
						showAvatarDialog();
					} else {
						gotoFilter(view, position);
					}
				} else {
					gotoFilter(view, position);
				}

			}
		});
	}


	/**
	 * Every host branch starts the filter screen with request code 1025. Its result is expected
	 * back as a 1025 message carrying the edited list.
	 */
	public void gotoFilter(View view, int position) {
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.grid_item_alpha_anim));
		Intent intent = new Intent(mContext, MeetPhotoFilterActivity.class);
		intent.putExtra("image_index", position);
		intent.putExtra("image_max", isMax);
		// Type 3 is the read-only mode, so single deletes are turned off there.
		if (type == 3) {
			intent.putExtra("is_self_can_del", false);
		} else {
			intent.putExtra("is_self_can_del", true);
		}
		intent.putExtra("extra_can_del_all", canDelAll);
		intent.putExtra("image_max_num", maxPhotoNum);
		intent.putExtra("function", function);
		intent.putExtra("type", type);
		intent.putExtra("image_urls", picAdapter.getPicInfo());
		if (mContext instanceof MeetingDetailActivity) {
			((MeetingDetailActivity) mContext).startActivityForResult(intent,
					1025);
		} else if (mContext instanceof CreatMeetingActivity) {
			((CreatMeetingActivity) mContext).startActivityForResult(intent,
					1025);
		} else {
			((Activity) mContext).startActivityForResult(intent,
					1025);
		}

	}

	public String getWaitPath(int function) {
		// Returns "" for every function other than 20. setPhoto then keeps the mkdir directory.
		String result = "";
		// only the meeting function has a waiting-upload directory
		if (function == 20) {
			result = FileUtils
					.getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir);
		}
		return result;
	}

	/**
	 * The placeholder is marked only by setAddImg(true). Its progress is set to full.
	 */
	public PicInfo getAddImg() {
		PicInfo pi = new PicInfo();
		pi.setPicName("2130838384");
		pi.setUpload_progress(100);
		pi.setAddImg(true);
		return pi;
	}

	public void mkdir() {
		String path = FileTools.IMAGE_PATH;
		String waitPath = FileTools.WAIT_IMAGE_PATH;
		// Directories are created only when external storage is mounted. Otherwise PHOTO_DIR stays
		// null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR = new File(path);
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();// 创建照片的存储目录
			}
			File waitPhoto_Dir = new File(waitPath);
			if (!waitPhoto_Dir.exists()) {
				waitPhoto_Dir.mkdirs();// 创建照片的存储目录
			}

		}
	}

	/**
	 * The dialog posts its choice to actionHandler: what 0 opens the album and what 1 opens the
	 * camera.
	 */
	private void showAvatarDialog() {
		chooseAvatar = new PhotoDialog(mContext, R.style.Dialog,
				actionHandler);
		Window win = chooseAvatar.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Width and gravity are applied after show(), stretching the bottom sheet to the full
		// display width.
		WindowManager.LayoutParams layoutParams = chooseAvatar.getWindow()
				.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = display.getWidth();
		win.setAttributes(layoutParams);
	}

	private void doPickPhoto() {
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, PhotoActivity.class);
			// Sends the number of entries the adapter currently holds, together with the cap, so
			// the picker can limit further selections.
			intent.putExtra(PhotoActivity.PIC_NUM, picAdapter.getPicInfo()
					.size());
			intent.putExtra(PhotoActivity.MAX_NUM, maxPhotoNum);
			((Activity) mContext).startActivityForResult(intent,
					1027);
		} catch (ActivityNotFoundException e) {
			T.showShort(mContext, "没有找到相册程序");
		}
	}

	private void doPickPhotoAction() {
		final String[] PERMANAMES = { Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
		// check returns the permissions not yet granted. A non-empty result shows an explanation
		// dialog first, and the request is made only after the user accepts.
		if (PermissionUtil.check((Activity) mContext, PERMANAMES).size() > 0) {
			final CustomDialog mDialog = new CustomDialog(mContext);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n相机拍照需要使用相机，获取照片文件读取信息，是否申请权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							Helper.getPermission(mContext, PERMANAMES,
									new PermissionManager.PermissionsListener() {
										@Override
										public void onPermissionGranted() {
											if (Environment
													.getExternalStorageState()
													.equals(Environment.MEDIA_MOUNTED)) {
												doTakePhoto();
											} else {
												T.showShort(mContext,
														"没有可用的存储卡");
											}
										}

										@Override
										public void onPermissionDenied(
												@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
											// A denial leads to the dialog that sends the user to
											// system settings; nothing is taken.
											super.onPermissionDenied(deniedPermissions);
											Helper.showGoSettingDlg(
													(Activity) mContext,
													deniedPermissions);
										}
									});
						}
					});
			// Declining only closes the dialog, so no camera is started.
			mDialog.setNegativeButton(R.string.dialog_no,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
			mDialog.showDialog();
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				doTakePhoto();
			} else {
				T.showShort(mContext, "没有可用的存储卡");
			}
		}
	}

	protected void doTakePhoto() {
		try {
			// The name is the current time in milliseconds plus ".cam". mCurrentPhotoFile is kept
			// so the later 1024 message can find the captured file.
			mFileName = System.currentTimeMillis() + FILE_TYPE;
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			String value = "";
			try {
				value = android.os.Build.MODEL;
			} catch (Exception e) {
			} catch (Throwable e) {
			}
			// An empty device model, or Helper.isNeedSysCamera, selects the system camera. Every
			// other device uses CaptureInspectionActivity, which receives the file name and
			// function. All three paths use request code 1024.
			if (StringUtil.isEmpty(value)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0调用系统相机
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(
							mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				if (mContext instanceof MeetingDetailActivity) {
					((MeetingDetailActivity) mContext).startActivityForResult(
							intent, 1024);
				} else if (mContext instanceof CreatMeetingActivity) {
					((CreatMeetingActivity) mContext).startActivityForResult(
							intent, 1024);
				} else {
					((Activity) mContext).startActivityForResult(intent,
							1024);
				}
			} else if (Helper.isNeedSysCamera()) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0调用系统相机
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				if (mContext instanceof MeetingDetailActivity) {
					((MeetingDetailActivity) mContext).startActivityForResult(
							intent, 1024);
				} else if (mContext instanceof CreatMeetingActivity) {
					((CreatMeetingActivity) mContext).startActivityForResult(
							intent, 1024);
				} else {
					((Activity) mContext).startActivityForResult(intent,
							1024);
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
				intent.putExtra("type", function);
				intent.setClass(mContext,
						CaptureInspectionActivity.class);
				if (mContext instanceof MeetingDetailActivity) {
					((MeetingDetailActivity) mContext).startActivityForResult(
							intent, 1024);
				} else if (mContext instanceof CreatMeetingActivity) {
					((CreatMeetingActivity) mContext).startActivityForResult(
							intent, 1024);
				} else {
					((Activity) mContext).startActivityForResult(intent,
							1024);
				}
			}
		} catch (Exception e) {
			// Any failure while building or starting the intent ends here with a toast, so nothing
			// is captured.
			T.showShort(mContext, "未找到系统相机程序");
		}
	}

	/**
	 * Shared by both compression tasks. what 0 carries one compressed path, what 10 a list of
	 * paths, and what 1 a storage failure.
	 */
	private Handler compressFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PicInfo pi = new PicInfo();
				pi.setIsAdd(2);
				pi.setImgeDirectory(FileTools.getImgDirectory((String) msg.obj));
				pi.setUpload_progress(100);
				pi.setPicName(FileUtils.getPicName((String) msg.obj));
				pi.setPath((String) msg.obj);
				pi.setStaffID(app.getSelfId());
				pi.setAddImg(false);
				// The insert goes at camIndex, directly before the placeholder, and negative
				// indexes are clamped to 0. For example, with 3 photos the photo lands at 3, the
				// placeholder moves to 4, and camIndex becomes 4 > 3. isMax is then set, camIndex
				// goes back to 3, and index 4 is removed.
				picAdapter.addItem(camIndex >= 1 ? camIndex : 0, pi);
				camIndex++;
				if (camIndex > maxPhotoNum - 1) {
					isMax = true;
					camIndex = maxPhotoNum - 1;
					picAdapter.removeItem(maxPhotoNum);
				}
				break;
			case 1:
				T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
				break;
			case 10:
				try {
					// Each path goes through the same insert-and-cap steps as the single case. Any
					// exception here is swallowed.
					ArrayList<String> filePaths = (ArrayList<String>) msg.obj;
					if (filePaths != null && filePaths.size() > 0) {
						for (int i = 0; i < filePaths.size(); i++) {
							PicInfo pif = new PicInfo();
							pif.setIsAdd(2);
							pif.setImgeDirectory(FileTools
									.getImgDirectory(filePaths.get(i)));
							pif.setUpload_progress(100);
							pif.setPicName(FileUtils.getPicName(filePaths
									.get(i)));
							pif.setStaffID(app.getSelfId());
							pif.setAddImg(false);
							picAdapter.addItem(camIndex >= 1 ? camIndex : 0,
									pif);
							camIndex++;
							if (camIndex > maxPhotoNum - 1) {
								isMax = true;
								camIndex = maxPhotoNum - 1;
								picAdapter.removeItem(maxPhotoNum);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Runs after every message, failures included, so the blocking overlay on these hosts
			// is hidden once compression ends.
			if (mContext instanceof CreatMeetingActivity) {
				((CreatMeetingActivity) mContext).baffleLayout
						.setVisibility(View.GONE);
			} else if (mContext instanceof NewMeetingDetailActivity) {
				((NewMeetingDetailActivity) mContext).baffleLayout
						.setVisibility(View.GONE);
			} else if (mContext instanceof MRAddBookActivity) {
				((MRAddBookActivity) mContext).baffleLayout
						.setVisibility(View.GONE);
			} else if (mContext instanceof LaunchMeetActivity) {
				((LaunchMeetActivity) mContext).baffleLayout
						.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};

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
			default:
				break;
			}
		}
	};
	private Handler notifyChangePhoto = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Requires a prior doTakePhoto in this instance; otherwise mCurrentPhotoFile is null.
			// Compression runs on that file, and its result arrives as what 0.
			case 1024:
				String pickedFile = mCurrentPhotoFile.getPath();
				new CompressTask(compressFinishHandler, true, function).execute(pickedFile);
				break;
			case 1025:
				// obj is the list returned by the filter screen, so camIndex becomes its photo
				// count.
				picList = (ArrayList<PicInfo>) msg.obj;
				if (picList != null) {
					camIndex = picList.size();
					if (type != 3) {
						// A full grid that lost one photo gets its placeholder back here, e.g.
						// size 3 with isMax gives [p, p, p, add]. The next check then sees size 4
						// and adds nothing.
						if (camIndex == maxPhotoNum - 1 && camIndex >= 0
								&& isMax) {
							isMax = false;
							picList.add(getAddImg());
						} else if (camIndex <= 0) {
							camIndex = 0;
							isMax = false;
						}
						// Covers any other shortfall, e.g. 2 photos give [p, p, add] with camIndex
						// 2.
						if (picList.size() < maxPhotoNum && !hideAdd) {
							isMax = false;
							picList.add(getAddImg());
						}
					}
					// A new adapter replaces the old one, so getPicList and getImagePathList read
					// from it from now on.
					picAdapter = new LogItemGridAdapter(0, picList,
							mContext, app.getImageWorkerObj(), function);
					photoGridView.setAdapter(picAdapter);
					picAdapter.notifyDataSetChanged();
				}
				break;
			case 1028:
				// obj is the picker's path list. It goes to NewCompressTask through its
				// constructor, and compressFinishHandler gets the results.
				ArrayList<String> waitCompressList = (ArrayList<String>) msg.obj;
				new NewCompressTask(compressFinishHandler, false, function,
						waitCompressList).execute("");
				break;
			}
		}
	};

	/**
	 * Queries the MediaStore only when the host is PayApplyActivity. For any other host the cursor
	 * stays null and null is returned. A Uri without an authority returns null.
	 */
	public String getPath(Uri uri) {
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		if (mContext instanceof PayApplyActivity) {
			cursor = ((PayApplyActivity) mContext).getContentResolver().query(
					uri, projection, null, null, null);
		}
		if (cursor == null) {
			return null;
		}
		// getColumnIndexOrThrow throws if the provider has no DATA column. The value returned is
		// read from the first row.
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public ArrayList<String> getImagePathList() {
		// Reads from the current adapter, which the 1025 message may have swapped.
		return picAdapter.getPhotoPaths();
	}

	public ArrayList<PicInfo> getPicList() {
		return picAdapter.getPicInfo();
	}

	/**
	 * Each id becomes one entry named id plus ".cam", e.g. "abc" becomes "abc.cam" with file id
	 * "abc". Null or empty input returns null, not an empty list.
	 */
	public ArrayList<PicInfo> createPicInfo(ArrayList<String> imgPaths) {
		if (imgPaths != null && imgPaths.size() > 0) {
			ArrayList<PicInfo> imgList = new ArrayList<PicInfo>();
			for (int i = 0; i < imgPaths.size(); i++) {
				PicInfo pi = new PicInfo();
				pi.setPicName(imgPaths.get(i) + FILE_TYPE);
				pi.setFileId(imgPaths.get(i));
				pi.setUpload_progress(100);
				imgList.add(pi);
			}
			return imgList;
		} else {
			return null;
		}

	}

	public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> picInfos,
			ArrayList<PicInfo> uploadedInfos) {
		// A null or empty first list is swapped for a new one. A non-empty caller list is changed
		// in place, and uploadedInfos must not be null.
		if (picInfos == null || picInfos.size() == 0) {
			picInfos = new ArrayList<PicInfo>();
		}
		picInfos.addAll(uploadedInfos);
		removeDuplicateWithOrder(picInfos);
		return picInfos;
	}

	/**
	 * Keeps the first entry for each picName and drops later repeats, keeping the original order.
	 * For example, names a, b, a leave a, b.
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

	public ArrayList<PicInfo> getWaitUploadPicInfos(String key) {
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		if (key == null) {
			return picInfos;
		}
		// Each key maps to a picture name → progress map. Output order follows HashMap iteration,
		// not insertion.
		HashMap<String, Integer> map = (HashMap<String, Integer>) app.getLogUploadProgressMap().get(key);
		if (map != null) {
			Iterator it = map.entrySet().iterator(); // 获得map的Iterator
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it
						.next();
				String picName = entry.getKey();
				int progress = entry.getValue().intValue();
				PicInfo pi = new PicInfo();
				pi.setPicName(picName);
				pi.setUpload_progress(progress);
				picInfos.add(pi);
			}
		}
		return picInfos;
	}

	/**
	 * Clears isMax but neither restores the placeholder nor moves camIndex; subtractIndex does the
	 * latter. position must be a valid index.
	 */
	public void deleteImg(int position) {
		if(picList!=null&&picList.size()>0){
			isMax = false;
			picList.remove(position);
			picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the first entry whose name equals "oldname" is changed, and oldname must be non-null. A
	 * non-empty "newname" renames the entry and resets its file id; progress defaults to 0.
	 */
	public void updatePic(Intent data) {
		int progress = data.getIntExtra("progress", 0);
		String oldFileId = data.getStringExtra("oldname");
		String newPicName = data.getStringExtra("newname");
		for (int i = 0; i < picList.size(); i++) {
			PicInfo pi = picList.get(i);
			if (oldFileId.equals(pi.getPicName())) {
				if (!StringUtil.isEmpty(newPicName)) {
					pi.setPicName(newPicName);
					pi.setFileid(getFileId(newPicName));
				}
				pi.setUpload_progress(progress);
				picAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Keeps the text before the first dot, e.g. "a.b.cam" becomes "a". A name with no dot is
	 * returned whole.
	 */
	private String getFileId(String old) {
		String newStrings = "";
		int index = old.indexOf(".");
		if (index == -1) {
			newStrings = old;
		} else {
			newStrings = old.substring(0, index);
		}
		return newStrings;
	}

	public Handler getNotifyChangePhoto() {
		return notifyChangePhoto;
	}

	/**
	 * A replacement handler stops the built-in 1024, 1025 and 1028 handling, because callers read
	 * whatever handler is stored here.
	 */
	public void setNotifyChangePhoto(Handler notifyChangePhoto) {
		this.notifyChangePhoto = notifyChangePhoto;
	}

	public void subtractIndex() {
		// Marks one fewer photo so the next insert lands one slot earlier. Repeated calls can make
		// camIndex negative, and the compression handler then inserts at 0.
		camIndex--;
		isMax = false;
	}
}
