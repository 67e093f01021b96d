/*
 * Shows a full-screen camera QR scanner and also lets the user decode a QR code from one image
 * picked in an album screen. Both paths hand the decoded text to goByResult, which opens a login
 * confirmation screen when the text starts with that screen's URL_PREFIX, or a web view screen
 * otherwise, and then closes this screen. The camera is tied to the lifecycle: it starts in
 * onCreate only when the camera permission is held or after the user grants it through a dialog,
 * stops in onStop, restarts in onRestart if the permission is held, and is released in onDestroy.
 * A camera open error shows one reused dialog that leads to the app's system settings page.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bertsir.zbar.utils.QRUtils;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.view.WebViewActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanQrCodeActivity extends BaseWatcherActivity implements
		QRCodeView.Delegate {
	/**
	 * Application singleton, used here only to read the layout proportions applied to the title
	 * bar.
	 */
	private CAMApp app;
	private LayoutProportion lp;
	private	QRCodeView mQRCodeView;
	private RelativeLayout baffleLayout;
	/**
	 * Only the camera permission; onCreate and onRestart check this same array, so both decide on
	 * the same condition.
	 */
	private final String[] permissions={
			Manifest.permission.CAMERA
	};
	/**
	 * Built on the first camera open error and reused afterwards, so repeated errors show the same
	 * dialog instead of stacking new ones.
	 */
	private CustomDialog blueDialog;
	private static final String TAG = "ScanQrCodeActivity";
	private String backText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scanqrcodelogin);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		// Read before initUI because initUI uses it to replace the back button label when it is
		// non-empty.
		backText = getIntent().getStringExtra("back");
		initUI();


		// The camera starts only once the permission is held; otherwise the user is asked first,
		// and declining leaves the preview unstarted until onRestart finds the permission held.
		List<String> reqPermissions= PermissionUtil.check(this, permissions);
		if (reqPermissions.size()>0){
			final CustomDialog mDialog = new CustomDialog(ScanQrCodeActivity.this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n扫一扫功能需要使用相机，是否申请相机权限？\n");
			mDialog.setCancelable(false);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					mDialog.dismiss();

					// The granted callback runs the same start sequence as the else branch below,
					// so the preview comes up without leaving the screen.
					NewPhotoUitl.scanIsCanUse(ScanQrCodeActivity.this,new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							// Order matters: open the camera, draw the scan frame, then begin
							// decoding; decoded text arrives in onScanQRCodeSuccess.
							mQRCodeView.startCamera();
							mQRCodeView.showScanRect();
							mQRCodeView.startSpot();

						}

						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
							super.onPermissionDenied(noPermissions);
							// A second dialog offers the settings page; declining it leaves the
							// scanner without a preview.
							final CustomDialog mSubDialog = new CustomDialog(ScanQrCodeActivity.this);
							mSubDialog.setCanceledOnTouchOutside(true);
							mSubDialog.setTitle("提示");
							mSubDialog.setMessage("已禁用了摄像头权限，是否进行设置？");
							mSubDialog.setCancelable(false);
							mSubDialog.setPositiveButton(R.string.dialog_yes,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The request code is passed to the settings helper, but
									// onActivityResult only handles FORRESULT_PICK; onRestart
									// starts the camera on return from settings.
									MobileSettingUtil.gotoPermissionSettings(ScanQrCodeActivity.this,1024);
									mSubDialog.dismiss();
								}
							});
							mSubDialog.setNegativeButton(R.string.dialog_no,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mSubDialog.dismiss();
								}
							});
							mSubDialog.showDialog();
						}
					});
				}
			};
			mDialog.setPositiveButton(R.string.dialog_yes, listener);
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}else {
			mQRCodeView.startCamera();
			mQRCodeView.showScanRect();
			mQRCodeView.startSpot();
		}
	}

	private void initUI() {
		// The layout view must be a ZXingView, and this activity receives its decode and camera
		// error callbacks.
		mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
		mQRCodeView.setDelegate(this);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		View baffleView=LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar=(ProgressBar)baffleView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);
		backLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goback();
			}
		});
		ImageView gobackMore = (ImageView) findViewById(R.id.back_list_img);
		TextView tv_back=(TextView)findViewById(R.id.tv_back);
		if (!TextUtils.isEmpty(backText)){
			tv_back.setText(backText);
		}
		// Title bar and back icon are sized from the shared layout proportions rather than from
		// the layout file.
		titleLayout.getLayoutParams().height = lp.titleH;
		gobackMore.getLayoutParams().height = lp.title_backH;
		gobackMore.getLayoutParams().width = lp.title_backW;

		findViewById(R.id.albumLay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent();
					intent.setClass(ScanQrCodeActivity.this, PhotoActivity.class);
					// Asks the picker for at most one photo, with MAX_NUM 1 and PIC_NUM 0;
					// onActivityResult then reads only element 0 of the returned PATHS list.
					int MaxNum = 1;
					int PiccNum = 0;
					intent.putExtra(PhotoActivity.PIC_NUM, PiccNum);
					intent.putExtra(PhotoActivity.MAX_NUM, MaxNum);
					startActivityForResult(intent, FORRESULT_PICK);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				catch (ActivityNotFoundException e) {
					T.showShort(ScanQrCodeActivity.this, "没有找到相册程序");
				}

			}
		});
	}
	/**
	 * Request code 1001, the only one onActivityResult acts on.
	 */
	private final int FORRESULT_PICK=1001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both a RESULT_OK and this request code are required; a cancelled pick or any other
		// request falls through with no action.
		if (RESULT_OK == resultCode&&requestCode==FORRESULT_PICK) {
			if (data != null) {
				ArrayList<String> selectedPhotos = data.getStringArrayListExtra(PhotoActivity.PATHS);
				try {
					// A null or empty decode result shows a message and keeps the scanner open;
					// any exception while reading the path or decoding is printed and the screen
					// also stays open.
					String qrCode = QRUtils.getInstance()
							.decodeQRcodeByZxing(selectedPhotos.get(0));
					CAMLog.i(TAG,"qrCode:"+qrCode);
					if (TextUtils.isEmpty(qrCode)) {
						T.showLong(ScanQrCodeActivity.this, "无可识别内容");
						return;
					}
					goByResult(qrCode);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			} else {
				T.showShort(ScanQrCodeActivity.this, "获取图片失败");
			}
		}
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		// The camera is stopped before navigating so no further frames are decoded while the next
		// screen opens.
		mQRCodeView.stopCamera();
		CAMLog.i(TAG,"onScanQRCodeSuccess:"+result);
		vibrate();
		goByResult(result);
	}

	private void goByResult(String result) {
		Intent intent = new Intent();
		// Routing example: text beginning with URL_PREFIX goes to the confirmation screen under
		// "extra_data"; anything else, such as an ordinary web link, goes to the web view under
		// "webData".
		if (result.startsWith(ScanLoginConfirmActivity.URL_PREFIX)){
			intent.setClass(ScanQrCodeActivity.this,
					ScanLoginConfirmActivity.class);
			intent.putExtra("extra_data", result);
		} else {
			intent.setClass(ScanQrCodeActivity.this, WebViewActivity.class);
			intent.putExtra("webData", result);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		// Finishing here means pressing back on the next screen does not return to the scanner.
		finish();
	}

	@Override
	public void onScanQRCodeOpenCameraError(Exception e) {
		CAMLog.e(TAG,"打开相机出错:"+e);
		if (blueDialog==null){
			blueDialog = new CustomDialog(this);
			blueDialog.setCancelable(false);
			blueDialog.setCanceledOnTouchOutside(false);
			blueDialog.setTitle("提示");
			blueDialog.setMessage("相机打开失败，请查看是否禁用了相机权限。");
			blueDialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens this app's details page in system settings so the user can enable the
					// camera permission.
					startActivity(getAppDetailSettingIntent());
					blueDialog.dismiss();
				}
			});
		}
		blueDialog.showDialog();
	}

	@Override
	protected void onStop() {
		// Releases the camera whenever the screen is hidden; onRestart starts it again on return.
		mQRCodeView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the preview only if the permission is now held, which covers returning from the
		// settings page after granting it.
		if (PermissionUtil.check(this, permissions).size() == 0) {
			mQRCodeView.startCamera();
			mQRCodeView.showScanRect();
			mQRCodeView.startSpot();
		}
	}

	@Override
	protected void onDestroy() {
		// The scanner view is released before the activity's own teardown.
		mQRCodeView.onDestroy();
		 super.onDestroy();
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A 200 ms vibration confirms a successful scan.
		vibrator.vibrate(200);
	}


	/**
	 * Shared by the back area and the hardware back key, so both close the screen with the same
	 * slide-right animation.
	 */
	private void goback() {
		ScanQrCodeActivity.this.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			// Returning true consumes the back key so only goback handles it.
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds an intent for this package's application details screen; NEW_TASK lets it start as
	 * its own task.
	 */
	private Intent getAppDetailSettingIntent() {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		return localIntent;
	}
}
