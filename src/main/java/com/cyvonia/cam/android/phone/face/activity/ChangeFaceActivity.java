/*
 * Lets a user collect or replace a staff member's face photo, with the screen driven by the
 * numeric status of one CollectFace record held in applyFace. onCreate reads the staffid, project
 * ids and any existing record from the intent, and then initFace maps the record's status to a
 * status label, a button label and a click action. A new capture goes through PhotoUtil callbacks
 * that move the record to recognizing and hand it to FaceUploadService. Upload, download and
 * recognition progress returns as "serviceIntent" broadcasts, which FaceBroadcastReceiver applies
 * to the same applyFace field. Leaving by the back button or back key returns the record as the
 * activity result.
 */
package com.cyvonia.cam.android.phone.face.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.face.photo.PhotoUtil;
import com.cyvonia.cam.android.phone.face.service.FaceDownloadService;
import com.cyvonia.cam.android.phone.face.service.FaceUploadService;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 人脸变更
 */
@SuppressWarnings("deprecation")
public class ChangeFaceActivity extends BaseWatcherActivity {

	public static final String TAG = "mface";
	private LayoutProportion lp = null;
	private RelativeLayout naviLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private TextView titleText = null;
	private RelativeLayout backLayout = null;

	private NoScrollGrid photoGridView = null;
	private RelativeLayout photoGridViewLayout = null;
	private TextView reasonText = null;
	private Button mButton = null;
	private RelativeLayout baffler = null;

	private TextView statusText = null;
	private CollectFace applyFace = null;
	
	private PhotoUtil photoUtil = null;
	
	/**
	 * Button labels and status texts; each status number handled in initFace and the receiver is
	 * shown through one of these.
	 */
	private final String 
			COLLECT = "采集人脸",
			RE_UPLOAD = "上传照片",
			UNDO = "撤销",
			CHANGE = "更换照片",
			RE_COLLECT = "重新采集",
			NO = "状态：未采集",
			WAIT = "状态：待审批",
			PASS = "状态：使用中",
			REJECT = "状态：已驳回",
			
			UPLOAD_COMPRESS = "状态：待识别",
			UPLOAD_RECOGNIZE = "状态：识别中",
			UPLOAD_WAIT = "状态：待上传",
			UPLOAD_PROGRESS = "状态：上传中",
			RECOGNIZE_FAIL = "状态：识别失败",
			UPLOAD_FAIL = "状态：上传失败",
			
			BACK_COLLECT = "人脸采集";
	
	/**
	 * ARGB colours for the status text; the 0xff prefix makes them fully opaque.
	 */
	private final int
		BLACK = 0xff444444 ,
		RED = 0xffcf0000;          
	
