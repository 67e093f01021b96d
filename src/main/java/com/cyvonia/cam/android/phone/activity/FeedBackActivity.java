/*
 * Collects a user's free-text feedback, posts it to the server as JSON with device and app
 * details, and can then pass zipped crash logs to UploadCrashLogService. onCreate wires the views,
 * makes sure the crash-log folder exists, opens the keyboard, and asks about location permissions
 * if any are missing. A send click, debounced by SendListener, builds the request with getJsonObj
 * and runs DoUserFeedback. Its onPostExecute reads the returned feedbackid and, if the crash
 * folder held files, zips them off the UI thread before starting the upload service. The
 * currentDate field links these steps: getJsonObj sets it and the upload reuses the same value.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.service.UploadCrashLogService;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.AndroidDeviceInfo;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.DirTraversal;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.ZipUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseWatcherActivity {    
	private final String TAG = FeedBackActivity.class.getSimpleName();
	private RelativeLayout title = null;
	private RelativeLayout baffleLayout = null;
	private RelativeLayout baffle = null;
	private TextView send = null;
	private ImageView back = null;
	private RelativeLayout backLayout = null;
	private EditText contentText = null;
	private TextView numTipText = null;
	private CAMApp app = null;
	private RequestURL urlObj = null;
	private LayoutProportion proportion = null;
	/**
	 * Character cap that EditWatcher enforces; it is also the starting value of the
	 * remaining-count label.
	 */
	public static final int MAX_FONT_NUM = 1000;
	public static final String SUFFIX_ZIP = ".zip";
	public static final String VERIFY_NULL = "反馈内容不能为空";
	/**
	 * Each getJsonObj call overwrites this with the server time in milliseconds, so "0" only
	 * remains if no request was built.
	 */
	private String currentDate = "0";
	/**
	 * Crash-log folder on external storage. Whether it holds files decides if a crash upload is
	 * flagged, and the zip is written into the same folder.
	 */
	private final String path = 	Environment.getExternalStorageDirectory().getAbsolutePath()+"/examplecorp/crash/";
	@Override
	protected void onCreate(Bundle arg0) {
		CheckHitUtil.initSystemBar(FeedBackActivity.this);
		super.onCreate(arg0);
		setContentView(R.layout.activity_feedback);
		app = (CAMApp) getApplication();
		urlObj = app.getRequestUrl();
		proportion = app.getProportion();
		// Falls back to the config-based URL object when the application holds none; on
		// ConfigException urlObj stays null.
		if (urlObj == null) {
			try {
				urlObj = app.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
			}
		}
		// initLayout must run before initLayoutSize, which reads the views it looks up.
		initLayout();
		initLayoutSize();
		// The folder is created up front so that later listing and zip writing have a directory to
		// work in.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The 300 ms delay gives the layout time to attach before focus and the soft keyboard are
		// requested.
		contentText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				contentText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm!=null) {
					imm.showSoftInput(contentText, 0);
				}
			}
		}, 300);
		final String[] permissions = {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION};
		// The dialog appears only when at least one of the two location permissions is missing;
		// buildDeviceInfo needs them to read the cell location.
		List<String> noPermissions=PermissionUtil.check(this,permissions);
		if (noPermissions.size()>0) {
			final CustomDialog mDialog = new CustomDialog(this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n反馈内容时是否允许获取位置信息并提交？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// The grant callback does nothing extra; a later send simply finds the
					// permission in place.
					Helper.getPermission(FeedBackActivity.this, permissions, new PermissionManager.PermissionsListener() {
						
						@Override
						public void onPermissionGranted() {
						}
						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermission) {
							super.onPermissionDenied(noPermission);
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
		}
		
	}
	private void initLayout() {
		title = (RelativeLayout) findViewById(R.id.feedback_title);
		send = (TextView) findViewById(R.id.feedback_send);
		backLayout = (RelativeLayout) findViewById(R.id.feedback_back_layout);
		back = (ImageView) findViewById(R.id.feedback_back);
		contentText = (EditText) findViewById(R.id.feedback_edittext);
		numTipText = (TextView) findViewById(R.id.feedback_edit_numtip);
		numTipText.setText(MAX_FONT_NUM+"");
		baffleLayout = (RelativeLayout) findViewById(R.id.feedback_baffle_plate);		
		// The progress overlay is inflated on its own, added to its container and hidden until a
		// send starts.
		baffle = (RelativeLayout) LayoutInflater.from(FeedBackActivity.this)
				.inflate(R.layout.baffle_plate, null);
		ProgressBar progress1 = (ProgressBar)baffle.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress1);
		baffleLayout.addView(baffle);
		baffle.setVisibility(View.GONE);
	}
	private class SendListener implements View.OnClickListener {
		private long lastClickTime;
		@Override
		public void onClick(View v) {
			// The debounce updates lastClickTime even for ignored clicks, so for taps at 0, 600
			// and 1400 ms only the first is accepted, since each gap is under 1000 ms.
			long timeD = System.currentTimeMillis() - lastClickTime;
			boolean fastDoubleClick = (timeD < 1000);
			lastClickTime = System.currentTimeMillis();
			if (!fastDoubleClick) {
				String content = contentText.getText().toString();
				Helper.hideInputMethod(FeedBackActivity.this, contentText);
				// trim makes text made only of whitespace count as empty.
				if (content == null||"".equals(content.trim())) {//反馈不能为空
					displayErrToast(VERIFY_NULL);
					return;
				}
				
				// The overlay stays visible until DoUserFeedback hides it on failure, or the
				// activity finishes on success.
				baffle.setVisibility(View.VISIBLE);
				// Any file in the crash folder counts. The flag is sent to the server and also
				// passed to the task so it knows whether to zip.
				boolean isHasCrashLog = DirTraversal.listLinkedFiles(path).size()==0?false:true;
				// getJsonObj also sets currentDate, so it must run before the task that later
				// forwards that value.
				StringEntity jsonObj = getJsonObj(content,isHasCrashLog);
				String url = urlObj.reqFeedback(app.getISMI(),app.getVersionCode());			
				HttpPost post = new HttpPost(url);	
				post.setEntity(jsonObj);								
				HttpJson httpJson = new HttpJson(post);
				// The handler and the task map are passed as null.
				new DoUserFeedback(FeedBackActivity.this, null, null,isHasCrashLog).execute(httpJson);
			}
		}
	}
	private class DoUserFeedback extends BaseAsyncTask {
		private boolean isHasCrashLog;
		public DoUserFeedback(Context context,
				Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> maps,boolean isHasCrashLog) {
			super(context, handler, maps);
			this.isHasCrashLog = isHasCrashLog;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task returns without touching the UI.
			if(isCancelled()){
				return;
			}
			if (Helper.check(result)) {
				try {
					int retcode = result.optInt("retcode", -1);
					CAMLog.v("respone UserFeedback", result.toString());
					// The feedbackid from the response ties the crash zip upload to this feedback
					// entry.
					final String serverPath = result.optString("feedbackid");// 得到反馈订单号
					if(!StringUtil.isEmpty(serverPath)&&isHasCrashLog){
						final String zipName = getZipName();
						final File zipFile = new File(path+zipName+SUFFIX_ZIP);
						// Zipping runs on a worker thread and lists the folder again at that
						// moment. The service is started back on the UI thread only after the zip
						// is written, and an IOException skips the upload.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									ZipUtils.zipFiles(DirTraversal.listLinkedFiles(path), zipFile);
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											uploadCrashLogZip(path+zipName+SUFFIX_ZIP, serverPath,currentDate);
										}
									});
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
						}).start();
						
					}
					// On success the activity finishes at once with RESULT_OK, while any zip
					// thread keeps running.
					Toast.makeText(FeedBackActivity.this, "提交成功，非常感谢您的反馈", Toast.LENGTH_SHORT).show();
					FeedBackActivity.this.setResult(RESULT_OK);
					FeedBackActivity.this.backAction();
				} catch (Exception e) {
					baffle.setVisibility(View.GONE);
				}
			} else {
				baffle.setVisibility(View.GONE);
				// The failure toast appends the server's explanation field when it has one.
				displayErrToast("提交失败 " + result.optString("explanation", ""));
			}
		}
	}
	/**
	 * Passes the user identity, feedbackid, zip path and the same currentDate that was sent with
	 * the feedback. The path parameter hides the path field.
	 */
	private void uploadCrashLogZip(String path ,String feedbackid, String currentDate) {
		Intent intent = new Intent(this,UploadCrashLogService.class);
		intent.putExtra("staffid", CAMApp.selfId);
		intent.putExtra("tenantid", app.getTenant());
		intent.putExtra("feedbackid", feedbackid);
		intent.putExtra("file",path);
		intent.putExtra("staffname",CAMApp.uname);
		intent.putExtra("currentdate",currentDate);
		startService(intent);
	}
	/**
	 * Returns null if building the JSON or the UTF-8 encoding fails.
	 */
	private StringEntity getJsonObj(String content , boolean uploadCrash) {
		JSONObject object = new JSONObject();
		StringEntity stringEntity = null;
		try {
			object.put("staffid", CAMApp.selfId);
			object.put("tenantid", app.getTenant());
			object.put("content", content);
			object.put("deviceinfo", buildDeviceInfo(this));
			object.put("appinfos", AndroidDeviceInfo.buildAppInfos(this));
			object.put("uploadcrash", uploadCrash);
			currentDate = String.valueOf(CAMApp.getServerTime().getTime());
			object.put("currentdate", currentDate);
			stringEntity = new StringEntity(object.toString(), "utf-8");
			CAMLog.v("respone UserFeedback", "JSONObject : "
					+ object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return stringEntity;
	}
	
	/**
	 * Gathers Build fields, the app version code and the IMEI. lac and cid are added only for a
	 * GSM cell location. A SecurityException, such as one thrown when location permission was
	 * refused, is swallowed, so the object is sent without those two fields. Returns null on
	 * JSONException.
	 */
	public static JSONObject buildDeviceInfo(Context context){
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put(
					"brand", Build.BRAND);
			deviceInfo.put(
					"manufacture", Build.MANUFACTURER);
			deviceInfo.put(
					"model", Build.MODEL);
			deviceInfo.put(
					"sysversion", Build.VERSION.SDK_INT);
			deviceInfo.put("hardware", Build.HARDWARE);
			deviceInfo.put("versioncode",CAMApp.getInstance().getVersionCode());
			deviceInfo.put("imei",AndroidDeviceInfo.getAndroidDeviceInfo(context).getImei());
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try{
				CellLocation cellLoc = telephonyManager.getCellLocation(); 
					if(cellLoc instanceof GsmCellLocation){ 
						GsmCellLocation  gsmCellLocation = (GsmCellLocation)cellLoc; 
						if(gsmCellLocation != null){
							int lac =  gsmCellLocation.getLac();
							int cid = gsmCellLocation.getCid();
							deviceInfo.put("lac", lac);
							deviceInfo.put("cid", cid);
						}
					}
			}catch(SecurityException e){
				e.printStackTrace();
			}
			CAMLog.v("respone feed",deviceInfo.toString());
			return deviceInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
		

	/**
	 * 获取zip文件命名
	 */
	private String getZipName(){
		// The name is formatted from CAMApp.getServerTime rather than the device clock.
		SimpleDateFormat sdf = DateFormatUtil.FILENAME_FULL_FORMATE;
		String name = sdf.format(CAMApp.getServerTime());
		CAMLog.v("respone",name);
		return name;
	}
	/**
	 * Shows the number of remaining characters and trims input past MAX_FONT_NUM. temp is set by
	 * onTextChanged, which runs before afterTextChanged for the same edit.
	 */
	private class EditWatcher implements TextWatcher {
		private int selectionStart;
		private int selectionEnd;
		private CharSequence temp;
		@Override
		public void afterTextChanged(Editable s) {
			// The counter can briefly go negative, for example 1001 characters gives -1, before
			// the trim below runs.
			int number = MAX_FONT_NUM - s.length();
			numTipText.setText(number + "");
			selectionStart = contentText.getSelectionStart();
			selectionEnd = contentText.getSelectionEnd();
			if (temp.length() > MAX_FONT_NUM) {
				try {
					// Removes the character just before the cursor, then resets the text and moves
					// the cursor back by one. Any exception here is ignored.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					contentText.setText(s);;
					contentText.setSelection(tempSelection);
				} catch (Throwable e) {
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// s is the live text, so temp holds the current length when afterTextChanged reads it.
			temp = s;
		}

	}

	private void initLayoutSize() {
		title.getLayoutParams().height = proportion.titleH;

		send.setOnClickListener(new SendListener());
		back.getLayoutParams().height = proportion.title_backH;
		back.getLayoutParams().width = proportion.title_backW;
		backLayout.setOnClickListener(new BackListener());
		int height = DensityUtil.getScreenHeight(this);
		// The minimum height is a quarter of the screen below the title bar. For example, a 1920
		// px screen with a 120 px title gives 450 px. max keeps the value from going negative.
		int minHeight = Math.max(0, (height - proportion.titleH) / 4);
		contentText.setMinHeight(minHeight);
		contentText.addTextChangedListener(new EditWatcher());
		findViewById(R.id.phoneTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This hard-coded number is dialled through CellPhoneApplication.takeCall.
				String phoneS = "4001234567";
				CellPhoneApplication.takeCall(FeedBackActivity.this, phoneS);
			}
		});
	}
	public void displayErrToast(String errTip) {
		Toast.makeText(this, errTip, Toast.LENGTH_SHORT).show();
	}
	private class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			backAction();
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of the back key is handled, so holding the key does not call
		// backAction again. Returning true stops the default back handling from also running.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0){
			backAction();
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * Shared by the back button, the back key and a successful send. The transition is set after
	 * finish so the screen slides out to the right.
	 */
	private void backAction(){
		FeedBackActivity.this.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
