/*
 * Shows one picture full-screen in a zoomable view, taking its source from the fragment arguments
 * as either a plain file path or a PicInfo plus a function code. onCreate decides which source
 * applies, and onActivityCreated loads the bitmap. A path is decoded directly, while a PicInfo
 * goes through a chain of local files whose directories and names come from getRootPath,
 * getNotSucPath and getPicname. When none of those files decodes, a download is started, and its
 * progress and result reach the view through CallBack and the Handler. A tap returns control to
 * the hosting activity, and a long press offers saving the picture or, when a QR code decodes,
 * opening its text in WebViewActivity.
 */
package com.cyvonia.cam.android.phone.uploadphoto.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.bertsir.zbar.utils.QRUtils;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.util.StringUtils;
import com.cyvonia.cam.android.meeting.activity.MeetPhotoFilterActivity;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.view.LogPhotoFilterActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.listener.LoadLocalBitmap;
import com.cyvonia.cam.android.phone.uploadphoto.photoview.PhotoViewAttacher;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.longsh.optionframelibrary.OptionBottomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar progressBar;
	private PhotoViewAttacher mAttacher;
	/**
	 * Function code that selects the storage directory and file naming in the static helpers; 0
	 * (CHECK_SHOW) when the arguments carry none.
	 */
	private int function = 0;
	private LoadLocalBitmap loadListener;
	private PicInfo picInfo;
	/**
	 * Read from the arguments; together with function == CHECK_SHOW it forces the plain-path
	 * branch in onCreate and onActivityCreated.
	 */
	private boolean isSelfCanDel;
	private static final String FUNCTION = "function";
	private static final String IS_SELF_CAN_DEL = "is_self_can_del";
	/**
	 * The values equal the codes handled as cases 0 and 1 by getRootPath, getNotSucPath and
	 * getPicname.
	 */
	public static final int CHECK_SHOW = 0, LOG_SHOW = 1;
	/**
	 * Stores the path under "url" and sets no function, so onCreate reads function as CHECK_SHOW
	 * and finds a String under "url", taking the path branch.
	 */
	public static ImageDetailFragment newInstance(String imageUrl,
			boolean isSelfCanDel) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putBoolean(IS_SELF_CAN_DEL, isSelfCanDel);
		f.setArguments(args);
		return f;
	}

	/**
	 * Stores the PicInfo under the same "url" key the String factory uses; value becomes the
	 * function code that picks directories and name rules.
	 */
	public static ImageDetailFragment newInstance(PicInfo pictureInfo,
			boolean isSelfCanDel, int value) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putSerializable("url", pictureInfo);
		args.putBoolean(IS_SELF_CAN_DEL, isSelfCanDel);
		args.putInt(FUNCTION, value);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing arguments fall back to false and 0, which sends a bare fragment into the PicInfo
		// branch with picInfo left null.
		isSelfCanDel = getArguments() == null ? false : getArguments()
				.getBoolean(IS_SELF_CAN_DEL, false);

		function = getArguments() == null ? 0 : getArguments().getInt(FUNCTION , CHECK_SHOW);

		// The own-deletable check-in case and the string factory carry a plain path string under
		// "url". Every other case stores a PicInfo under the same key, so the two newInstance
		// overloads must stay matched to this test.
		if ((isSelfCanDel && function == CHECK_SHOW) || (getArguments() != null
				&& getArguments().getSerializable("url") instanceof String)) {
			mImageUrl = getArguments() != null ? getArguments().getString("url")
					: null;
		} else {
			picInfo = getArguments() != null ? (PicInfo) getArguments()
					.getSerializable("url") : null;
			// Re-reads the code; getInt(FUNCTION) defaults to 0, the same value as the earlier
			// read with CHECK_SHOW.
			function = getArguments() != null ? getArguments().getInt(FUNCTION) : 0;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		mImageView = (ImageView) v.findViewById(R.id.image_detail_image);

		// The attacher adds zoom and pan to mImageView; the Handler calls update() on it after
		// swapping in a downloaded bitmap.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View arg0, float arg1, float arg2) {
						// A tap is handed to doBackAction of whichever of the three filter
						// activities hosts the fragment; any other host is simply finished.
						if (getActivity() instanceof MeetPhotoFilterActivity) {
							((MeetPhotoFilterActivity) getActivity())
									.doBackAction();
						}

						else if (getActivity() instanceof PhotoFilterActivity) {
							((PhotoFilterActivity) getActivity())
									.doBackAction();
						} else if (getActivity() instanceof LogPhotoFilterActivity) {
							((LogPhotoFilterActivity) getActivity())
									.doBackAction();
						} else {
							getActivity().finish();
						}
					}
				});
		//添加长按监听
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				downDialog();
				// Returning true consumes the long press so no further click handling runs.
				return true;
			}
		});

		progressBar = (ProgressBar) v.findViewById(R.id.image_detail_loading);
		Helper.setProgressFor6(progressBar);
		return v;
	}


	/**
	 * 下载弹框
	 */
	public void downDialog() {
		// Position 0 is always save. Position 1 exists only when a QR decode returned non-empty
		// text, which is what makes position 1 in the click handler mean the QR action.
		List<String> strings = new ArrayList<>();
		strings.add("保存图片");
		String oldpath = "";
		if (picInfo == null) {
			// With only a path, that same file is both the QR source and the file to save.
			oldpath = mImageUrl;
			try {
				if(StringUtils.isNotEmpty(QRUtils.getInstance().decodeQRcode(oldpath))){
					strings.add("识别图中二维码");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				oldpath = ImageDetailFragment.getRootPath(function)
						+ File.separator + ImageDetailFragment.getPicname(function,picInfo.getPicName());
				// A PicInfo path longer than four characters replaces the computed root-path file.
				// For example, "/sdcard/a.jpg" is used as is, while "a.j" keeps the root path plus
				// name.
				String ab = picInfo.getPath();
				if (StringUtils.isNotEmpty(ab) && ab.length() > 4
						&& StringUtils.isNotEmpty(ab.substring(0, 4))) {
					oldpath = ab;
				}
				// The QR search order is the chosen file, then "original_" plus the name, then
				// "small_" plus the name, all under getRootPath(function).
				String result = QRUtils.getInstance().decodeQRcode(oldpath);
				if(!StringUtils.isEmpty(result)){
					strings.add("识别图中二维码");
				}else {
					// the saved path only switches to a copy in which a QR code was found
					String otherPath = ImageDetailFragment.getRootPath(function)
							+ File.separator + "original_"+ ImageDetailFragment.getPicname(function,picInfo.getPicName());
					result = QRUtils.getInstance().decodeQRcode(otherPath);
					if(StringUtils.isEmpty(result)){
						otherPath = ImageDetailFragment.getRootPath(function)
								+ File.separator + "small_"+ ImageDetailFragment.getPicname(function,picInfo.getPicName());
						if(StringUtils.isNotEmpty(QRUtils.getInstance().decodeQRcode(otherPath))){
							strings.add("识别图中二维码");
							oldpath = otherPath;
						}
					}else {
						strings.add("识别图中二维码");
						oldpath = otherPath;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		final OptionBottomDialog optionBottomDialog = new OptionBottomDialog(getContext(), strings);
        // Copied into a local that is never reassigned so the anonymous listener can capture it.
        String finalOldpath = oldpath;
        optionBottomDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0){
					SaveImageToLocal(finalOldpath);
				}else if(position == 1){
					try {
						// The QR text is decoded again at click time from the same file rather
						// than reusing the earlier result.
						String obj = QRUtils.getInstance().decodeQRcode(finalOldpath);
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("webData", obj);
						getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The bottom sheet is dismissed after either choice, whether or not the action
				// threw.
				optionBottomDialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must match the test in onCreate: in this branch picInfo stays null and only mImageUrl
		// is set.
		if ((isSelfCanDel && function == CHECK_SHOW) || (picInfo == null && mImageUrl != null)) {
			// The display size bounds the decoded bitmap passed to ImageUtils.tryGetBigBitmap.
			DisplayMetrics dm = getActivity().getResources()
					.getDisplayMetrics();
			Bitmap bmp = ImageUtils.tryGetBigBitmap(mImageUrl,
					dm.widthPixels, dm.heightPixels);
			mImageView.setImageBitmap(bmp);
		} else if(function == 100){
			if(picInfo != null){
				DisplayMetrics dm = getActivity().getResources()
						.getDisplayMetrics();
				Bitmap bmp = ImageUtils.tryGetBigBitmap(picInfo.getPath(),
						dm.widthPixels, dm.heightPixels);
				mImageView.setImageBitmap(bmp);
			}
		} else {
			// Lookup order for a PicInfo: "original_" name under the root path, plain name under
			// the root path, plain name under the not-uploaded path, then "small_" name under the
			// root path.
			Bitmap imgBitmap = ImageUtils.tryGetBitmap(
					getRootPath(function) + File.separator
							+ "original_"
							+  getPicname(function, picInfo.getPicName()), -1,
					1000000);
			// Built only for the log lines; the "function=" text is appended to the logged string,
			// not to any file that is read.
			String filePath = getRootPath(function) + File.separator
					+ "original_"
					+  getPicname(function,picInfo.getPicName()) + "function=" + function;
			CAMLog.i("filterpicrec", "filePath=" + filePath);
			if (imgBitmap == null) {
				String filePath1 = getRootPath(function)
						+ File.separator +  getPicname(function, picInfo.getPicName());
				CAMLog.i("filterpicrec", "filePath1=" + filePath1);
				imgBitmap = ImageUtils.tryGetBitmap(
						getRootPath(function) + File.separator
								+  getPicname(function, picInfo.getPicName()), -1, 1000000);
				if (imgBitmap == null) {
					String filePath2 = getNotSucPath(function) + File.separator
							+  getPicname(function, picInfo.getPicName());
					CAMLog.i("filterpicrec", "filePath2=" + filePath2);
					imgBitmap = ImageUtils.tryGetBitmap(
							getNotSucPath(function) + File.separator
									+  getPicname(function,picInfo.getPicName()), -1,
							1000000);
					if (imgBitmap == null) {
						String filePath3 = getRootPath(function)
								+ File.separator + "small_"
								+  getPicname(function, picInfo.getPicName());
						CAMLog.i("filterpicrec", "filePath3=" + filePath3);
						imgBitmap = ImageUtils.tryGetBitmap(
								getRootPath(function) + File.separator
										+ "small_"
										+ getPicname(function,
										picInfo.getPicName()), -1, 1000000);
						// The download of the "original" type starts once the first three files
						// fail, even when the "small_" copy decoded. That copy, or the empty_photo
						// drawable, stays on screen until the Handler replaces it.
						requestAsyncTaskDownloadImg(picInfo, "original",function);
						if (imgBitmap == null) {
							imgBitmap = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.empty_photo);
						}
					}
				}
			}
			CAMLog.i("filterpicrec", "filePath=" + filePath);
			mImageView.setImageBitmap(imgBitmap);

		}

	}

	@Override
	public void onDestroy() {
		if (mImageView != null && mImageView.getDrawable() != null
				&& mImageView.getDrawable() instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) mImageView.getDrawable())
					.getBitmap();
			// The drawable is detached before recycle() so the view never draws a recycled bitmap;
			// only BitmapDrawable content is released.
			mImageView.setImageDrawable(null);
			if (bmp != null) {
				bmp.recycle();
			}
		}
		System.gc();
		super.onDestroy();
	}

	public void recycleBitmap() {
	}

	public void SaveImageToLocal(String oldpath){
		File file = new File(oldpath);
		//获取图片格式
		String picSuffix = FileUtils.getDirectShowSuffix(picInfo == null ? oldpath : FileUtils.getSaveChatPicPathDir() + File.separator + picInfo.getPicName());
		if(!file.exists()){  //服务器本地图片不存在
			// Fallback to the plain name under the root path when a PicInfo exists; without one
			// the missing path is checked again and reported.
			String loadpath = picInfo == null ? oldpath : getRootPath(function) + File.separator +
					getPicname(function, picInfo.getPicName());
			// Rebuilds the source from the root path and the name as returned by getPicname,
			// ignoring any "original_" or "small_" prefix chosen in downDialog.
			file = new File(loadpath);
			if(!file.exists()){  	//服务器本地、图片都不存在
				T.showLong(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
			} else {
				File saveFile = new File(picSuffix);
				// An existing destination goes to the replace prompt instead of being overwritten
				// silently.
				if(saveFile.exists()){ 	//保存本地同名 提示是否替换
					showConfirmDialog(loadpath, picSuffix);
				} else {
					savePic(loadpath, picSuffix);
					// The media-scanner broadcast makes the copied file visible to gallery apps.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(saveFile));
					getContext().sendBroadcast(intent);
					T.showLong(CAMApp.getInstance(), "图片成功保存到路径" + picSuffix);
				}
			}
		} else {
			File picFile = new File(picSuffix);
			if(picFile.exists()){//保存图片文件名相同 提示是否替换
				showConfirmDialog(oldpath, picSuffix);
			} else {
				savePic(oldpath, picSuffix);
				T.showLong(CAMApp.getInstance(), "图片成功保存到路径" + picSuffix);
			}
			// In this branch the scan broadcast is sent for both outcomes, including before the
			// user answers the replace prompt.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(picFile));
			getContext().sendBroadcast(intent);
		}
	}

	private void showConfirmDialog(String oldpath, String newpath){//是否取消 保存同名图片 提示

		final BlueDialog blueDialog = new BlueDialog(getContext());
		blueDialog.setTitle("保存图片");
		blueDialog.setMessage("该图片已存在，是否替换?");
		// The "替换" (replace) action sits on the negative button, and the copy is skipped when
		// source and destination are the same string.
		blueDialog.setNegativeButton("替换", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blueDialog.dismiss();
				if(!oldpath.equals(newpath)){
					savePic(oldpath, newpath);
				}
				T.showLong(CAMApp.getInstance(), "图片成功保存到路径" + newpath);
			}
		});
		// The "否" (no) button only closes the dialog and leaves the existing file in place.
		blueDialog.setPositiveButton("否", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blueDialog.dismiss();
			}
		});
		blueDialog.showDialog();
	}

	private void savePic(String oldpath, String newpath){
		// Copies through FileUtils.copyFile and then builds a scan intent for the new file via
		// noticeScanFile.
		FileUtils.copyFile(oldpath, newpath);
		noticeScanFile(new File(newpath));
	}

	private void noticeScanFile(File picFile) {
		// Builds a media-scanner intent for the file; any Throwable while building it is ignored.
		try {
			Intent intent1 = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(picFile);
			intent1.setData(uri);
		} catch (Throwable e) {
		}
	}

	/**
	 * Turns PhotoTransfer download callbacks into Handler messages: what=1 at start, and what=2 at
	 * the end with the result code in arg1.
	 */
	private class CallBack implements PhotoTransfer.DownloadPicCallBack {

		@Override
		public void onPreExecute() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}

		@Override
		public void onPostExecute(int code) {
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = code;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * the progress bar and image updates run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 shows the spinner. Any other code hides it and treats arg1 == 0 as success,
			// with other values giving the failure toast.
			if (msg.what == 1) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
				if (msg.arg1 == 0) {
					// On success the freshly downloaded "original_" file is decoded, matching the
					// first file onActivityCreated looks for.
					String filePath = getRootPath(function)
							+ File.separator + "original_"
							+  getPicname(function, picInfo.getPicName());
					Bitmap imgBitmap = ImageUtils
							.tryGetBitmap(filePath, -1, 1000000);
					if (imgBitmap != null) {

						mImageView.setImageBitmap(imgBitmap);

						// update() recomputes the attacher's zoom state for the new bitmap's size.
						mAttacher.update();
					}
				} else {
					Toast.makeText(CAMApp.getInstance(), "图片下载失败", 0)
							.show();
				}
			}

		}

	};

	/**
	 * Maps a function code to the directory holding downloaded pictures. Codes 1 and 2 use
	 * Tools.getFileRoot(null) on API 30 and above and FileTools.IMAGE_PATH below it. Codes 15 and
	 * 17 share one directory.
	 */
	public static String getRootPath(int function) { // 本地路径

		String ret = "";
		switch (function) {
			case 0: // 签到
				ret = FileUtils.getFullImageDownPathDir();
				break;

			case 1: // 工作汇报
			case 2: // 工作汇报草稿箱
				ret = Build.VERSION.SDK_INT >= 30 ? Tools.getFileRoot(null) : FileTools.IMAGE_PATH;
				break;

			case 3: // 请假证明
				ret = FileUtils.getLeaveProveImagePathDir();
				break;
			case 4: // 聊天
				ret = FileUtils.getChatImagePathDir();
				break;
			case 8: // 申请附件
				ret = FileUtils.getApplyFilePathDir();
				break;
			case 9: // 拜访
				ret = FileUtils.getVisitImagePathDir();
				break;
			case 11:
				ret = FileUtils.getFaceFilePathDir();
				break;
			case 15:
				ret = FileUtils.getMissionFilePathDir();
				break;
			case 17:
				ret = FileUtils.getMissionFilePathDir();
				break;
			case 20: // 会议
				ret = FileUtils.getMeetPicPathDir();
				break;
			case 22: // 管护
				ret = FileUtils.getGHWorklogPicPathDir();
				break;
			case 23: // 会议室视频会议
				ret = FileUtils.getMeetingRoomPicPathDir();
				break;
			case 24: // 巡检拍照
				ret = FileUtils.getPatcheckPicPathDir();
				break;
			case 25: // 自定义表单
				ret = FileUtils.getCustomForm();
				break;
			case 27:
				ret = FileUtils.getOCRPicPathDir();
				break;
			case 28: // 客户信息
				ret = FileUtils.getCustomerifoPicPathDir();
				break;
			case 31:
				ret = FileUtils.getRuleChangePathDir();
				break;
			// Unlisted codes, such as 100, resolve to the same directory as code 0.
			default:
				ret = FileUtils.getFullImageDownPathDir();
		}
		return ret;
	}

	/**
	 * Maps a function code to the directory of pictures still waiting to upload, built from
	 * FileUtils.getWaitUpImagePathDir with a per-feature folder.
	 */
	public static String getNotSucPath(int function) { // 失败路径
		String ret = "";
		switch (function) {
			case 0: // 接签到
				ret =  FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir);
				break;

			case 1: // 工作汇报
			case 2: // 工作汇报草稿箱
				ret = Build.VERSION.SDK_INT >= 30 ? Tools.getFileRoot(null) : FileTools.WAIT_IMAGE_PATH;
				break;

			case 3: // 请假证明
				ret =  FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir);
				break;
			case 4: // 聊天
				ret =  FileUtils.getWaitUpImagePathDir(FileUtils.waitChatImageDir);
				break;
			case 8: // 申请附件
				ret =  FileUtils.getWaitUpImagePathDir(FileUtils.waitApplyImageDir);
				break;
			case 9: // 拜访
				ret =  FileUtils.getWaitUpImagePathDir(FileUtils.waitVisitImageDir);
				break;
			case 15:
				ret = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir);
				break;
			case 17:
				ret = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir);
				break;
			case 20: // 会议
				ret = FileUtils
						.getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir);
				break;
			case 22: // 管护
				ret = FileUtils
						.getWaitUpImagePathDir(FileUtils.waitGHWorklogPicPathDir);
				break;
			case 23: // 会议室视频会议
				ret = FileUtils
						.getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir);
				break;
			case 24: // 巡检拍照
				ret = FileUtils
						.getWaitUpImagePathDir(FileUtils.waitPatcheckPicPathDir);
				break;
			case 25: // 自定义表单
				ret = FileUtils
						.getWaitUpImagePathDir(FileUtils.waitCustomFormPathDir);
				break;
			case 28: // 客户信息
				ret =  FileUtils.getWaitUpImagePathDir(FileUtils.customerinfoPicPathDir);
				break;
			case 31:
				ret =  FileUtils.getWaitUpImagePathDir(FileUtils.waitRuleChangePathDir);
				break;
			// Codes 11 and 27 are not listed here, so they fall back to the download directory
			// rather than a waiting folder.
			default:
				ret = FileUtils.getFullImageDownPathDir();
				break;
		}
		return ret;
	}

	/**
	 * Codes 4, 9, 15, 17, 20, 22, 23, 24, 25, 28 and 31 pass the name through
	 * PhotoTransfer.getCamSuffixPicName; every other code, including unlisted ones, keeps it
	 * unchanged.
	 */
	public static String getPicname(int function, String picname) { // 图片名
		String ret = "";
		switch (function) {
			case 0: // 签到
				ret =  picname;
				break;
			case 1: // 工作汇报
				ret =  picname;
				break;
			case 2: // 工作汇报草稿箱
				ret =  picname;
				break;

			case 3: // 请假证明
				ret =  picname;
				break;
			case 4: // 聊天
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 8: // 申请附件
				ret =  picname;
				break;
			case 9: // 拜访
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 11:
				ret =  picname;
				break;
			case 15:
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 17:
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 20: // 会议
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 22: // 管护
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 23: // 会议室视频会议
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 24: // 巡检拍照
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 25: // 自定义表单
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 28: // 客户信息
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			case 31:
				ret = PhotoTransfer.getCamSuffixPicName(picname);
				break;
			default:
				ret =  picname;
				break;
		}
		return ret;
	}

	/**
	 * Each call builds a new PhotoTransfer bound to the current activity and registers a new
	 * CallBack, so progress and results arrive through the Handler.
	 */
	private void requestAsyncTaskDownloadImg(PicInfo pic, String type,int function) {
		PhotoTransfer pt = new PhotoTransfer(getActivity(),
				(CAMApp) getActivity().getApplication());
		pt.setDownloadPicCallBack(new CallBack());
		pt.downloadPhoto(mImageView, pic, type, null, function);

	}

	public void setLoadBitmapListener(LoadLocalBitmap loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Null until onCreateView has run.
	 */
	public ImageView getImageView() {
		return mImageView;
	}
}
