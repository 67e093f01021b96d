/*
 * Shows one day's check-in records on a Baidu map, merges records within MAX_SPACING of each other
 * into clusters, and lets the user switch to a plain list or an abnormal-attendance list. onCreate
 * reads the records from the intent (or the app), runs mergeCheckList to fill mergedListDataLite
 * (one check-in/check-out pair per cluster) and mergedListDataAll (every record per cluster) at
 * matching indexes, then builds the title bar, list, map and tip views in code. onStart and
 * onResume draw one marker per cluster plus a dotted route through the cluster anchors, and
 * resetMapZoomLevel fits the stored bounding box. Marker and info-window taps open
 * MergedLocationCheckList for that cluster. A background CheckUploadService loop posts codes to
 * showUploadBtnHandler, which toggles a pending-photo badge and a title-bar upload button until
 * onDestroy sets isCheckUploadStopped.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AbnormalChecked;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.AbnormalCheckListAdapter;
import com.cyvonia.cam.android.phone.util.CheckListAdapter;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.ImageFormatUtil;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图查看打卡记录
 */
public class CheckListLocationViewActivity extends BaseWatcherActivity {
	
	private CAMApp app;
	/**
	 * Bounding box of cluster anchors: the first located record sets all four, and each new
	 * cluster in mergeCheckList widens them. resetMapZoomLevel fits the map to it; all four stay
	 * 0.0 when no record has coordinates.
	 */
	private double maxLat;
	private double maxLng;
    private double minLat;
    private double minLng;
	private RelativeLayout body, mainView;
	private RelativeLayout titleBar;
	private TextView titleTv;
	private MapView mapView;
	private ImageButton switchListOrMap, zoomInBtn, zoomOutBtn;
	private TextView gobackText;
	private CheckListAdapter listAdapter;
	private AbnormalCheckListAdapter abnormalAdapter;
	private BaiduMap baiduMap;
	/**
	 * Raw records in received order; each map holds a json_data string plus subright, picinfos,
	 * checkloc and checkid. The first and last entries also give the route start and end in
	 * addRouteLineAndStartEndPoint.
	 */
	private ArrayList<Map<String, Object>> originalListData = new ArrayList<Map<String, Object>>();
	// 二维list嵌套 -- 第一层为当天所有打卡记录 -- 第二层为相似打卡点的List
	private ArrayList<ArrayList<Map<String, Object>>> mergedListDataAll = new ArrayList<ArrayList<Map<String, Object>>>();
	// 二维list嵌套 -- 第一层为当天相似打卡点聚合 -- 第二层为去除环境数据的上下班打卡集合(一个相似打卡点,一个上班打卡,一个下班打卡,两个一组)
	private ArrayList<ArrayList<Map<String, Object>>> mergedListDataLite = new ArrayList<ArrayList<Map<String, Object>>>();
	private boolean hasError = false;
	/**
	 * Request code matched in onActivityResult to pick up a make-up check result.
	 */
	public static final int REQUEST_CODE_PATCHECK = 7;
	/**
	 * Message codes for showUploadBtnHandler; each selects a badge visibility, an upload button
	 * visibility and, for some, whether a button click starts an upload.
	 */
	private static final int SHOW_WAIT_UPLOAD_TIP = 0;
	private static final int HIDE_WAIT_UPLOAD_TIP = 1;
	private static final int SHOW_TIP_HIDE_UPBTN = 2;
	private static final int SHOW_TIP_DISABLE_UPBTN = 3;
	private static final int HIDE_TIP_SHOW_UPBTN = 4;
	/**
	 * Last layout params given to mapView: setMapView sets half height, while setAbnormalCheckView
	 * and onResume may replace them with full size.
	 */
	private RelativeLayout.LayoutParams mapParams;
	/**
	 * Descriptor of the latest marker icon; every marker drawn overwrites it, so onDestroy
	 * recycles only the last one built.
	 */
	private BitmapDescriptor normalBitmap;
	private OverlayOptions markerOverlayOptions;
	/**
	 * View-id counter: setTitleView and setMapView take ids from it with id++, so views that are
	 * positioned relative to one another get ids.
	 */
	private int id;

	private RelativeLayout bigLeftMarginLayout, bigRightMarginLayout,
			topMarginLayout, bottomMarginLayout;
	private RelativeLayout leftMarginLayout, rightMarginLayout;
	private static final double MAX_SPACING = 500;  //相似打卡点的距离阈值
	/**
	 * Computed once in onCreate; it decides whether the upload poller thread is started and gates
	 * each pass of that loop.
	 */
	private boolean isChecklistContainFailPhoto;
	/**
	 * isFromLocView forces list mode in onCreate and is cleared when back returns to the map.
	 */
	private boolean isFromLocView = false, isFromPush = false;
	private InfoWindow popuWindow;
	private View popUpView;
	/**
	 * Cluster index of the popup built last by setPopUpView; the flag=true branch opens that
	 * cluster's records.
	 */
	private int mIndex = 0;
	private int tagPointHeight_startNstop, tagPointHeight_normal;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private UpdateProgressReceiver updateProgressReciver;
	private RelativeLayout mapViewBody;
	private String title, pushStaffId;
	/**
	 * -1 when absent; 0 enables the abnormal-list layout, and 1 together with CAMApp.isMR makes
	 * back reopen CheckListActivity.
	 */
	private int intentType = -1;
	private boolean isHaveNoLocation = false, isAllNoLocation = true; // 含有打卡却没有定位的记录
	private RelativeLayout bottomTipLayout;
	/**
	 * True while the list was opened from the map by the switch or record button, so back returns
	 * to the map instead of leaving.
	 */
	private boolean isCurrentListType = false;
	private String staffId;
	private BadgeView waitUploadPhoto;
	private RelativeLayout abnormalListLay;
	/**
	 * Created in onCreate even when its thread is not started, so the upload button can always
	 * call setIsUpBtnAction on it.
	 */
	private CheckUploadService checkUploadServiceRunable;
	/**
	 * Written on the UI thread in onDestroy and read by the poller thread; volatile makes the
	 * write visible so the loop can end.
	 */
	private volatile boolean isCheckUploadStopped = false;
	private LayoutProportion proportion;
	private Button uploadFailPhoto = null;
	private TextView checkRecordTv = null;
	/**
	 * One shared instance, so showUploadBtnHandler can change isEnable on the listener that
	 * setTitleView attaches to the upload button.
	 */
	private UploadFailPhotoOnClickListener listener = new UploadFailPhotoOnClickListener();
	private ListView listView;
	/**
	 * Source code read from the backtype extra; decideBackText maps it to the back label.
	 */
	private int backType = -1;
	private ListView abnormalCheckListView;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		// Each broadcast on this action refreshes listAdapter through
		// notifyCheckListAdapterChanged; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("update_progress_intent_filter");
		updateProgressReciver = new UpdateProgressReceiver();
		registerReceiver(updateProgressReciver,filter);
		app = (CAMApp) getApplication();
		Intent intent = getIntent();
		// Records come from the CheckListData extra, else from app.getMyAttendList(), else an
		// empty list, so later code never sees a null list.
		if (intent != null) {
			originalListData = (ArrayList<Map<String, Object>>) intent
					.getSerializableExtra("CheckListData");
			if (originalListData == null) {
				originalListData = app.getMyAttendList();
				if (originalListData == null) {
					originalListData = new ArrayList<Map<String, Object>>();
				}
			}
			isAllNoLocation = intent.getBooleanExtra("isAllNoLocation", true);
			isHaveNoLocation = intent.getBooleanExtra("isHaveNoLocation",
					false);
		}
		proportion=app.getProportion();
		// Must run before the view setup so the decision at the end of onCreate has its value.
		isChecklistContainFailPhoto = isHasWaitUploadPhoto();
		// Fills both cluster lists and the bounding box; the drawing in onStart and onResume reads
		// only those results.
		mergeCheckList();
		title = intent.getStringExtra("titleText");
		isFromLocView = intent.getBooleanExtra("isFromLocView", false);
		isFromPush = intent.getBooleanExtra("isFromPush", false);
		pushStaffId = intent.getStringExtra("pushStaffId");
		intentType = intent.getIntExtra("intentType", -1);
		staffId = intent.getStringExtra("staffid");
		// Seeds the id counter used by setTitleView and setMapView.
		id = R.id.abnormal_list_lay;
		LayoutInflater inflater = LayoutInflater.from(this);
		body = (RelativeLayout) inflater.inflate(
				R.layout.checklist_location_view, null);
		//初始化listview
		setListView();
		// mainView must exist before setTitleView adds the title bar and bottom tip to it.
		mainView = new RelativeLayout(this);
		mainView.setClipToPadding(true);
		if (Build.VERSION.SDK_INT>= 14 ) {
            mainView.setFitsSystemWindows(true);
        } 
		// set the page title text
		setTitleView(intent, inflater);
		RelativeLayout.LayoutParams lp4Body = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Needs titleBar's id, which setTitleView assigned.
		lp4Body.addRule(RelativeLayout.BELOW, titleBar.getId());
		mainView.addView(body, lp4Body);
		// Order matters: initViews finds the controls that initLayoutParams,
		// registerBtnClickListener and setAbnormalCheckView use; setMapView creates mapView before
		// setAbnormalCheckView resizes it.
		initViews();
		initLayoutParams();
		registerBtnClickListener();
		setMapView();
		setAbnormalCheckView();
		// 无位置信息或跳转过来的列表
		if (isAllNoLocation || isFromLocView) {
			if (title == null
					|| (title != null && title.trim().length() == 0)) {
				titleTv.setText("打卡记录");
			}
			switchListOrMap.setVisibility(View.GONE);
			mapViewBody.setVisibility(View.GONE);

			zoomInBtn.setVisibility(View.GONE);
			zoomOutBtn.setVisibility(View.GONE);
			// 判断界面关系
			if (isFromLocView || !hasAbnormalAttend()) {
				listView.setVisibility(View.VISIBLE);
				// Set the adapter for the list view
				listAdapter = new CheckListAdapter(listView, originalListData,
						title, this, (CAMApp) CheckListLocationViewActivity.this
								.getApplication());
				listView.setAdapter(listAdapter);
			}
			if (hasAbnormalAttend()) {
				abnormalListLay.setVisibility(View.VISIBLE);
				checkRecordTv.setVisibility(View.VISIBLE);
				
			} else {
				abnormalListLay.setVisibility(View.GONE);
				checkRecordTv.setVisibility(View.GONE);
			}
		} else {
			// Map mode with some unlocated records shows the tip pointing the user to the list
			// button.
			if (isHaveNoLocation) {
				bottomTipLayout.setVisibility(View.VISIBLE);
				bottomTipLayout.bringToFront();
				switchListOrMap.setVisibility(View.VISIBLE);
			}
		}
		
