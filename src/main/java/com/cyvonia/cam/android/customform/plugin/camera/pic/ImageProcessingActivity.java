/*
 * Takes a photo with the camera or picks one from the gallery, shows it upright in a zoomable
 * view, and saves it as a PNG under a file name given in the launching intent. onCreate reads the
 * intent action and starts the camera or the picker. The layout is built only in onActivityResult,
 * where the image is decoded through CropFileUtils.tryGetBitmap, rotated from its EXIF data and
 * passed to TouchImageView. The save button writes the view's bitmap and returns the name under
 * INTENT_FILENAME. The camera output path and a waiting flag go into saved state, so a recreated
 * activity waits instead of relaunching.
 */
package com.cyvonia.cam.android.customform.plugin.camera.pic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.TouchImageView;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 拍照界面
 *
 */
public class ImageProcessingActivity extends Activity {

	private ImageView btn_goback = null;// 返回按钮
	private RelativeLayout rl_back = null;
	private TextView btn_upload;
	private RelativeLayout title;

	private LayoutProportion proportion = null;// 屏幕适应类

	private TouchImageView touchImgView = null; // 缩放图片

	/**
	 * Extra key for the target file name, used both for the camera output and for the saved PNG.
	 */
	public static final String PIC_NAME = "picname";// 本地照片的名称

	private String mFileName;// 图片名称

	/**
	 * Request codes by which onActivityResult tells camera results from gallery results.
	 */
	public final static int CAMERA_WITH_DATA = 2014;// 相机
	public final static int PHOTO_PICKED_WITH_DATA = 2015;// 相册
	private File mCurrentPhotoFile; // 通过onActivityResult返回，拍照的图片
	public static final String ACTION_CHOOSE_CAMERA = "CHOOSE_CAMERA";// 打开拍照
	public static final String ACTION_CHOOSE_ALBUM = "CHOOSE_ALBUM";// 打开相册
	public final static String INTENT_CHOOSEPICTYPE = "intent_choosepic";
	public final static String INTENT_FILENAME = "intent_";

