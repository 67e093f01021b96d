/*
 * Shows customers as markers on a map around the device's located position, with drop-down filters
 * for distance and attention, custom zoom buttons, a locate button and marker pop-ups. A location
 * fix reaches setLocInfo through RefreshLocation on the UI thread. setLocInfo stores it in locll,
 * refills cusList from utils.getCustomer with the current scope and attention, and starts a
 * DistinctionCustomerTask. The task posts a CustomerSet to displayTypeHandler, which keeps its
 * single and grouped customers, refits the camera when firstTime or isNeedLoc is set, and redraws
 * every marker through drawMapTags. Marker z-index is how a click finds its data: -1 is the
 * location pin, then singles, then groups offset by single.size(). setCusList switches the view to
 * a department list that location updates no longer refill.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.customerinfo.activity.CustomerDistributeActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customerinfo.adapter.ComboboxAdapter;
import com.cyvonia.cam.android.customerinfo.bean.Combobox;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerSet;
import com.cyvonia.cam.android.customerinfo.task.DistinctionCustomerTask;
import com.cyvonia.cam.android.customerinfo.util.CusDistributeUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.view.TransBaffleView;

import java.util.ArrayList;

public class CusDistributeView extends RelativeLayout {
	
	private Context mContext;
	private RelativeLayout locBtn, mapLay;
	private RelativeLayout mapBody;
	private RelativeLayout scopeLay,attLayout;
	/**
	 * Box around the located customers, rebuilt by justRightZoomLevel each time it refits the
	 * camera.
	 */
	private LatLngBounds bounds;
	
	private LinearLayout tabCombobox;
	private LinearLayout topLay;
	
	private TextView scopeTv, attenttionTv;
	private ListView comboboxlistView;
	private ArrayList<Combobox> scopeList;
	private ArrayList<Combobox> attentionList;
	private ComboboxAdapter adapter;
	private TransBaffleView transBaffleView;
	private boolean isFilterDept=false;//是否为过滤部门显示
	/**
	 * The code uses 0 when no drop-down is open, 1 while the distance list is open and 2 while the
	 * attention list is open. The header click listeners toggle on it, and the item listener reads
	 * it to decide which list was picked.
	 */
	private int currentFuntion;//当前的Funtion标示 ：distance收缩条件为距离，attention收缩条件为关注

	/**
	 * Last fix with a non-zero position; the location pin's pop-up reads its address.
	 */
	private BDLocation location;
	/**
	 * Latest non-zero position, null until the first valid fix; it is the centre for every
	 * customer query and the place of the location pin.
	 */
	private LatLng locll;

	private Button zoomIn = null, zoomOut = null;
	private MapView mMapView = null;
	private BaiduMap baiduMap = null;

	private Animation operatingAnim = null;
	private ImageView locProImage;

	private LocationListener mListener = null;

	private View mPopOverlay = null;

	private InfoWindow popWindow;

	/**
	 * Static, so it holds the client that the most recently built view created in initLocation.
	 */
	private static LocationClient position;

	private boolean show = true;

	/**
	 * Radius handed to utils.getCustomer. 1000 matches the preselected first distance option, and
	 * onMapStatusChange overwrites it whenever the zoom level changes.
	 */
	private int scope = 1000;
	/**
	 * 1 matches the attention option that initList preselects.
	 */
	private int attention=1;
	
	private View line;
	private ImageView scopeImg;
	private ImageView attentionImg;

	/**
	 * Customers drawn as their own markers; a marker's z-index is its index here.
	 */
	private ArrayList<CustomerBean> single = null;
	/**
	 * Groups drawn as one marker each, placed at the group's first customer; the group's z-index
	 * is single.size() plus its index here.
	 */
	private ArrayList<ArrayList<CustomerBean>> people = null;
	/**
	 * Same list object given to each DistinctionCustomerTask. Nearby queries clear and refill it
	 * in place, and setCusList replaces it with the caller's list.
	 */
	private ArrayList<CustomerBean> cusList;

	private RelativeLayout body;
	/**
	 * Height of the last marker bitmap drawn; info windows are lifted by it so they sit above the
	 * marker.
	 */
	private int yOffset = 0;
	private CAMApp app;

	/**
	 * Marker count from the last draw; drawMapTags uses it to pick the icon scale.
	 */
	private int markerNO = 0;
	/**
	 * firstTime and isNeedLoc both ask the next handled CustomerSet to refit the camera on
	 * cusList, and the handler clears both after doing so.
	 */
	private boolean firstTime = true;
	private boolean isNeedLoc = false;

	private CustomerSet customerSet;

	/**
	 * Zoom at the last regrouping. Zoom changes smaller than one level from it do not start a new
	 * grouping task.
	 */
	private float lastZoom = 0;
	
	/**
	 * Set by a marker click so that the camera move it starts does not regroup the markers.
	 */
	private boolean onClickflag = false;
	
	private OverlayOptions ooA;
	/**
	 * The single location pin, kept at z-index -1 so its index never falls in the customer range.
	 */
	private Marker dingweiMarker;
	private BitmapDescriptor dingweiBitmap;
	
	private RelativeLayout filterLayout;

	/**
	 * Handed to CusDistributeUtils; any message it receives starts the location client again.
	 */
	private Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 重新开始定位
			position.start();
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs stopLocAnim 20 seconds after the locate button is pressed if no fix has reset the
	 * button before then.
	 */
	private Handler outOfTimeHandler = new Handler();
	private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();
	private LayoutProportion proportion;
	private CusDistributeUtils utils;
	/**
	 * Receives the task's CustomerSet on the main thread and turns it into markers.
	 */
	private Handler displayTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			customerSet = (CustomerSet) msg.obj;
			
			// When the set is null or both of its lists are empty, single and people keep their
			// earlier contents, so the redraw below shows the previous markers.
			if(customerSet == null){
				
			}else{
				if(customerSet.getPeople().size() > 0 || customerSet.getSingle().size() > 0){
					single = customerSet.getSingle();
					people = customerSet.getPeople();
				}else{
				}
			}
			
			// The refit covers cusList, not only the customers in the set, and happens once per
			// request because both flags are cleared.
			if(firstTime || isNeedLoc){
				justRightZoomLevel(cusList);
				firstTime = false;
				isNeedLoc = false;
			}

			// Any failure while drawing is swallowed, which leaves the map as it was when the
			// failure happened.
			try {
				if (baiduMap != null) {
					drawMapTags(single, people, baiduMap.getMapStatus().zoom);
				}
			} catch (Throwable e) {
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the views, map, filters and location client. Location is not started here; it starts
	 * when queryHandler gets a message or the locate button is pressed.
	 */
	public CusDistributeView(Context context, CAMApp app) {
		super(context);
		mContext = context;
		this.app = app;
		proportion = app.getProportion();
		mPopOverlay = LayoutInflater.from(context).inflate(
				R.layout.map_popup_view, null);

		utils = new CusDistributeUtils(context, app, queryHandler);

		cusList = new ArrayList<CustomerBean>();
		
		// Makes the first result refit the camera around the customers.
		isNeedLoc = true;
		


		// The init calls depend on this order: initMap adds the map to mapLay from initView,
		// initLocation and initEview need baiduMap, and initEview's listeners use the drop-down
		// views that initCombobox builds.
		initView();

		initList();

		initMap();

		initCombobox();

		initLocation();

		initOverLay();

		initEview();

	}
	
	
	/**
	 * Reloads nearby customers around locll using the current scope and attention, then regroups
	 * them. The zoom level given to the task is 16 for a positive scope, for example 1000, and 0
	 * otherwise.
	 */
	public void resetCustomer(){
		utils.initCustomer();
		int zoomLevel = scope > 0 ? 16 : 0;
		if (baiduMap != null) {

			cusList.clear();
			cusList.addAll(utils.getCustomer(locll, scope, attention));

			// Forces the next result to refit the camera on the new list.
			firstTime = true;

			new DistinctionCustomerTask(displayTypeHandler, cusList, zoomLevel,utils).execute(0);
		}
		
	}


	private void initView() {
		// The layout is inflated without a parent and then added, so its root keeps no layout
		// parameters from this view.
		body = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customer_distribute_view, null);
		
		addView(body);
		
		topLay = (LinearLayout) body
				.findViewById(R.id.cus_distribute_top);
		mapBody = (RelativeLayout) body
				.findViewById(R.id.cus_distribute_body);

		mapLay = (RelativeLayout) body.findViewById(R.id.cus_distribute_maplay);
		scopeLay = (RelativeLayout) body
				.findViewById(R.id.cus_distribute_scope);
		// Looked up through this view rather than body, which finds it only because body has
		// already been added as a child.
		filterLayout = (RelativeLayout) findViewById(R.id.top_nav);
		attLayout = (RelativeLayout) body
				.findViewById(R.id.cus_distribute_attantion);
		locBtn = (RelativeLayout) findViewById(R.id.distribute_dingwei_btn);
		scopeTv = (TextView) body.findViewById(R.id.cus_distribute_scope_tv);
		attenttionTv = (TextView) body
				.findViewById(R.id.cus_distribute_attantion_tv);
		line = body.findViewById(R.id.top_center_line);
		locProImage = (ImageView) body
				.findViewById(R.id.distribute_dingwei_progress);

		zoomIn = (Button) body.findViewById(R.id.btn_main_zoomIn);
		zoomOut = (Button) body.findViewById(R.id.btn_main_zoomOut);

		scopeImg = (ImageView) body
				.findViewById(R.id.cus_distribute_scope_img);
		attentionImg = (ImageView) body
				.findViewById(R.id.cus_distribute_attantion_img);
		
		initPorportion();
		
	}
	
	/**
	 * Sizes the header, buttons and icons from the app's screen proportions.
	 */
	private void initPorportion(){
		topLay.getLayoutParams().height = proportion.titleH;
		
		line.getLayoutParams().height = (int)((double)proportion.titleH*0.7);//titlebar高度的百分70
	
		// The second size is 72/76 of the first, for example 76 gives 72. The spinner image is
		// half of the first size.
		Helper.setHeightAndWidth(locBtn, proportion.mapCheckLocBtnH, proportion.mapCheckLocBtnH*72/76);
		Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH/2, proportion.mapCheckLocBtnH/2);
		
		zoomIn.getLayoutParams().width = proportion.zoom;
		zoomIn.getLayoutParams().height = proportion.zoom;
		
		zoomOut.getLayoutParams().width = proportion.zoom;
		zoomOut.getLayoutParams().height = proportion.zoom;
		
		// Filter arrows are 3 percent of layout width, for example 1080 gives 32.
		scopeImg.getLayoutParams().width = (int)(proportion.layoutW*0.03);
		scopeImg.getLayoutParams().height = (int)(proportion.layoutW*0.03);
		
		attentionImg.getLayoutParams().width = (int)(proportion.layoutW*0.03);
		attentionImg.getLayoutParams().height = (int)(proportion.layoutW*0.03);
	}

	/**
	 * Tilt and rotation gestures are turned off, and the built-in zoom controls are hidden because
	 * zoomIn and zoomOut replace them. The map opens at zoom level 16.
	 */
	public void initMap() {
		CAMLog.v("respone", "初始化baiduMap");
		BaiduMapOptions option = new BaiduMapOptions();
		option.overlookingGesturesEnabled(false);
		option.rotateGesturesEnabled(false);
		option.scaleControlEnabled(true);

		mMapView = new MapView(mContext, option);
		mMapView.showZoomControls(false);

		baiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		baiduMap.setMapStatus(msu);

		mapLay.addView(mMapView);
	}

	/**
	 * Configures a high-accuracy client that returns coordinates in bd09ll, requests a fix every
	 * 4000 ms and asks for an address. Fixes arrive through mListener, which calls
	 * RefreshLocation.
	 */
	public void initLocation() {
		baiduMap.setMyLocationEnabled(true);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(4000);// 设置发起定位请求的间隔时间为4s
		option.setTimeOut(20);
		option.setOpenGps(true);// 使用gps
		option.setIsNeedAddress(true);
		try {
			//百度定位开关
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		operatingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate_progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		mListener = new LocationListener(mContext, position);
		mListener.setRefreshLocationistener(new RefreshLocation());

		// 注册监听函数
		position.registerLocationListener(mListener);

		// Options are set here, but the client only starts once queryHandler or the locate button
		// calls start.
		position.setLocOption(option);

		show = true;
	}


	private void initEview() {
		scopeLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the open header again hides the list and its baffle and sets
				// currentFuntion back to 0. Clicking while the other list is open swaps the list
				// in place.
				if(currentFuntion==1){
					transBaffleView.setVisibility(View.GONE);
					tabCombobox.setVisibility(View.GONE);
					currentFuntion=0;
				}else{
					currentFuntion=1;
					showCombobox(1);
				}
				
			}
		});

		attLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(currentFuntion==2){
					transBaffleView.setVisibility(View.GONE);
					tabCombobox.setVisibility(View.GONE);
					currentFuntion=0;
				}else{
					currentFuntion=2;
					showCombobox(2);
				}
			}
		});

		locBtn.setOnClickListener(new mapLocListener());
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus ms) {
				// Regroups only after a change of at least one level. For example, with lastZoom
				// 16 a finish at 16.5 is ignored, while 17.2 regroups and stores 17.2. With
				// lastZoom starting at 0, the first finish always regroups.
				if (Math.abs(lastZoom - baiduMap.getMapStatus().zoom) < 1) {
					return;
				}

				lastZoom = baiduMap.getMapStatus().zoom;
				if (baiduMap != null && customerSet != null) {
					if(!onClickflag){//如果不是点击，才去重新查找
						new DistinctionCustomerTask(displayTypeHandler, cusList, baiduMap.getMapStatus().zoom,utils).execute(0);
						
					}
					// Cleared after each finish with a loaded set, so only the one camera move
					// that follows a marker click skips regrouping.
					onClickflag = false;
				}
				
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
				// Maps the integer part of the zoom to a radius; the cast truncates, so 14.9
				// counts as 14 and gives 1000. Zooms outside 3 to 20 leave scope unchanged. Any
				// zoom change overwrites the radius chosen in the distance list.
				switch((int) status.zoom) {
					case 3 :
						scope = 2000000;
						break;
					case 4 :
						scope = 1000000;
						break;
					case 5 :
						scope = 500000;
						break;
					case 6 :
						scope = 200000;
						break;
					case 7 :
						scope = 100000;
						break;
					case 8 :
						scope = 50000;
						break;
					case 9 :
						scope = 25000;
						break;
					case 10 :
						scope = 20000;
						break;
					case 11 :
						scope = 10000;
						break;
					case 12 :
						scope = 5000;
						break;
					case 13 :
						scope = 2000;
						break;
					case 14 :
						scope = 1000;
						break;
					case 15 :
						scope = 500;
						break;
					case 16 :
						scope = 200;
						break;
					case 17 :
						scope = 100;
						break;
					case 18 :
						scope = 50;
						break;
					case 19 :
						scope = 20;
						break;
					case 20 :
						scope = 10;
						break;
				}
			}
		});
		baiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener(mContext));

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapPoiClick(MapPoi mapPoi) {

			}

			@Override
			public void onMapClick(LatLng point) {
				// Tapping empty map closes any open pop-up.
				baiduMap.hideInfoWindow();

			}
		});

		// One listener class serves both buttons and tells them apart by view id.
		zoomIn.setOnClickListener(new MyZoomBtnOnClickListener());
		zoomOut.setOnClickListener(new MyZoomBtnOnClickListener());

	}

	/**
	 * Builds the drop-down list and the TransBaffleView shown behind it.
	 */
	private void initCombobox() {
		tabCombobox = new LinearLayout(mContext);
		comboboxlistView = new ListView(mContext);
		comboboxlistView.setDividerHeight(0);

		tabCombobox.addView(comboboxlistView);

		LayoutParams tabCombLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabCombLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		transBaffleView = new TransBaffleView(mContext);
		transBaffleView.setVisibility(View.GONE);

		Button transButton = (Button) transBaffleView
				.findViewById(R.id.trans_baffle_button);

		// Tapping the baffle closes the list and puts both header labels back to grey.
		transButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				transBaffleView.setVisibility(View.GONE);
				tabCombobox.setVisibility(View.GONE);

				scopeTv.setTextColor(Color.parseColor("#5B5B5B"));
				attenttionTv.setTextColor(Color.parseColor("#5B5B5B"));
			}
		});
		// The baffle is added before the list so that the list draws on top of it.
		mapBody.addView(transBaffleView);
		mapBody.addView(tabCombobox, tabCombLayoutParams);

		comboboxlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				transBaffleView.setVisibility(View.GONE);
				tabCombobox.setVisibility(View.GONE);

				scopeTv.setTextColor(Color.parseColor("#5B5B5B"));
				attenttionTv.setTextColor(Color.parseColor("#5B5B5B"));
				// A value of 1 means the distance list was picked, and anything else means the
				// attention list. The loop marks exactly the clicked item as selected, so the
				// adapter shows it the next time the list opens.
				if(currentFuntion==1){
					scope = scopeList.get(position).getScope();

					for (int j = 0; j < scopeList.size(); j++) {
						Combobox combobox = scopeList.get(j);
						if (j == position) {
							scopeTv.setText("附近（" + combobox.getTitle() + "）");

							combobox.setSelect(true);
						} else {
							combobox.setSelect(false);
						}
					}
				}else{
					attention = attentionList.get(position).getAttention();
					for (int j = 0; j < attentionList.size(); j++) {
						Combobox combobox = attentionList.get(j);
						if (j == position) {
							attenttionTv.setText(combobox.getTitle());
							combobox.setSelect(true);
						} else {
							combobox.setSelect(false);
						}
					}
				}
				
				
				// Same reload as resetCustomer: query around locll, refit on the result, and group
				// at zoom level 16 for a positive scope.
				int zoomLevel = scope > 0 ? 16 : 0;
				if (baiduMap != null) {

					cusList.clear();
					cusList.addAll(utils.getCustomer(locll, scope, attention));
					firstTime = true;
					new DistinctionCustomerTask(displayTypeHandler, cusList, zoomLevel,utils).execute(0);
				}

			}
		});
	}

	/**
	 * Switches to a department view. The given list object becomes cusList, and the distance and
	 * attention headers are hidden. Because isFilterDept is now true, setLocInfo stops replacing
	 * its contents.
	 */
	public void setCusList(ArrayList<CustomerBean> cusList,final Dept dept) {
		this.cusList = cusList;
		//设为不可收缩
		scopeLay.setVisibility(View.GONE);
		filterLayout.setVisibility(View.VISIBLE);
		attLayout.setVisibility(View.GONE);
		isFilterDept = true;
		final TextView deptName = (TextView) findViewById(R.id.dept_name);
		deptName.setText(dept.getName());
		ImageView clearAll = (ImageView) findViewById(R.id.clear_all);
		clearAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deptName.setText("");
				filterLayout.setVisibility(View.GONE);
				attLayout.setVisibility(View.VISIBLE);
				scopeLay.setVisibility(View.VISIBLE);
				isFilterDept =false;
				resetCustomer();
				new DistinctionCustomerTask(displayTypeHandler, CusDistributeView.this.cusList, 0, utils).execute(0);
				
			}
		});
		// Makes the map fit the department's customers once they are grouped.
		firstTime = true;
		new DistinctionCustomerTask(displayTypeHandler, this.cusList, 0, utils).execute(0);
	}

	/**
	 * Opens the drop-down with the distance list for type 1 and the attention list otherwise. A
	 * new adapter is built over the same list each time, so selection flags carry over.
	 */
	private void showCombobox(int type) {
		transBaffleView.setVisibility(View.VISIBLE);
		tabCombobox.setVisibility(View.VISIBLE);

		if (type == 1) {// 附近--距离
			adapter = new ComboboxAdapter(mContext, app, scopeList);
		} else { // 所有
			adapter = new ComboboxAdapter(mContext, app, attentionList);
		}

		comboboxlistView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private class MyZoomBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == zoomIn.getId()) {
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			} else if (v.getId() == zoomOut.getId()) {
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			}
			
			// Shares lastZoom with onMapStatusChangeFinish, so whichever of the two regroups first
			// raises lastZoom and the other skips a difference under one level.
			if (Math.abs(lastZoom - baiduMap.getMapStatus().zoom) < 1) {
				return;
			}
			lastZoom = baiduMap.getMapStatus().zoom;
			if (baiduMap != null && customerSet != null) {			
				new DistinctionCustomerTask(displayTypeHandler, cusList, baiduMap.getMapStatus().zoom,utils).execute(0);
			}
		}
	}

	/**
	 * Restores the locate button after the 20-second timeout. It does not stop the location
	 * client.
	 */
	private class OutOfTime2StopLocAnim implements Runnable {

		@Override
		public void run() {
			stopLocProgressAnimation();
			locBtn.setClickable(true);
		}

	};

	/*
	 * 将view转成bitmap
	 */
	public static Bitmap convertViewToBitmap(final View view) {
		view.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		
		view.buildDrawingCache();

		return view.getDrawingCache();
	}

	/**
	 * Clears every overlay, redraws the location pin and then draws one marker per single customer
	 * and one per group.
	 */
	private void drawMapTags(ArrayList<CustomerBean> single,
			ArrayList<ArrayList<CustomerBean>> people, float zoomLevel) {
		LatLng ll;

		if (baiduMap != null) {
			baiduMap.clear();
		}

		if(single != null){
			markerNO = single.size();
		}
		if(people != null){
			markerNO += people.size();
		}
		
		// The icon scale grows with zoom, for example (15 + 2) / 17 = 1.0 at zoom 15. Below zoom 6
		// with fewer than 100 markers it is fixed at 7/17. Above zoom 16 with more than 100
		// markers it is fixed at 19/17.
		double scale = (zoomLevel + 2) / 17f;
		
		if (zoomLevel < 6 ) {
			if (markerNO < 100) {
				scale = 0.4117647111415863;
			}

		} else if (zoomLevel > 16 ) {
			if (markerNO > 100) {
				scale = 1.1176470518112183;
			}

		}
		// Needed because clear above also removed the pin.
		setDingweiMark(locll);

		if (single != null) {

			for (int i = 0; i < single.size(); i++) {
				CustomerBean bean = single.get(i);
				View marker = LayoutInflater.from(mContext).inflate(R.layout.mark, null);
				ImageView iv = (ImageView) marker.findViewById(R.id.iv_mark_image);
				TextView tv = (TextView) marker.findViewById(R.id.tv_mark_text);
				
				iv.setBackgroundResource(R.drawable.map_mark03);
				tv.setVisibility(View.GONE);
				
				Bitmap convertViewToBitmap = convertViewToBitmap(marker);
				Bitmap smaller = smaller(convertViewToBitmap, scale);
				// Later markers overwrite this value, so pop-ups use the height of the last bitmap
				// drawn.
				yOffset = smaller.getHeight();
				
				BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(smaller);

				ll = new LatLng(bean.getLocation().getLatitude(), bean
						.getLocation().getLongitude());

				// The z-index is the bean's index in single, which MyOnMarkerClickListener uses to
				// find the customer again.
				MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd).zIndex(i).draggable(true);

				Marker restaurantMarker =(Marker) (baiduMap.addOverlay(ooA));
				
			}
		}

		if (people != null) {

			for (int i = 0; i < people.size(); i++) {
				// The group marker is placed at the group's first member.
				CustomerBean bean = people.get(i).get(0);
				
				View marker = LayoutInflater.from(mContext).inflate(R.layout.mark, null);
				ImageView iv = (ImageView) marker.findViewById(R.id.iv_mark_image);
				TextView tv = (TextView) marker.findViewById(R.id.tv_mark_text);
				
				iv.setBackgroundResource(R.drawable.map_mark02);
				tv.setVisibility(View.GONE);

				Bitmap convertViewToBitmap = convertViewToBitmap(marker);
				Bitmap smaller = smaller(convertViewToBitmap, scale);

				yOffset = smaller.getHeight();

				BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(smaller);

				ll = new LatLng(bean.getLocation().getLatitude(), bean
						.getLocation().getLongitude());
				
				int initPos = 0;
				if (single != null) {
					initPos = single.size();
				}

				// Offsets group indices past the singles so the two ranges never overlap; for
				// example, with 3 singles the first group gets z-index 3.
				MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
						.zIndex(initPos + i).draggable(true);

				Marker restaurantMarker = (Marker) (baiduMap.addOverlay(ooA));

			}
		}
	}

	/**
	 * Returns a new bitmap with both sides multiplied by scale, smoothed by filtering. For
	 * example, 60 by 80 at 0.5 gives 30 by 40.
	 */
	public static Bitmap smaller(Bitmap bitmap, double scale) {
		Matrix m = new Matrix();
		m.postScale((float) scale, (float) scale);// 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		return resizeBmp;
	}

	/**
	 * Fills the shared location pop-up view with a fixed label and the address. A blank or null
	 * address hides the address line.
	 */
	private void setOverLay(LatLng ll, String addr) {
		TextView accuracyTv = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_accrucy);
		TextView addrTv = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_addr);
		accuracyTv.setVisibility(View.VISIBLE);
		accuracyTv.setText("当前位置");
		if (addr != null && addr.trim().length() != 0) {
			String addrText;
			try {
				// Commas are removed from the address before it is shown.
				addrText = addr.replaceAll(",", "");
			} catch (Throwable e) {
				addrText = addr;
			}
			addrTv.setVisibility(View.VISIBLE);
			addrTv.setText(addrText);
			addrTv.setGravity(Gravity.CENTER);
			// 地址过长时换行显示，宽度限制为屏幕的80%
			int textWidth = (int) addrTv.getPaint().measureText(addrTv.getText().toString());
			// Text wider than 80 percent of the screen wraps within that width, for example 864
			// pixels on a screen 1080 pixels wide.
			if (textWidth > (int) (proportion.screenW * 0.8)) {
				addrTv.setSingleLine(false);
				addrTv.getLayoutParams().width = (int) (proportion.screenW * 0.8);
			}
		} else {
			addrTv.setVisibility(View.GONE);
		}
	}

	// 点击定位、单个客户或客户群标记时弹出对应的窗口
	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		private Context mContext;
		private View popView_single = null, popView_people = null;
		private ImageWorker mImageWorker;

		/**
		 * Sets up the avatar loader used by the pop-up windows: thumbnails, no fade-in, and a
		 * placeholder image.
		 */
		public MyOnMarkerClickListener(Context mContext) {
			this.mContext = mContext;
			
			mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
			mImageWorker.restore();
			if (mImageWorker == null) {
				mImageWorker = ImageWorker.getInstance(CAMApp.getInstance());
			}
			mImageWorker.setIsThumb(true);
			mImageWorker.setImageFadeIn(false);
			mImageWorker.setLoadingImage(R.drawable.face18);
		}

		@Override
		public boolean onMarkerClick(final Marker marker) {
			// Decodes the z-index set by drawMapTags and setDingweiMark. Below 0 means the
			// location pin, below single.size() means single.get(index), and anything else means
			// people.get(index - single.size()). For example, with 3 singles, z-index 4 opens
			// people.get(1).
			final int index = marker.getZIndex();
			
			// Keeps the camera move started below from regrouping the markers.
			onClickflag = true;
			if (index < 0) {
				setOverLay(locll, location.getAddrStr());

				// The location pop-up is lifted 13 pixels above the pin.
				popWindow = new InfoWindow(mPopOverlay, locll, -13);
				baiduMap.showInfoWindow(popWindow);
				
			} else if (index < single.size()) {

				CustomerBean b = single.get(index);
				popView_single = new SingleWindow(mContext,b,proportion);

				LatLng ll = new LatLng(b.getLocation().getLatitude(), b
						.getLocation().getLongitude());

				// The camera recentres on the customer first, and the window is shown 500 ms
				// later, after the move has had time to run.
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));

				popWindow = new InfoWindow(popView_single, ll, -yOffset);
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						baiduMap.showInfoWindow(popWindow);						
					}
				}, 500);
			} else { // 人群标记

				ArrayList<CustomerBean> pb = people.get(index
						- single.size());
				popView_people = new GroupPopview(mContext, pb,proportion);
				
				LatLng ll = new LatLng(pb.get(0).getLocation().getLatitude(), pb
						.get(0).getLocation().getLongitude());
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));

				popWindow = new InfoWindow(popView_people, ll, -yOffset);
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						baiduMap.showInfoWindow(popWindow);						
					}
				}, 500);
			}
			return false;
		}
	}

	/**
	 * Location results may arrive off the UI thread, so they are passed to setLocInfo through
	 * runOnUiThread. This happens only when the context is one of the two hosting activities; with
	 * any other context the result is dropped.
	 */
	public class RefreshLocation implements LocationListener.RefreshLocationListener {
		@Override
		public void onRefreshMap(final BDLocation location, final String addr) {
			if(mContext instanceof CustomerDistributeActivity){
				((CustomerDistributeActivity) mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setLocInfo(location, addr);
					}
				});
				
			}else if(mContext instanceof CustomerManageActivity){
				((CustomerManageActivity) mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setLocInfo(location, addr);				
					}
				});
			}
		}
	}
	/**
	 * Starts the spinner and disables the button until a fix or the 20-second timeout. isNeedLoc
	 * makes the next result refit the camera.
	 */
	private class mapLocListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			startLocProgressAnimation();
			locBtn.setClickable(false);
			
			isNeedLoc = true;
			position.start();
		}
	}

	private void startLocProgressAnimation() {
		locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
		locProImage.setVisibility(View.VISIBLE);
		locProImage.startAnimation(operatingAnim);

		// 防止持续定位的问题，到达20秒之后则将其取消
		outOfTimeHandler.removeCallbacks(stopLocAnim);
		outOfTimeHandler.postDelayed(stopLocAnim, 20000);
	}

	private void stopLocProgressAnimation() {
		locProImage.clearAnimation();
		locProImage.setVisibility(View.GONE);

		locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);

	}

	/**
	 * Handles one fix on the UI thread. A null location changes nothing and leaves the spinner
	 * running until the timeout.
	 */
	private void setLocInfo(BDLocation location, String addr) {

		if (location != null) {
			stopLocProgressAnimation();
			locBtn.setClickable(true);
			
			// Latitude and longitude both zero count as no fix. The toast appears only when view
			// index 1 is current and the default check view setting is on.
			if (Helper.isZero(location.getLatitude())
					&& Helper.isZero(location.getLongitude())) {
				if (app.getCurrentViewIndex() == 1
						&& app.getConfigDefaultCheckView()) {
					Toast.makeText(mContext,
							"暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试"
									+ Helper.getErrCode(location),
							Toast.LENGTH_LONG).show();
				}

			} else {

				this.location = location;

				locll = new LatLng(location.getLatitude(), location
						.getLongitude());
				
				// In department mode the caller's list is kept and only the pin position changes.
				if(!isFilterDept){
					cusList.clear();
					cusList.addAll(utils.getCustomer(locll, scope, attention));
				}
				
				try {
					if (baiduMap != null) {
						// With customers, the set is regrouped at the current zoom and the redraw
						// places the pin. With none, only the pin is set and the camera centres on
						// it.
						if (cusList.size() > 0) {//有客户
							new DistinctionCustomerTask(displayTypeHandler, cusList, baiduMap.getMapStatus().zoom,utils).execute(0);
						}else{
							setDingweiMark(locll);
							
							MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(locll);								
							baiduMap.animateMapStatus(msu);
						}
						
						baiduMap.showInfoWindow(popWindow);//显示信息窗口
					}
					
					//停止定位
					position.stop();
					
					
				} catch (Throwable e) {
					return;
				}

			}

		}
	}

	private void initScope(float agS) {
		float zoom = agS;
		if (zoom == 3) {
			scope = 50;
		} else if (zoom == 4) {
			scope = 100;
		} else if (zoom == 5) {
			scope = 200;
		} else if (zoom == 6) {
			scope = 500;
		} else if (zoom == 7) {
			scope = 1000;
		} else if (zoom == 8) {
			scope = 2000;
		} else if (zoom == 9) {
			scope = 5000;
		} else if (zoom == 10) {
			scope = 10000;
		} else if (zoom == 11) {
			scope = 20000;
		} else if (zoom == 12) {
			scope = 25000;
		} else if (zoom == 13) {
			scope = 50000;
		} else if (zoom == 14) {
			scope = 100000;
		} else if (zoom == 15) {
			scope = 200000;
		} else if (zoom == 16) {
			scope = 500000;
		} else if (zoom == 17) {
			scope = 1000000;
		} else if (zoom == 18) {
			scope = 2000000;
		}
	}
	
	public MapView getmMapView() {
		return mMapView;
	}

	/**
	 * Stops the shared location client and detaches this view's listener from it.
	 */
	public void stopLoc() {
		position.stop();
		position.unRegisterLocationListener(mListener);
	}

	public void updateCus(CustomerBean customerBean) {
		if (utils != null) {
			utils.updateCus(customerBean);

		}
	}

	
    /**
     * Fills the two drop-down lists. Each type value is the item's position in its list. 1000 is
     * the preselected distance and attention 1 is the preselected choice, matching the field
     * defaults.
     */
    private void initList(){
    	scopeList = new ArrayList<Combobox>();
    	
    	Combobox option1 = new Combobox();
    	option1.setSelect(true);
    	option1.setFuntion(1);
    	option1.setTitle("1千米");
    	option1.setType(0);
    	option1.setScope(1000);
    	scopeList.add(option1);
    	
    	Combobox option2 = new Combobox();
    	option2.setSelect(false);
    	option2.setFuntion(1);
    	option2.setTitle("5千米");
    	option2.setScope(5000);
    	option2.setType(1);
    	scopeList.add(option2);
    	
    	Combobox option3 = new Combobox();
    	option3.setSelect(false);
    	option3.setFuntion(1);
    	option3.setTitle("10千米");
    	option3.setScope(10000);
    	option3.setType(2);  	
    	scopeList.add(option3);
    	
    	Combobox option4 = new Combobox();
    	option4.setSelect(false);
    	option4.setFuntion(1);
    	option4.setTitle("30千米");
    	option4.setScope(30000);
    	option4.setType(3);  	
    	scopeList.add(option4);
    	    	
    	// Sets no scope of its own, so picking it uses the value that Combobox.getScope returns
    	// for an unset item.
    	Combobox option0 = new Combobox();
    	option0.setSelect(false);
    	option0.setFuntion(1);
    	option0.setTitle("不限");
    	option0.setType(4);
    	scopeList.add(option0);
    	
    	
    	
    	attentionList = new ArrayList<Combobox>();
    	
    	Combobox option5 = new Combobox();
    	option5.setSelect(false);
    	option5.setFuntion(1);
    	option5.setTitle("关注");
    	option5.setAttention(0);
    	option5.setType(0);
    	attentionList.add(option5);
    	
    	Combobox option1_w = new Combobox();
    	option1_w.setSelect(true);
    	option1_w.setFuntion(1);
    	option1_w.setTitle("所有");
    	option1_w.setAttention(1);
    	option1_w.setType(1);
    	attentionList.add(option1_w);

    	
    }
    
 	public void initOverLay() {
 		// The pin icon is loaded once and reused each time the pin is redrawn.
 		dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_dingwei_a);
 	}
    
 // 根据返回的位置，重新设置marker
 	public void setDingweiMark(LatLng ll) {
 		// Any previous pin is removed first, so at most one pin is on the map. Exceptions are
 		// swallowed.
 		try {
 			if (dingweiMarker == null) {
 				ooA = new MarkerOptions().position(ll).icon(dingweiBitmap)
 						.zIndex(-1).draggable(true);
 				dingweiMarker = (Marker) (baiduMap.addOverlay(ooA));
 			} else {
 				dingweiMarker.remove();
 				ooA = new MarkerOptions().position(ll).icon(dingweiBitmap)
 						.zIndex(-1).draggable(true);
 				dingweiMarker = (Marker) (baiduMap.addOverlay(ooA));

 			}
 		} catch (Throwable e) {
 		}
 	}

    
    
    /**
     * Fits the camera around every customer that has a location, then animates to the centre of
     * that box. A null or empty list, or one with no located customers, leaves the camera
     * unchanged.
     */
    public void justRightZoomLevel(ArrayList<CustomerBean> beans){
    	if(beans == null || beans.size() == 0){
    		return;
    	}
    	ArrayList<CustomerBean> customers = filterNoneBean(beans);
    	if(customers.size() > 0){
    		//弄一个围栏出来
    		
    		double fitLT_lat = 0;double fitLT_lon = 0;
        	double fitRB_lat = 0;double fitRB_lon = 0;
        	
        	for(int i=0;i<customers.size();i++){
        		CustomerBean b = customers.get(i);
        		double lat = b.getLocation().getLatitude();
        		double lon = b.getLocation().getLongitude();
        		
        		// The first customer seeds both corners. After the loop, LT holds the highest
        		// latitude and lowest longitude, and RB holds the lowest latitude and highest
        		// longitude. For example, (30, 120) and (31, 121) give LT (31, 120) and RB (30,
        		// 121).
        		if(i == 0){
        			fitLT_lat = lat;
        			fitLT_lon = lon;
        			fitRB_lat = lat;
        			fitRB_lon = lon;
        		}
        		
        		if(lon < fitLT_lon){
        			fitLT_lon = lon;
        		}
        		if(lon > fitRB_lon){
        			fitRB_lon = lon;
        		}
        		if(lat > fitLT_lat){
        			fitLT_lat = lat;
        		}
        		if(lat < fitRB_lat){
        			fitRB_lat = lat;
        		}
        	}
        	
        	LatLng LT = new LatLng(fitLT_lat, fitLT_lon);
        	LatLng RB = new LatLng(fitRB_lat, fitRB_lon);
        	
        	bounds = new LatLngBounds.Builder().include(LT).include(RB).build();
        	// 1、移动视角到围栏内。
        	MapStatusUpdate mapStatusUpdate_1st = MapStatusUpdateFactory.newLatLngBounds(bounds);
        	baiduMap.setMapStatus(mapStatusUpdate_1st);
        	
        	// 2、移动到中心点。
        	MapStatusUpdate u_ll = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
        	baiduMap.animateMapStatus(u_ll);
    	}
    	
    	
    	
    }

	/**
	 * Returns a new list without null beans or beans lacking a location, and leaves the input
	 * unchanged.
	 */
	private ArrayList<CustomerBean> filterNoneBean(ArrayList<CustomerBean> customerList) {
		ArrayList<CustomerBean> beans = new ArrayList<CustomerBean>();
		for(int i=0;i<customerList.size();i++){
			CustomerBean b = customerList.get(i);
			if(b != null && b.getLocation() != null){
				beans.add(b);
			}
		}
		
		return beans;
	}

}
