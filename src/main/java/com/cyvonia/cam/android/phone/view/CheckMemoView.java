/*
 * A RelativeLayout panel for a check memo: it shows a location or time line, a memo field capped
 * at 30 characters, a list of one-line checkboxes built from the stored "history_memo" property,
 * and an optional photo grid. Tapping the grid's add cell launches a camera with request code 3023
 * on the host Activity. The result comes back through notifyChangePhoto or the broadcast receiver,
 * then goes to CompressTask, which posts to compressFinishHandler, which inserts the path and
 * re-measures the dialog height. camIndex and isMax are shared by all of these paths to track
 * where the add cell sits. The constructor registers a receiver, so the owner must later call
 * unregisterNotifyImageAdapter.
 */
package com.cyvonia.cam.android.phone.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoShowAdapter;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.view.InnerScrollView;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 签到签离备注
 * @ClassName: CheckMemoView 
 */
@SuppressLint("InflateParams")
public final class CheckMemoView extends RelativeLayout {

	/**
	 * Column count used both for the row count in getGridHeight and for the thumbnail width in
	 * getPhotoItemWitdh.
	 */
	private static final int photoGridColumns = 4;
	private TextView tv_location;
	private TextView checkMemoTip;
	private EditText et_memo;
	private LayoutProportion proportion;
	private Context mContext;
	/**
	 * Filled newest history entry first, because the constructor walks the split values from the
	 * last index downward.
	 */
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	/**
	 * Set by setLocation and setTime and returned by getLocation; after setTime it differs from
	 * the text actually displayed.
	 */
	private String locationInfo = "";
	private CustomDialog mCustomDialog;
	private TextView checkLocationTipTextView;
	private LinearLayout memoItemsLayout;
	private InnerScrollView itemSrcollView;// checkbox的滚动view
	private RelativeLayout locationLayout;
	private RelativeLayout photoGridLayout;// 签到图片NoScrollGrid布局
	private RelativeLayout memoEditLayout;// 备注EditView布局
	private RelativeLayout pBar;
	private NoScrollGrid multiPhotoView;// 签到图片
	private PhotoShowAdapter imageShowAdapter;
	/**
	 * Grid position of the add-photo cell, which equals the photo count until the grid is full; it
	 * is then clamped to maxPhotoNum - 1.
	 */
	private int camIndex = 0; // 照片的下标
	/**
	 * True once maxPhotoNum photos are present and the add cell has been removed; while true,
	 * tapping any cell opens the preview instead of the camera.
	 */
	private boolean isMax = false; // 记录是是否为最多照片。
	/**
	 * Static, so every constructor overwrites it from CAMApp and all instances share the last
	 * value.
	 */
	public static int maxPhotoNum = 4;
	private NotifyImageChangeReceiver notifyImageChangeReceiver;
	/**
	 * Broadcast action the constructor registers for; INTENT_NOTIFY carries 3023 or 3024, and
	 * INTENT_PATHS carries the path array for 3024.
	 */
	public static final String INTENT_FILTER_BACK2CHECKMEMO = "intent_filter_back2checkmemo";
	public static final String INTENT_NOTIFY = "intent_notify";
	public static final String INTENT_PATHS = "intent_paths";// 拍照界面一些必要数据的key

	/**
	 * Receives CompressTask results: what 1 shows a storage failure toast, and what 0 carries the
	 * compressed file path in obj.
	 */
	private Handler compressFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (mContext != null) {
						showToast("\u56fe\u7247\u5b58\u50a8\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4\u662f\u5426\u6b63\u5e38", mContext);
					}
					break;
				case 0:
					// Inserts at camIndex, which is just before the add cell; e.g. [add] with
					// camIndex 0 becomes [photo, add] and camIndex becomes 1.
					imageShowAdapter.addItem(camIndex >= 1 ? camIndex : 0, (String) msg.obj);
					camIndex++;