	private File PHOTO_DIR = null;// 图片目录
	/**
	 * Directory path with a trailing slash, passed to saveBitmap as the parent directory.
	 */
	private String PHOTO_PATH = null;// 图片目录路径
	private static final String STATE_PHOTO_FILE = "state_current_photo_file";
	private static final String STATE_WAITING_RESULT = "state_waiting_result";
	private CAMApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String realPath = CustfFileUtils.getImageDownPathDir();
		if (TextUtils.isEmpty(realPath)) {
			T.showShort(this, "存储卡不存在");
			finish();
		} else {
			PHOTO_DIR = new File(realPath);
			PHOTO_PATH = PHOTO_DIR.getPath() + "/";
		}
		mFileName = getIntent().getStringExtra(PIC_NAME);// 获取图片名称
		String action = getIntent().getAction();
		// The camera writes to this file and returns no bitmap, so its path must survive
		// recreation while the camera is open.
		if (savedInstanceState != null && savedInstanceState.getString(STATE_PHOTO_FILE) != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString(STATE_PHOTO_FILE));
		}
		if (action != null) {
			// Nothing is relaunched here; the pending result still arrives in onActivityResult.
			if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_WAITING_RESULT)) {
				// 已启动过拍照或相册，等待其返回结果
			} else if (action.equals(ACTION_CHOOSE_ALBUM)) {// 相册
				doPickPhoto();
			} else if (action.equals(ACTION_CHOOSE_CAMERA)) {// 相机
				doPickPhotoAction();
			}
		}
		else{
			T.showShort(this, "未选择获取图片方式");
			finish();
		}
	}

	/**
	 * 初始化导航条
	 */
	private void initNaviBar() {
		// Runs only once a result arrives, so the screen is empty while the camera or picker is
		// open. After this, touchImgView is non-null, which onSaveInstanceState reads as no longer
		// waiting.
		setContentView(R.layout.activity_image_processing);
		app = (CAMApp)getApplication();
		proportion = app.getProportion();

		title = (RelativeLayout)findViewById(R.id.rl_title);
		//动态设置标题框高度
		android.view.ViewGroup.LayoutParams layoutParmas = title.getLayoutParams();
		layoutParmas.height = proportion.titleH ;

		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(new BtnGobackClickListener());

		btn_upload = (TextView) findViewById(R.id.tv_submit);
		btn_upload.setOnClickListener(new BtnSaveClickListener());// 事件监听
		// Stays hidden until initView or initViewAlbum has a bitmap to show.
		btn_upload.setVisibility(View.GONE);// 隐藏

		// 图片上传页面中央显示的图片控件
		touchImgView = (TouchImageView) findViewById(R.id.touchImageView);
	}

	/**
	 * 拍照时根据角度生成图片
	 * 
	 * @param bmp
	 */
	private void initView(Bitmap bmp) {
		try {
			ExifInterface exifinter = new ExifInterface(mCurrentPhotoFile.getPath());
			// EXIF orientation codes 6, 3 and 8 become rotations of 90, 180 and 270 degrees; other
			// codes keep an identity matrix. If reading EXIF or copying fails, the unrotated
			// bitmap is shown.
			int digree = exifinter.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix matrix = new Matrix();
			if (digree == 6) {
				matrix.postRotate(90);
			} else if (digree == 3) {
				matrix.postRotate(180);
			} else if (digree == 8) {
				matrix.postRotate(270);
			}
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError oom) {}

		btn_upload.setVisibility(View.VISIBLE);
		touchImgView.initTouchImageView(this, bmp);
	}

	/**
	 * 相册选择根据角度生成图片
	 * 
	 * @param bmp
	 * @param realPath
	 */
	private void initViewAlbum(Bitmap bmp, String realPath) {
		try {

			// Same as initView, but reads EXIF from the album file path.
			ExifInterface exifinter = new ExifInterface(realPath);
			int digree = exifinter.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix matrix = new Matrix();
			if (digree == 6) {
				matrix.postRotate(90);
			} else if (digree == 3) {
				matrix.postRotate(180);
			} else if (digree == 8) {
				matrix.postRotate(270);
			}
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError oom) {}

		btn_upload.setVisibility(View.VISIBLE);
		touchImgView.initTouchImageView(this, bmp);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// True means initNaviBar has not run yet, so a camera or picker result is still
		// outstanding.
		outState.putBoolean(STATE_WAITING_RESULT, touchImgView == null);
		if (mCurrentPhotoFile != null) {
			outState.putString(STATE_PHOTO_FILE, mCurrentPhotoFile.getPath());
		}
	}

	/**
	 * 从activity中返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap;
		// Any other result code, such as a cancelled camera or picker, closes the activity.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CAMERA_WITH_DATA:// 相机
					initNaviBar();
					if (mCurrentPhotoFile != null) {
						// The full camera image is read from the output file at about PIX_IMG_MAX
						// pixels; a 4000x3000 photo decodes at sample size 4.
						bitmap = CropFileUtils.tryGetBitmap(mCurrentPhotoFile.getPath(), -1, CropFileUtils.PIX_IMG_MAX);
						if (bitmap != null) {
							initView(bitmap);
						} else {
							T.showShort(this, "未在存储卡中找到这个文件");
						}
					} else {
						T.showShort(this, "未在存储卡中找到这个文件");
					}
					break;
				case PHOTO_PICKED_WITH_DATA:// 相册
					initNaviBar();
					if (data != null) {
						Uri originaluri = data.getData();
						if(originaluri == null) {
							T.showLong(this, "未获取到图片");
							break;
						}
						// The gallery returns a URI, which is turned into a file path so the same
						// decoder and EXIF reader can work on it.
						String realPath = CustfFileUtils.getPathFromAlbumUri(this,originaluri);
						if (!TextUtils.isEmpty(realPath)) {
							bitmap = CropFileUtils.tryGetBitmap(realPath, -1, CropFileUtils.PIX_IMG_MAX);
							if (bitmap != null) {
								initViewAlbum(bitmap, realPath);
							} else {
								T.showShort(this, "未在存储卡中找到这个文件");
							}
						} else {
							T.showShort(this, "未在存储卡中找到这个文件");
						}
					} else {
						T.showShort(this, "未在存储卡中找到这个文件");
					}
					break;
				default:
					T.showLong(this, "未获取到图片");
					break;
			}
		} else {
			// 取消拍照或取消从相册选取
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the DATA column of the first row, or null when the URI has no authority or the query
	 * gives no cursor.
	 */
	public String getPath(Uri uri) {
		String uriAuthority = uri.getAuthority();
		if(TextUtils.isEmpty(uriAuthority))
			return null;

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String returnValue = cursor.getString(column_index);

		if (cursor != null) {
			cursor.close();
		}
		return returnValue;
	}

	/**
	 * 监听cancel返回键
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first back press finishes; repeats and key-up events get the default
			// handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				finish();
				return true;
			}
			return super.dispatchKeyEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private class BtnGobackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 保存图片监听
	 */
	private class BtnSaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bitmap bit = touchImgView.getAvatarBitmap();
			if (bit != null) {
				try {
					CropFileUtils.saveBitmap(PHOTO_PATH, mFileName, bit);
					Intent data = new Intent();
					data.putExtra(INTENT_FILENAME, mFileName);
					// RESULT_OK and the file name are set only after the write succeeds; finally
					// closes the activity either way.
					setResult(RESULT_OK, data);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					T.showShort(ImageProcessingActivity.this, "找不到文件");
				} catch (IOException e) {
					e.printStackTrace();
					T.showShort(ImageProcessingActivity.this, "图片保存出错");
				} finally {
					finish();
				}
			} else {
				T.showShort(ImageProcessingActivity.this, "找不到图片");
				finish();
			}
		}
	}

	protected void doTakePhoto() {
		try {
			// The camera writes straight into this file, so onActivityResult reads it back from
			// mCurrentPhotoFile.
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);// 用传入的名称给拍得的图片命名

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			if (Build.VERSION.SDK_INT >= 24) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri fileProviderUri = FileProvider.getUriForFile(this, "com.cyvonia.cam.android.phone.fileprovider",mCurrentPhotoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
			} else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
			}
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			T.showShort(this, "未找到系统相机程序");
		}
	}

	/**
	 * 拍照获取图片
	 * <br>运行环境: * mobile
	 */
	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		// Needs mounted storage, then takes the photo only after the permission listener reports a
		// grant; a denial opens a settings dialog.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			NewPhotoUitl.cameraIsCanUse(this, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					doTakePhoto();
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
					super.onPermissionDenied(permissions);
					Helper.showGoSettingDlg(ImageProcessingActivity.this,permissions);
				}
			});
		} else {
			//没有储存卡
			T.showShort(this, "没有可用的存储卡");
		}
	}

	/**
	 * 获得本地图片
	 * <br>运行环境: * mobile
	 */
	private void doPickPhoto() {
		try {
			// 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
			Intent i = new Intent(Intent.ACTION_PICK, null);
			// Limits the picker to image types; the chosen URI returns under
			// PHOTO_PICKED_WITH_DATA.
			i.setType("image/*");
			startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			T.showShort(this, "没有找到相册程序");
		}
	}

}
