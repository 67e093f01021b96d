/*
 * Lets the user pick a meeting check-in location on a map and returns it, with a check-in radius
 * and an advance time in minutes, as a MeetingCheck through setResult. onCreate reads the incoming
 * MeetingCheck and the save-button flag, then builds the geocoder, views, map, marker listener,
 * location client and event handlers, in that order, because each step uses fields set by the one
 * before. A location can come from the incoming extra, a device fix, a map tap, an address search
 * or a list entry passed to setMark. Each one is stored in chatLocation and drawn the same way:
 * constructOverlay, then setOverLay, then setDingweiMark, then an InfoWindow. The save button
 * reads chatLocation and opens the settings dialog that builds the result.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.meeting.adapter.AddressAdaper;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager.NoPermission;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议签到位置设置界面
 * 地址搜索
 */
public class MeetSearchLocActivity extends Activity{
    /**默认签到范围 单位 米*/
    public static final int DEFAULT_RADIUS = 500 ;
    /**
     * Intent key for the MeetingCheck passed in; its latitude, longitude and name become the first
     * chatLocation, and its radius and advance values fill the circle, popup and dialog.
     */
    public static final String EXTRA_CHECK_LOC = "extra_check_loc";
    /**
     * Intent key for a boolean that defaults to false; when false, both the save button and the
     * search bar are hidden, so the screen only shows a location.
     */
    public static final String EXTRA_SHOW_SAVEBTN = "extra_show_savebtn";
	private CAMApp app;
	/**相对屏幕进行高度宽度转换*/
	private LayoutProportion proportion;
	/**用于获取相对地址*/
	private RequestURL res;
	/**控制百度地图显示*/
    private MapView mMapView = null;
	/**
	 * Taken from mMapView in initMap; initOverLay, initLocation and every drawing method use it,
	 * so initMap must run before them.
	 */
	private BaiduMap baiduMap = null;
	/**定位类*/
	private static LocationClient position = null;
	/**百度地址监听类*/
	private LocationListener mListener = null;
	/**定位旋转动画*/
	private Animation operatingAnim = null;
	/**定位标志*/
	private BitmapDescriptor dingweiBitmap = null;
	/**定位标识*/
	private Marker dingweiMarker = null;
	/** 地点气泡 */
	private View mPopOverlay = null;
	/**自定义infwindow*/
	private InfoWindow dingweiWindow = null;
	/**标识位置是否显示*/
	private boolean show = true;
	/**用于加载定位图层对象参数*/
	private OverlayOptions ooA = null;

	/*************页面主体控件*******************/
	/**地图View*/
	private RelativeLayout mapLay = null;
	/**搜索框部分*/
	private RelativeLayout searchOutLay = null;
	private RelativeLayout searchLay = null;
	private RelativeLayout titleLay = null;
	private RelativeLayout gobacklay = null;
	private RelativeLayout locBtn = null;
	private RelativeLayout body = null;
	private RelativeLayout baffleLay = null;
	/**
	 * Shown only when EXTRA_SHOW_SAVEBTN is true; its click needs a chatLocation with a non-empty
	 * address.
	 */
	private RelativeLayout saveBtn = null;
	private ImageView gobackImg = null;
	private ImageView locProImage = null;
	private EditText searchBox = null;
	/**搜索地址列表*/
	private RelativeLayout dialogLay = null;
	/**
	 * Created in code rather than in the layout and added to dialogLay in initView; its adapter is
	 * replaced on each showSelectDateView.
	 */
	private ListView listView = null;	
	/**搜索按钮*/
	private TextView searchBtn = null;
	/**用于显示百度返回地点具体信息*/
	private String address = "";
	/**
	 * POI entries from the latest successful reverse geocode that returned POIs on mSearch;
	 * cleared before each refill, and the same list object is passed to every adapter.
	 */
	private ArrayList<ChatLocation> suglist = null;
	/**删除搜索框数据按钮*/
	private ImageView delImg = null;
	/**是否显示搜索列表*/
	private boolean showList = false;
	/**是否执行了搜索操作*/
	private boolean isSearch = false;
	/**是否显示保存按钮*/
	private boolean showSaveBtn = false;
	/**
	 * Null when the caller passed none; while null, no radius circle is drawn and the popup hides
	 * its range and time lines. The save dialog creates it if it is still null and returns it.
	 */
	private MeetingCheck meetingCheck;