					// With maxPhotoNum 4, the fourth photo makes camIndex 4 > 3, so isMax is set,
					// camIndex is clamped to 3 and index 4 (the add cell) is removed, leaving four
					// photos.
					if (camIndex > maxPhotoNum - 1) {
						isMax = true;
						camIndex = maxPhotoNum - 1;
						imageShowAdapter.removeItem(maxPhotoNum);
					}
					notifyHeightChanged();
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Handed to CAMActivity or DeferCheckDialog so the host can forward results; it handles the
	 * same two codes as NotifyImageChangeReceiver.
	 */
	private Handler notifyChangePhoto = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3023:
					// Relies on doTakePhoto having set mCurrentPhotoFile to the file the camera
					// was told to write.
					String mFileCompressName = mCurrentPhotoFile.getPath();
					new CompressTask(compressFinishHandler, true, 0).execute(mFileCompressName);
					break;
				case 3024:
					String[] paths = (String[]) msg.obj;
					// Assumes the last entry is the add cell, so its index is taken as the new
					// camIndex.
					camIndex = paths.length - 1;
					String[] newPaths = null;
					// For a full grid (isMax) from which the preview deleted photos, the array
					// holds only photos, so the add cell is appended. E.g. max 4 with one deletion
					// gives 3 paths, which become [p, p, p, add] with camIndex 3.
					if (camIndex < maxPhotoNum - 1 && camIndex >= 0
							&& !paths[paths.length - 1].equals(R.drawable.cam_photo) && isMax) {
						isMax = false;
						camIndex = paths.length;
						newPaths = new String[paths.length + 1];
						System.arraycopy(paths, 0, newPaths, 0, paths.length);
						newPaths[paths.length] = String.valueOf(R.drawable.cam_photo);
						paths = null;
					} else if (camIndex < 0) {
						camIndex = 0;
						isMax = false;
						newPaths = new String[] { String.valueOf(R.drawable.cam_photo) };
						paths = null;
					}
					// Otherwise the returned array already ends with the add cell and is used
					// unchanged.
					if (paths != null) {
						imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays.asList(paths)));
					} else {
						imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays.asList(newPaths)));
					}
					// The adapter is refreshed before re-measuring so that the height passed to
					// the dialog reflects the new rows.
					imageShowAdapter.notifyDataSetChanged();
					notifyHeightChanged();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 接收拍照或图片预览界面返回的广播，更新签到图片
	 */
	private class NotifyImageChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The -1 default means the broadcast had no notify code, so it is ignored.
			int notify = intent.getIntExtra(INTENT_NOTIFY, -1);
			if (notify != -1) {
				switch (notify) {
					case 3023:
						String mFileCompressName = mCurrentPhotoFile.getPath();
						new CompressTask(compressFinishHandler, true, 0).execute(mFileCompressName);
						break;
					case 3024:
						// A missing path array skips the update entirely; the rest mirrors
						// notifyChangePhoto's 3024 case.
						String[] paths = intent.getStringArrayExtra(INTENT_PATHS);
						if (paths != null) {
							camIndex = paths.length - 1;
							String[] newPaths = null;
							if (camIndex < maxPhotoNum - 1 && camIndex >= 0
									&& !paths[paths.length - 1].equals(R.drawable.cam_photo) && isMax) {
								isMax = false;
								camIndex = paths.length;
								newPaths = new String[paths.length + 1];
								System.arraycopy(paths, 0, newPaths, 0, paths.length);
								newPaths[paths.length] = String.valueOf(R.drawable.cam_photo);
								paths = null;
							} else if (camIndex < 0) {
								camIndex = 0;
								isMax = false;
								newPaths = new String[] { String.valueOf(R.drawable.cam_photo) };
								paths = null;
							}
							if (paths != null) {
								imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays.asList(paths)));
							} else {
								imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays.asList(newPaths)));
							}
							imageShowAdapter.notifyDataSetChanged();
							notifyHeightChanged();
						}
						break;
				}

			}
		}

	}

	public CheckMemoView(Context context) {
		super(context);

		mContext = context;
		CAMApp camApp = ((CAMApp) mContext.getApplicationContext());
		proportion = camApp.getProportion();
		// Overwrites the static limit shared by all instances.
		maxPhotoNum = camApp.getMaxUploadPhotoNum();
		String tempPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir);
		// If no directory path is available, PHOTO_DIR stays null, and new File(null, name) in
		// doTakePhoto then resolves the bare file name.
		if (!StringUtil.isEmpty(tempPath)) {
			PHOTO_DIR = new File(tempPath);
		} else {
			showToast("\u5b58\u50a8\u5361\u4e0d\u5b58\u5728", mContext);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.check_memo, null);
		pBar = view.findViewById(R.id.progress_bar_layout);
		Helper.setProgressFor6((ProgressBar) view.findViewById(R.id.p_bar));
		ScrollView rootScrollView = view.findViewById(R.id.root_view);

		checkLocationTipTextView = rootScrollView.findViewById(R.id.check_memo_location_tip);
		tv_location = rootScrollView.findViewById(R.id.check_memo_location);
		// Adds one text size of extra spacing on top of half the normal line height.
		tv_location.setLineSpacing(tv_location.getTextSize(), 0.5f);
		checkMemoTip = rootScrollView.findViewById(R.id.check_memo_tip_text);
		checkMemoTip.setLineSpacing(checkMemoTip.getTextSize(), 0.5f);

		et_memo = rootScrollView.findViewById(R.id.check_memo_memo);

		et_memo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });

		et_memo.addTextChangedListener(new MemoInputListener());

		RelativeLayout tipLay = rootScrollView.findViewById(R.id.check_memo_tip_lay);

		itemSrcollView = rootScrollView.findViewById(R.id.select_memo_scrollView);
		// Links the inner checkbox scroller to the outer ScrollView through its public field.
		itemSrcollView.parentScrollView = rootScrollView;
		memoItemsLayout = rootScrollView.findViewById(R.id.select_memo_items_layout);
		locationLayout = rootScrollView.findViewById(R.id.check_memo_location_layout);
		photoGridLayout = rootScrollView.findViewById(R.id.check_memo_photogrid_layout);
		memoEditLayout = rootScrollView.findViewById(R.id.check_memo_edit_layout);
		// Hides the photo grid when CAMApp's isCheckPic is false; the rest of the photo wiring
		// still runs.
		if (!((CAMApp) mContext.getApplicationContext()).isCheckPic()) {
			photoGridLayout.setVisibility(View.GONE);
		}
		String value = null;
		PropertiesConfig config = new PropertiesConfig();
		Context applContext = mContext.getApplicationContext();
		Properties properties = config.loadConfig(applContext);
		value = properties.getProperty("history_memo");
		String[] values = null;
		// history_memo holds entries joined by "/"; a value without "/" hides both the list and
		// its tip.
		if (value != null && value.contains("/")) {
			values = value.split("/");
			int count = values.length;
			int startIndex = 0;
			// Keeps only the last getTipNumber entries; e.g. 7 entries with tipNumber 5 give
			// startIndex 2, so entries 6 down to 2 are shown.
			if (values.length > CAMApp.getInstance().getTipNumber()) {
				startIndex = values.length - CAMApp.getInstance().getTipNumber();
			}
			// Counts all entries, not just the shown ones. Above three, the tip area is fixed at
			// three rows of screenH*45/960 each, e.g. 3 × 90 px on a 1920 px screen, plus 5 dp.
			if (count > 3) {
				tipLay.getLayoutParams().height =
						proportion.screenH * 45 / 960 * 3 +
								DensityUtil.dip2px(mContext, 5f);
			}
			// True when no entry falls in the window, e.g. tipNumber 0, or a value of only slashes
			// that splits into an empty array.
			if ((count - 1) < startIndex) {
				tipLay.setVisibility(View.GONE);
			}
			for (int i = count - 1; i >= startIndex; i--) {
				CheckBox checkBox = new CheckBox(context);
				checkBox.setButtonDrawable(R.drawable.dialog_checkbox_x);
				// Passes the position counted from the oldest shown entry; e.g. count 7 and
				// startIndex 2 give i 6 the index 4, which onClick maps back to list slot 5 - 4 -
				// 1 = 0.
				checkBox.setOnClickListener(new CheckBoxOnClickListener(i - startIndex));
				checkBox.setText(values[i]);
				checkBox.setTextColor(getResources().getColor(R.color.dialog_text_color));
				checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
				checkBox.setBackgroundColor(Color.parseColor("#F5F5F5"));
				checkBox.setHeight(proportion.screenH * 45 / 960);
				checkBox.setMaxLines(1);
				checkBox.setEllipsize(TextUtils.TruncateAt.END);
				CAMLog.v("respone", "checkboxLay\u9ad8\u5ea6=" + proportion.screenH * 45 / 960);
				checkBoxs.add(checkBox);
				memoItemsLayout.addView(checkBox);
			}
		} else {
			memoItemsLayout.setVisibility(View.GONE);
			tipLay.setVisibility(View.GONE);
		}
		if (mContext instanceof CAMActivity) {
			((CAMActivity) mContext).setNotifyPhotoGridHandler(notifyChangePhoto);
		} else if (mContext instanceof DeferCheckDialog) {
			((DeferCheckDialog) mContext).setNotifyPhotoGridHandler(notifyChangePhoto);
		}
		// The add cell is stored as the drawable id in string form; getImagePathList and the
		// adapter recognise it by that string.
		mPhotoList.add(String.valueOf(R.drawable.cam_photo));
		multiPhotoView = view.findViewById(R.id.upload_photo_grid);
		// The same value is used for width and height, so thumbnails are square.
		int itemWitdh = getPhotoItemWitdh(mContext);
		imageShowAdapter = new PhotoShowAdapter(mContext, mPhotoList, itemWitdh, itemWitdh);
		multiPhotoView.setAdapter(imageShowAdapter);
		multiPhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only the add cell opens the camera, and only while the grid is not full; every
				// other tap opens PhotoFilterActivity with request code 3024, and its result
				// returns through the 3024 paths above.
				if (position == camIndex && camIndex <= (maxPhotoNum - 1) && !isMax) {
					doPickPhotoAction();
				} else {
					Intent intent = new Intent(mContext, PhotoFilterActivity.class);
					intent.putExtra("image_index", position);
					intent.putExtra("image_urls", imageShowAdapter.getPhotoPaths());
					intent.putExtra("image_max", isMax);
					intent.putExtra("image_max_num", maxPhotoNum);
					intent.putExtra("is_self_can_del", true); // 是否可以删除
					intent.putExtra("function", 0);// 标识是从哪个界面跳转到PhotoFilterActivity
					if (mContext instanceof Activity) {
						((Activity) mContext).startActivityForResult(intent, 3024);
					}
				}

			}
		});
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		addView(view, new LayoutParams(-1, -2));

		// 注册广播用来监听拍照界面关闭后广播传递过来的图片的信息
		IntentFilter intentFilter = new IntentFilter(CheckMemoView.INTENT_FILTER_BACK2CHECKMEMO);
		notifyImageChangeReceiver = new NotifyImageChangeReceiver();
		// Not exported, so only broadcasts from this app arrive; it stays registered until
		// unregisterNotifyImageAdapter is called.
		ContextCompat.registerReceiver(mContext, notifyImageChangeReceiver, intentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	/**
	 * Re-measures the grid, then reports the new total height to the dialog, but only if
	 * setCustomDialog supplied one.
	 */
	private void notifyHeightChanged() {
		imageShowAdapter.requestMeasure(multiPhotoView);
		if (mCustomDialog != null) {
			mCustomDialog.notifyHeightChanged(getCheckMemoViewHeight());
		}
	}

	public void setCustomDialog(CustomDialog customDialog) {
		mCustomDialog = customDialog;
	}

	/**
	 * 
	 * @Description: 设置地点tip的显示和隐藏
	 * @param visibility
	 */
	public void seLocTipViewVisibility(int visibility) {
		checkLocationTipTextView.setVisibility(visibility);
	}

	public void setLocation(String location) {
		locationInfo = location;
		tv_location.setText(location);
	}

	/**
	 * Displays the time but stores the location, so getLocation still returns the location.
	 */
	public void setTime(String time, String location) {
		locationInfo = location;
		tv_location.setText(time);
	}

	public void setProgressBarVisible() {
		pBar.setVisibility(View.VISIBLE);
	}

	public void setProgressBarInVisible() {
		pBar.setVisibility(View.GONE);
	}

	public String getLocation() {
		return locationInfo;
	}

	public String getMemo() {
		return et_memo.getText().toString().trim();
	}

	/**
	 * Returns the first checked box's text, or null when none is checked.
	 */
	public String getSelectCheckBoxText() {
		for (int i = 0; i < checkBoxs.size(); i++) {
			if (checkBoxs.get(i).isChecked()) {
				return checkBoxs.get(i).getText().toString();
			}
		}
		return null;
	}

	/**
	 * When checkType is 323, both the tip string and the label switch to their alternate texts;
	 * centerCheck only affects the tip.
	 */
	public void setCheckTipTextContent(boolean centerCheck, boolean checkIn, int checkType) {
		if (centerCheck) {
			checkMemoTip.setText(checkIn ? R.string.free_check_in_tip : R.string.free_check_out_tip);
		} else {
			if (checkType == 323) {
				checkMemoTip.setText(checkIn ? R.string.unnormal_check_in_time
						: R.string.unnormal_check_out_time);
			} else {
				checkMemoTip.setText(checkIn ? R.string.unnormal_check_in_tip
						: R.string.unnormal_check_out_tip);
			}
		}
		if (checkType == 323) {
			checkLocationTipTextView.setText("\u65f6\u95f4\uff1a");
		} else {
			checkLocationTipTextView.setText("\u5730\u70b9\uff1a");
		}
	}

	private File PHOTO_DIR = null;
	/**
	 * 当前拍的照片文件
	 */
	private File mCurrentPhotoFile;

	private String mFileName;

	/**
	 * Checks every box whose text equals text exactly, so duplicate history entries are all
	 * checked; empty text unchecks all.
	 */
	private void clearSelectCheckStatus(String text) {
		for (int i = 0; i < checkBoxs.size(); i++) {
			if (!StringUtil.isEmpty(text) && checkBoxs.get(i).getText().equals(text)) {
				checkBoxs.get(i).setChecked(true);
			} else {
				checkBoxs.get(i).setChecked(false);
			}
		}
	}

	private class MemoInputListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing a memo that matches a history entry checks that entry, other text unchecks
			// all boxes, and an empty memo clears the hint.
			String memoTxt = et_memo.getText().toString().trim();
			if (memoTxt.length() != 0) {
				clearSelectCheckStatus(s.toString());
			} else {
				et_memo.setHint("");
			}

		}

	}

	private class CheckBoxOnClickListener implements View.OnClickListener {
		/**
		 * Position counted from the oldest shown entry; onClick converts it back with size - index
		 * - 1.
		 */
		private int index;

		public CheckBoxOnClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Helper.hideInputMethod(getContext(), et_memo);
			// Every other box is unchecked. Setting "" and then the box text fires
			// afterTextChanged, which re-checks the matching box through clearSelectCheckStatus.
			for (int i = 0; i < checkBoxs.size(); i++) {
				if (i != checkBoxs.size() - index - 1) {
					checkBoxs.get(i).setChecked(false);
				} else {
					if (checkBoxs.get(i).isChecked()) {
						et_memo.setText("");
						et_memo.setText(checkBoxs.get(i).getText().toString());
					} else {
						et_memo.setText("");
					}
				}

			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the panel hides the keyboard before normal handling.
		Helper.hideInputMethod(getContext(), et_memo);
		return super.onTouchEvent(event);
	}

	/**
	 * 
	 * @description 选择照片
	 */
	private void doPickPhotoAction() { // Wow, is the storage ready to use?
		// The camera is offered only while external storage is mounted; otherwise a toast is
		// shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					doTakePhoto();
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
					// After a denial, an Activity host shows a settings dialog; other contexts get
					// a toast built from the missing permissions.
					super.onPermissionDenied(permissions);
					Context context = mContext;
					if (context instanceof Activity)
						Helper.showGoSettingDlg((Activity) context, permissions);
					else
						T.show(CAMApp.getInstance(), Helper.getNoPermissionString(permissions));
				}
			});
		} else {
			showToast("\u672a\u5f00\u542f\u5b58\u50a8\u6743\u9650", mContext);
		}
	}

	/**
	 * @description 拍照
	 */
	protected void doTakePhoto() {
		try {
			// The millisecond timestamp gives a unique name, which is also passed to
			// CaptureInspectionActivity as "picname".
			mFileName = System.currentTimeMillis() + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String cameraModel = "";
			try {
				cameraModel = android.os.Build.MODEL;
			} catch (Throwable ignore) {
			}

			// An empty device model, or Helper.isNeedSysCamera, selects the system camera writing
			// to EXTRA_OUTPUT; otherwise the app's own CaptureInspectionActivity is used.
			if (StringUtil.isEmpty(cameraModel)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// From API 24 a FileProvider content URI with read permission is required; older
				// versions accept a file URI.
				if (Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(
							Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				if (mContext instanceof Activity) {
					((Activity) mContext).startActivityForResult(intent, 3023);
				}
			} else if (Helper.isNeedSysCamera()) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(
							Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(mContext,
							"com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				if (mContext instanceof Activity) {
					((Activity) mContext).startActivityForResult(intent, 3023);
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("camera_position", 0);
				intent.putExtra("picname", mFileName);
				intent.putExtra("type", 1);
				intent.setClass((Activity) mContext, CaptureInspectionActivity.class);
				if (mContext instanceof Activity) {
					((Activity) mContext).startActivityForResult(intent, 3023);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("\u672a\u627e\u5230\u7cfb\u7edf\u76f8\u673a\u7a0b\u5e8f", mContext);
		}
	}

	/**
	 * Backing list handed to the adapter; it starts holding only the add cell.
	 */
	private ArrayList<String> mPhotoList = new ArrayList<String>();

	private void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * measure(0, 0) uses UNSPECIFIED specs, so each section reports its natural height, while the
	 * grid height is computed instead of measured.
	 */
	private int getCheckMemoViewHeight() {
		memoEditLayout.measure(0, 0);
		locationLayout.measure(0, 0);
		memoItemsLayout.measure(0, 0);

		int height = getGridHeight();

		return memoEditLayout.getMeasuredHeight() + locationLayout.getMeasuredHeight() +
				memoItemsLayout.getMeasuredHeight() + height;
	}

	/**
	 * @return 计算gridView应该设置的高度
	 */
	private int getGridHeight() {
		// Rounds (camIndex + 1) cells up to whole rows; e.g. camIndex 4 gives 5 cells, so 2 rows,
		// and the height is 2 items plus one 5 dp gap.
		int rowNum = (camIndex + 1) / photoGridColumns + (((camIndex + 1) % photoGridColumns) > 0 ? 1 : 0);
		return getPhotoItemWitdh(mContext) * rowNum + DensityUtil.dip2px(mContext, 5f) * (rowNum - 1);
	}

	/**
	 * @return 获得照片缩略图宽度 单位 dp
	 */
	public static int getPhotoItemWitdh(Context context) {
		// Removes 10 dp margins on each side and three 5 dp gaps, then divides by four; e.g. a 996
		// px dialog at density 3 gives (996 - 60 - 45) / 4 = 222. Without a context it returns
		// 116.
		if (getDialogWidth(context) != 0) {
			int imageMargin = DensityUtil.dip2px(context, 5f);
			int gridMargin = DensityUtil.dip2px(context, 10f);
			return (getDialogWidth(context) - gridMargin * 2 - imageMargin * (photoGridColumns - 1)) / photoGridColumns;
		}
		return 116;
	}

	/**
	 * @return 获得弹出框的宽度 单位像素
	 */
	public static int getDialogWidth(Context context) {
		if (context != null) {
			// Integer math, e.g. 1080 × 12 / 13 = 996.
			return context.getResources().getDisplayMetrics().widthPixels * 12 / 13;// 弹出框的宽度
		}
		return 0;
	}

	/**
	 * @return 获得图片路径集 如果没有照片则返回为NULL
	 */
	public ArrayList<String> getImagePathList() {
		// Drops a trailing add cell; returns null when the grid holds only the add cell or
		// nothing.
		String[] tempPaths = imageShowAdapter.getPhotoPaths();
		if (tempPaths.length > 1) {
			if (tempPaths[tempPaths.length - 1].equals(String.valueOf(R.drawable.cam_photo))) {
				String[] paths = new String[tempPaths.length - 1];
				System.arraycopy(tempPaths, 0, paths, 0, paths.length);
				return new ArrayList<String>(Arrays.asList(paths));
			} else {
				return new ArrayList<String>(Arrays.asList(tempPaths));
			}
		} else if (tempPaths.length > 0 && !tempPaths[0].equals(String.valueOf(R.drawable.cam_photo))) {
			return new ArrayList<String>(Arrays.asList(tempPaths));
		}
		return null;
	}

	private String[] getPhotoPaths(ArrayList<String> paths) {
		return (String[]) paths.toArray(new String[paths.size()]);
	}

	/**
	 * 取消注册广播,注销失败时忽略
	 */
	public void unregisterNotifyImageAdapter() {
		// Failures are swallowed, e.g. the IllegalArgumentException unregisterReceiver throws when
		// the receiver is no longer registered.
		if (notifyImageChangeReceiver != null && mContext != null) {
			try {
				mContext.unregisterReceiver(notifyImageChangeReceiver);
			} catch (Exception e) {

			}
		}
	}
}