	/**
	 * Created lazily by getUploadFileReceiver and kept so unRegisterBroadcastReceiver can pass the
	 * same instance that was registered.
	 */
	private FaceBroadcastReceiver broadcastReceiver =null;
	private ArrayList<String> projectIds;
	/**
	 * When non-empty, broadcasts for other staff are ignored, and a successful upload goes
	 * straight to in use (status 0) instead of awaiting approval (status 2).
	 */
	private String staffid;
	/**
	 * Defaults to true when the extra is absent; passed to PhotoUtil.showAvatarDialog on every
	 * collect click.
	 */
	private boolean isHidePickPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the system bar is set up before the base activity
		// initialises.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_collect);
		System.currentTimeMillis();
		Intent	intent = getIntent();
		staffid = intent.getStringExtra("staffid");
		// Unchecked cast; stays null when the caller sent no "projectids" extra, and that null is
		// then copied onto every record.
		projectIds = (ArrayList<String>) intent.getSerializableExtra("projectids");
		applyFace = (com.cyvonia.cam.android.phone.face.bean.CollectFace) intent
				.getSerializableExtra("object");
		isHidePickPhoto = getIntent().getBooleanExtra("isHidePickPhoto", true);
		// Order matters: initView creates photoUtil and looks up the views, initFace reads them to
		// show the status, and listener then attaches the upload callback to that photoUtil.
		initView();
		initFace();//根据人脸采集状态更新界面
		listener();
	}
	
	@Override
	protected void onResume() {
		// Registers on every resume, reusing the single receiver instance from
		// getUploadFileReceiver.
		registerBroadcastReceiver();
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered, so any Throwable is
		// swallowed to let super.onDestroy still run.
		try {
			unRegisterBroadcastReceiver();
		} catch (Throwable e) {
		}
		
		super.onDestroy();
		
		
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. Request 3023 carries no data, 3024 forwards a
		// string array of urls, and 3025 resolves a picked content Uri to a file path; each is
		// sent as a Message to PhotoUtil's handler.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3023:
				photoUtil.getNotifyChangePhoto().sendEmptyMessage(3023);
				break;

			case 3024:
				String urls[] = data.getStringArrayExtra("urls");
				Message message = new Message();
				message.what = 3024;
				message.obj = urls;
				photoUtil.getNotifyChangePhoto().sendMessage(message);
				break;

			case 3025:
				Uri originalUri = data.getData(); // 获得图片的uri
				String urlpath = Tools.getPath(this, originalUri);
				// If the Uri cannot be resolved to a path, only a toast is shown and nothing
				// reaches PhotoUtil.
				if (!TextUtils.isEmpty(urlpath)) {
					Message message1 = new Message();
					message1.what = 3025;
					message1.obj = urlpath;
					photoUtil.getNotifyChangePhoto().sendMessage(message1);
				} else {
					T.showShort(this, "未在存储卡中找到这个文件");
				}
				break;
				
			default:
				break;
			}
		}

	}

	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		
		naviLayout = (RelativeLayout) findViewById(R.id.collect_title_layout);
		backIcon = (ImageView) findViewById(R.id.collect_back_icon);
		backText = (TextView) findViewById(R.id.collect_back_text);
		backLayout = (RelativeLayout) findViewById(R.id.collect_back_layout);
		titleText = (TextView) findViewById(R.id.collect_title);
		
		photoGridView = (NoScrollGrid) findViewById(R.id.collect_photo_grid);
		photoGridViewLayout = (RelativeLayout) findViewById(R.id.collect_photo_layout);
		statusText = (TextView) findViewById(R.id.collect_status);
		
		reasonText = (TextView) findViewById(R.id.collect_reject_reason);
		
		mButton = (Button) findViewById(R.id.collect_button);
		baffler = (RelativeLayout) findViewById(R.id.collect_baffle_plater_layout);
		
		Helper.setProgressFor6((ProgressBar)findViewById(R.id.collect_progressbar));
		
		backText.setText(BACK_COLLECT);
		titleText.setText(CHANGE);
		
		photoUtil = new PhotoUtil(ChangeFaceActivity.this, photoGridView);
		
		//调整控件大小
		naviLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		reasonText.getLayoutParams().width = (int) (lp.layoutW * 0.8);
		mButton.getLayoutParams().width = (int) (lp.layoutW * 0.8);
		mButton.getLayoutParams().height = (int) (lp.layoutW * 0.8 * 0.15);
		photoGridViewLayout.getLayoutParams().width = (int) (lp.layoutW * 0.95);
		photoGridViewLayout.getLayoutParams().height = (int) (lp.layoutW * 0.95 * 1.1124);
		
		backLayout.setOnClickListener(new BackListener());
		
	}
	
	private void listener(){
		// While visible, the overlay consumes clicks so that taps do not reach the views beneath
		// it during progress.
		baffler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				return;
			}
		});
		
		if(photoUtil != null){
			photoUtil.setUploadCallBack(new PhotoUtil.UploadCallBack() {		
				@Override
				public void onListenCompressStart() {
					if(photoGridViewLayout != null){
						photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
					}
					if(reasonText != null){
						reasonText.setVisibility(View.GONE);
					}
					if(photoUtil != null){
						photoUtil.removeface();
					}
					setText(statusText, UPLOAD_COMPRESS);
					if(applyFace != null){
						applyFace.projectIds = projectIds;
						applyFace.setStaffid(staffid);
						applyFace.setStatus(4);
					}
					proBarVisible();
				}
				
				@Override
				public void onListefilePath(String filePath) {
					proBarGone();
					if (StringUtil.isEmpty(filePath)) {
						applyFace.projectIds = projectIds;
						applyFace.setStaffid(staffid);
						applyFace.setStatus(5);
						T.showLong(ChangeFaceActivity.this, "获取照片失败，请重新采集");
						CAMApp.getInstance().putApplyFace(staffid, applyFace);
					} else {
						File file = new File(filePath);
						if (file.exists()) {
							proBarVisible();

							// Replaces applyFace with a fresh record, so fields from the previous
							// face, such as its fileId, are not carried over.
							initCollectObject();
							applyFace.projectIds = projectIds;
							applyFace.setStaffid(staffid);
							applyFace.setFilePath(filePath);
							// Keeps the text after the last slash, so "/sdcard/face/a.jpg" gives
							// "a.jpg".
							String fileName = filePath.substring(filePath.lastIndexOf("/") + 1,
									filePath.length());
							applyFace.setStatus(6);
							applyFace.setFileName(fileName);
							applyFace.setFileSize(file.length());
							// Each capture gets a new id: an MD5 of a random UUID.
							applyFace.setFaceId(MD5.encode(UUID.randomUUID().toString()));
							BitmapFactory.decodeFile(filePath);

							// The recognition result comes back later as a broadcast carrying the
							// "recongnize" extra, which whenRecogBack handles.
							goIntent(applyFace);
							setText(statusText, UPLOAD_RECOGNIZE);
							CAMApp.getInstance().putApplyFace(staffid, applyFace);
						} else {
							applyFace.projectIds = projectIds;
							applyFace.setStaffid(staffid);
							applyFace.setStatus(5);
							T.showLong(ChangeFaceActivity.this, "未在存储卡上找到这个照片，请 重新采集");
							CAMApp.getInstance().putApplyFace(staffid, applyFace);
						}
					}
					

				}
			});
			
		}
	}
	
	/**
	 * Only starts FaceUploadService with the record; unlike startUploadService it neither shows
	 * the overlay nor changes the status.
	 */
	private void goIntent(CollectFace bean) {
		
		Intent faceUpload = new Intent(this, FaceUploadService.class);
		faceUpload.putExtra("object", bean);
		startService(faceUpload);
	}
	private void initFace(){
		
		// A missing record means nothing was collected yet, so a fresh status 3 record is created
		// before the screen is set up.
		if (applyFace == null) {//未采集
			if(photoGridViewLayout != null){
				photoGridViewLayout.setBackgroundResource(R.drawable.tx);
			}
			
			initCollectObject();
			
			setText(statusText, NO);
			setTextColor(statusText, BLACK);
			setBtnText(COLLECT);
			if(mButton != null){
				mButton.setOnClickListener(new CollectFaceListener());
			}
			
		}else {
			if(photoGridViewLayout != null){
				photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
			}
			applyFace.projectIds = projectIds;
			applyFace.setStaffid(staffid);
			// Status 2 is the only case given UndoListener and status 9 the only one given
			// ReUploadListener. Statuses 3 and 4 both reset to a fresh uncollected record, so
			// processing interrupted at 4 starts over. Unlisted values leave the layout untouched.
			switch (applyFace.getStatus()) {
			case 0://使用中
				showPic(applyFace.getFilePath());
				
				setText(statusText, PASS);
				setTextColor(statusText, BLACK);
				setBtnText(RE_COLLECT);
				if(mButton != null){
					mButton.setOnClickListener(new CollectFaceListener());
				}
				break;
				
			case 1://已驳回
				showPic(applyFace.getFilePath());
				
				setText(statusText, REJECT);

				// The reason line is shown only when the server supplied a non-empty reason.
				if (reasonText != null) {
					if (!StringUtil.isEmpty(applyFace.getReason())) {
						reasonText.setVisibility(View.VISIBLE);
						setText(reasonText, "驳回原因："
								+ applyFace.getReason());
					}else {
						reasonText.setVisibility(View.GONE);
					}
				}
				
				
				setBtnText(RE_COLLECT);
				if(mButton != null){
					mButton.setOnClickListener(new CollectFaceListener());
				}
				break;
				
			case 2://待审批（人脸已提交成功）
				showPic(applyFace.getFilePath());
				
				setText(statusText, WAIT);
				setTextColor(statusText, BLACK);
				setBtnText(UNDO);
				if(mButton != null){
					mButton.setOnClickListener(new UndoListener());
				}
				break;
				
			case 3://未采集(未保存)
				if(photoGridViewLayout != null){
					photoGridViewLayout.setBackgroundResource(R.drawable.tx);
				}
				
				initCollectObject();
				
				setText(statusText, NO);
				setTextColor(statusText, BLACK);
				setBtnText(COLLECT);
				if(mButton != null){
					mButton.setOnClickListener(new CollectFaceListener());
				}
				
				if(photoUtil != null){
					photoUtil.removeface();
				}
				break;
				
			case 4://人脸识别
				
				if(photoGridViewLayout != null){
					photoGridViewLayout.setBackgroundResource(R.drawable.tx);
				}
				
				initCollectObject();
				
				setText(statusText, NO);
				setTextColor(statusText, BLACK);
				setBtnText(COLLECT);
				if(mButton != null){
					mButton.setOnClickListener(new CollectFaceListener());
				}
				
				if(photoUtil != null){
					photoUtil.removeface();
				}
				break;
				
			// The earlier photo stays visible, but the labels offer a new collection.
			case 5://重新采集
				proBarGone();
				
				if(photoGridViewLayout != null){
					photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
				}
				
				showPic(applyFace.getFilePath());
				
				setText(statusText, NO);
				setTextColor(statusText, BLACK);
				setBtnText(COLLECT);
				if(mButton != null){
					mButton.setOnClickListener(new CollectFaceListener());
				}
				break;
				
			case 6://识别中
				proBarVisible();
				
				if(photoGridViewLayout != null){
					photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
				}
				
				showPic(applyFace.getFilePath());
				
				setText(statusText, UPLOAD_RECOGNIZE);
				setTextColor(statusText, BLACK);
				setBtnText(COLLECT);
				if(mButton != null){
					mButton.setOnClickListener(new CollectFaceListener());
				}
				break;
				
			case 8://上传中
				proBarVisible();
				
				if(photoGridViewLayout != null){
					photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
				}
				
				showPic(applyFace.getFilePath());
				
				setText(statusText, UPLOAD_PROGRESS);
				setTextColor(statusText, BLACK);
				setBtnText(COLLECT);
				if(mButton != null){
					mButton.setOnClickListener(new CollectFaceListener());
				}
				break;
				
			case 9://上传失败
				proBarGone();
				
				if(photoGridViewLayout != null){
					photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
				}
				
				showPic(applyFace.getFilePath());
				
				setText(statusText, UPLOAD_FAIL);
				setBtnText(RE_UPLOAD);
				if(mButton != null){
					mButton.setOnClickListener(new ReUploadListener());
				}
				break;
				
			case 7://人脸识别失败
				proBarGone();
				
				if(photoGridViewLayout != null){
					photoGridViewLayout.setBackgroundResource(R.drawable.bg_gray);
				}
				
				showPic(applyFace.getFilePath());
				
				setText(statusText, RECOGNIZE_FAIL);
				setTextColor(statusText, BLACK);
				setBtnText(COLLECT);
				if(mButton != null){
					mButton.setOnClickListener(new CollectFaceListener());
				}
				break;
				
			default:
				break;
			}

		}
	}
	
	private void registerBroadcastReceiver() {
		// Listens for the app's "serviceIntent" action; from API 33 the NOT_EXPORTED flag limits
		// delivery to broadcasts sent from inside the app.
		IntentFilter upFile = new IntentFilter("serviceIntent");
		broadcastReceiver = getUploadFileReceiver();
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, upFile, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, upFile);
		}
	}

	private void unRegisterBroadcastReceiver() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}

	}
	private FaceBroadcastReceiver getUploadFileReceiver() {
		if (broadcastReceiver == null) {
			broadcastReceiver = new FaceBroadcastReceiver();
		}
		return broadcastReceiver;
	}
	
	private class FaceBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Direction 1 means upload and 2 means download; -1 marks a missing int extra for both
			// direction and recognition.
			final CollectFace face = (CollectFace)intent.getSerializableExtra("object");
			int broadcastDirection = intent.getIntExtra("broadcastDirection", -1);
			int recongnize = intent.getIntExtra("recongnize", -1);
			if (face != null) {
				// A recognition result takes priority: only its code is used, and the rest of the
				// broadcast is dropped.
				if(recongnize != -1){
					whenRecogBack(recongnize);
					return ;
				}
				// Broadcasts for faces flagged as collected are ignored. When a staffid was passed
				// in, a broadcast for another staff member is ignored too, and applyFace is kept.
				if (!face.isCollect()) {
					// The currently shown record is kept so it can be restored when the broadcast
					// belongs to another staff member.
					CollectFace shownFace = applyFace;
					applyFace = null;
					applyFace = new CollectFace();
					if(!StringUtil.isEmpty(staffid)){
						if(staffid.equals(face.getStaffid())){
							applyFace = face;
						}else {
							applyFace = shownFace;
							return;
						}
					}else {
						applyFace = face;
					}
					
					
					switch (broadcastDirection) {
					
					case 1://上传
						// Upload file statuses: 2 means in progress (record 8), 3 or 5 means
						// failure (record 9 with a retry button), and 6 means success.
						switch (face.getFileStatus()) {
						case 2:
							proBarVisible();
							setText(statusText, UPLOAD_PROGRESS);
							if(applyFace != null){
								applyFace.setStatus(8);
							}
							break;
							
						case 3:
						case 5:
							proBarGone();
							T.showLong(ChangeFaceActivity.this, "照片上传失败");		
							setText(statusText, UPLOAD_FAIL);
							setBtnText(RE_UPLOAD);
							if(mButton != null){
								mButton.setOnClickListener(new ReUploadListener());
							}
							applyFace.setStatus(9);
							break;

						case 6:
							proBarGone();
							
							// Rebuilds the local path from the server fileId so that showPic can
							// later find the uploaded image on disk.
							String fileName = PhotoTransfer.getCamSuffixPicName(applyFace.getFileId());
							applyFace.setFilePath(FileUtils.getFaceCollFilePathDir() + "/"
									+ fileName);

							T.showLong(ChangeFaceActivity.this, "照片上传成功");
							
							if (StringUtil.isEmpty(staffid)) {
								setText(statusText, WAIT);
								setBtnText(UNDO);
								if(mButton != null){
									mButton.setOnClickListener(new UndoListener());
								}
								applyFace.setStatus(2);
								
								// The global faceSetting is moved to 3 only when it is already
								// positive; zero or negative values are left alone.
								if(CAMApp.faceSetting > 0){
									CAMApp.faceSetting = 3;
								}
								
							}else {
								setText(statusText, PASS);
								setBtnText(CHANGE);
								if(mButton != null){
									// With a staffid, the button opens a fresh instance of this
									// screen to replace the face again.
									mButton.setOnClickListener(new JumpActivityListener());
								}
								applyFace.setStatus(0);
							}
							break;
						default:
							break;
						}
						
						
						break;
					case 2://下载
						// Download file statuses: 8 means in progress, 10 means done (the file is
						// shown by its name in the face directory), and 11 means failure.
						switch (face.getFileStatus()) {
						case 8:
							proBarVisible();
							break;
						case 10:
							proBarGone();
							// Posting defers setFace until after the current broadcast has been
							// handled on the main thread.
							new Handler().post(new Runnable() {
								
								@Override
								public void run() {
									if(photoUtil != null){
										photoUtil.setFace(FileUtils.getFaceCollFilePathDir() + "/"
												+ face.getFileName());
									}
								}
							});
							
							break;
						case 11:
							proBarGone();
							T.showLong(ChangeFaceActivity.this, "加载照片失败");
							break;
						default:
							break;
						}
						
						
						break;

					default:
						break;
					}
					
				}
			}

		}

	}
	
	/**
	 * Maps a recognition result message: what 1 moves to uploading (status 8) and starts the
	 * upload, and any other value marks recognition failed (status 7).
	 */
	private class RecogHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			proBarGone();
			if(msg != null){
				if(msg.what == 1){
					if(applyFace != null){
						applyFace.setStatus(8);
					}
					startUploadService();
					setText(statusText, UPLOAD_PROGRESS);
				}else {
					setText(statusText, RECOGNIZE_FAIL);
					T.showLong(ChangeFaceActivity.this, "人脸识别失败");
					if(applyFace != null){
						applyFace.setStatus(7);
					}
				}
			}
		}

	}
	
	/**
	 * On success only the label changes and the overlay stays up for the upload; on failure the
	 * overlay is hidden and the status becomes 7.
	 */
	private void whenRecogBack(int what){
		if(applyFace != null){
			if(what == 1){
				setText(statusText, UPLOAD_PROGRESS);
			}else {
				proBarGone();
				setText(statusText, RECOGNIZE_FAIL);
				T.showLong(ChangeFaceActivity.this, "人脸识别失败");
				applyFace.setStatus(7);
			}
		}
	}
	
	/**
	 * Always replaces applyFace with a new uncollected record (status 3) that is tied to the
	 * current staff and projects.
	 */
	private void initCollectObject() {
		applyFace = new CollectFace();
		applyFace.projectIds = projectIds;
		applyFace.setCollect(false);
		applyFace.setStaffid(staffid);
		applyFace.setStatus(3);
		
	}
	
	//byte数组
		public byte[] getImgByteArray(Bitmap bmp){
		    // Encodes the bitmap as JPEG at quality 100 and keeps the whole result in memory.
		    ByteArrayOutputStream bos=new ByteArrayOutputStream();
		    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		    return bos.toByteArray();
		}
	
	/**
	 * The baffler layout doubles as the progress overlay, so hiding it also re-enables touches on
	 * the screen.
	 */
	private void proBarGone(){
		if(baffler != null){
			baffler.setVisibility(View.GONE);
		}
	}
	
	private void proBarVisible(){
		if(baffler != null){
			baffler.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns applyFace to the caller; status 0 also sets should_finish. At status 4 the toast is
	 * shown, but the activity still finishes.
	 */
	private void whenBack(){
		if(applyFace != null && applyFace.getStatus() == 4){
			T.showLong(ChangeFaceActivity.this, "处理中，请稍等");
		}
		
		Intent intent = new Intent();
		intent.putExtra("object", applyFace);
		if (applyFace.getStatus() == 0) {
			intent.putExtra("should_finish", true);
		}
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	class BackListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			whenBack();
		}
		
	}
	
	/**
	 * Empty content and missing views are both skipped, so the current text is kept rather than
	 * cleared.
	 */
	private void setText(TextView text, String content) {
		if (!StringUtil.isEmpty(content)) {
			if (text != null) {
				text.setText(content);
			}
		}
	}
	
	private void setTextColor(TextView text, int color) {
		if (text != null) {
			text.setTextColor(color);
		}

	}
	
	private void setBtnText(String content) {
		if (!StringUtil.isEmpty(content)) {
			if (mButton != null) {
				mButton.setText(content);
			}
		}
	}
	
	class CollectFaceListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (photoUtil != null) {
				// Opens PhotoUtil's dialog; its choice comes back through onActivityResult with
				// codes 3023 to 3025.
				photoUtil.showAvatarDialog(isHidePickPhoto);
			}
		}

	}
	
	class JumpActivityListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			System.currentTimeMillis();
			jumpChangeFaceActivity();
		}

	}
	
	class UndoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			postUndo();
		}

	}
	
	class ReUploadListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startUploadService();
		}

	}
	/**
	 * Sends the record's faceId to the server; UndoHandler receives the JSON reply and hides the
	 * overlay.
	 */
	private void postUndo(){
		if(applyFace != null){				
			FaceHttp.post(this, new UndoHandler(), applyFace.getFaceId());
			proBarVisible();
		}
	}
	
	/**
	 * Shows the local file when it exists. Otherwise the image is downloaded when the record has a
	 * fileId, and with neither, nothing is shown.
	 */
	private void showPic(String filePath){
		if (StringUtil.isEmpty(filePath)) {
			if (applyFace == null || StringUtil.isEmpty(applyFace.getFileId())) {
				
			} else {
				startDownloadService();
			}
		} else {
			File f = new File(filePath);
			if (f.exists()) {
				if(photoUtil != null){
					photoUtil.setFace(filePath);
				}
			}else {
				if (applyFace == null || StringUtil.isEmpty(applyFace.getFileId())) {
				} else {
					startDownloadService();
				}
			}
		}
	}
	
	/**
	 * The overlay stays up until a download broadcast with file status 10 or 11 hides it.
	 */
	private void startDownloadService(){
		Intent faceDow = new Intent(this, FaceDownloadService.class);
		faceDow.putExtra("object", applyFace);
		startService(faceDow);
		proBarVisible();
	}
	
	/**
	 * Status 8 is set after the service starts, so a null record does nothing.
	 */
	private void startUploadService() {
		if(applyFace != null){
			proBarVisible();
			Intent facePost = new Intent(this, FaceUploadService.class);
			facePost.putExtra("object", applyFace);
			startService(facePost);
			applyFace.setStatus(8);
		}
	}
	
	/**
	 * The new instance gets no "object" extra, so its initFace starts from a fresh uncollected
	 * record; isHidePickPhoto is not passed and falls back to true.
	 */
	private void jumpChangeFaceActivity(){
		Intent intent = new Intent(this, ChangeFaceActivity.class);
		intent.putExtra("projectids", projectIds);
		intent.putExtra("staffid", staffid);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * A reply that Helper.check accepts resets the screen to a fresh uncollected record. Otherwise
	 * the server's "explanation" text is shown, or a generic failure message when that text is
	 * empty.
	 */
	private class UndoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			proBarGone();
			JSONObject j = null;
			if (msg != null && msg.obj != null) {
				j = (JSONObject) msg.obj;
				if (j != null) {
					if (Helper.check(j)) {
						T.showShort(ChangeFaceActivity.this, "撤销成功");
						
						applyFace = null;
						initCollectObject();
						applyFace.setStatus(3);
						if(photoGridViewLayout != null){
							photoGridViewLayout.setBackgroundResource(R.drawable.tx);
						}
						
						setBtnText(COLLECT);
						setText(statusText, NO);
						mButton.setOnClickListener(new CollectFaceListener());
						
						if(photoUtil != null){
							photoUtil.removeface();
						}
					} else {

						String msgss = j.optString("explanation");
						if (!StringUtil.isEmpty(msgss)) {
							T.showLong(ChangeFaceActivity.this, msgss);
						}else {
							T.showLong(ChangeFaceActivity.this, "撤销失败");
						}
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button, so a result is always set before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