	/**
	 * The currently selected location and the only source for the save button; it is replaced by
	 * the incoming extra, a device fix, a map tap, the first search POI or setMark.
	 */
	private ChatLocation chatLocation;
	/**用来监听逆地址编码 */
	private MyOnGetGeoCoderResultListener getGeoCoderResultListener;
	/**
	 * A fresh geocoder is made for each map tap; the one from the previous tap is destroyed first,
	 * so at most one tap lookup stays attached here.
	 */
	private GeoCoder mapClickSearch;
	private CustomerInfoDbHelper dbHelper;

	
	private AddressAdaper adapter;
	/**地图缩放按钮*/
    private Button zoomIn = null;
	private Button zoomOut = null;
	/**
	 * Starts at 0, which never equals a real map zoom level, so the first zoom click always
	 * updates the button backgrounds.
	 */
	private float lastZoom = 0;
	/**地址搜索*/
	private GeoCoder mSearch;
	private PoiInfo info;

	/**定位权限*/
	private String[] permissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	/**
	 * Result listener for mSearch. Forward geocode results come from the search button; reverse
	 * geocode results come from that same chain, from map taps and from device fixes, and every
	 * one of them refills the POI list.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		        // A forward result is used only for its coordinates, which are sent back into a
		        // reverse geocode so that POIs near the match can be listed. If the result has no
		        // location, nothing further happens here.
		        public void onGetGeoCodeResult(GeoCodeResult result) {
		            if (result == null
		                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
		            	isSearch = false;
		            	hideDialogLay();
		                Toast.makeText(MeetSearchLocActivity.this, "没有检索到结果  ", Toast.LENGTH_LONG)
		                        .show();
		                return;
		            }
		            //获取地理编码结果
		            if(result.getLocation() != null) {
		            	mSearch.reverseGeoCode(new ReverseGeoCodeOption()
    	        	.location(result.getLocation()));
            }
        }

        @Override
		        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		            // Any error resets the search flag and hides the list, so a later map tap or
		            // device fix cannot trigger a search redraw.
		            if (result == null
		                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
		            	isSearch = false;
		            	hideDialogLay();
		                Toast.makeText(MeetSearchLocActivity.this, "没有检索到结果  ", Toast.LENGTH_LONG)
                        .show();
		                return;
		            }else{
		            	// Cleared first so the list shows only this result's POIs, even when the
		            	// earlier entries came from a different source.
		            	suglist.clear();
		            	//获取反向地理编码结果
				if (result.getPoiList() != null && result.getPoiList().size() > 0) {
					for (int i = 0; i < result.getPoiList().size(); i++) {
						final PoiInfo info = result.getPoiList().get(i);

						// Keeps the accuracy of the previous selection, for example 35 from a
						// device fix, because a POI carries no accuracy of its own.
						float accuracy = 0;
						if(null!=chatLocation){
							accuracy = chatLocation.getAccuracy();
						}
						// Only the first POI of a user search becomes the selection, and it is set
						// at once, so save works before the delayed redraw below has run.
						if(i == 0 && isSearch){
							chatLocation = new ChatLocation(info.location.latitude, info.location.longitude,accuracy,
									info.address);
						}
				 				if(i == 0 && isSearch){
				 					// The redraw is delayed 300 ms. The runnable uses the POI of
				 					// this iteration, captured when it is posted.
				 					new Handler().postDelayed(new Runnable() {
										public void run() {
											// The circle is drawn only when a MeetingCheck exists;
											// a radius of 0 or less falls back to DEFAULT_RADIUS,
											// so radius 0 draws a 500 m circle.
											if (meetingCheck != null) {
												constructOverlay(info.location.latitude, info.location.longitude,
														meetingCheck.getRadius() > 0 ? meetingCheck.getRadius() : DEFAULT_RADIUS);
											}
											setOverLay(info.location, info.address, 0);
											setDingweiMark(info.location);
											/*重新加入infowindow到图层*/
											dingweiWindow = new InfoWindow(mPopOverlay, info.location, 0);
											baiduMap.showInfoWindow(dingweiWindow);
											/*设置地图中心点*/
											MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(info.location);
											baiduMap.animateMapStatus(u);
		   					}
		   				}, 300);
				 	   	// Cleared inside the first iteration, so later POIs in this loop and later
				 	   	// reverse results from taps or fixes only fill the list and do not move
				 	   	// the selection.
				 	   	isSearch = false;
			            }
			            // Every POI becomes a list entry with accuracy 0 and its POI name,
			            // including the one just selected.
			            ChatLocation location = new ChatLocation(info.location.latitude, info.location.longitude, 0,
								info.address);
			            location.setName(info.name);
			            suglist.add(location);
			        }
			        // Opens the list whenever POIs arrived, including after a map tap or device
			        // fix, not only after a search.
			        showSelectDateView();
			    } else {
			    	// A successful result with no POIs is reported the same way as an error.
			    	isSearch = false;
			    	hideDialogLay();
			        Toast.makeText(MeetSearchLocActivity.this, "没有检索到结果  ",
			                Toast.LENGTH_LONG).show();
			    }
		            }
		        }
		    };
	
    /**
     * The location listener may deliver fixes off the main thread, so setLocInfo is posted to the
     * UI thread because it touches views and the map.
     */
    public class RefreshLocation implements LocationListener.RefreshLocationListener{

		@Override
		public void onRefreshMap(final BDLocation location, final String addr) {
			runOnUiThread(new Runnable() {
				public void run() {
					setLocInfo(location, addr);
				}
			});
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// System bar setup and setContentView come first, because every later init step looks up
    	// views from this layout.
    	CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_patcheck_search_location);
    	app = (CAMApp)getApplication();
    	proportion = app.getProportion();
    	res = app.getRequestUrl();
    	dbHelper = app.getCustomerDbHelper(app.getTenant());

		// One popup view is inflated and reused for every InfoWindow; setOverLay rewrites its text
		// views before each use.
		mPopOverlay =LayoutInflater.from(this).inflate( R.layout.map_popup_view_meetcheck, null );
		Intent intent = getIntent();
		meetingCheck = (MeetingCheck) intent.getSerializableExtra(EXTRA_CHECK_LOC);
		if (null != meetingCheck) {
			// Accuracy is 0 because the stored check-in has none; initLocation decides whether
			// these coordinates are usable.
			chatLocation = new ChatLocation(meetingCheck.getLat(), meetingCheck.getLng(), 0, meetingCheck.getLocName());
			CAMLog.v("meeting", "meetingCheck lat="+meetingCheck.getLat()+"lng=" +meetingCheck.getLng());
		}
		showSaveBtn = intent.getBooleanExtra(EXTRA_SHOW_SAVEBTN,false);
		suglist = new ArrayList<ChatLocation>();
		// The order matters: initView must run before initMap, which adds the map into mapLay;
		// initMap must run before initOverLay and initLocation, which use baiduMap; and
		// initLocation reads chatLocation and meetingCheck, which are set above.
		initSearch();
    	initView();
    	initMap();
    	initOverLay();
    	initLocation();
		initEvent();
		if(showSaveBtn){
			saveBtn.setVisibility(View.VISIBLE);
			searchOutLay.setVisibility(View.VISIBLE);//控制搜索框的显示隐藏
		}else{
			saveBtn.setVisibility(View.GONE);
			searchOutLay.setVisibility(View.GONE);
		}
		super.onCreate(savedInstanceState);
    }

	/**
	 * Wires the search bar, location, back, save and delete controls; it runs last, so every view
	 * it touches already exists.
	 */
	private void initEvent() {
		/*搜索事件*/
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete icon is shown only while the box holds text.
				if(s.length() <= 0){
					delImg.setVisibility(View.GONE);
				}else{
					delImg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The button toggles on its own label: "搜索" starts a search and "取消" closes the list. Any
		// code that changes the label must use exactly these strings.
		searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PatchClockUtil.hideKeyBoard(searchBox);
				// Set before the label check; the cancel branch clears it again right away.
				isSearch = true;
				if (searchBtn.getText().toString().equals("搜索")) {
					String berforHint = searchBox.getText().toString()
							.trim();
					searchBtn.setText("取消");
					// With an empty query the button still switches to cancel, but no request is
					// sent and no list appears.
					if (!StringUtil.isEmpty(berforHint)) {
						mSearch.geocode(new GeoCodeOption()
								.address(berforHint).city(""));

					}
				} else {
					isSearch = false;
					searchBtn.setText("搜索");
					dialogLay.setVisibility(View.GONE);
				}
				Helper.hideInputMethod(MeetSearchLocActivity.this, searchBox);
			}
		});

		/*定位到当前位置*/
		locBtn.setOnClickListener(new mapLocListener());

		/*返回时隐藏键盘*/
		gobacklay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PatchClockUtil.hideKeyBoard(searchBox);
				finish();
			}
		});

		// Coordinates and address are taken from the current selection, so whatever was drawn last
		// is what gets saved.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PatchClockUtil.hideKeyBoard(searchBox);
				if(null!=chatLocation
						&&!StringUtil.isEmpty(chatLocation.getAddress())){
					showSettingDialog(chatLocation.getAddress(),chatLocation.getLatitude(),chatLocation.getLongitude());
				}else{
					T.showLong(MeetSearchLocActivity.this,"未获取到有效位置");
				}
			}
		});

		delImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchBox.setText("");
			}
		});


		/*可输入状态*/
		searchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBtn.setText("搜索");
				dialogLay.setVisibility(View.GONE);
			}
		});

		// Focus has the same effect as a tap, which covers focus arriving through the keyboard.
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					searchBtn.setText("搜索");
					dialogLay.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
         * 初始化搜索对象
     */
    private void initSearch() {
         // This geocoder shares the listener above for both forward and reverse results.
         mSearch = GeoCoder.newInstance();
         mSearch.setOnGetGeoCodeResultListener(listener);
	}

    /**
     * 隐藏列表
     */
    public void hideDialogLay() {
        dialogLay.setVisibility(View.GONE);
        searchBtn.setText("搜索");
    	showList = false;
    }
    
	private void initView() {
		/*父布局*/
		body =(RelativeLayout)findViewById(R.id.body_lay);
		mapLay = (RelativeLayout) findViewById(R.id.location_map_lay);
		searchLay = (RelativeLayout)findViewById(R.id.search_box_lay);
		searchOutLay = (RelativeLayout)findViewById(R.id.search_box_out_lay);
		/*搜索地址展示列表*/
		dialogLay = (RelativeLayout) findViewById(R.id.address_dialog_body);
		titleLay = (RelativeLayout)findViewById(R.id.location_top);
		gobacklay = (RelativeLayout)findViewById(R.id.location_goback);
		saveBtn = (RelativeLayout)findViewById(R.id.location_submit);
		baffleLay = (RelativeLayout) findViewById(R.id.location_baffle_layer);
		locBtn = (RelativeLayout) findViewById(R.id.mapcheck_dingwei_btn);
		/*搜索输入框*/
		searchBox = (EditText) findViewById(R.id.search_box_edt);
		/*搜索按钮*/
		searchBtn = (TextView)findViewById(R.id.search_btn);
		gobackImg = (ImageView)findViewById(R.id.location_goback_icon);
		locProImage = (ImageView)findViewById(R.id.mapcheck_dingwei_progress);
		delImg = (ImageView) findViewById(R.id.search_delete);
		
		zoomIn = (Button) findViewById(R.id.btn_main_zoomIn);
		zoomOut = (Button) findViewById(R.id.btn_main_zoomOut);
		 
		/*设置listview显示效果*/
		listView = new ListView(this);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		dialogLay.addView(listView, Helper.fillparent);

		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		// The width is kept at 72/76 of the height; for example, a height of 76 gives a width of
		// 72.
		Helper.setHeightAndWidth(locBtn, proportion.mapCheckLocBtnH, proportion.mapCheckLocBtnH * 72 / 76);
		Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH / 2, proportion.mapCheckLocBtnH /2);
		searchOutLay.getLayoutParams().height = proportion.searchH;
		// The inner box is 80% of the search bar height, so a 100 px bar gives an 80 px box.
		searchLay.getLayoutParams().height = (int) (proportion.searchH * 0.8);
		searchBtn.getLayoutParams().width = proportion.searchH;

		// The result list takes half of the layout height.
		dialogLay.getLayoutParams().height = (int)(proportion.layoutH * 0.5);

		zoomIn.getLayoutParams().width = proportion.zoom;
		zoomIn.getLayoutParams().height = proportion.zoom;

		zoomOut.getLayoutParams().width = proportion.zoom;
		zoomOut.getLayoutParams().height = proportion.zoom;
		zoomIn.setOnClickListener(new MyZoomBtnOnClickListener());
		zoomOut.setOnClickListener(new MyZoomBtnOnClickListener());
	}
	
	/**
	 * 开始定位时转圈动画
	 */
	private void startLocProgressAnimation(){
		locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
		locProImage.setVisibility(View.VISIBLE);
		locProImage.startAnimation(operatingAnim);
		outOfTimeHandler.removeCallbacks(stopLocAnim);
		outOfTimeHandler.postDelayed(stopLocAnim, 20 * 1000);
	}
	
	/**
	 * 定位结束转圈动画
	 */
	private void stopLocProgressAnimation(){
		locProImage.clearAnimation();
		locProImage.setVisibility(View.GONE);
		locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
	}
	
	/**
	 * 初始化百度地图
	 */
    public void initMap() {
    	CAMLog.v("respone", "初始化baiduMap");
    	BaiduMapOptions options = new BaiduMapOptions();
    	options.overlookingGesturesEnabled(false); 
    	options.rotateGesturesEnabled(false); 
    	options.scaleControlEnabled(true);
    	mMapView = new MapView(this,options);
    	mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();	           
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        baiduMap.setMapStatus(u);
      	/*将百度地图显示到内部层*/
        mapLay.addView(mMapView);
        baiduMap.setOnMapClickListener(new MapOnclick());
    }
    
    /**
     * A tap starts two reverse geocodes for the same point. The one on mSearch goes to the shared
     * listener and only refills the POI list; the one on a new mapClickSearch draws the tapped
     * point as the selection.
     */
    private class MapOnclick implements OnMapClickListener{
		@Override
		public void onMapClick(LatLng arg0) {
			LatLng latLng = new LatLng(arg0.latitude,arg0.longitude);
		  	if(mSearch != null){
	    		LatLng ptCenter = latLng;
	    		//反Geo搜索
	    		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
	        	.location(ptCenter));
		  		}
		  	// A new listener is made per tap so that it holds the tapped coordinates; only the
		  	// address is taken from the result.
		  	getGeoCoderResultListener = new MyOnGetGeoCoderResultListener(arg0);
            if (mapClickSearch != null) {
                // The previous tap's geocoder is destroyed before being replaced.
                mapClickSearch.destroy();
            }
            mapClickSearch = GeoCoder.newInstance();
            Helper.hideInputMethod(MeetSearchLocActivity.this, searchBox);
            mapClickSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener );
            mapClickSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		}
		@Override
		public void onMapPoiClick(MapPoi arg0) {
			
		}
    }
	/**
	 * Draws the tapped point with the address returned for it. It does not call constructOverlay,
	 * so any radius circle already on the map stays where it was.
	 */
	class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
		private LatLng latLng ;
		public MyOnGetGeoCoderResultListener(LatLng l) {
			this.latLng = l;
		}
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A null address is ignored without a message; only a failed or null result shows the
			// network toast.
			if (result != null && result.error == ERRORNO.NO_ERROR) {
				address = result.getAddress();
				if (address != null) {
					chatLocation = new ChatLocation(latLng.latitude, latLng.longitude,0,address);
					LatLng mlatLng = new LatLng(latLng.latitude,latLng.longitude);
						setOverLay(mlatLng, address, 0);
						dingweiWindow = new InfoWindow(mPopOverlay, mlatLng, 0);
						setDingweiMark(mlatLng);
					try {
						baiduMap.showInfoWindow(dingweiWindow);
						show = true;
						// The map is recentred only when both app view flags are false; otherwise
						// the info window is just shown again.
						if(!app.isLocViewRun() 
								&& !app.isCheckListLocViewRun()){
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mlatLng);
							baiduMap.animateMapStatus(u);
						}						
						else
							baiduMap.showInfoWindow(dingweiWindow);
						return;
					} catch (Throwable e) {
						return;
					}

				}
			} else {
				Toast.makeText(MeetSearchLocActivity.this,
						"无法获取地址，请检查您的网络!", Toast.LENGTH_LONG).show();
			}

		}

	}
	
	/**
	 * 百度地图初始化定位
	 */
	public void initLocation() {
		/*开启定位图层*/
		baiduMap.setMyLocationEnabled(true);
		
		// High-accuracy mode with GPS, coordinates in bd09ll, an address in each fix and a scan
		// every 4000 ms; setLocInfo stops the client after the first valid fix, so scanning
		// continues only while fixes are unusable.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
		option.setScanSpan(4000);  //设置发起定位请求的间隔时间为4000ms 
		option.setTimeOut(20);      //设置定位超时时间
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		try {
			// The consent flag is set before the client is constructed, and both steps are inside
			// the try.
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*定位动画设置*/
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		//实例化定位监听器
		mListener = new LocationListener(this,position);
		//设置更新百度地图后查询回调接口
		mListener.setRefreshLocationistener(new RefreshLocation());
		position.registerLocationListener(mListener);
		position.setLocOption(option);
		// Device location is requested only when no usable incoming location exists. Both
		// coordinates must be positive, so lat 31.2 and lng 121.5 are drawn directly, while an
		// unset 0 falls back to the device fix.
		if(chatLocation == null){
			startLoc(false);
		}else{
			if(chatLocation.getLatitude()>0&&chatLocation.getLongitude()>0){
				CAMLog.v("respone", "定位到指定位置Latitude()="+chatLocation.getLatitude()+"Longitude="+chatLocation.getLongitude());
				LatLng point = new LatLng(chatLocation.getLatitude(), chatLocation.getLongitude());
				if(null!=meetingCheck){
					constructOverlay(chatLocation.getLatitude(), chatLocation.getLongitude(), meetingCheck.getRadius() > 0 ? meetingCheck.getRadius() : DEFAULT_RADIUS);
				}
				setOverLay(point, chatLocation.getAddress(), chatLocation.getAccuracy());
				// Unlike tap and search results, this window is built from a bitmap of the popup,
				// taken after setOverLay has filled in its text.
				dingweiWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopOverlay), point, 0, null);
				setDingweiMark(point);
				try {
					show = true;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
					baiduMap.animateMapStatus(u);
					baiduMap.showInfoWindow(dingweiWindow);
					return;
				} catch (Throwable e) {
					return;
				}
			}else{
				startLoc(false);
			}
		}
	}
	
	
    /*长时间未定位，停止动画*/
	private Handler outOfTimeHandler = new Handler();
	/**
	 * A single instance is shared so removeCallbacks in startLocProgressAnimation can cancel the
	 * pending timeout.
	 */
	private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();
	/**
	 * After 20 s without a fix it stops the spinner and re-enables the location button that
	 * startLoc(true) disabled.
	 */
	private class OutOfTime2StopLocAnim implements Runnable{
		public void run() {
			stopLocProgressAnimation();
			locBtn.setClickable(true);
		}
	}

	/**
	 * 定位图层设置
	 */
	@SuppressWarnings("deprecation")
	public void initOverLay(){
		//定位标志设置
		dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_dingwei_a);
		// Tapping the location marker toggles its info window, with show tracking whether it is
		// visible. Returning true consumes every marker click, so other markers get no default
		// handling.
		baiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {  
			public boolean onMarkerClick(Marker marker) {
				if(marker == dingweiMarker ){
					if(show){
						baiduMap.hideInfoWindow();
						show = false;
					}else{
						baiduMap.showInfoWindow(dingweiWindow);
						show = true;
					}
				}
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The client exists only if initLocation got past construction.
		if(position !=null){
			/* 退出时停止定位*/
			position.stop();
			position.unRegisterLocationListener(mListener);
		}
		// mSearch and the latest mapClickSearch are destroyed here; earlier ones are destroyed when
		// the next map click replaces them.
		mSearch.destroy();
		if (mapClickSearch != null) {
			mapClickSearch.destroy();
		}
		// The map view is told last, after the location client and geocoders have been released.
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The map view follows the activity lifecycle in onResume, onPause and onDestroy.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
    /**
	 * 设置百度地图对象
	 * @param location
	 */
	private void setLocInfo(BDLocation location,String addr) { 	
		// A null fix changes nothing, and the spinner keeps running until the timeout.
		if (location != null) {
			stopLocProgressAnimation();
			locBtn.setClickable(true);
		
			if (Helper.isZero(location.getLatitude())&&Helper.isZero(location.getLongitude())){
				/*百度定位sdk会在经纬度定位失败时可能会返回0.0,应忽略，以免加载在别的地方*/
				if(app.getCurrentViewIndex() == 1){
					if(app.getConfigDefaultCheckView()){
						Toast.makeText(this, "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试" + Helper.getErrCode(location), Toast.LENGTH_LONG).show();			
					}
				}
			}else{
				// The selection stores the address from CustomerToolKit.getLocAddress, while the
				// popup shows the fix's own address string.
				chatLocation = new ChatLocation(location.getLatitude(),location.getLongitude(),
						location.getRadius(),
						CustomerToolKit.getLocAddress(location));
				address = CustomerToolKit.getAddress(location);
				LatLng point = new LatLng(location.getLatitude(),location.getLongitude());

				if(null!=meetingCheck){
					constructOverlay(location.getLatitude(), location.getLongitude(), meetingCheck.getRadius() > 0 ? meetingCheck.getRadius() : DEFAULT_RADIUS);
				}
				setOverLay(point, location.getAddrStr(), location.getRadius());
				dingweiWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopOverlay), point, 0, null);
				setDingweiMark(point);
				try {
					baiduMap.showInfoWindow(dingweiWindow);
					show = true;
					if(!app.isLocViewRun() 
							&& !app.isCheckListLocViewRun()){
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						baiduMap.animateMapStatus(u);
					}						
					else
						baiduMap.showInfoWindow(dingweiWindow);
					// The fix is also reverse geocoded through mSearch, so the shared listener
					// lists POIs around the user.
					if(mSearch != null){
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
			        	.location(point));
					}
					// The client stops after the first valid fix, so later 4 s scans do not move
					// the marker; the location button starts it again.
					position.stop();
					return;
				} catch (Throwable e) {
					return;
				}
			}
		}
	}

	/**
	 * Clears every overlay, including the location marker, before adding the circle, so callers
	 * must call setDingweiMark afterwards. Radii under 20 are raised, so 5 becomes 20 m.
	 */
	private void constructOverlay(double latitude, double longitude,int radius) {
		baiduMap.clear();
		LatLng mLatLng = new LatLng(latitude, longitude);
		int minRadius = 20;
		if (radius < minRadius) {
			/*避免尺寸过小*/
			radius = minRadius;
		}
		CircleOptions ooCircle = new CircleOptions().fillColor(0xFF).center(mLatLng).stroke(new Stroke(1, 0xFF67B8FD)).radius(radius).visible(true);
		 // The map is recentred on the circle; any exception from that animation is swallowed.
		 baiduMap.addOverlay(ooCircle);
		 try {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
				baiduMap.animateMapStatus(u);
			} catch (Throwable e) {
			}
	}

	/**
	 * 设置定位图层
	 * @param mLatLng
	 */
	public void setDingweiMark(LatLng mLatLng) {
	/*显示定位标注*/
				try {
					// 定位图层，需要先移除才能更新经纬度数据
					if(dingweiMarker == null){
						// First use: the marker is added and its reference kept for marker-click
						// matching and later removal.
						ooA = new MarkerOptions().position(mLatLng).icon(dingweiBitmap)
							.anchor(0.5f, 0.5f).zIndex(-1).draggable(true);
						dingweiMarker = (Marker) baiduMap.addOverlay(ooA);
						dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_dingwei_a);
					}else{
						// Later uses remove the old marker, even if constructOverlay has already
						// cleared it, and add a new one at the new point.
						dingweiMarker.remove();
						ooA = new MarkerOptions().position(mLatLng).icon(dingweiBitmap)
								.anchor(0.5f, 0.5f).zIndex(-1).draggable(true);
						dingweiMarker = (Marker) baiduMap.addOverlay(ooA);
					}
				} catch (Throwable e) {
					return;
				}

	}
	
	@SuppressWarnings("deprecation")
	private void setOverLay(LatLng point,String address,float radius) {
		TextView location = (TextView)mPopOverlay.findViewById(R.id.loc_name);
		TextView accl = (TextView)mPopOverlay.findViewById(R.id.loc_accrucy);
		TextView timeTxt = (TextView)mPopOverlay.findViewById(R.id.loc_time);
		if(address == null || address.trim().length() == 0){
			location.setText("签到位置：" + "未取到位置");
		}else{
			try {
				address = address.replaceAll(",", "");
			} catch (Throwable e) {
			}
			location.setVisibility(View.VISIBLE);
			location.setText("签到位置："+address);

			int w =(int) location.getPaint().measureText(
					location.getText().toString());
			if(w > (int)(proportion.screenW * 0.7)){
				/*文字过长时换行显示*/
				location.setSingleLine(false);
				location.getLayoutParams().width = (int)(proportion.screenW * 0.7);
			}


		}

		// Shows the radius and advance time, falling back to 500 m and 30 minutes when the stored
		// value is 0 or less.
		if(null!=meetingCheck){
			if (meetingCheck.getRadius() > 0) {
				accl.setText("签到范围：" + meetingCheck.getRadius() + "米");
			} else {
				accl.setText("签到范围：" + DEFAULT_RADIUS + "米");
			}

			if (meetingCheck.getAdvance() > 0) {
				timeTxt.setText("提前" + meetingCheck.getAdvance() + "分钟开始签到");
			} else {
				timeTxt.setText("提前" + DEFAULT_CHECK_TIME + "分钟开始签到");
			}

		}else{
			accl.setVisibility(View.GONE);
			timeTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a house-icon marker at zIndex 9, above the location marker at -1.
	 */
	private void drawOverlay(double latitude,double longitude,int radius) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_house);
		LatLng latLng = new LatLng(latitude, longitude);
		MarkerOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(9).draggable(true);
		baiduMap.addOverlay(overlayOptions);
	}
    /**
     * A new adapter is built over the same suglist each time, and then the list panel is shown.
     */
    public void showSelectDateView() {
    	showList = true;
		adapter = new AddressAdaper(MeetSearchLocActivity.this,app,suglist);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();		
		
		dialogLay.setVisibility(View.VISIBLE);
	}
	/**
	 * 在地图上标注选中的位置
	 */
    public void setMark(ChatLocation mchatLocation){
    	// Stores the given entry as the selection, so save uses its coordinates and address.
    	chatLocation = mchatLocation;
		LatLng point = new LatLng(chatLocation.getLatitude(), chatLocation.getLongitude());
		if(null!=meetingCheck){
			constructOverlay(chatLocation.getLatitude(), chatLocation.getLongitude(), meetingCheck.getRadius() > 0 ? meetingCheck.getRadius() : DEFAULT_RADIUS);
		}
		setOverLay(point, chatLocation.getAddress(), 0);
		dingweiWindow = new InfoWindow(mPopOverlay,point,0);
		setDingweiMark(point);
		try {
			baiduMap.showInfoWindow(dingweiWindow);
			show = true;
			if(!app.isLocViewRun() 
					&& !app.isCheckListLocViewRun()){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				baiduMap.animateMapStatus(u);
			}	
			else
				baiduMap.showInfoWindow(dingweiWindow);
			return;
		} catch (Throwable e) {
			return;
		}
	
    }

	/**
	 * 设置签到范围、位置、提前签到时间
	 */
	private void showSettingDialog(final String locName, final double lat, final double lng) {
		CAMLog.v("meeting", "签到位置Latitude()="+lat+"Longitude="+lng);
		final CustomDialog mDialog = new CustomDialog(this);
		RelativeLayout setViewL = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_meet_check_setting, null);
		final EditText locNameEdt = (EditText) setViewL.findViewById(R.id.check_loc);
		final EditText locRadiusEdt = (EditText) setViewL.findViewById(R.id.check_radius);
		final EditText locTimeEdt = (EditText) setViewL.findViewById(R.id.check_time);
		// The name field is prefilled from the selected address; radius and time come from the
		// MeetingCheck, or from 500 and 30 when it is null or its values are 0 or less.
		if (!StringUtil.isEmpty(locName)) {
			locNameEdt.setText(locName);
		}
		if(null!=meetingCheck){
			if(meetingCheck.getRadius()>0){
				locRadiusEdt.setText(String.valueOf(meetingCheck.getRadius()));
			}else{
				locRadiusEdt.setText(String.valueOf(DEFAULT_RADIUS));
			}
			if(meetingCheck.getAdvance()>0){
				locTimeEdt.setText(String.valueOf(meetingCheck.getAdvance()));
			}else{
				locTimeEdt.setText(String.valueOf(DEFAULT_CHECK_TIME));
			}

		}else{
			locRadiusEdt.setText(String.valueOf(DEFAULT_RADIUS));
			locTimeEdt.setText(String.valueOf(DEFAULT_CHECK_TIME));
		}
		mDialog.setTitle("签到设置");
		mDialog.setView(setViewL);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("确定", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so an empty field shows a toast and the
				// user must tap save again.
				mDialog.dismiss();
				if(StringUtil.isEmpty(locNameEdt.getText().toString())){
					T.showLong(MeetSearchLocActivity.this,"位置名称不可为空！");
					return;
				}
				if(StringUtil.isEmpty(locRadiusEdt.getText().toString())){
					T.showLong(MeetSearchLocActivity.this,"签到范围不可为空！");
					return;
				}
				if(StringUtil.isEmpty(locTimeEdt.getText().toString())){
					T.showLong(MeetSearchLocActivity.this,"开始签到时间不可为空！");
					return;
				}

				if(null==meetingCheck){
					meetingCheck = new MeetingCheck();
				}
				meetingCheck.setLng(lng);
				meetingCheck.setLat(lat);
				meetingCheck.setLocName(locNameEdt.getText().toString());
				// Integer.parseInt throws NumberFormatException for text that is not a valid int.
				meetingCheck.setRadius(Integer.parseInt(locRadiusEdt.getText().toString()));
				meetingCheck.setAdvance(Integer.parseInt(locTimeEdt.getText().toString()));

				Intent it = new Intent();
				// The result uses the key "extra_check", which differs from EXTRA_CHECK_LOC used
				// for input.
				it.putExtra("extra_check", meetingCheck);
				setResult(RESULT_OK, it);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		mDialog.setNegativeButton("取消", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		mDialog.showDialog();
	}
    
    /**
     * 重写back返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Any key, not only back, closes the result list while it is showing.
    	if(showList){
			/*隐藏搜索列表*/
			dialogLay.setVisibility(View.GONE);
	        searchBtn.setText("搜索");
	    	showList = false;
		}else{
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		return false;
	}
    
    /**
     * Location starts only after the permission is granted. isLocBtn is true only from the
     * location button, which shows the spinner and blocks further taps until a fix arrives or the
     * timeout fires.
     */
    private void startLoc(final boolean isLocBtn){
		Helper.getPermission(this, permissions, new PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				if(isLocBtn){
					startLocProgressAnimation();
					locBtn.setClickable(false);
				}
				position.start();
			}

			@Override
			public void onPermissionDenied(@NonNull List<NoPermission> deniedPermissions) {
				super.onPermissionDenied(deniedPermissions);
				final CustomDialog mDialog = new CustomDialog(MeetSearchLocActivity.this);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
				mDialog.setCancelable(false);
				mDialog.setPositiveButton(R.string.dialog_yes,new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens the app permission settings with request code 1024.
						MobileSettingUtil.gotoPermissionSettings(MeetSearchLocActivity.this, 1024);
						mDialog.dismiss();
					}
				});
				mDialog.setNegativeButton(R.string.dialog_no,new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			}
		});
	}


	/*定位监听*/
    private class mapLocListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
            startLoc(true);
		}
    }
	private class MyZoomBtnOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Both buttons share one listener and are told apart by view id.
			if(v.getId() == zoomIn.getId()) {
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			} else if(v.getId() == zoomOut.getId()) {
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			}

			/*缩放级别未变化时不再处理，到达最大缩小级别及最大放大级别时切换按钮背景*/
			if(lastZoom == baiduMap.getMapStatus().zoom){
				return;
			}else{
				lastZoom = baiduMap.getMapStatus().zoom;
			}

			// Levels 19 and 3 are treated as the zoom-in and zoom-out limits and get the disabled
			// backgrounds; any other level restores both normal backgrounds.
			if(baiduMap.getMapStatus().zoom == 19) {
				zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
			} else if(baiduMap.getMapStatus().zoom == 3) {
				zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
			} else {
				zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
				zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);
			}
		}
	}

	/**
	 * Default advance time in minutes, used by the popup and the dialog when the MeetingCheck
	 * advance is 0 or less.
	 */
	public static final int DEFAULT_CHECK_TIME = 30 ;
}
