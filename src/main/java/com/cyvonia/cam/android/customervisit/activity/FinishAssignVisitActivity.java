/*
 * Lets the current user complete an assigned customer visit. It shows the visit passed in under
 * EXTRA_ASSIGN_VISIT and collects a written report, up to nine photos, the current located address
 * and any selected customer markets, then sends them with FinishAssignVisitTask. onCreate builds
 * and sizes the views, prepares the photo grid, starts a repeating location client and fills the
 * fields from the visit bean, in that order. Photos from the camera, the album or the preview
 * screen are compressed and added to the grid through handlers, with camIndex and isMax tracking
 * the trailing add tile. Submission checks the inputs, may ask for confirmation, and finishHandler
 * closes the screen on success.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customervisit.adapter.RecentMarketAdapter;
import com.cyvonia.cam.android.customervisit.bean.AssignVisitBean;
import com.cyvonia.cam.android.customervisit.bean.CusMarketBean;
import com.cyvonia.cam.android.customervisit.task.FinishAssignVisitTask;
import com.cyvonia.cam.android.customervisit.task.GetCusMarketsTask;
import com.cyvonia.cam.android.customervisit.util.ConvertUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.newlog.event.AdressListener;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoShowAdapter;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.CheckMemoView;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FinishAssignVisitActivity extends NavigationBaseActivity {
	
	/**
	 * Intent key for the AssignVisitBean to complete; read in onCreate and reused when the detail
	 * screen is opened after a successful submit.
	 */
	public static final String EXTRA_ASSIGN_VISIT = "extra_assign_visit";	
	/**
	 * Intent key for the caller kind; when it equals EXTRA_FROM_ADD, the success path updates the
	 * bean and opens AssignVisitDetailActivity instead of only returning a result.
	 */
	public static final String EXTRA_FROM = "extra_from";

	private final int SCOPE = 200;
	private final String showAddress = "显示所在位置";		
	/**
	 * Shown in place of an address when a fix comes back with both latitude and longitude at zero.
	 */
	private final String noneAddress = "无法获取地址";
	private final String gettingAddress = "正在获取位置····";	
	private ScrollView bodyLay; 
	private RelativeLayout cusLay;
	private RelativeLayout addressLay; // 目的地
	private RelativeLayout timeLay;
	private RelativeLayout leaderLay;  // 负责人
	private RelativeLayout contentLay; // 任务描述
	private RelativeLayout unFinishStaffLay;	// 未完成人员
	private RelativeLayout finishStaffLay;		// 已完成人员
	private RelativeLayout myAddressLay;		// 我的当前位置
	private RelativeLayout btnLay;
	private Button submitBtn;
	
	private TextView custNameTv;
	private TextView addressTv;
	private TextView timeTv;
	private TextView leaderTv;
	private TextView unFinishStaffTv;
	private TextView finishStaffTv;
	private TextView contentTv; // 任务描述
	private TextView myAddresTv;
	private EditText myContentEdit;
	private ImageView addressEnter;
	private ImageView unFinishStaffEnter;
	private ImageView finishStaffEnter;
	private ImageView myAddressEenter;
	private View blowFinishLine;
	private View blowUnFinishLine;
	private LayoutProportion proportion;
	private DatePickerDialog dateDialog;
	private ArrayList<Staff> unFinishStaffList;
	private ArrayList<Staff> finishStaffList;
	private HashMap<String,Staff> staffMap;
	private CAMApp app;
	private String customerid;
	private CustomerInfoDbHelper dbHelper;
	private CustomerBean cusBean;	
	private AssignVisitBean bean;
	/**
	 * Last accepted fix in bd09ll coordinates. address stays null until setLocInfo accepts a
	 * non-zero, non-mock fix, and submitData and the reason dialog treat an empty address as
	 * having no location.
	 */
	private double latitude;
	private double longitude;
	private String address;
	private NoScrollGrid picGrid;
	private LocationClient position;
	private String mFileName;
	
	public static final int SELECT_CUSTOMER = 101;
	public static final int SELECT_ADDRESS = 102;
	public static final int SELECT_STAFF = 103;
	public static final int TYPE_OF_LOCATION = 0;
	public static final int TYPE_OF_TIME = 1;
	private NotifyImageChangeReceiver notifyImageChangeReceiver;
	/**
	 * Created in onResume and reused for every relay broadcast, so keys from earlier sends remain
	 * on it unless they are overwritten.
	 */
	private Intent notifyPicIntent;
	private final String INTENT_FILTER_BACK2ADDVISIT = "intent_filter_back2addvisit";
	private Dialog chooseAvatar = null;
	private PhotoShowAdapter imageShowAdapter;
	/**
	 * Backing list given to the adapter. It starts with a single placeholder, a drawable id stored
	 * as a string, which acts as the add tile.
	 */
	private ArrayList<String> mPhotoList = new ArrayList<String>();
	private int photoGridColumns = 4;
	private int maxPhotoNum = 9;
	/**
	 * Index of the add tile in the grid, which equals the number of real photos while there are
	 * fewer than nine; it is held at maxPhotoNum - 1 once the grid is full.
	 */
	private int camIndex = 0;
	/**
	 * Set once nine photos fill the grid and the add tile has been removed; tapping any cell then
	 * opens the preview.
	 */
	private boolean isMax = false;
	private File mCurrentPhotoFile;
	/**
	 * Stays null when no storage directory could be resolved in initPhoto.
	 */
	private File PHOTO_DIR = null;
	private final static int ACTIVITY_FOR_RESULT_MARKETSELECTED = 104;

	private boolean cancel = false;
	private int dateType = 0;
	public static final int OUT_OF_SCOPE   = 504;
	private long startTime;
	private long endTime;
	public static final int EXTRA_FROM_ADD = 1;
	private int from = 0;
	
	private RecentMarketAdapter recentMarketAdapter;
	private RelativeLayout marketLay;
	private ForScrollListView marketListview;
	/**
	 * Shallow copy of GetCusMarketsTask.recentList, so its bean objects and their isSelected flags
	 * are shared with that static list; it is null when market support is off.
	 */
	private ArrayList<CusMarketBean> recentMarketList;
	private RelativeLayout marketMoreLay;
	private RelativeLayout marketTipLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set, so it comes ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		app = (CAMApp)getApplication();
		proportion = app.getProportion();
		dbHelper = app.getCustomerDbHelper(app.getTenant());
		unFinishStaffList = new ArrayList<Staff>();
		finishStaffList = new ArrayList<Staff>();
		bean = (AssignVisitBean)getIntent().getSerializableExtra(EXTRA_ASSIGN_VISIT);
		staffMap = app.getStaffMap(app.getTenant(), false);
		from = getIntent().getIntExtra(EXTRA_FROM, 0);
		// initBody finds the views every later step uses, and initPhoto needs picGrid. initValue
		// runs last so the visit's start and end times replace the current-time defaults set in
		// initBody.
		initTiTle();
		initBody();
		initParam();
		initPhoto();
		initLocationParams();
		initEvent();
		initValue();
	}

	/**
	 * 用指定拜访的数据填充界面
	 */
	private void initValue() {
		// With no bean, nothing is filled and the time window keeps the current-time defaults from
		// initBody.
		if(bean != null){
			custNameTv.setText(bean.getCustomerName());
			ChatLocation location = bean.getLocation();
			if(location != null){
				addressTv.setText(location.getAddress());
			}else{
				addressEnter.setVisibility(View.GONE);
			}
			startTime = bean.getStartTime();
			endTime = bean.getEndTime();
			String period = Helper.getPeriodString(new Date(bean.getStartTime()), new Date(bean.getEndTime()));
			timeTv.setText(period);
			contentTv.setText(bean.getContent());
			// The leader row is hidden when the current user is the leader. Otherwise a leader id
			// missing from staffMap leaves the row blank.
			if(!bean.getLeaderId().equals(app.getSelfId())){
				Staff leader = staffMap.get(bean.getLeaderId());
				if(leader != null){
					leaderTv.setText(leader.getName());
				}
			}else{
				leaderLay.setVisibility(View.GONE);
			}
			// Ids with no entry in staffMap are skipped, so count is the number of resolved staff.
			// The arrow shows only above two, because setStaffText names at most two people; for
			// example, ids [a, b, c] that all resolve give count 3 and a visible arrow.
			if(bean.getUnfinishedId() != null && bean.getUnfinishedId().size() > 0){
				int count = 0;
				for(int i=0; i<bean.getUnfinishedId().size(); i++){
					Staff staff = staffMap.get(bean.getUnfinishedId().get(i));
					if(staff != null){
						count++;
						unFinishStaffList.add(staff);
					}
				}
				if(count > 2){
					unFinishStaffEnter.setVisibility(View.VISIBLE);
				}else{
					unFinishStaffEnter.setVisibility(View.GONE);
				}
				setStaffText(unFinishStaffList, unFinishStaffTv);
			}else{
				unFinishStaffLay.setVisibility(View.GONE);
				blowUnFinishLine.setVisibility(View.GONE);
			}
			// Same rules as the unfinished list. With no ids, both the row and the divider under
			// it are hidden.
			if(bean.getFinishedId() != null && bean.getFinishedId().size() > 0){
				int count = 0;
				for(int i=0; i<bean.getFinishedId().size(); i++){
					Staff staff = staffMap.get(bean.getFinishedId().get(i));
					if(staff != null){
						count++;
						finishStaffList.add(staff);
					}
				}
				if(count > 2){
					finishStaffEnter.setVisibility(View.VISIBLE);
				}else{
					finishStaffEnter.setVisibility(View.GONE);
				}
				setStaffText(finishStaffList, finishStaffTv);
			}else{
				finishStaffLay.setVisibility(View.GONE);
				blowFinishLine.setVisibility(View.GONE);
			}
		}
	}

	private AdressListener mListener = null;

	/**
	 * 设置初始化参数
	 */
	private void initLocationParams() {
		
		// 初始化位置
		mListener = new AdressListener();
		// AdressListener forwards each fix to RefreshLocation, which hands it to setLocInfo on the
		// UI thread.
		mListener.setRefreshLocationistener(new RefreshLocation());
		// 初始化参数
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		mOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		// The client reports again every 4000 ms until setLocInfo calls stop() on the first usable
		// fix.
		int span = 4000;
		mOption.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		mOption.setTimeOut(20);// 设置网络超时
		mOption.setOpenGps(true);// 可选，设置是否使用gps
		mOption.setIsNeedAddress(true);// 获取地址
		// 初始化
		try {
			// Privacy consent is set before the client is constructed, and the client is given the
			// application-wide CAMApp instance as its context rather than this activity.
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		position.registerLocationListener(mListener);

		position.setLocOption(mOption);
		// Starts periodic requests with the options above; onDestroy stops the client if it is
		// still running.
		position.start();
	}
	private NotifyPhotoGridHandler notifyPhotoGridHandler ;
	/**
	 * Restarts the location client on any message it receives.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			position.start();
			super.handleMessage(msg);
		}
	};
	/**
	 * Passed to PhotoDialog. what 0 opens the album picker through doPickPhoto, and what 1 starts
	 * the camera path through doPickPhotoAction.
	 */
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

	/**
	 * Resolves the folder for camera output, binds the adapter to mPhotoList and appends the add
	 * tile, whose drawable depends on needPhoto.
	 */
	private void initPhoto() {

		String imgPathDir = FileUtils.getWaitUpImagePathDir(FileUtils.waitVisitImageDir);
		// An empty directory path leaves PHOTO_DIR null and only shows a toast; the grid is still
		// built.
		if (StringUtil.isEmpty(imgPathDir)) {
			T.showShort(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(imgPathDir);
		}

		notifyPhotoGridHandler = new NotifyPhotoGridHandler();
		int cornerRadii = CheckMemoView.getPhotoItemWitdh(this);
		int itemWidth = cornerRadii;
		imageShowAdapter = new PhotoShowAdapter(this, mPhotoList, itemWidth,
				itemWidth);
		picGrid.setAdapter(imageShowAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A tap counts as the add tile only when the tapped cell is at camIndex and the
				// grid is not full. In forced-photo mode it goes straight to the camera; otherwise
				// the dialog offers camera or album. Any other tap opens PhotoFilterActivity,
				// whose result returns under request 3024.
				if ((pos == camIndex) && camIndex <= maxPhotoNum - 1 && !isMax) {
					if(needPhoto()){
						doPickPhotoAction();
					}else{
						showAvatarDialog();
					}
				} else {
					Intent intent = new Intent(FinishAssignVisitActivity.this,
							PhotoFilterActivity.class);

					intent.putExtra("image_index", pos);
					intent.putExtra("image_urls",
							imageShowAdapter.getPhotoPaths());
					intent.putExtra("image_max", isMax);
					intent.putExtra("image_max_num", maxPhotoNum);
					intent.putExtra("is_self_can_del", true);
					intent.putExtra("function", 9);
					startActivityForResult(intent, 3024);
				}
			}

		});

		// The tile is recognised elsewhere by comparing the last path with String.valueOf of the
		// same drawable id. cam_photo marks forced-photo mode and choose_photo the free mode.
		if(needPhoto()){
			mPhotoList.add(String.valueOf(R.drawable.cam_photo));
		}else{
			mPhotoList.add(String.valueOf(R.drawable.choose_photo));
		}
	}

	/**
	 * 弹出选择头像窗口
	 */
	private void showAvatarDialog() {
		// The relay receiver is registered before the dialog appears, so results sent through
		// notifyPicIntent have a listener.
		registerNotifyImageChange();
		chooseAvatar = new PhotoDialog(this, R.style.Dialog, actionHandler);
		Window window = chooseAvatar.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();
		// 设置窗口大小
		Display display = ((WindowManager) this.getSystemService("window"))
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = chooseAvatar.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// Applied after show() to stretch the bottom-anchored dialog across the full display
		// width.
		lp.width = display.getWidth();
		window.setAttributes(lp);
	}

	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		// The camera is used only with mounted external storage, since its output file goes under
		// PHOTO_DIR.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			//调起系统相机之前判断有无权限
			NewPhotoUitl.cameraIsCanUse(this,new PermissionManager.PermissionsListener(){
				@Override
				public void onPermissionGranted() {
					// 有权限调起相机拍照
					doTakePhoto();
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
					super.onPermissionDenied(deniedPermissions);
					Helper.showGoSettingDlg(FinishAssignVisitActivity.this, deniedPermissions);
				}
			});
		} else {
			// 提示SD卡不可用
			T.showShort(this, "没有可用的存储卡");
		}
	}

	protected void doTakePhoto() {
		try {
			// Current millis give each shot a distinct name. mCurrentPhotoFile keeps the target so
			// handleCameraData can find it once the camera returns.
			mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String model = "";
			try {
				model = android.os.Build.MODEL;
			} catch (Throwable e) {
			}
			// An empty device model or Helper.isNeedSysCamera() sends the shot to the system
			// camera. Otherwise the in-app CaptureInspectionActivity takes it, given the file name
			// and type 6. All three routes return under request 3023.
			if (StringUtil.isEmpty(model)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (android.os.Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(this,
							"com.cyvonia.cam.android.phone.fileprovider",
							mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				startActivityForResult(intent, 3023);
			} else {
				boolean needSysCamera = Helper.isNeedSysCamera();
				if (needSysCamera) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE, null);
					if (android.os.Build.VERSION.SDK_INT >= 24) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uri = FileProvider.getUriForFile(this,
								"com.cyvonia.cam.android.phone.fileprovider",
								mCurrentPhotoFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mCurrentPhotoFile));
					}
					startActivityForResult(intent, 3023);
				} else {
					Intent intent = new Intent();
					intent.putExtra("picname", mFileName);
					intent.putExtra("type", 6);
					intent.setClass(this, CaptureInspectionActivity.class);
					startActivityForResult(intent, 3023);
				}
			}
		} catch (Exception e) {
			// Any failure while building or starting the intent, such as no camera app being
			// present, ends in this toast.
			T.showShort(this, "未找到系统相机程序");
		}
	}
	/**
	 * Passes the current photo count and a cap of nine so the album can limit how many more may be
	 * chosen; results come back under 1027.
	 */
	private void doPickPhoto() {
		try {
			// 启动手机相册
			Intent intentPhoto = new Intent();
			intentPhoto.setClass(this, PhotoActivity.class);
			intentPhoto.putExtra(PhotoActivity.PIC_NUM,
					getPhotoSize());
			intentPhoto.putExtra(PhotoActivity.MAX_NUM, 9);
			startActivityForResult(intentPhoto, 1027);
		} catch (ActivityNotFoundException e) {
			T.showShort(this, "没有找到相册程序");
		}

	}
	/**
	 * Counts real photos by dropping a trailing choose_photo tile. It is reached only from the
	 * album path, which only the dialog offers, and the dialog opens only when needPhoto is false,
	 * so the tile is then choose_photo. For example, [p1, p2, tile] gives 2.
	 */
	public int getPhotoSize() {
		String[] paths = imageShowAdapter.getPhotoPaths();

		if (paths[paths.length - 1].equals(String
				.valueOf(R.drawable.choose_photo))) {
			return paths.length - 1;
		}
		return paths.length;
	}

	/** 注册图片改变广播 */
	private void registerNotifyImageChange() {
		// The receiver is not exported, so only broadcasts from this app reach it.
		IntentFilter filter = new IntentFilter(INTENT_FILTER_BACK2ADDVISIT);
		notifyImageChangeReceiver = getNotifyImageChangeReceiverInstance();
		ContextCompat.registerReceiver(this, notifyImageChangeReceiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/** 获取图片改变广播 */
	private NotifyImageChangeReceiver getNotifyImageChangeReceiverInstance() {
		// One receiver instance is created and reused for every registration.
		if (null == notifyImageChangeReceiver) {
			notifyImageChangeReceiver = new NotifyImageChangeReceiver();
		}
		return notifyImageChangeReceiver;
	}

	/**
	 * 接收图片改变广播
	 */
	private class NotifyImageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// intent_notify carries the request code of the relayed result: 3023 for the camera,
			// 3024 for the preview, and 3025 for a single picked path. A missing value reads as -1
			// and is ignored.
			int which = intent.getIntExtra("intent_notify", -1);
			if (which != -1) {
				switch (which) {
				case 3023:
					handleCameraData();
					break;
				case 3024:
					String[] urls = intent
							.getStringArrayExtra("intent_paths");
					handleShowBigPhoto(urls);
					break;
				case 3025:
					String paths = intent
							.getStringExtra("intent_paths");
					handlePickedPhoto(paths);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 处理msg发回来的图片消息
	 */
	private class NotifyPhotoGridHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Same dispatch as the broadcast receiver, but through a direct message.
			// onActivityResult prefers this handler and broadcasts only when it is null.
			switch (msg.what) {
			case 3023:
				handleCameraData();
				break;
			case 3025:
				handlePickedPhoto((String) msg.obj);
				break;

			case 3024:
				handleShowBigPhoto((String[]) msg.obj);
				break;
			}
		}
	}

	/**
	 * 压缩拍摄的图片
	 */
	private void handleCameraData() {
		// mCurrentPhotoFile is set in doTakePhoto; when it is null, nothing is compressed. The
		// compressed result reaches compressFinishHandler.
		if (mCurrentPhotoFile != null) {
			String path = mCurrentPhotoFile.getPath();
			new CompressTask(compressFinishHandler, true, 9).execute(path);
		}
	}

	private void handlePickedPhoto(String path) {
		// Compresses one picked file; its result arrives in compressFinishHandler like a camera
		// shot's.
		new CompressTask(compressFinishHandler, false, 9).execute(path);
	}

	private void handleShowBigPhoto(String[] paths) {
		if (paths != null) {

			String[] emptyData = null;
			String[] noMaxData = null;
			// camIndex starts at the last returned index. If the grid was full and photos were
			// deleted in the preview, a tile is appended and camIndex points at it: nine photos
			// less two gives seven paths and camIndex 6, then an eight-entry array with the tile
			// at 7. An empty array resets the grid to the tile alone. Any other array is used as
			// returned, with camIndex at its last index.
			camIndex = paths.length - 1;
			if (camIndex < maxPhotoNum - 1 && camIndex >= 0
					&& checkPath(paths) && isMax) { // 清除图片
				isMax = false;
				camIndex = paths.length;
				noMaxData = new String[paths.length + 1];
				System.arraycopy(paths, 0, noMaxData, 0, paths.length);
				
				if(needPhoto()){
					noMaxData[paths.length] = String.valueOf(R.drawable.cam_photo);
				}else{
					noMaxData[paths.length] = String.valueOf(R.drawable.choose_photo);
				}
			} else if (camIndex < 0) { // 清除并删除相机图片
				camIndex = 0;
				isMax = false;
				emptyData = new String[1];
				if(needPhoto()){
					emptyData[0] = String.valueOf(R.drawable.cam_photo);
				}else{
					emptyData[0] = String.valueOf(R.drawable.choose_photo);
				}
			} else {
				emptyData = paths;
			}

			// Exactly one of emptyData and noMaxData is set by the branches above, and the adapter
			// gets a fresh list copied from it.
			if (emptyData != null) {
				imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
						.asList(emptyData)));
			} else {
				imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
						.asList(noMaxData)));
			}
			imageShowAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * True when the last entry is a real photo rather than the tile of the current mode.
	 */
	public boolean checkPath(String[] paths) {
		if(needPhoto()){
			return !((paths[paths.length - 1]).equals(String.valueOf(R.drawable.cam_photo)));
		}else{
			return !((paths[paths.length - 1]).equals(String.valueOf(R.drawable.choose_photo)));
		}
	}

	private Handler compressFinishHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// what 0 carries one compressed path. It is inserted at camIndex, just before the
			// tile, so the tile stays last. For example, with eight photos, inserting at 8 pushes
			// the tile to 9 and camIndex becomes 9. That exceeds eight, so isMax is set, camIndex
			// returns to 8 and index 9 is removed.
			case 0:
				imageShowAdapter.addItem((camIndex >= 1 ? camIndex : 0),
						(String) msg.obj);
				camIndex++;
				if (camIndex > maxPhotoNum - 1) {
					isMax = true;
					camIndex = maxPhotoNum - 1;
					imageShowAdapter.removeItem(maxPhotoNum);
				}
				break;
			// what 10 carries a list of compressed paths and applies the same insert-and-cap step
			// to each one. The waiting layer is hidden afterwards even if the list was empty or
			// the cast failed.
			case 10:
				try {
					@SuppressWarnings("unchecked")
					ArrayList<String> pathList = (ArrayList<String>) msg.obj;
					if (pathList != null && pathList.size() > 0) {
						for (int i = 0; i < pathList.size(); i++) {
							imageShowAdapter.addItem(
									(camIndex >= 1 ? camIndex : 0),
									(String) pathList.get(i));
							camIndex++;
							if (camIndex > maxPhotoNum - 1) {
								isMax = true;
								camIndex = maxPhotoNum - 1;
								imageShowAdapter.removeItem(maxPhotoNum);
							}
						}
					}
					
				} catch (Exception e) {
				}
				baffleLayer.setVisibility(View.GONE);
				break;
			// what 1 reports that the compressed image could not be stored.
			case 1:
				if(FinishAssignVisitActivity.this != null){
					T.showShort(FinishAssignVisitActivity.this, "图片存储失败，请检查存储空间是否正常");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Maps each path to an upload record named after its last segment, with progress 0. A null
	 * input gives null, which callers treat as having no photos.
	 */
	private ArrayList<PicInfo> getPicInfos(ArrayList<String> pathList) {

		if (pathList == null)
			return null;

		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();

		for (int i = 0; i < pathList.size(); i++) {
			PicInfo info = new PicInfo();
			info.setPicName(getPicName(pathList.get(i)));
			info.setPath(pathList.get(i));
			info.setUpload_progress(0);
			picList.add(info);
		}

		return picList;
	}

	private String getPicName(String path) {

		// lastIndexOf gives -1 when there is no slash, so the whole string is returned; /a/b.jpg
		// gives b.jpg.
		return path.substring(path.lastIndexOf("/") + 1);

	}

	/**
	 * Returns the real photo paths with a trailing tile of either kind removed. A lone entry
	 * counts only when it is not the current mode's tile, and no photos give null. For example,
	 * [p1, tile] gives [p1], and [tile] gives null.
	 */
	private ArrayList<String> getImagePathList() {
		String[] paths = imageShowAdapter.getPhotoPaths();
		if (paths.length > 1) {
			if (paths[paths.length - 1]
					.equals(String.valueOf(R.drawable.choose_photo)) || 
					paths[paths.length - 1]
							.equals(String.valueOf(R.drawable.cam_photo))) {
				String[] newPaths = new String[paths.length - 1];
				System.arraycopy(paths, 0, newPaths, 0, newPaths.length);
				return new ArrayList<String>(Arrays.asList(newPaths));
			} else {
				return new ArrayList<String>(Arrays.asList(paths));
			}
		} else if (paths.length > 0) {
			if(needPhoto()){
				if (!paths[0].equals(String.valueOf(R.drawable.cam_photo)))
					return new ArrayList<String>(Arrays.asList(paths));
			}else{
				if (!paths[0].equals(String.valueOf(R.drawable.choose_photo)))
					return new ArrayList<String>(Arrays.asList(paths));
			}
		}
		return null;
	}

	/**
	 * Inflates the body layout into the inherited body container and looks up every view the other
	 * init steps and listeners use.
	 */
	private void initBody() {
		bodyLay = (ScrollView)LayoutInflater.from(this).inflate(R.layout.finish_assign_visit_body, null);
		body.addView(bodyLay);
		cusLay = (RelativeLayout)bodyLay.findViewById(R.id.finish_assign_visit_cus_lay);
		addressLay = (RelativeLayout)bodyLay.findViewById(R.id.finish_assign_visit_addr_lay);
		timeLay = (RelativeLayout)bodyLay.findViewById(R.id.finish_assign_visit_time_lay);
		leaderLay = (RelativeLayout)bodyLay.findViewById(R.id.finish_assign_visit_leader_lay);
		contentLay = (RelativeLayout)bodyLay.findViewById(R.id.finish_assign_visit_content_lay);
		finishStaffLay = (RelativeLayout)bodyLay.findViewById(R.id.finish_assign_visit_staff_lay);
		unFinishStaffLay = (RelativeLayout)bodyLay.findViewById(R.id.unfinish_assign_visit_staff_lay);
		myAddressLay = (RelativeLayout)bodyLay.findViewById(R.id.finish_visit_addr_lay);
		btnLay = (RelativeLayout)bodyLay.findViewById(R.id.finish_assign_visit_btn_lay);
		custNameTv = (TextView)bodyLay.findViewById(R.id.finish_assign_visit_cus_name);
		picGrid = (NoScrollGrid) bodyLay.findViewById(R.id.finish_visit_photo_grid);
		addressTv = (TextView)bodyLay.findViewById(R.id.finish_assign_visit_addr);
		timeTv = (TextView)bodyLay.findViewById(R.id.finish_assign_visit_time);
		leaderTv = (TextView)bodyLay.findViewById(R.id.finish_assign_visit_leader);
		finishStaffTv = (TextView)bodyLay.findViewById(R.id.finish_assign_visit_staff);
		unFinishStaffTv = (TextView)bodyLay.findViewById(R.id.unfinish_assign_visit_staff);
		contentTv = (TextView)bodyLay.findViewById(R.id.finish_assign_visit_content);
		myAddresTv = (TextView)bodyLay.findViewById(R.id.finish_visit_addr);
		myContentEdit = (EditText)bodyLay.findViewById(R.id.finish_visit_content_edit);
		addressEnter = (ImageView)bodyLay.findViewById(R.id.finish_assign_visit_addr_enter);
		finishStaffEnter = (ImageView)bodyLay.findViewById(R.id.finish_assign_visit_staff_enter);
		unFinishStaffEnter = (ImageView)bodyLay.findViewById(R.id.unfinish_assign_visit_staff_enter);
		myAddressEenter = (ImageView)bodyLay.findViewById(R.id.finish_visit_addr_enter);
		blowFinishLine = bodyLay.findViewById(R.id.blow_finish_line);
		blowUnFinishLine = bodyLay.findViewById(R.id.blow_unfinish_line);
		submitBtn = (Button)bodyLay.findViewById(R.id.finish_assign_visit_btn_submit);
		// Defaults the window to the current moment; initValue replaces it when a visit bean is
		// present.
		startTime = System.currentTimeMillis();
		endTime   = System.currentTimeMillis();
		marketLay = (RelativeLayout)bodyLay.findViewById(R.id.marketLay);
		marketTipLay = (RelativeLayout)bodyLay.findViewById(R.id.marketTipLay);
		marketListview = (ForScrollListView)bodyLay.findViewById(R.id.marketListview);
		marketMoreLay = (RelativeLayout)bodyLay.findViewById(R.id.marketMoreLay);
	}
	
	

	private void initParam() {
		cusLay.getLayoutParams().height = proportion.tableRowH;
		addressLay.getLayoutParams().height = proportion.tableRowH;
		myAddressLay.getLayoutParams().height = proportion.tableRowH;
		timeLay.getLayoutParams().height = proportion.tableRowH;
		leaderLay.getLayoutParams().height = proportion.tableRowH;
		finishStaffLay.getLayoutParams().height = proportion.tableRowH;
		unFinishStaffLay.getLayoutParams().height = proportion.tableRowH;
		contentLay.setMinimumHeight(proportion.tableRowH);
		myContentEdit.setMinimumHeight(proportion.tableRowH_Reason);
		btnLay.getLayoutParams().height = 3 * proportion.submitH;
		submitBtn.getLayoutParams().width = proportion.submitW;
		submitBtn.getLayoutParams().height = proportion.submitH;
		myAddressEenter.getLayoutParams().height = proportion.item_enter;
		myAddressEenter.getLayoutParams().width = proportion.item_enter;
		addressEnter.getLayoutParams().height = proportion.item_enter;
		addressEnter.getLayoutParams().width = proportion.item_enter;
		finishStaffEnter.getLayoutParams().height = proportion.item_enter;
		unFinishStaffEnter.getLayoutParams().width = proportion.item_enter;
		
		// With market support on, recent markets are copied from GetCusMarketsTask.recentList.
		// Otherwise the whole market section is hidden and recentMarketList stays null.
		if(CAMApp.isCusVisitMarketSupport){
			ImageView marketImg = (ImageView)bodyLay.findViewById(R.id.marketArrowImg);
			marketImg.getLayoutParams().height = proportion.item_enter;
			marketImg.getLayoutParams().width = proportion.item_enter;			
			marketLay.setMinimumHeight(proportion.tableRowH);
			recentMarketList = new ArrayList<CusMarketBean>(GetCusMarketsTask.recentList);
			initMarketListView();
		}else{
			marketLay.setVisibility(View.GONE);
		}
	}
	/**
	 * With recent markets, the list and the more row show and the tip row is kept invisible but
	 * still laid out. With none, only the tip row shows and no adapter is made, so a later
	 * selection builds it here.
	 */
	private void initMarketListView(){
		if(recentMarketList.size() > 0){
			marketListview.setVisibility(View.VISIBLE);
			marketListview.setDividerHeight(0);
			recentMarketAdapter = new RecentMarketAdapter(this, recentMarketList);
			marketListview.setAdapter(recentMarketAdapter);
			marketMoreLay.setVisibility(View.VISIBLE);
			marketTipLay.setVisibility(View.INVISIBLE);
		}else{
			marketListview.setVisibility(View.GONE);
			marketMoreLay.setVisibility(View.GONE);
			marketTipLay.setVisibility(View.VISIBLE);
		}
	}

	private void initEvent() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// The result comes back as SELECT_CUSTOMER, and onActivityResult then updates the name
		// and, from the local customer table, the address.
		cusLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(FinishAssignVisitActivity.this, SelectCustomerActivity.class);
				startActivityForResult(intent, SELECT_CUSTOMER);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		addressLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationViewActivityIntent intent = new LocationViewActivityIntent();
				// Only a visit with a target location opens the map view; without one, the tap
				// does nothing.
				if(bean.getLocation() != null){
					intent.setLat(bean.getLocation().getLatitude());
					intent.setLng(bean.getLocation().getLongitude());
					intent.setRadius(0);
					intent.setAddr(bean.getLocation().getAddress());
					intent.setFromPush(false);
					intent.setFromType(4);
					intent.startActivityWithAnimation(FinishAssignVisitActivity.this);
				}
			}
		});
		myAddressLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationViewActivityIntent intent = new LocationViewActivityIntent();
				// The current-position row opens the map only after setLocInfo has set an address.
				if(!StringUtil.isEmpty(address)){
					intent.setLat(latitude);
					intent.setLng(longitude);
					intent.setRadius(0);
					intent.setAddr(address);
					intent.setFromPush(false);
					intent.setFromType(4);
					intent.startActivityWithAnimation(FinishAssignVisitActivity.this);
				}
			}
		});
		finishStaffLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both staff rows open AssignVisitStaffActivity with the whole bean: type 0 from
				// this finished row and type 1 from the unfinished row. A row with no ids does
				// nothing.
				if(bean.getFinishedId()!=null && bean.getFinishedId().size()>0){
					Intent intent = new Intent(FinishAssignVisitActivity.this,AssignVisitStaffActivity.class);
					intent.putExtra("extra_staffs", bean);
					intent.putExtra("type", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		unFinishStaffLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean.getUnfinishedId()!=null && bean.getUnfinishedId().size()>0){
					Intent intent = new Intent(FinishAssignVisitActivity.this,AssignVisitStaffActivity.class);
					intent.putExtra("extra_staffs", bean);
					intent.putExtra("type", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = myContentEdit.getText().toString().trim();
				
				ArrayList<PicInfo> picList = getPicInfos(getImagePathList());

				long currentTime = System.currentTimeMillis();
				
				// Checks run in order: empty report text, then missing photos when photos are
				// forced, then the time window.
				if(StringUtil.isEmpty(content)){
					T.showShort(app, "内容不能为空");
				}else if(CAMApp.isCustomerVisitForcePhoto && (picList == null || picList.size() <= 0)){
					T.showShort(app, "必须拍照");
				}else{
					// The window is inclusive at both ends. For example, a visit set for 9:00 to
					// 10:00 and submitted at 10:05 goes to the confirmation dialog instead of
					// sending. The location check is left to the OUT_OF_SCOPE result handled in
					// finishHandler.
					if(startTime <= currentTime && currentTime <= endTime){	
						submitData(false);
					}else{
						showReasonDialog(TYPE_OF_TIME);
					
					}
				}
			}
		});
		// Both the more row and the tip row open the same market picker.
		marketMoreLay.setOnClickListener(new GoSelectMarketListener());
		marketTipLay.setOnClickListener(new GoSelectMarketListener());
	}

	/**
	 * Asks the user to confirm a submit that breaks a rule. TYPE_OF_TIME resubmits with isAgain
	 * false; any other type, as used for OUT_OF_SCOPE, resubmits with isAgain true. The location
	 * message differs depending on whether a fix was obtained.
	 */
	public void showReasonDialog(int type){
		CustomDialog mDialog = new CustomDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout reasonLay = (RelativeLayout) inflater.inflate(R.layout.dialog_face_audit_reason, null);
		EditText editText = (EditText) reasonLay.findViewById(R.id.face_audit_reason);
		editText.getLayoutParams().height = proportion.tableRowH;

		mDialog.setTitle("提示");
		
		if(type == TYPE_OF_TIME){
			mDialog.setMessage("当前时间与指定拜访时间不一致，是否确认提交");
		}else{
			if(StringUtil.isEmpty(address)){
				mDialog.setMessage("当前未获取到位置，是否确认提交");
			}else{
				mDialog.setMessage("当前位置与指定拜访位置不一致，是否确认提交");
			}
		}
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == TYPE_OF_TIME){
					submitData(false);
				}else{
					submitData(true);
				}
			}
		});
		mDialog.setNegativeButton("放弃", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}
	
	/**
	 * Builds FinishAssignVisitTask from the visit ids, report text, isAgain flag, selected
	 * markets, the location when an address is known and the photos when there are any. The
	 * waiting layer turned on here is turned off in finishHandler after any reply.
	 */
	public void submitData(boolean isAgain){
		String content = myContentEdit.getText().toString().trim();
		Helper.hideInputMethod(app, myContentEdit);
		Helper.waitingOn(baffleLayer);
		FinishAssignVisitTask ft = new FinishAssignVisitTask(this, finishHandler, null);
		ft.setCustomerId(bean.getCustomerId());
		ft.setAppointid(bean.getId());
		ft.setContent(content);
		ft.setAgain(isAgain);
		ft.setAvBean(bean);
		// Only markets marked isSelected are sent; the list is empty, not null, when none are
		// selected.
		ArrayList<CusMarketBean> temp = new ArrayList<CusMarketBean>();
		if(recentMarketList != null){
			for(int i=0; i<recentMarketList.size(); i++){
				if(recentMarketList.get(i).isSelected){
					temp.add(recentMarketList.get(i));
				}
			}			
		}
		ft.cusMarketList = temp;
		
		// With no accepted fix, no location is attached at all.
		if(!StringUtil.isEmpty(address)){
			ChatLocation loc = new ChatLocation(latitude, longitude, 0.0f, address);
			ft.setLocation(loc);
		}
		
		ArrayList<PicInfo> picList = getPicInfos(getImagePathList());
		if(picList!=null && picList.size()>0){
			ft.setPicList(picList);
		}
		ft.send();
	}
	/**
	 * Returns true only when the DistanceUtil distance in metres is strictly larger than metre; an
	 * equal distance counts as inside.
	 */
	public Boolean exceed(LatLng latLng1, LatLng latLng2, int metre) {
		double distance = DistanceUtil.getDistance(latLng1, latLng2);
		if (metre < distance)
			return true;
		return false;
	}
	/**
	 * 未完成/已完成 现场拜访的人员
	 */
	public void setStaffText(ArrayList<Staff> staffList , TextView view){
		// Shows up to two names joined by 、 and adds the total above two: [A, B, C] gives A、B等3人.
		// An empty list clears the text.
		int count = staffList.size();
		if(count == 0){
			view.setText("");
		}else if(count == 1){
			view.setText(staffList.get(0).getName());
		}else if(count == 2){
			view.setText(staffList.get(0).getName()+"、"+staffList.get(1).getName());
		}else{
			view.setText(staffList.get(0).getName()+"、"+staffList.get(1).getName()+"等"+count+"人");
		}
	}
	
	private void initTiTle() {
		backText.setText("返回");
		title.setText("完成指定拜访");
	}

	private Handler finishHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 0 is success. Selected markets become the new static recent list and lose their
			// selection flag, and the visit id is returned to the caller as extra_id.
			case 0:
				ArrayList<CusMarketBean> temp = new ArrayList<CusMarketBean>();
				if(recentMarketList != null){
					for(int i=0; i<recentMarketList.size(); i++){
						if(recentMarketList.get(i).isSelected){
							recentMarketList.get(i).isSelected = false;
							temp.add(recentMarketList.get(i));
						}
					}
				}
				// With nothing selected, the previous static recent list is kept.
				if(temp.size() > 0){
					GetCusMarketsTask.recentList = temp;
				}
				
				String visitId = (String)msg.obj;
				Intent intent = new Intent();
				intent.putExtra("extra_id", bean.getId());
				setResult(RESULT_OK, intent);
				// From the add flow, the bean is changed locally to show the user as finished. The
				// user's own id is added to finishedId, its first match is removed from
				// unfinishedId, and the new visit id from msg.obj is appended to visits before the
				// detail screen opens with the bean.
				if(from == EXTRA_FROM_ADD){
					bean.setSelfFinish(true);
					ArrayList<String> finishedId = bean.getFinishedId();
					if(finishedId == null) {
						finishedId = new ArrayList<String>();
					}
					finishedId.add(app.getSelfId());
					bean.setFinishedId(finishedId);
					bean.setSelfFinish(true);
					ArrayList<String> unfinishedId = bean.getUnfinishedId();
					if(unfinishedId != null && unfinishedId.size()>0){
						for(int i=0; i<unfinishedId.size(); i++){
							if(unfinishedId.get(i).equals(app.getSelfId())){
								unfinishedId.remove(i);
								break;
							}
						}
					}
					ArrayList<String> visits = bean.getVisits();
					if(visits == null){
						visits = new ArrayList<String>();
						visits.add(visitId);
						bean.setVisits(visits);
					}else{
						visits.add(visitId);
					}
					Intent intent1 = new Intent();
					intent1.setClass(FinishAssignVisitActivity.this, AssignVisitDetailActivity.class);
					intent1.putExtra(EXTRA_ASSIGN_VISIT, bean);
					startActivity(intent1);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case 1:
				String error = (String)msg.obj;
				T.showShort(app, error);
				break;
			// Shows the location confirmation; confirming resubmits with isAgain true.
			case OUT_OF_SCOPE:
				showReasonDialog(0);
				break;
			}
			// Runs for every message, ending the wait started in submitData.
			Helper.waitingOff(baffleLayer);
		}
		 
	};
	@Override
	protected void onResume() {
		// onResume runs before any activity result can arrive, so the relay intent exists by the
		// time onActivityResult might broadcast it.
		getNotifyPicIntentInstance();
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		// Stops location updates in case setLocInfo has not already done so.
		if(position!=null){
			position.stop();
		}
		super.onDestroy();
	}
	private void getNotifyPicIntentInstance() {
		if (null == notifyPicIntent) {
			notifyPicIntent = new Intent(INTENT_FILTER_BACK2ADDVISIT);
		}
	}
	/**
	 * Reads the static CAMApp flag on each call. It selects the tile drawable and decides whether
	 * the add tile opens the camera directly.
	 */
	public boolean needPhoto() {//后台配置是否已经选择了需要拍照
		boolean needPhoto = CAMApp.isCustomerVisitForcePhoto;
	    return needPhoto;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Cancelled or failed results are dropped for every request code.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case SELECT_CUSTOMER:
			// The customer id is looked up in the local customer table; the address row changes
			// only when that customer has a non-empty address.
			customerid = intent
					.getStringExtra("extra_customer_id");
			String cusName = intent
					.getStringExtra("extra_customer_name");
			if(!StringUtil.isEmpty(cusName))
				custNameTv.setText(cusName);
			cusBean = dbHelper.getCustomerById(customerid);
			if (cusBean != null) {
				String adress = cusBean.getAddress();
				if (!StringUtil.isEmpty(adress)) {
					addressTv.setText(adress);
				}
			}
			break;
		case 3023:// 点击了打开相机
			// The camera has already written to mCurrentPhotoFile, so only a signal is needed to
			// start compression.
			if (null != notifyPhotoGridHandler) {
				notifyPhotoGridHandler
						.sendEmptyMessage(3023);
			} else {
				if (null != notifyPicIntent) {
					notifyPicIntent
							.putExtra("intent_notify", 3023);
					sendBroadcast(notifyPicIntent);
				}
			}
			break;
		case 1027:
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					// All picked album paths are compressed together, and the list result arrives
					// in compressFinishHandler as what 10.
					ArrayList<String> pathList = intent
							.getStringArrayListExtra(PhotoActivity.PATHS);
					Message msg = new Message();
					msg.what = 1028;
					msg.obj = pathList;
					NewCompressTask ct = new NewCompressTask(
							compressFinishHandler, false, 9, pathList);
					ct.execute("");
				} else {
					T.showShort(FinishAssignVisitActivity.this, "获取图片失败");
				}
			} else {
				return;
			}
			break;
		case 3024:// 点击大图后返回

			// The preview returns the edited path list under urls, and it replaces the grid
			// contents.
			String[] paths = intent.getStringArrayExtra("urls");
			if (null != notifyPhotoGridHandler) {
				Message msg = new Message();
				msg.what = 3024;
				msg.obj = paths;
				notifyPhotoGridHandler.sendMessage(msg);
			} else {
				if (null != notifyPicIntent) {
					notifyPicIntent
							.putExtra("intent_notify", 3024);
					notifyPicIntent
							.putExtra("intent_paths", paths);
					sendBroadcast(notifyPicIntent);
				}
			}
			break;
		case 3025:
			// Resolves the returned content URI to a file path and, when one is found, relays it
			// only by broadcast.
			String path = Tools.getPath(this, intent.getData());

			if (!TextUtils.isEmpty(path)) {
				if (null != notifyPicIntent) {
					notifyPicIntent.putExtra("intent_notify", 3025);
					notifyPicIntent.putExtra("intent_paths", path);
					sendBroadcast(notifyPicIntent);
				}
			} else {
				T.showShort(this, "未在存储卡中找到这个文件");
			}
			break;
		case ACTIVITY_FOR_RESULT_MARKETSELECTED:
			   // Merges the picker's selection into the recent list. Each recent market is first
			   // cleared, then reselected if its id appears in the result, and matched entries are
			   // removed from the result. Whatever remains is new and is appended as selected. For
			   // example, recent [A, B] and picked [B, C] give [A, B, C], with B and C selected.
			   ArrayList<CusMarketBean> tempList = (ArrayList<CusMarketBean>)intent.getSerializableExtra("extra_selected_list");
			   
			   if(tempList != null && tempList.size() > 0){
				   for(int i=0; i<recentMarketList.size(); i++){
					   recentMarketList.get(i).isSelected = false;
					   for(int j=tempList.size()-1; j>=0; j--){
						   if(tempList.get(j).id.equals(recentMarketList.get(i).id)){
							   recentMarketList.get(i).isSelected = true;
							   tempList.remove(j);
							   break;
						   }
					   }
				   }
				   
				   for(int i=0; i<tempList.size(); i++){
					   tempList.get(i).isSelected = true;
					   recentMarketList.add(tempList.get(i));
				   }
			   }else{
				   for(int i=0; i<recentMarketList.size(); i++){
					   recentMarketList.get(i).isSelected = false;
				   }
			   }
			   
			   // The adapter is missing when the list was empty at start-up, so it is created on
			   // the first non-empty result.
			   if(recentMarketAdapter == null){
				   initMarketListView();
			   }else{
				   recentMarketAdapter.updateList(recentMarketList);
			   }
			   break;
		default:
			break;
		}
	}
	/**
	 * Each fix is posted to the UI thread before setLocInfo touches the views.
	 */
	private class RefreshLocation implements AdressListener.RefreshLocationListener{
		@Override
		public void onRefreshMap(final BDLocation location) {
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLocInfo(location, null);
					}
				});
		}
	}
	/**
	 * A null fix is ignored. Zero coordinates show noneAddress and hide the arrow but leave the
	 * client running. A mocked position is dropped without storing anything, which also leaves the
	 * client running. Otherwise the coordinates pass through ConvertUtil.getLimitNumber, the
	 * address is built and shown, and the client stops so that the first usable fix is kept.
	 */
	private void setLocInfo(BDLocation location, String code) {
		if (null != location) {
			if (Helper.isZero(location.getLatitude()) && Helper.isZero(location.getLongitude())) {
				myAddresTv.setText(noneAddress);
				myAddressEenter.setVisibility(View.GONE);
			} else {
				if(app.isUserMockLocation()){
					return ;
				} else{
					latitude = ConvertUtil.getLimitNumber(location
							.getLatitude());
					longitude = ConvertUtil.getLimitNumber(location.getLongitude());
					address = ConvertUtil.getAddress(location);
					myAddresTv.setText(address);
					myAddresTv.setTextColor(Color.parseColor("#1c1c1c"));
					position.stop();
				}
			}
		}
	}	
	/**
	 * Sends the currently selected markets so the picker starts from them; the result returns as
	 * ACTIVITY_FOR_RESULT_MARKETSELECTED.
	 */
	private class GoSelectMarketListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			ArrayList<CusMarketBean> temp = new ArrayList<CusMarketBean>();
			if(recentMarketList != null){
				for(int i=0; i<recentMarketList.size(); i++){
					if(recentMarketList.get(i).isSelected){
						temp.add(recentMarketList.get(i));
					}
				}			
			}
			intent.putExtra("extra_selected_list", temp);
			intent.setClass(FinishAssignVisitActivity.this, SelectCusMarketActivity.class);
			startActivityForResult(intent, ACTIVITY_FOR_RESULT_MARKETSELECTED);					
		}
	}
}