		// The content view is set only after the whole tree is built and the visibilities are
		// chosen.
		setContentView(mainView);
		mapView.showZoomControls(false);
		baiduMap.setOnMapLoadedCallback(new MapViewListener());
		checkUploadServiceRunable = new CheckUploadService(false);
		// The thread acts only while the day's list had unfinished photos at creation.
		if (isChecklistContainFailPhoto) {
			new Thread(checkUploadServiceRunable).start();
		}
	}
	
	/**
	 * 补卡返回监听
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return with REQUEST_CODE_PATCHECK is handled; other codes and cancels
		// leave the abnormal list as is.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_PATCHECK:
				if(data!=null){
					String patcheckId=data.getStringExtra("id");
					String attendId=data.getStringExtra("attendId");
					// An empty attendId ends the handling without touching the adapter.
					if(StringUtil.isEmpty(attendId)){
						return;
					}
					if(abnormalAdapter!=null&&abnormalAdapter.getmList()!=null){
						for(int i=0;i<abnormalAdapter.getmList().size();i++){
							// Only the first abnormal entry whose id equals attendId gets the new
							// patcheckId; the list is refreshed once and the search stops.
							if(attendId.equals(((AbnormalChecked) abnormalAdapter.getmList().get(i)).getId())){
								((AbnormalChecked) abnormalAdapter.getmList().get(i)).setPatcheckId(patcheckId);
								abnormalAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds the title bar with a back group on the left, a centred title, and two right-hand
	 * controls (upload button and record link), and adds the hidden bottom tip bar to mainView. It
	 * assigns ids with id++ and sets the back behaviour, which mirrors onKeyDown.
	 */
	private void setTitleView(Intent intent, LayoutInflater inflater) {
		titleBar = new RelativeLayout(this);
		titleBar.setId(id++);
		RelativeLayout.LayoutParams lp4TitleBar = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp4TitleBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Height comes from the app's LayoutProportion, not from WRAP_CONTENT.
		lp4TitleBar.height = proportion.titleH;
		titleBar.setBackgroundColor(Color.parseColor("#06A7DE"));
		mainView.addView(titleBar, lp4TitleBar);

		LinearLayout backLinear = new LinearLayout(this);
		backLinear.setGravity(Gravity.CENTER_VERTICAL);
		backLinear.setPadding(10, 0, 0, 0);
		backLinear.setOrientation(LinearLayout.HORIZONTAL);
		ImageView backImage = new ImageView(this);
		backImage.setBackgroundResource(R.drawable.back_button_x);
		android.widget.LinearLayout.LayoutParams backImageLp = new android.widget.LinearLayout.LayoutParams(
				proportion.title_backW, proportion.title_backH);
		backImage.setLayoutParams(backImageLp);
		backLinear.addView(backImage);
		gobackText = new TextView(this);
		gobackText.setText(R.string.wdkq);
		gobackText.setTextColor(Color.parseColor("#ffffff"));
		gobackText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Kept in a field so back handling can restore this label after list mode changes it.
		backType = intent.getIntExtra("backtype", -1);
		decideBackText(backType);
		backLinear.addView(gobackText);
		backLinear.setId(id++);
		RelativeLayout.LayoutParams backLnP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLnP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLnP.addRule(RelativeLayout.CENTER_VERTICAL);
		backLnP.height = proportion.titleButtonH;
		titleBar.addView(backLinear, backLnP);
		
		
		// The same params object serves both uploadFailPhoto and checkRecordTv, so both sit at the
		// right edge in the same place.
		RelativeLayout.LayoutParams lp4Tv = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4Tv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp4Tv.addRule(RelativeLayout.CENTER_VERTICAL);
		
		lp4Tv.setMargins(0, 0, DensityUtil.dip2px(this, 10), 0);
		lp4Tv.width = LayoutParams.WRAP_CONTENT;
		lp4Tv.height = LayoutParams.WRAP_CONTENT;
		uploadFailPhoto = new Button(this);
		uploadFailPhoto.setId(id++);
		uploadFailPhoto.setBackgroundResource(R.color.commu_skin);
		uploadFailPhoto.setPadding(0, 0, 0, 0);
		titleBar.addView(uploadFailPhoto, lp4Tv);
		uploadFailPhoto.setText("上传");
		uploadFailPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		uploadFailPhoto.setTextColor(Color.WHITE);
		// Hidden until showUploadBtnHandler shows it for pending failed photos.
		uploadFailPhoto.setVisibility(View.GONE);
		uploadFailPhoto.setOnClickListener(listener);
		
		checkRecordTv = new TextView(this);
		checkRecordTv.setId(id++);
		checkRecordTv.setBackgroundResource(R.color.commu_skin);
		checkRecordTv.setPadding(0, 0, 0, 0);
		titleBar.addView(checkRecordTv, lp4Tv);
		checkRecordTv.setText("打卡记录");
		checkRecordTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		checkRecordTv.setTextColor(Color.WHITE);
		// Hidden here; onCreate and back handling show it only when abnormal attendance exists.
		checkRecordTv.setVisibility(View.GONE);
		checkRecordTv.setOnClickListener(new CheckRecordOnclickListener());
		
		bottomTipLayout = (RelativeLayout) inflater.inflate(
				R.layout.bottom_tip_layout, null);
		bottomTipLayout.setId(id++);
		TextView tipTv = (TextView) bottomTipLayout
				.findViewById(R.id.tip_content);
		ImageView closeImg = (ImageView) bottomTipLayout
				.findViewById(R.id.tip_close);
		RelativeLayout.LayoutParams lp4BottomTipLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp4BottomTipLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tipTv.setText("打卡记录中包含无位置打卡\n查看详细请点击\"列表\"按钮");
		closeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomTipLayout.setVisibility(View.GONE);
			}
		});
		// Hidden by default; shown by onCreate or back handling when some records lack a location.
		bottomTipLayout.setVisibility(View.GONE);
		mainView.addView(bottomTipLayout, lp4BottomTipLayout);
		
		titleTv = new TextView(this, null, R.style.title);
		// When opened from a location view that has mapped records, the back label announces the
		// return to the map.
		if (isFromLocView && !isAllNoLocation) {			
			gobackText.setText(R.string.check_location_list);
		}
		// Mirrors onKeyDown, but shows the map controls only when located records exist and leaves
		// the upload button as it is.
		backLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				abnormalListLay.setVisibility(View.VISIBLE);
				if(hasAbnormalAttend()){
					checkRecordTv.setVisibility(View.VISIBLE);
				}
				// The non-short-circuit | gives the same result as || here, because both sides are
				// plain field reads.
				if ((isFromLocView && !isAllNoLocation) | isCurrentListType) {
					String title = titleTv.getText().toString();
					if (title == null
							|| (title != null && title.equals("打卡记录"))) {
						titleTv.setText("打卡轨迹");
					}
					decideBackText(backType);
					listView.setVisibility(View.GONE);
					if (isHaveNoLocation && !isAllNoLocation) {
						bottomTipLayout.setVisibility(View.VISIBLE);
						bottomTipLayout.bringToFront();
					}
					if (!isAllNoLocation) {
						switchListOrMap.setVisibility(View.VISIBLE);
						mapViewBody.setVisibility(View.VISIBLE);
						zoomInBtn.setVisibility(View.VISIBLE);
						zoomOutBtn.setVisibility(View.VISIBLE);
					}
					resetMapZoomLevel();
					isFromLocView = false;
					isCurrentListType = false;
				} else {
					// Leaving the screen: a CAMApp.isMR caller with intentType 1 is sent to
					// CheckListActivity with the push staff id; every other case just finishes.
					if (CAMApp.isMR && intentType == 1) {
						baiduMap.clear();
						Intent intent = new Intent();
						intent.setClass(CheckListLocationViewActivity.this,
								CheckListActivity.class);
						intent.putExtra("pushstaffid", pushStaffId);
						startActivity(intent);
						finish();
					} else if (intentType == 3) {
						finish();
					} else {
						finish();
					}
				}
			}
		});
		titleTv.setText(title);
		titleTv.setGravity(Gravity.CENTER);
		titleTv
				.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		titleTv.setSingleLine(true);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setTextColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams tvRLLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tvRLLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The title takes the screen width minus 185dp, which leaves room for the back group and
		// the right-hand button.
		tvRLLP.width = (proportion.screenW
				- DensityUtil.dip2px(app, 185));
		titleBar.addView(titleTv, tvRLLP);

	}
	
	/**
	 * Creates the shared list hidden inside body; taps call listAdapter.clickItem with the tapped
	 * position, and the adapter is set later by onCreate or the switch and record buttons.
	 */
	private void setListView() {
		listView = new ListView(this);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		Drawable divider = getResources().getDrawable(R.drawable.shepi_divider);
		listView.setDivider(divider);
		ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listAdapter.clickItem(position);
			}
		});
		body.addView(listView,listParams);
		listView.setVisibility(View.GONE);
	}

	private void setMapView() {
		mapViewBody = (RelativeLayout) body
				.findViewById(R.id.locationview_mapview);
		BaiduMapOptions mapOptions = new BaiduMapOptions();
		mapOptions.overlookingGesturesEnabled(false);
		mapOptions.rotateGesturesEnabled(false);
		mapOptions.scaleControlEnabled(false);
		// Half of the height left after the title and status bars; for example, screenH 1920,
		// titleH 150 and statusH 60 give (1920-150-60)/2 = 855 px.
		mapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(proportion.screenH - proportion.titleH
						- proportion.statusH) / 2);
		mapView = new MapView(this, mapOptions);
		mapView.setId(id++);
		mapViewBody.addView(mapView, mapParams);
		// With abnormal attendance, the container is also held to half height so the abnormal list
		// fits below it.
		if(hasAbnormalAttend()){
			mapViewBody.getLayoutParams().height=(proportion.screenH - proportion.titleH - proportion.statusH) / 2;
		}
		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(new MarkOnclick());
		// Taps on empty map hide any open info window; marker taps open one.
		baiduMap.setOnMapClickListener(new mapTouchListener());
	}
	
	/**
	 * Picks the map size: only intentType 0, no staffid and existing abnormal attendance keep the
	 * half-height map with an abnormal list under it. Every other case makes the map fill its
	 * container.
	 */
	private void setAbnormalCheckView(){
		if (intentType == 0) {
			//intentType为0时需要判断是否有异常打卡
			if(staffId!=null&&!staffId.equals("")){ 
				//指定了员工时地图铺满显示
				mapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				mapView.setLayoutParams(mapParams);
			}else{
				if (hasAbnormalAttend()) {
					//有异常打卡显示打卡轨迹和异常打卡列表
					RelativeLayout.LayoutParams abnormalLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					abnormalLp.addRule(RelativeLayout.BELOW,mapView.getId());
					RelativeLayout abnormalListViewRl=new RelativeLayout(this);
					abnormalListLay.addView(abnormalListViewRl,abnormalLp);
					abnormalCheckListView=new ListView(this);
					abnormalCheckListView.setCacheColorHint(0);
					abnormalCheckListView.setFadingEdgeLength(0);
					abnormalCheckListView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
					RelativeLayout.LayoutParams abnormalListLps =new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					abnormalListViewRl.addView(abnormalCheckListView,abnormalListLps);
					abnormalAdapter=new AbnormalCheckListAdapter(this, app, 1);
					abnormalCheckListView.setAdapter(abnormalAdapter);
					abnormalAdapter.notifyDataSetChanged();
				} else {
					//没有异常，显示打卡地图
					mapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					mapView.setLayoutParams(mapParams);
				}
			}
		} else {
			mapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mapView.setLayoutParams(mapParams);
		}
	}
	
	/**
	 * True only for a non-null, non-empty app.getDataAttendList(); it drives the layout and the
	 * visibility of checkRecordTv.
	 */
	private boolean hasAbnormalAttend(){
		if (app.getDataAttendList() != null && app.getDataAttendList().size() > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// First draw at full icon scale (rate 1); onResume clears it and redraws at a zoom-based
		// scale.
		if (!hasError) {
			showPointsAndLines(false, 1);
		}
	}

	@Override
	protected void onDestroy() {
		// Set first so the poller thread leaves its loop before the views it reads are torn down.
		isCheckUploadStopped = true;
		if (updateProgressReciver != null) {
        	unregisterReceiver(updateProgressReciver);
        }
		if (normalBitmap != null) {
			// Recycling failures are swallowed so teardown continues to mapView.onDestroy and
			// super.onDestroy.
			try {
				normalBitmap.recycle();
			} catch (Throwable e) {
			}
		}
		if (mapView != null) {
			baiduMap.clear();
			try {
				mapView.onDestroy();
			} catch (Exception e) {
			}
			mapView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		((CAMApp) getApplication()).setCheckListLocViewRun(false);
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		((CAMApp) this.getApplication()).setCheckListLocViewRun(true);
		mapView.onResume();
		// Clears markers from onStart or an earlier resume so redrawing does not stack duplicate
		// overlays.
		baiduMap.clear();
		// Icon scale follows the current zoom: zoom 19 gives (19-2)/17 = 1.0, zoom 12 gives 10/17
		// ≈ 0.59, so icons shrink as the map zooms out.
		showPointsAndLines(
				false,
				(baiduMap.getMapStatus().zoom - 2) / 17);
		// The fit to bounds runs 200 ms later, after the redraw has been posted.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				resetMapZoomLevel();
			}
		}, 200);
		// Only when the abnormal list was built: it is rebuilt if abnormal data still exists, else
		// the map takes the full size.
		if (abnormalCheckListView != null && abnormalAdapter != null) {
			if (app.getDataAttend().getAbnormallist() != null
					&& app.getDataAttend().getAbnormallist().size() > 0) {
				abnormalAdapter = new AbnormalCheckListAdapter(this,
						app, 1);
				abnormalCheckListView.setAdapter(abnormalAdapter);
				abnormalAdapter.notifyDataSetChanged();
			} else {
				mapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				mapView.setLayoutParams(mapParams);
			}
		}
		super.onResume();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	protected boolean isLocationDisplayed() {
		return true;
	}

	/**
	 * Binds the layout's margin blocks and buttons from body; initWaitUpload needs
	 * switchListOrMap, so it runs last.
	 */
	private void initViews() {
		rightMarginLayout = (RelativeLayout) body
				.findViewById(R.id.locationview_rightmarginblock);
		bigRightMarginLayout = (RelativeLayout) body
				.findViewById(R.id.locationview_bigrightmarginblock);
		leftMarginLayout = (RelativeLayout) body
				.findViewById(R.id.locationview_leftmarginblock);
		bigLeftMarginLayout = (RelativeLayout) body
				.findViewById(R.id.locationview_bigleftmarginblock);
		topMarginLayout = (RelativeLayout) body
				.findViewById(R.id.locationview_topmarginblock);
		bottomMarginLayout = (RelativeLayout) body
				.findViewById(R.id.locationview_bottommarginblock);
		switchListOrMap = (ImageButton) body
				.findViewById(R.id.locationview_checklist_btn);
		zoomInBtn = (ImageButton) body
				.findViewById(R.id.locationview_zoomin_btn);
		zoomOutBtn = (ImageButton) body
				.findViewById(R.id.locationview_zoomout_btn);
		abnormalListLay=(RelativeLayout) body.findViewById(R.id.abnormal_list_lay);
		initWaitUpload();
	}

	private void initLayoutParams() {
		// The margin blocks and buttons take their sizes from LayoutProportion; both side blocks
		// share one width.
		rightMarginLayout.getLayoutParams().width = proportion.mapCheckLeftMarginW;
		leftMarginLayout.getLayoutParams().width = proportion.mapCheckLeftMarginW;
		bigLeftMarginLayout.getLayoutParams().width = proportion.mapCheckBigLeftMarignW;
		bigRightMarginLayout.getLayoutParams().width = proportion.mapCheckBigLeftMarignW;
		topMarginLayout.getLayoutParams().height = proportion.mapCheckTopMarginH;
		bottomMarginLayout.getLayoutParams().height = proportion.mapCheckBottomMarginH;
		Helper.setHeightAndWidth(switchListOrMap, proportion.mapCheckLocBtnH, proportion.mapCheckLocBtnH);
		Helper.setHeightAndWidth(zoomInBtn, proportion.mapCheckZoomBtnH, proportion.mapCheckZoomBtnW);
		Helper.setHeightAndWidth(zoomOutBtn, proportion.mapCheckZoomBtnH, proportion.mapCheckZoomBtnW);
	}

	private void registerBtnClickListener() {
		switchListOrMap.setOnClickListener(new SwitchOnclickListener());
		zoomInBtn.setOnClickListener(new ZoomClickListener(true));
		zoomOutBtn.setOnClickListener(new ZoomClickListener(false));
	}
	
	private void initWaitUpload() {
		// Badge attached to the switch button; it stays hidden until the poller reports pending
		// photos.
		waitUploadPhoto = new BadgeView(this, switchListOrMap);
		waitUploadPhoto.setBackgroundResource(R.drawable.list_warning_small);
		waitUploadPhoto.setBadgePosition(8);
		waitUploadPhoto.setText("");
		waitUploadPhoto.setTextSize(6);
		waitUploadPhoto.getLayoutParams().height = 5;
		waitUploadPhoto.getLayoutParams().width = 5;
		waitUploadPhoto.hide();
	}
	
	private void showWaitUpload(boolean b) {
		if (waitUploadPhoto != null) {
			if(b){
				waitUploadPhoto.show();
			}else{
				waitUploadPhoto.hide();
			}
		}
	}

	/**
	 * Groups located records into clusters: a record within MAX_SPACING of a cluster's index-0
	 * entry joins the first such cluster, otherwise it starts a new one. Lite keeps at most one
	 * check-in and one check-out per cluster (earliest in, latest out); All keeps every record.
	 * Example: in at 8:00 at P makes [in8]; out at 18:00 100 m away gives [in8,out18]; out at
	 * 19:00 nearby replaces out18.
	 */
	private void mergeCheckList() {
		double lat;
		double lng;
		boolean isFirst = true;
		long checkTime;
		int checkType;
		String location;
		double accuracy;
		String subRight;
		// Reused for each record; addData2Map always returns a fresh map, so no two list slots
		// share one.
		Map<String, Object> map = new HashMap<String, Object>();
		ArrayList<Map<String, Object>> listTemp = new ArrayList<Map<String, Object>>();
		ArrayList<String> picinfos = new ArrayList<String>();
		String memo;
		String checkloc;
		String checkid;
		for (int j = 0; j < originalListData.size(); j++) {
			// A record whose json_data lacks checktime, checktype, location, lat, lng or accuracy
			// throws JSONException and is skipped with nothing added.
			try {
				subRight = (String) originalListData.get(j).get("subright");
				JSONObject jsonObject = new JSONObject(
						(String) originalListData.get(j).get("json_data"));
				checkTime = jsonObject.getLong("checktime");
				checkType = jsonObject.getInt("checktype");
				location = jsonObject.getString("location");
				lat = jsonObject.getDouble("lat");
				lng = jsonObject.getDouble("lng");
				accuracy = jsonObject.getDouble("accuracy");
				// memo is optional and falls back to 无 when absent.
				memo = jsonObject.optString("memo", "无");
				picinfos = (ArrayList<String>) originalListData.get(j).get(
						"picinfos");
				checkloc = (String) originalListData.get(j).get("checkloc");
				checkid = (String) originalListData.get(j).get("checkid");
				// Records for which Helper.isZero holds for lat or lng are left out of all
				// clusters and bounds.
				if (!Helper.isZero(lat) && !Helper.isZero(lng)) {
					if (!isFirst) {
						/* 判断此条是否与之前数据相似 */
						boolean hasHit = false;
						// Each comparison uses the cluster's current index-0 entry, which can move
						// when a pair entry is replaced or inserted at 0.
						for (int i = 0; i < mergedListDataLite.size(); i++) {
							if (isSimilarLocationPoint(
									lat,
									lng,
									Double.parseDouble((String) mergedListDataLite
											.get(i).get(0).get("lat")),
									Double.parseDouble((String) mergedListDataLite
											.get(i).get(0).get("lng")))
									&& !hasHit) {
								// Every record close to a cluster goes into that cluster's All
								// list, whatever happens to Lite.
								map = addData2Map(checkTime, checkType, lat,
										lng, location, accuracy, subRight,
										memo, picinfos, checkloc, checkid);
								mergedListDataAll.get(i).add(map);
								for (int k = 0; k < mergedListDataLite.get(i)
										.size(); k++) {
									if (!hasHit) {
										if ((Integer
												.parseInt((String) mergedListDataLite
														.get(i).get(k)
														.get("checktype"))) == checkType) {
											// Same type: check-in (0) replaces an existing later
											// check-in, check-out (1) replaces an existing earlier
											// check-out; otherwise the slot keeps the old record.
											if ((checkType == 0 && Long
													.parseLong((String) mergedListDataLite
															.get(i).get(k)
															.get("checktime")) > checkTime)
													|| (checkType == 1 && Long
															.parseLong((String) mergedListDataLite
																	.get(i)
																	.get(k)
																	.get("checktime")) < checkTime)) {
												map = addData2Map(checkTime,
														checkType, lat, lng,
														location, accuracy,
														subRight, memo,
														picinfos, checkloc,
														checkid);
												mergedListDataLite.get(i).set(
														k, map);
											}
											hasHit = true;
											break;
										}
									}
									// No same-type entry in a one-entry cluster: the record
									// becomes the partner, forming a pair.
									if (!hasHit
											&& mergedListDataLite.get(i).size() == 1) {
										map = addData2Map(checkTime, checkType,
												lat, lng, location, accuracy,
												subRight, memo, picinfos,
												checkloc, checkid);
										// Ordering keeps a check-in first: after an existing type
										// 0 the new record is appended, otherwise it goes to index
										// 0. With types 0 and 1 only, a pair is always [check-in,
										// check-out].
										if ((new StringBuilder())
												.append(mergedListDataLite
														.get(i).get(0)
														.get("checktype"))
												.toString().equals("0")) {
											mergedListDataLite.get(i).add(map);
										} else {
											mergedListDataLite.get(i).add(0,
													map);
										}
										hasHit = true;
										break;
									}
								}
							} else if (i == mergedListDataLite.size() - 1
									&& !hasHit) {
								// Reached only at the last cluster with no hit, so a new cluster
								// starts at the same index in Lite and All.
								listTemp = new ArrayList<Map<String, Object>>();
								map = addData2Map(checkTime, checkType, lat,
										lng, location, accuracy, subRight,
										memo, picinfos, checkloc, checkid);
								listTemp.add(map);
								mergedListDataLite.add(listTemp);
								// A separate map for All, so later replacements in Lite never
								// alter All's entries.
								listTemp = new ArrayList<Map<String, Object>>();
								map = addData2Map(checkTime, checkType, lat,
										lng, location, accuracy, subRight,
										memo, picinfos, checkloc, checkid);
								listTemp.add(map);
								mergedListDataAll.add(listTemp);
								// Bounds widen only when a cluster is created, so they cover
								// cluster anchors rather than every record.
								if (lat > maxLat) {
									maxLat = lat;
								}
								if (lat < minLat) {
									minLat = lat;
								}
								if (lng > maxLng) {
									maxLng = lng;
								}
								if (lng < minLng) {
									minLng = lng;
								}
								hasHit = true;
							}
						}
					} else {
						// The first located record seeds both cluster lists and all four bounds.
						isFirst = false;
						minLat = lat;
						minLng = lng;
						maxLat = lat;
						maxLng = lng;
						listTemp = new ArrayList<Map<String, Object>>();
						map = addData2Map(checkTime, checkType, lat, lng,
								location, accuracy, subRight, memo, picinfos,
								checkloc, checkid);
						listTemp.add(map);
						mergedListDataLite.add(listTemp);
						listTemp = new ArrayList<Map<String, Object>>();
						map = addData2Map(checkTime, checkType, lat, lng,
								location, accuracy, subRight, memo, picinfos,
								checkloc, checkid);
						listTemp.add(map);
						mergedListDataAll.add(listTemp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Numbers are stored as strings, so every reader parses them back with Double.parseDouble,
	 * Long.parseLong or Integer.parseInt.
	 */
	private Map<String, Object> addData2Map(long checkTime, int checkType,
			double lat, double lng, String location, double accuracy,
			String subRight, String memo, ArrayList<String> picinfos,
			String checkloc, String checkid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("checktime", Long.toString(checkTime));
		map.put("checktype", Integer.toString(checkType));
		map.put("lat", Double.toString(lat));
		map.put("lng", Double.toString(lng));
		map.put("location", location);
		map.put("accuracy", Double.toString(accuracy));
		map.put("subright", subRight);
		map.put("memo", memo);
		map.put("picinfos", picinfos);
		map.put("checkloc", checkloc);
		map.put("checkid", checkid);
		return map;
	}

	private boolean isSimilarLocationPoint(double ii, double ij, double di,
			double dj) {
		// Inclusive: a distance of exactly MAX_SPACING still counts as similar.
		if (DistanceUtil.getDistance(new LatLng(ii, ij), new LatLng(di, dj)) > MAX_SPACING) {
			return false;
		}
		return true;
	}

	/**
	 * LatLng form of the same test, used while building the route.
	 */
	private boolean isSimilarLocationPoint(LatLng llA, LatLng llB) {
		if (DistanceUtil.getDistance(llA, llB) > MAX_SPACING) {
			return false;
		}
		return true;
	}

	/**
	 * Draws one marker per Lite cluster at its index-0 position, on top of the route from
	 * addRouteLineAndStartEndPoint, with icons scaled by rate. isReset clears the map first. An
	 * empty cluster list draws nothing.
	 */
	private void showPointsAndLines(boolean isReset, double rate) {
		if (isReset) {
			baiduMap.clear();
		}

		addRouteLineAndStartEndPoint(rate);

		// A single cluster gets an icon for its type, shows its info window at once and is centred
		// at zoom 16.
		if (mergedListDataLite.size() == 1) {

			double lat = Double.parseDouble((String) mergedListDataLite.get(0)
					.get(0).get("lat"));
			double lng = Double.parseDouble((String) mergedListDataLite.get(0)
					.get(0).get("lng"));
			LatLng latLng = new LatLng(lat, lng);
			// A lone entry gets the check-in or check-out icon by its checktype; a pair gets the
			// combined check_x icon.
			if (mergedListDataLite.get(0).size() == 1) {
				if ((new StringBuilder())
						.append(mergedListDataLite.get(0).get(0).get("checktype"))
						.toString().equals("0")) {
					normalBitmap = BitmapDescriptorFactory
							.fromBitmap(smaller(
									BitmapFactory
											.decodeStream(getResources()
													.openRawResource(
															R.drawable.checklist_locationview_checkin)),
									rate));
				} else {
					normalBitmap = BitmapDescriptorFactory
							.fromBitmap(smaller(
									BitmapFactory
											.decodeStream(getResources()
													.openRawResource(
															R.drawable.checklist_locationview_checkout)),
									rate));
				}
			} else {
				normalBitmap = BitmapDescriptorFactory.fromBitmap(smaller(
						BitmapFactory.decodeStream(getResources()
								.openRawResource(
										R.drawable.checklist_locationview_check_x)),
						rate));
			}
			Bundle b = new Bundle();
			// The cluster index travels with the marker, so MarkOnclick can find the cluster's
			// data.
			b.putInt("index", 0);
			markerOverlayOptions = new MarkerOptions()
					.position(latLng)
					.icon(normalBitmap)
					.anchor(.5f,.5f)
					.zIndex(0).extraInfo(b).draggable(true);
			baiduMap.addOverlay(markerOverlayOptions);
			setPopUpView(0, false);
			// The window is shown only when setPopUpView built a view; the camera then centres on
			// the single point.
			if (popUpView != null) {
				popuWindow = new InfoWindow(BitmapDescriptorFactory
						.fromView(popUpView), latLng, -10, new InfoWindowListener(0));
				baiduMap.showInfoWindow(popuWindow);
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newLatLngZoom(latLng, 16.0f);
				baiduMap.setMapStatus(mapStatusUpdate);
			}

		} else {

			// Several clusters: the first gets the stop icon and sets the initial centre, the last
			// gets the start icon, and the middle ones use the single-cluster icon rules.
			for (int i = 0; i < mergedListDataLite.size(); i++) {
				double lat = Double.parseDouble((String) mergedListDataLite
						.get(i).get(0).get("lat"));
				double lng = Double.parseDouble((String) mergedListDataLite
						.get(i).get(0).get("lng"));
				LatLng latLng = new LatLng(lat, lng);
				if (i == 0) {
					normalBitmap = BitmapDescriptorFactory.fromBitmap(smaller(
							BitmapFactory.decodeStream(getResources()
									.openRawResource(
											R.drawable.checklist_locationview_stop)),
							rate));
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newLatLngZoom(latLng, 16.0f);
					baiduMap.setMapStatus(mapStatusUpdate);
				} else if (i == mergedListDataLite.size() - 1) {
					normalBitmap = BitmapDescriptorFactory.fromBitmap(smaller(
							BitmapFactory.decodeStream(getResources()
									.openRawResource(
											R.drawable.checklist_locationview_start)),
							rate));
				} else {
					if (mergedListDataLite.get(i).size() == 1) {
						if ((new StringBuilder())
								.append(mergedListDataLite.get(i).get(0)
										.get("checktype")).toString().equals("0")) {
							normalBitmap = BitmapDescriptorFactory
									.fromBitmap(smaller(
											BitmapFactory
													.decodeStream(getResources()
															.openRawResource(
																	R.drawable.checklist_locationview_checkin)),
											rate));
						} else {
							normalBitmap = BitmapDescriptorFactory
									.fromBitmap(smaller(
											BitmapFactory
													.decodeStream(getResources()
															.openRawResource(
																	R.drawable.checklist_locationview_checkout)),
											rate));
						}
					} else {
						normalBitmap = BitmapDescriptorFactory.fromBitmap(smaller(
								BitmapFactory.decodeStream(getResources()
										.openRawResource(
												R.drawable.checklist_locationview_check_x)),
								rate));
					}
				}
				Bundle b = new Bundle();
				b.putInt("index", i);
				markerOverlayOptions = new MarkerOptions()
						.position(latLng)
						.icon(normalBitmap)
						.anchor(.5f,.5f)
						.extraInfo(b)
						.zIndex(9).draggable(true);
				// Markers here use zIndex 9. Windows are built for each one, but on this path they
				// are shown only when a marker is tapped.
				baiduMap.addOverlay(markerOverlayOptions);
				setPopUpView(i, false);
				popuWindow = new InfoWindow(BitmapDescriptorFactory
						.fromView(popUpView), latLng, -10, new InfoWindowListener(i));
			}
		}
	}

	/**
	 * Rebuilds the popup for the tapped marker's bundled index (0 if missing) and shows it at the
	 * marker's position.
	 */
	class MarkOnclick implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			setPopUpView(bundle.getInt("index", 0), false);
			popuWindow = new InfoWindow(BitmapDescriptorFactory
					.fromView(popUpView), marker.getPosition(), -10, new InfoWindowListener(bundle.getInt("index", 0)));
			baiduMap.showInfoWindow(popuWindow);
			// Returning true consumes the tap.
			return true;
		}
	}

	class mapTouchListener implements BaiduMap.OnMapClickListener {
		@Override
		public void onMapClick(LatLng point) {
			baiduMap.hideInfoWindow();
		}

		@Override
		public void onMapPoiClick(MapPoi arg0) {
		}
	}

	/**
	 * Draws the route: each cluster's index-0 position becomes one vertex in cluster order, that
	 * is, order of first appearance in the raw records. The line is drawn only when there are two
	 * or more clusters.
	 */
	private void addRouteLineAndStartEndPoint(double rate) {
		// 以原始列表首尾记录的位置作为起点和终点
				LatLng startLl = null;
				LatLng endLl = null;
				// Start and end come from the first and last raw records; optDouble yields NaN for
				// a missing lat or lng instead of throwing.
				if(originalListData != null && originalListData.size() > 0){
					JSONObject startJo = null;
					JSONObject endJo = null;
					try {
						startJo = new JSONObject((String) originalListData.get(0).get("json_data"));
						endJo = new JSONObject((String) originalListData.get(originalListData.size() - 1).get("json_data"));
						startLl = new LatLng(startJo.optDouble("lat"), startJo.optDouble("lng"));
						endLl = new LatLng(endJo.optDouble("lat"), endJo.optDouble("lng"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		LatLng[][] pointsLatLngs = new LatLng[mergedListDataLite.size()][];
		List<LatLng> points = new ArrayList<LatLng>();
		List<Integer> idx = new ArrayList<Integer>();
		for (int j = 0; j < mergedListDataLite.size(); j++) {
			double lat = Double.parseDouble((String) mergedListDataLite.get(j)
					.get(0).get("lat"));
			double lng = Double.parseDouble((String) mergedListDataLite.get(j)
					.get(0).get("lng"));
			LatLng latLng = new LatLng(lat, lng);
			points.add(latLng);
			idx.add(j);
			if (endLl != null && isSimilarLocationPoint(endLl, latLng)) {
				endLl = latLng;
			} else if (startLl != null && isSimilarLocationPoint(startLl, latLng)) {
				startLl = latLng;
			} else {
				PlanNode.withLocation(latLng);
			}
			if (startLl != null && isSimilarLocationPoint(startLl, latLng)) {
				startLl = latLng;
			}
			if (j==0&&startLl == null) {
				startLl = latLng;
			}
			if (j==mergedListDataLite.size()-1&&endLl == null) {
				endLl = latLng;
			}
			pointsLatLngs[j] = new LatLng[] { latLng };
		}
		// A polyline needs at least two vertices, so a single cluster gets markers only.
		if (mergedListDataLite.size() > 1) {
			// Two arrow textures per cluster; textureIndex gives vertex j texture j, and every
			// entry is the same arrow image.
			List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
			for (int i = 0; i < mergedListDataLite.size(); i++) {
				textureList
						.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_arrow));
				textureList
						.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_arrow));
			}
			
			// Dotted, 15 px wide; focus(true) draws the line with a highlighted texture.
			OverlayOptions poLineOptions = new PolylineOptions().points(points)
					.customTextureList(textureList).textureIndex(idx)
					.width(15).dottedLine(true).focus(true);
					
			baiduMap.addOverlay(poLineOptions);
		}
	}

	/**
	 * Scales both axes by length with filtering; for example, a 60x80 icon at 0.5 becomes 30x40.
	 */
	private static Bitmap smaller(Bitmap src, double length) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) length, (float) length);
		Bitmap b = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		return b;
	}

	/**
	 * Renders cluster i's popup text to a bitmap and stacks it above markerBitmap, giving one
	 * drawable holding the label and the icon. The address wraps at 80% of the screen width.
	 */
	private Drawable createZoomInInfoBackgroundDrawable(int i,
			Bitmap markerBitmap) {
		View markerView = LayoutInflater.from(this).inflate(
				R.layout.map_checklist_popup_view, null);
		TextView checkInTv = (TextView) markerView
				.findViewById(R.id.map_checklist_popup_view_checkin);
		TextView checkOutTv = (TextView) markerView
				.findViewById(R.id.map_checklist_popup_view_checkout);
		TextView addrTv = (TextView) markerView
				.findViewById(R.id.map_checklist_popup_view_addr);
		if (mergedListDataLite.get(i).size() > 1) {
			checkInTv.setVisibility(View.VISIBLE);
			checkOutTv.setVisibility(View.VISIBLE);
			checkInTv.setText(" 签到："
					+ (String) mergedListDataLite.get(i).get(0).get("subright"));
			checkOutTv.setText(" 签退："
					+ (String) mergedListDataLite.get(i).get(1).get("subright"));
		} else {
			if ((Integer.parseInt((String) mergedListDataLite.get(i).get(0)
					.get("checktype"))) == 0) {
				checkInTv.setVisibility(View.VISIBLE);
				checkOutTv.setVisibility(View.GONE);
				checkInTv.setText(" 签到："
						+ (String) mergedListDataLite.get(i).get(0)
								.get("subright"));
			} else {
				checkInTv.setVisibility(View.GONE);
				checkOutTv.setVisibility(View.VISIBLE);
				checkOutTv.setText(" 签退："
						+ (String) mergedListDataLite.get(i).get(0)
								.get("subright"));
			}
		}
		addrTv.setText((String) mergedListDataLite.get(i).get(0).get("location"));
		int length = (int) addrTv.getPaint().measureText(
				addrTv.getText().toString());
		if (length > ((int) (0.8 * proportion.screenW))) {
			addrTv.setSingleLine(false);
			addrTv.getLayoutParams().width = (int) (0.8 * proportion.screenW);
		}
		Bitmap markerViewBitmap = ImageFormatUtil.convertViewToBitmap(markerView);
		Bitmap bitmap = add2Bitmap(markerViewBitmap, markerBitmap);
		return new BitmapDrawable(null, bitmap);
	}

	/**
	 * Stacks first above second, with second centred horizontally. For example, 200x50 over 40x60
	 * gives a 200x110 bitmap with second drawn at x=80, y=50.
	 */
	private Bitmap add2Bitmap(Bitmap first, Bitmap second) {
		int width = Math.max(first.getWidth(), second.getWidth());
		int height = first.getHeight() + second.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0f, 0f, null);
		canvas.drawBitmap(second, (first.getWidth() - second.getWidth()) / 2,
				first.getHeight(), null);
		return result;
	}
	
	private void recycleBitmap(Bitmap bitmap) {
		// Guards against recycling a null bitmap or recycling twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle(); // 回收图片所占的内存
		}
	}

	/**
	 * flag false builds popUpView for cluster i and records i in mIndex; flag true opens
	 * MergedLocationCheckList with every record of cluster mIndex.
	 */
	private void setPopUpView(int i, Boolean flag) {
		if (!flag) {
			popUpView = LayoutInflater.from(this).inflate(
					R.layout.map_checklist_popup_view, null);
			TextView checkInTv = (TextView) popUpView
					.findViewById(R.id.map_checklist_popup_view_checkin);
			TextView checkOutTv = (TextView) popUpView
					.findViewById(R.id.map_checklist_popup_view_checkout);
			TextView addrTv = (TextView) popUpView
					.findViewById(R.id.map_checklist_popup_view_addr);
			// A pair depends on mergeCheckList's ordering: index 0 fills the check-in line and
			// index 1 the check-out line.
			if (mergedListDataLite.get(i).size() > 1) {
				checkInTv.setVisibility(View.VISIBLE);
				checkOutTv.setVisibility(View.VISIBLE);
				checkInTv
						.setText(" 签到："
								+ (String) mergedListDataLite.get(i).get(0)
										.get("subright"));
				checkOutTv
						.setText(" 签退："
								+ (String) mergedListDataLite.get(i).get(1)
										.get("subright"));
			} else {
				if ((Integer.parseInt((String) mergedListDataLite.get(i).get(0)
						.get("checktype"))) == 0) {
					checkInTv.setVisibility(View.VISIBLE);
					checkOutTv.setVisibility(View.GONE);
					checkInTv.setText(" 签到："
							+ (String) mergedListDataLite.get(i).get(0)
									.get("subright"));
				} else {
					checkInTv.setVisibility(View.GONE);
					checkOutTv.setVisibility(View.VISIBLE);
					checkOutTv.setText(" 签退："
							+ (String) mergedListDataLite.get(i).get(0)
									.get("subright"));
				}
			}
			addrTv.setText("地址："
					+ (String) mergedListDataLite.get(i).get(0).get("location"));
			int length = (int) addrTv.getPaint().measureText(
					addrTv.getText().toString());
			// Long addresses wrap: with screenW 1080 the limit is 864 px, and wider text becomes
			// multi-line at that width.
			if (length > ((int) (0.8 * proportion.screenW))) {
				addrTv.setSingleLine(false);
				addrTv.getLayoutParams().width = (int) (0.8 * proportion.screenW);
			}
			mIndex = i;
			// With only one cluster, the info window is shown from here as well.
			if (mergedListDataLite.size() == 1) {
				baiduMap.showInfoWindow(popuWindow);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("CheckListDataAll", mergedListDataAll.get(mIndex));
			intent.setClass(CheckListLocationViewActivity.this,
					MergedLocationCheckList.class);
			startActivity(intent);
		}
	}

	/**
	 * Animates to the box between (minLat,minLng) and (maxLat,maxLng); with no located records
	 * both corners are (0,0).
	 */
	public void resetMapZoomLevel() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(new LatLng(maxLat, maxLng));
		builder.include(new LatLng(minLat, minLng));
		LatLngBounds bounds = builder.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
		baiduMap.animateMapStatus(u);
	}

	/**
	 * 点击返回键时的响应函数
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in list mode returns to the map and consumes the key; otherwise the screen closes,
		// or first opens CheckListActivity for an isMR caller with intentType 1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			abnormalListLay.setVisibility(View.VISIBLE);
			if(hasAbnormalAttend()){
				checkRecordTv.setVisibility(View.VISIBLE);
			}
			// The | on plain boolean reads acts like ||.
			if ((isFromLocView && !isAllNoLocation) | isCurrentListType) {
				String title = titleTv.getText().toString();
				if (title == null || (title != null && title.equals("打卡记录"))) {
					titleTv.setText("打卡轨迹");
				}
				decideBackText(backType);
				switchListOrMap.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				if (isHaveNoLocation && !isAllNoLocation) {
					bottomTipLayout.setVisibility(View.VISIBLE);
					bottomTipLayout.bringToFront();
				}
				mapViewBody.setVisibility(View.VISIBLE);
				zoomInBtn.setVisibility(View.VISIBLE);
				zoomOutBtn.setVisibility(View.VISIBLE);
				resetMapZoomLevel();
				// Unlike the title back button, this path always shows the map controls and hides
				// the upload button.
				uploadFailPhoto.setVisibility(View.GONE);
				isFromLocView = false;
				isCurrentListType = false;
				return true;
			} else {
				if (CAMApp.isMR && intentType == 1) {
					baiduMap.clear();
					Intent intent = new Intent();
					intent.setClass(CheckListLocationViewActivity.this,
							CheckListActivity.class);
					intent.putExtra("pushstaffid", pushStaffId);
					startActivity(intent);
					finish();
					return true;
				} else if (intentType == 3) {
					finish();
					return true;
				} else {
					finish();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 根据来源设置返回按钮文字
	private void decideBackText(int backType) {
		// 0 and any unknown value give the plain back label; 1 to 4 name the calling screen.
		switch (backType) {
		case 0:
			gobackText.setText(R.string.back);
			break;
		case 1:
			gobackText.setText(R.string.checklist_today);
			break;
		case 2:
			gobackText.setText(R.string.att_audit_bill);
			break;
		case 3:
			gobackText.setText(R.string.wdkq);
			break;
		case 4:
			gobackText.setText(R.string.attend_check);
			break;
		default:
			gobackText.setText(R.string.back);
			break;
		}
	}

	/*
	 * 地图图标信息点弹出界面 index为点击地图点图标编号
	 */
	class InfoWindowListener implements InfoWindow.OnInfoWindowClickListener {
		/**
		 * Cluster index fixed when the window is built; a tap opens that cluster's full record
		 * list from mergedListDataAll.
		 */
		private int index;
		public InfoWindowListener(int i) {
			index = i;
		}

		@Override
		public void onInfoWindowClick() {
			Intent intent = new Intent();
			intent.putExtra("CheckListDataAll", (Serializable) mergedListDataAll.get(index));
			intent.setClass(CheckListLocationViewActivity.this,
					MergedLocationCheckList.class);
			startActivity(intent);
		}
	}

	/* 打卡切换图片按钮点击监听 */
	private class SwitchOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Marks list mode so back returns to the map, then hides every map control, the tip,
			// the badge and the upload button.
			isCurrentListType = true;
			gobackText.setText(R.string.check_location_list);
			listView.setVisibility(View.VISIBLE);
			switchListOrMap.setVisibility(View.GONE);
			mapViewBody.setVisibility(View.GONE);
			abnormalListLay.setVisibility(View.GONE);
			zoomInBtn.setVisibility(View.GONE);
			zoomOutBtn.setVisibility(View.GONE);
			bottomTipLayout.setVisibility(View.GONE);
			showWaitUpload(false);
			showUploadBtn(false);
			// The adapter is rebuilt from originalListData 500 ms later, so each switch shows
			// freshly built rows.
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					listAdapter = new CheckListAdapter(listView,
							originalListData, title, CheckListLocationViewActivity.this,
							(CAMApp) CheckListLocationViewActivity.this
									.getApplication());
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					
				}
			}, 500);
		}
	}

	/* 地图缩放按钮点击监听 */
	private class ZoomClickListener implements OnClickListener {
		private boolean isZoomIn;

		public ZoomClickListener(boolean isIn) {
			isZoomIn = isIn;
		}

		@Override
		public void onClick(View v) {
			// Zooms one level in or out per tap.
			if (isZoomIn) {
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.zoomIn();
				baiduMap.setMapStatus(mMapStatusUpdate);
			} else {
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.zoomOut();
				baiduMap.setMapStatus(mMapStatusUpdate);
			}
		}
	}
	
	/* 
	 * 该类定义了MapView加载完成后的回调方法，是接口类OnMapLoadedCallBack的实现类。
	 * 在该类中将地图放缩级别设置成合适的大小区间，使得所有规划点都显示在屏幕中。 
	 * 将MapViewListener在onCreate()方法中注册，然后在地图加载完成的回调中
	 * 改变地图放缩的级别。不能直接在onCreate()方法中改变地图放缩级别，This must be called once the map is loaded.
	 */
    private class MapViewListener implements BaiduMap.OnMapLoadedCallback{
    	@Override
    	public void onMapLoaded() {
    		resetMapZoomLevel();
    	}
    }
    
    /**
     * Each progress broadcast only refreshes the list; the adapter reads the current progress
     * itself.
     */
    private class UpdateProgressReceiver extends BroadcastReceiver{

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		notifyCheckListAdapterChanged();
    	}
    }
    
    /**
     * A no-op until some path has created listAdapter.
     */
    public void notifyCheckListAdapterChanged(){
    	if(listAdapter!=null){
    		listAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Poller run on its own thread. Each pass checks whether UpLoadCheckOutPicService is running
     * and whether failed photos remain for the tenant, then posts a display code to
     * showUploadBtnHandler. Passes repeat back to back until isCheckUploadStopped.
     */
    private class CheckUploadService implements Runnable{

    	/**
    	 * Set by the upload button; while the service runs and the map switch is hidden, it
    	 * chooses the disabled-button state instead of hiding everything.
    	 */
    	private boolean isUpBtnAction;
    	
		public CheckUploadService(boolean isUpBtnAction) {
			this.isUpBtnAction = isUpBtnAction;
		}

		public void setIsUpBtnAction(boolean isUpBtnAction) {
			this.isUpBtnAction = isUpBtnAction;
		}

		@Override
		public void run() {
			while (!isCheckUploadStopped) {
				if (CheckListLocationViewActivity.this != null && isChecklistContainFailPhoto) {
					// The service is found by its class name string, so renaming the service class
					// changes this result.
					if(!ServiceUtil.isServiceRunning(CheckListLocationViewActivity.this,
							"com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService")){
						// 判断是否还有上传失败记录
						if (FailUploadConfig.getFailPicInfoList(
								FailUploadConfig.getFailUploadInfo(
										CheckListLocationViewActivity.this,
										((CAMApp) CheckListLocationViewActivity.this.getApplication())
												.getTenant(), 0)).size() > 0) {
							// On the map screen only the badge is shown; in list mode the upload
							// button is offered instead.
							if (switchListOrMap.getVisibility() == View.VISIBLE) {
								showUploadBtnHandler.sendEmptyMessage(SHOW_TIP_HIDE_UPBTN);
							} else {
								showUploadBtnHandler.sendEmptyMessage(HIDE_TIP_SHOW_UPBTN);
							}
						}else {
							showUploadBtnHandler
									.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
						}
					}else{
						// The service is running: map mode keeps the badge; list mode after a
						// button press shows a disabled button so repeat taps only toast.
						if (switchListOrMap.getVisibility() == View.VISIBLE) {
							showUploadBtnHandler.sendEmptyMessage(SHOW_TIP_HIDE_UPBTN);
						} else if (isUpBtnAction) {
							showUploadBtnHandler.sendEmptyMessage(SHOW_TIP_DISABLE_UPBTN);
						}else {
							showUploadBtnHandler
									.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
						}
					}
				}
			}

		}
    	
    }
    
    /**
     * Like SwitchOnclickListener, but also hides itself and reaches the list from the
     * abnormal-list layout.
     */
    private class CheckRecordOnclickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			isCurrentListType = true;
			gobackText.setText(R.string.check_location_list);
			listView.setVisibility(View.VISIBLE);
			switchListOrMap.setVisibility(View.GONE);
			mapViewBody.setVisibility(View.GONE);
			zoomInBtn.setVisibility(View.GONE);
			zoomOutBtn.setVisibility(View.GONE);
			bottomTipLayout.setVisibility(View.GONE);
			abnormalListLay.setVisibility(View.GONE);
			checkRecordTv.setVisibility(View.GONE);
			showWaitUpload(false);
			showUploadBtn(false);
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					listAdapter = new CheckListAdapter(listView,
							originalListData, title, CheckListLocationViewActivity.this,
							(CAMApp) CheckListLocationViewActivity.this
									.getApplication());
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					
				}
			}, 500);
		}
    	
    }
    
    private class UploadFailPhotoOnClickListener implements OnClickListener{

    	/**
    	 * Cleared by SHOW_TIP_DISABLE_UPBTN while an upload runs; other states set it true again.
    	 */
    	private boolean isEnable = true;
    	
		public void setIsEnable(boolean isEnable) {
			this.isEnable = isEnable;
		}

		@Override
		public void onClick(View v) {
			// 判断当前是否允许上传
			if (isEnable) {
				// 服务上传失败图片
				Intent intent = new Intent(
						CheckListLocationViewActivity.this,
						UpLoadCheckOutPicService.class);
				// Passes the failed-photo list currently stored for the tenant, with tenant and
				// staff id, to the upload service.
				intent.putExtra(
						"files",
						FailUploadConfig
								.getFailPicInfoList(FailUploadConfig
										.getFailUploadInfo(
												CheckListLocationViewActivity.this,
												((CAMApp) CheckListLocationViewActivity.this
														.getApplication())
														.getTenant(), 0)));
				intent.putExtra(
						"tenantid",
						CAMApp.tenant);
				intent.putExtra(
						"staffid",
						CAMApp.selfId);
				startService(intent);
				// Tells the poller the upload was started by hand, so later passes can show the
				// disabled state.
				checkUploadServiceRunable.setIsUpBtnAction(true);
			}else{
				Toast.makeText(CheckListLocationViewActivity.this, "努力上传中，请稍候...", Toast.LENGTH_SHORT).show();
			}
		}
    	
    }
	
	/**
	 * True when any record's checkid has an entry in the app's upload progress map with a photo
	 * below 100, which means a photo is not finished. For example, {a.jpg:100, b.jpg:40} returns
	 * true.
	 */
	private boolean isHasWaitUploadPhoto() {
		// A null record list or app means nothing to upload.
		if (originalListData == null || app == null) {
			return false;
		}

		HashMap<String, Integer> progressTemp = null;
		HashMap<String, HashMap<String, Integer>> failPicInfoMap = app.getUploadProgressMap();
		for (int i = 0; i < originalListData.size(); i++) {
			String checkIdTemp = (String) originalListData.get(i).get("checkid");
			if (failPicInfoMap.containsKey(checkIdTemp)) {
				progressTemp = ((HashMap<String, Integer>) app.getUploadProgressMap().get(checkIdTemp));
				if (progressTemp != null) {
					Iterator<Map.Entry<String, Integer>> iterator = progressTemp.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Integer> entry = iterator.next();
						String photoUrlTemp = entry.getKey();
						// Stops at the first unfinished photo; records with no progress entry are
						// skipped.
						if (entry.getValue() != 100) {
							// 存在未上传完成的图片
							return true;
						}
					}
				}
			}
		}
		return false;
	}
    
    /**
     * Created when the activity is built, so it runs on the main looper; the poller thread posts
     * codes here instead of touching views itself.
     */
    private Handler showUploadBtnHandler = new Handler(){
    	
		@Override
		public void handleMessage(Message msg) {
			// Each code sets the upload button, the badge and, where needed, listener.isEnable
			// together, so one message leaves a consistent state.
			switch (msg.what) {
			case SHOW_WAIT_UPLOAD_TIP:
				showUploadBtn(true);
				showWaitUpload(true);
				listener.setIsEnable(true);
				break;
			case HIDE_WAIT_UPLOAD_TIP:
				showUploadBtn(false);
				showWaitUpload(false);				
				break;
			case SHOW_TIP_HIDE_UPBTN:
				showUploadBtn(false);
				showWaitUpload(true);				
				break;
			case SHOW_TIP_DISABLE_UPBTN:
				showUploadBtn(true);
				showWaitUpload(true);
				listener.setIsEnable(false);
				break;
			case HIDE_TIP_SHOW_UPBTN:
				showWaitUpload(false);
				showUploadBtn(true);
				listener.setIsEnable(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
    	
    };
    
    /**
     * No-op until setTitleView has created the button.
     */
    private void showUploadBtn(boolean b) {
    	if (uploadFailPhoto != null) {
    		if (b) {
    			uploadFailPhoto.setVisibility(View.VISIBLE);
    		}else {
    			uploadFailPhoto.setVisibility(View.GONE);
    		}
    	}
	}
}
