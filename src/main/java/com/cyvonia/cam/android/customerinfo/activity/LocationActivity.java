/*
 * Lets the user pick a map point by device location, a typed search, or a tap on the map, then
 * either saves it to a customer record on the server or returns it to the caller. onCreate reads
 * the intent extras and runs the init methods in a fixed order. initSearch must run before
 * initLocation, which may geocode with mSearch right away, and initMap must run before initOverLay
 * and initLocation, which both use baiduMap. Every selection path ends by rewriting the shared
 * chatLocation and address fields, the single marker and the info window built from mPopOverlay.
 * The isSearch, mapClicked and showList flags tell the geocoder callbacks and the back key how the
 * current list came about.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customerinfo.adapter.AddressAdaper;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customerinfo.view.ChooseMapDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LocationActivity extends BaseWatcherActivity {

	private MapView mMapView;
	/**
	 * Static, so it is shared by every instance; initLocation creates a new client each time, and
	 * onDestroy stops it and unregisters the listener.
	 */
	private static LocationClient position = null;
	public static final String EXTRA_HIDESUBMIT = "extra_hidesubmit";
	public static final String EXTRA_FROM = "extra_from";
	/**
	 * Compared with the EXTRA_FROM value in setOverLay to choose the popup label; an intent
	 * without the extra yields 0, which gets the customer label.
	 */
	public static final int FROM_ASSIGN_VISIT = 1;
	private boolean hideSubmit = false;
	private int from;
	private RelativeLayout body, mapLay, gobacklay, saveBtn, searchLay, searchOutLay, dialogLay,
			titleLay, baffleLay;
	private RelativeLayout locBtn;
	private TextView searchBtn;
	private EditText searchBox;
	private ImageView gobackImg, locProImage, delImg;
	private BaiduMap baiduMap = null;
	private BitmapDescriptor dingweiBitmap;
	private OverlayOptions dingweiOverlayOptions;
	private LocationListener mListener = null;// 定位初始化
	private Animation operatingAnim = null;
	private View mPopOverlay = null;
	private Marker dingweiMarker;
	private InfoWindow dingweiWindow;
	/**
	 * Tracks whether the info window is showing; the marker click toggles it, and every path that
	 * shows the window in code sets it back to true.
	 */
	private boolean show = true;
	/**
	 * The address that is returned or submitted. It is written by setLocInfo, by the map-tap
	 * reverse geocode, and by setOverLay, which stores the comma-stripped popup text, so the last
	 * of these wins.
	 */
	private String address = "";// 定位需要提交的位置信息
	private RequestURL res;
	private CAMApp app;
	private LayoutProportion proportion;
	/**
	 * One list reused for every geocode result; it is cleared before each refill, so the adapter
	 * always sees only the latest POIs.
	 */
	private ArrayList<ChatLocation> suglist = null;
	private ListView listView;
	private AddressAdaper adapter;
	/**
	 * True while the POI list panel is open; onKeyDown reads it to decide whether back closes the
	 * list or the screen.
	 */
	private boolean showList = false;
	/**
	 * Set by the search button so that the next reverse-geocode result selects and centres its
	 * first POI at once; it is reset after that first POI is handled.
	 */
	private boolean isSearch = false;
	/**
	 * Set by a map tap so that showSelectDateView keeps the tapped point instead of selecting the
	 * first POI; it is cleared when that list is shown or the lookup fails.
	 */
	private boolean mapClicked = false;
	private ChooseMapDialog chooseNavMap = null;
	private CustomerBean customer;
	private CustomerInfoDbHelper dbHelper;
	/**
	 * The currently selected point. It stays null until the intent, a fix, a tap or a list entry
	 * supplies one, and the customer save path does nothing while it is null.
	 */
	private ChatLocation chatLocation;
	private PoiInfo info;
	/**
	 * mSearch handles typed searches, the initial customer lookup and the list-filling reverse
	 * geocodes through listener. mapClickSearch is replaced on every map tap.
	 */
	private GeoCoder mapClickSearch, mSearch;
	/**
	 * Copied into the search box only when initLocation starts with a non-null chatLocation.
	 */
	private String searchStr;
	private boolean isFromCustomInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_customer_location);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		res = app.getRequestUrl();
		dbHelper = app.getCustomerDbHelper(app.getTenant());

		// Inflated once; every InfoWindow wraps this same view, and setOverLay edits its text
		// views in place.
		mPopOverlay = LayoutInflater.from(this).inflate(R.layout.map_popup_view, null);
		Intent intent = getIntent();
		hideSubmit = intent.getBooleanExtra(EXTRA_HIDESUBMIT, false);
		// 客户地址及电话提醒
		customer = (CustomerBean) intent.getSerializableExtra("customer");
		chatLocation = (ChatLocation) intent.getSerializableExtra("location");
		isFromCustomInfo = intent.getBooleanExtra("isFromCustomerInfo", false);

		// A customer's stored location takes precedence over any "location" extra.
		if (customer != null) {
			chatLocation = customer.getLocation();
		}

		suglist = new ArrayList<ChatLocation>();
		from = getIntent().getIntExtra(EXTRA_FROM, 0);
		RelativeLayout nav = (RelativeLayout) mPopOverlay.findViewById(R.id.navLayout);
		nav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMapDialog();
			}
		});
		// 客户地址及电话提醒
		if (isFromCustomInfo) {
			nav.setVisibility(View.VISIBLE);
		}
		// initView must come before initMap, which adds the map to mapLay, and before
		// initLocation, which writes to searchBox.
		initSearch();
		initView();
		initMap();
		initOverLay();
		initLocation();
		initEvent();

		// An optional "back" extra replaces the label of the back button.
		String backText = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(backText)) {
			TextView backTview = (TextView) findViewById(R.id.location_goback_text);
			backTview.setText(backText);
		}
		super.onCreate(savedInstanceState);
	}

	private void initEvent() {
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the box holds text.
				if (s.length() <= 0) {
					delImg.setVisibility(View.GONE);
				} else {
					delImg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mapClicked is cleared so the resulting list selects its first entry.
				isSearch = true;
				mapClicked = false;
				// The button text doubles as the mode. While it reads "搜索", a geocode with an
				// empty city starts and the text flips to "取消". The result goes to
				// listener.onGetGeoCodeResult, then to a reverse geocode, then to the POI list.
				// Otherwise the tap only cancels and hides the list.
				if (searchBtn.getText().toString().equals("搜索")) {
					String search = searchBox.getText().toString().trim();
					searchBtn.setText("取消");
					mSearch.geocode(new GeoCodeOption().address(search).city(""));
				} else {
					isSearch = false;
					searchBtn.setText("搜索");
					dialogLay.setVisibility(View.GONE);
				}
				// The keyboard is hidden in both modes.
				Helper.hideInputMethod(LocationActivity.this, searchBox);
			}
		});

		locBtn.setOnClickListener(new mapLocListener());
		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocationActivity.this.finish();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 更改客户位置信息
				if (customer != null) {
					// Builds a request to ModifyCustomer with a body such as {"id":…,
					// "location":{"lat":…,"lng":…,"address":…}}. The top-level "address" is added
					// only when the customer has none yet.
					AlterTask altertask = new AlterTask(LocationActivity.this, null, null);
					if (chatLocation == null) {
						return;
					}
					// Blocks the screen until AlterTask.onPostExecute hides the layer again.
					baffleLay.setVisibility(View.VISIBLE);
					try {
						HttpPost hp = new HttpPost(res.req(RequestURL.Path.ModifyCustomer));
						JSONObject jo = new JSONObject();
						jo.put("id", customer.getCustomerid());
						JSONObject loc = new JSONObject();
						loc.put("lat", chatLocation.getLatitude());
						loc.put("lng", chatLocation.getLongitude());
						loc.put("address", chatLocation.getAddress());
						jo.put("location", loc);
						// An existing customer address is never overwritten here; AlterTask
						// applies the same rule to the local copy.
						if (customer.getAddress() == null || customer.getAddress().equals("")) {
							jo.put("address", chatLocation.getAddress());
						}
						hp.setEntity(new StringEntity(jo.toString(), "utf-8"));
						altertask.execute(new HttpJson(hp));
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else { // 位置分享
					// Without a customer, chatLocation and address are handed back to the caller
					// as the activity result.
					Intent data = new Intent();
					data.putExtra("location", chatLocation);
					data.putExtra("address", address);
					setResult(RESULT_OK, data);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		delImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				searchBox.setText("");
			}
		});

		// 点击搜索栏时，所有用处都在搜索，而不是变回单独搜索
		searchBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Tapping the box returns the button to search mode and hides any open list.
				searchBtn.setText("搜索");
				dialogLay.setVisibility(View.GONE);
			}
		});
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View paramView, boolean paramBoolean) {
					// Gaining focus has the same effect as tapping, so keyboard navigation into
					// the box also resets the mode.
					if (paramBoolean) {
						searchBtn.setText("搜索");
						dialogLay.setVisibility(View.GONE);
					}
			}
		});
	}

	private void initSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
	}

	/**
	 * Resets the three pieces of list state together; the geocoder failure paths call it.
	 */
	public void hideDialogLay() {
		dialogLay.setVisibility(View.GONE);
		searchBtn.setText("搜索");
		showList = false;
	}

	private void initView() {
		body = (RelativeLayout) findViewById(R.id.body_lay);
		mapLay = (RelativeLayout) findViewById(R.id.location_map_lay);
		searchLay = (RelativeLayout) findViewById(R.id.search_box_lay);
		searchOutLay = (RelativeLayout) findViewById(R.id.search_box_out_lay);
		dialogLay = (RelativeLayout) findViewById(R.id.address_dialog_body);
		titleLay = (RelativeLayout) findViewById(R.id.location_top);
		gobacklay = (RelativeLayout) findViewById(R.id.location_goback);
		saveBtn = (RelativeLayout) findViewById(R.id.location_submit);
		if (hideSubmit) {
			saveBtn.setVisibility(View.GONE);
		}
		baffleLay = (RelativeLayout) findViewById(R.id.location_baffle_layer);
		ProgressBar bar = (ProgressBar) findViewById(R.id.location_baffle_progress);
		Helper.setProgressFor6(bar);
		locBtn = (RelativeLayout) findViewById(R.id.mapcheck_dingwei_btn);

		searchBox = (EditText) findViewById(R.id.search_box_edt);
		searchBtn = (TextView) findViewById(R.id.search_btn);

		gobackImg = (ImageView) findViewById(R.id.location_goback_icon);
		locProImage = (ImageView) findViewById(R.id.mapcheck_dingwei_progress);
		delImg = (ImageView) findViewById(R.id.search_delete);

		// The list is built in code and placed inside dialogLay; showSelectDateView gives it a new
		// adapter each time.
		listView = new ListView(LocationActivity.this);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		dialogLay.addView(listView, Helper.fillparent);

		// 参数设置
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		// Width is the height times 72/76 in integer arithmetic; for example, a height of 100
		// gives 7200/76 = 94.
		Helper.setHeightAndWidth(locBtn, proportion.mapCheckLocBtnH,
				proportion.mapCheckLocBtnH * 72 / 76);
		// The spinner is half the button's side; for example, 100 gives 50.
		Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH / 2,
				proportion.mapCheckLocBtnH / 2);
		searchOutLay.getLayoutParams().height = proportion.searchH;
		// 80% of the outer height, truncated; for example, searchH 101 gives 80.
		searchLay.getLayoutParams().height = (int) (proportion.searchH * 0.8);
		searchBtn.getLayoutParams().width = proportion.searchH;
		// The list panel takes half of the layout height.
		dialogLay.getLayoutParams().height = (int) (proportion.layoutH * 0.5);
	}

	/**
	 * 显示定位进度动画
	 */
	private void startLocProgressAnimation() {
		locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
		locProImage.setVisibility(View.VISIBLE);
		locProImage.startAnimation(operatingAnim);
		// Any pending timeout is removed first, so repeated taps leave only one 20-second timer,
		// counted from the latest tap.
		outOfTimeHandler.removeCallbacks(stopLocAnim);
		outOfTimeHandler.postDelayed(stopLocAnim, 20000);
	}

	/**
	 * 停止定位进度动画
	 */
	private void stopLocProgressAnimation() {
		locProImage.clearAnimation();
		locProImage.setVisibility(View.GONE);
		locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
	}

	/**
	 * Fallback for when no usable fix arrives: after 20 s it stops the spinner and re-enables the
	 * button that startLoc disabled.
	 */
	private class OutOfTime2StopLocAnim implements Runnable {
		@Override
		public void run() {
			stopLocProgressAnimation();
			locBtn.setClickable(true);
		}
	}

	private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();

	/**
	 * Created during field initialisation, so it posts to the looper of the thread that builds the
	 * activity, the main thread.
	 */
	private Handler outOfTimeHandler = new Handler();

	/**
	 * 定位按钮
	 */
	private class mapLocListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			startLoc(true);
		}
	}

	private final String[] locPermissions = { "android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION" };

	/**
	 * 启动定位
	 */
	private void startLoc(final boolean isLocBtn) {
		// 判断定位权限
		Helper.getPermission(LocationActivity.this, locPermissions,
				new PermissionManager.PermissionsListener() {
					@Override
					public void onPermissionGranted() {
						if (isLocBtn) {
							startLocProgressAnimation();
							locBtn.setClickable(false);
						}
						position.start();
					}

					@Override
					public void onPermissionDenied(
							@NonNull List<PermissionManager.NoPermission> deniedList) {
						super.onPermissionDenied(deniedList);
						// The dialog cannot be closed with the back key but can be dismissed by
						// touching outside it.
						final CustomDialog mDialog = new CustomDialog(LocationActivity.this);
						mDialog.setCanceledOnTouchOutside(true);
						mDialog.setTitle("提示");
						mDialog.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
						mDialog.setCancelable(false);
						mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								MobileSettingUtil.gotoPermissionSettings(LocationActivity.this, 1024);
								mDialog.dismiss();
							}
						});
						mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mDialog.dismiss();
							}
						});
						mDialog.showDialog();
					}
				});
	}

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(final GeoCodeResult result) {
			// A failed or empty forward geocode clears the search state and falls back to the
			// device location.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				isSearch = false;
				hideDialogLay();
				startLoc(false);
			} else {
				if (result.getLocation() != null) {
					// A successful geocode only yields a coordinate; the reverse geocode on it
					// supplies the POI list, which arrives in onGetReverseGeoCodeResult.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
				}
			}
		}

		// 此处为反Geo搜索结果，即逆地理编码，根据地理坐标点获取地址信息
		@Override
		public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {

			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				isSearch = false;
				mapClicked = false;
				hideDialogLay();
				Toast.makeText(LocationActivity.this, "没有检索到结果  ", Toast.LENGTH_LONG)
						.show();
			} else {
				suglist.clear();
				if (result.getPoiList() == null || result.getPoiList().size() <= 0) {
					isSearch = false;
					mapClicked = false;
					hideDialogLay();
					Toast.makeText(LocationActivity.this, "没有检索到结果  ", Toast.LENGTH_LONG)
							.show();
				} else {

					// Each POI becomes a ChatLocation with accuracy 0 and its name. During a typed
					// search the first POI is also drawn and centred before the list opens, and
					// showSelectDateView then selects that same entry again.
					for (int i = 0; i < result.getPoiList().size(); i++) {
						info = result.getPoiList().get(i);

						// 默认选中
						if (i == 0 && isSearch) {
							setOverLay(info.location, info.address, 0);
							setDingweiMark(info.location);
							// The window is offset by -(0.04 × screenH); for example, a screen
							// 2000 px high gives -80.
							dingweiWindow = new InfoWindow(mPopOverlay, info.location,
									-(int) (0.04 * proportion.screenH));
							baiduMap.showInfoWindow(dingweiWindow);
							// Copied into a final local because info is a field that later
							// iterations overwrite before the delayed runnable runs.
							final LatLng firstLocation = info.location;
							// The centring runs 300 ms later, on this first POI.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// 让选中点居中
									MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
											.newLatLng(firstLocation);
									baiduMap.animateMapStatus(mapStatusUpdate);
								}
							}, 300);
							isSearch = false;
						}

						ChatLocation loc = new ChatLocation(info.location.latitude,
								info.location.longitude, 0, info.address);
						loc.setName(info.name);
						suglist.add(loc);
					}
					showSelectDateView();
				}
			}
		}
	};

	/**
	 * 初始化地图、定位用的OverLay
	 */
	public void initOverLay() {
		// 定位中心点画笔
		dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.loc_mark);
		// Taps on the current marker toggle its info window. Returning true consumes every marker
		// tap, so the map's default marker handling never runs.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				// Identity comparison; setDingweiMark replaces the marker object each time, so
				// this always refers to the latest one.
				if (marker == dingweiMarker) {
					if (show) {
						baiduMap.hideInfoWindow();
						show = false;
					} else {
						baiduMap.showInfoWindow(dingweiWindow);
						show = true;
					}
				}
				return true;
			}
		});
	}

	// 初始化地图
	public void initMap() {
		CAMLog.v("respone", "初始化baiduMap");

		BaiduMapOptions options = new BaiduMapOptions();
		// Tilt and rotation are disabled, so the map stays a flat, north-up view.
		options.overlookingGesturesEnabled(false);// 只查看平面
		options.rotateGesturesEnabled(false);// 禁止旋转
		options.scaleControlEnabled(true);
		mMapView = new MapView(this, options);
		mMapView.showZoomControls(false);

		baiduMap = mMapView.getMap();
		// Starts at zoom level 16 before any point is known.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		baiduMap.setMapStatus(msu);

		mapLay.addView(mMapView);

		// Map taps are handled by MapOnclick; POI taps are ignored there.
		baiduMap.setOnMapClickListener(new MapOnclick());
	}

	private class MapOnclick implements BaiduMap.OnMapClickListener {
		@Override
		public void onMapPoiClick(MapPoi mapPoi) {
		}

		@Override
		public void onMapClick(LatLng clickedPoint) {
			LatLng mGeoCodeKey = new LatLng(clickedPoint.latitude, clickedPoint.longitude);
			if (mSearch != null) {
				mapClicked = true;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mGeoCodeKey));
			}
			getGeoCoderResultListener = new MyOnGetGeoCoderResultListener(clickedPoint);
			if (mapClickSearch != null) {
				// The previous per-tap coder is destroyed first, so at most one is alive, and its
				// listener is bound to this tap's point.
				mapClickSearch.destroy();
			}
			mapClickSearch = GeoCoder.newInstance();
			Helper.hideInputMethod(LocationActivity.this, searchBox);
			mapClickSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener);
			mapClickSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mGeoCodeKey));
		}
	}

	/**
	 * Holds the tapped coordinate so that the selection sits exactly where the user tapped; only
	 * the address text comes from the geocoder.
	 */
	class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		private LatLng latLng;

		public MyOnGetGeoCoderResultListener(LatLng latLng) {
			this.latLng = latLng;
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(LocationActivity.this, "无法获取地址，请检查您的网络!", Toast.LENGTH_LONG).show();
			} else {

				address = result.getAddress();
				if (address != null) {

					// Accuracy 0, as for every point that does not come from a device fix.
					chatLocation = new ChatLocation(latLng.latitude, latLng.longitude, 0, address);
					LatLng point = new LatLng(latLng.latitude, latLng.longitude);
					setOverLay(point, address, 0);
					dingweiWindow = new InfoWindow(mPopOverlay, point, -(int) (0.04 * proportion.screenH));
					setDingweiMark(point);
					try {
						baiduMap.showInfoWindow(dingweiWindow);

						show = true;
						// When either app flag reports true, the window is shown again and the map
						// is not moved; otherwise the map animates to centre the point.
						if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
							baiduMap.showInfoWindow(dingweiWindow);
						} else {
							MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
							baiduMap.animateMapStatus(status);
						}
					} catch (Throwable e) {
					}
				}
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
	}

	private MyOnGetGeoCoderResultListener getGeoCoderResultListener;

	public void initLocation() {
		baiduMap.setMyLocationEnabled(true);

		// 定位初始化
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with GPS on and addresses requested, in bd09ll coordinates. A 4000 ms
		// scan span gives repeated fixes until setLocInfo calls stop.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(4000);
		option.setTimeOut(20);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);

		try {
			// Privacy consent is set before the client is constructed, and the client is bound to
			// the application context rather than the activity.
			LocationClient.setAgreePrivacy(true);
			CAMApp app = CAMApp.getInstance();
			position = new LocationClient(app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A linear interpolator keeps the spinner rotating at a constant speed.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		// Fixes flow from position to LocationListener, then to RefreshLocation, then to
		// setLocInfo on the UI thread.
		mListener = new LocationListener(LocationActivity.this, position);
		mListener.setRefreshLocationistener(new RefreshLocation());
		position.registerLocationListener(mListener);
		position.setLocOption(option);

		// Without a point, the lookup tries the customer's address, then the customer's name, then
		// the device location. Because isSearch is false here, the first POI is selected only
		// later, by showSelectDateView.
		if (chatLocation == null) {
			if (customer != null && customer.getAddress() != null
					&& !customer.getAddress().equals("")) { // 获取客户的地址
				mSearch.geocode(new GeoCodeOption().address(customer.getAddress()).city(""));
				searchStr = customer.getAddress();
			} else if (customer != null && customer.getName() != null
					&& !customer.getName().equals("")) {

				mSearch.geocode(new GeoCodeOption().address(customer.getName()).city(""));
				searchStr = customer.getName();
			} else {
				startLoc(false);
			}
		} else {
			// Both coordinates must be positive. A point such as (0.0, 116.4) or one with a
			// negative value counts as unset and falls through to the address, name or device
			// lookups below.
			if (chatLocation.getLatitude() > 0.0 && chatLocation.getLongitude() > 0.0) {

				CAMLog.v("respone", "定位到指定位置Latitude()=" + chatLocation.getLatitude() + "Longitude="
						+ chatLocation.getLongitude());

				double lati = chatLocation.getLatitude();
				double longti = chatLocation.getLongitude();

				LatLng point = new LatLng(lati, longti);
				setOverLay(point, chatLocation.getAddress(), chatLocation.getAccuracy());
				dingweiWindow = new InfoWindow(mPopOverlay, point, -(int) (0.04 * proportion.screenH));
				setDingweiMark(point);
				try {
					show = true;
					MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
					baiduMap.animateMapStatus(status);
					baiduMap.showInfoWindow(dingweiWindow);
				} catch (Throwable e) {
					return;
				}
			} else if (customer != null && customer.getAddress() != null
					&& !customer.getAddress().equals("")) { // 获取客户的地址
				mSearch.geocode(new GeoCodeOption().address(customer.getAddress()).city(""));
				searchStr = customer.getAddress();
			} else if (customer != null && customer.getName() != null
					&& !customer.getName().equals("")) {

				mSearch.geocode(new GeoCodeOption().address(customer.getName()).city(""));
				searchStr = customer.getName();
			} else {// 定位
				startLoc(false);
			}
			searchBox.setText(searchStr == null ? null : searchStr);
		}
	}

	private void setLocInfo(BDLocation loc, String code) {
		if (loc != null) {
			// Any non-null callback ends the spinner and frees the button, whether or not the fix
			// is usable.
			stopLocProgressAnimation();
			locBtn.setClickable(true);

			// A 0/0 fix counts as a failure. The client is not stopped, so it tries again after
			// the next scan span, and the toast appears only under the two app conditions checked
			// here.
			if (Helper.isZero(loc.getLatitude()) && Helper.isZero(loc.getLongitude())) {
				if (app.getCurrentViewIndex() == 1 && app.getConfigDefaultCheckView()) {
					String errCode = "\n请打开WiFi、GPS或稍后再试" + Helper.getErrCode(loc);
					Toast.makeText(LocationActivity.this, "暂时无法获取您的位置" + errCode, Toast.LENGTH_LONG)
							.show();
				}

			} else {

				// 位置相关信息
				double lati = loc.getLatitude();
				double longti = loc.getLongitude();
				float radius = loc.getRadius();
				String locationDescribe = CustomerToolKit.getLocAddress(loc); // 获取位置描述信息---暂时保留，没有实际用处
				chatLocation = new ChatLocation(lati, longti, radius, locationDescribe);

				// setOverLay below overwrites this with loc.getAddrStr() minus its commas when
				// that string is non-empty, so this value survives only when getAddrStr() is
				// empty.
				address = CustomerToolKit.getAddress(loc);// 地址描述,需要回传服务器的字段

				double latitude = loc.getLatitude(); // 获取纬度信息
				double longitude = loc.getLongitude(); // 获取经度信息
				LatLng point = new LatLng(latitude, longitude);

				setOverLay(point, loc.getAddrStr(), loc.getRadius());
				dingweiWindow = new InfoWindow(mPopOverlay, point, -(int) (0.04 * proportion.screenH));
				setDingweiMark(point);
				try {
					baiduMap.showInfoWindow(dingweiWindow);
					show = true;
					if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
						baiduMap.showInfoWindow(dingweiWindow);
					} else {
						MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
						baiduMap.animateMapStatus(status);
					}
					// The reverse geocode opens the nearby POI list. Unless mapClicked is set,
					// showSelectDateView then selects the first POI, which replaces the raw fix in
					// chatLocation.
					if (mSearch != null)
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));

					// Stops updates after the first usable fix; the locate button starts them
					// again.
					position.stop();
				} catch (Throwable throwable) {
				}
			}
		}
	}

	/**
	 * Keeps exactly one marker: the old one is removed before a new one is added at the point.
	 * Both branches build identical options.
	 */
	public void setDingweiMark(LatLng point) {
		try {
			if (dingweiMarker == null) {
				dingweiOverlayOptions = new MarkerOptions().position(point)
						.icon(dingweiBitmap).zIndex(-1).draggable(true);
				dingweiMarker = (Marker) (baiduMap.addOverlay(dingweiOverlayOptions));
			} else {
				dingweiMarker.remove();
				dingweiOverlayOptions = new MarkerOptions().position(point)
						.icon(dingweiBitmap).zIndex(-1).draggable(true);
				dingweiMarker = (Marker) (baiduMap.addOverlay(dingweiOverlayOptions));
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Sets the popup label from the from field and the address line from addrStr. A null or blank
	 * addrStr hides the address line and leaves the address field unchanged.
	 */
	private void setOverLay(LatLng point, String addrStr, float accuracy) {
		TextView tv = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_accrucy);
		TextView address = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_addr);
		tv.setVisibility(View.VISIBLE);

		if (from == FROM_ASSIGN_VISIT) {
			tv.setText("拜访位置");
		} else {
			tv.setText("客户位置");
		}

		if (addrStr != null && addrStr.trim().length() != 0) {
			try {
				// Only ASCII commas are removed; for example, "Road 1,Unit 2" becomes "Road 1Unit
				// 2", and that stripped text is what gets stored in the address field.
				addrStr = addrStr.replaceAll(",", "");
			} catch (Throwable e) {
			}
			this.address = addrStr;
			address.setVisibility(View.VISIBLE);
			address.setText(addrStr);
			address.setGravity(Gravity.CENTER);
			// Text wider than 80% of the screen wraps at that width; for example, a 1080 px screen
			// caps the line at 864 px.
			int addrStrWidth = (int) address.getPaint().measureText(address.getText().toString());
			if (addrStrWidth > (int) (0.8 * proportion.screenW)) {
				// 如果超过屏幕宽度80%，就进行折行,长度为80%的屏幕宽度
				address.setSingleLine(false);
				address.getLayoutParams().width = (int) (0.8 * proportion.screenW);
			}
		} else {
			address.setVisibility(View.GONE);
		}
	}

	public void showSelectDateView() {
		showList = true;
		// A new adapter is made each time over the same suglist, and the first entry becomes the
		// selection unless the list follows a map tap, which keeps the tapped point.
		adapter = new AddressAdaper(this, app, suglist);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (mapClicked) {
			mapClicked = false;
		} else {
			// suglist cannot be empty here, because both callers reach this only after adding at
			// least one POI.
			setMark(suglist.get(0));
		}
		dialogLay.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes loc the selection: chatLocation, the popup text, the marker and the window all follow
	 * it, with the popup accuracy fixed at 0.
	 */
	public void setMark(ChatLocation loc) {

		this.chatLocation = loc;

		// 位置相关信息
		double lati = loc.getLatitude();
		double longti = loc.getLongitude();

		LatLng point = new LatLng(lati, longti);

		setOverLay(point, loc.getAddress(), 0);
		dingweiWindow = new InfoWindow(mPopOverlay, point, -(int) (0.04 * proportion.screenH));
		setDingweiMark(point);
		try {
			baiduMap.showInfoWindow(dingweiWindow);
			show = true;
			if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
				baiduMap.showInfoWindow(dingweiWindow);
			} else {
				MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(point);
				baiduMap.animateMapStatus(status);
			}
		} catch (Throwable e) {
		}

	}

	@Override
	protected void onDestroy() {
		// Because the client is static, stopping and unregistering here keeps it from calling back
		// into a destroyed activity.
		if (position != null) {
			position.stop();
			position.unRegisterLocationListener(mListener);
		}

		// mSearch exists from initSearch; the latest per-click coder is destroyed here, earlier
		// ones when the next click replaces them.
		mSearch.destroy();
		if (mapClickSearch != null) {
			mapClickSearch.destroy();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view receives the activity's resume and pause events, as the map SDK expects.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	public class RefreshLocation implements LocationListener.RefreshLocationListener {

		@Override
		public void onRefreshMap(final BDLocation loc, final String err) {
			// Moves to the UI thread before setLocInfo touches views and map overlays.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setLocInfo(loc, err);
				}
			});

		}
	}

	// keydown的判断必须要放在有监听的界面去实现
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling. Back closes an open list or else leaves
		// the screen; returning false still lets the system see the key.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (showList) { // 返回键取消对话框
			dialogLay.setVisibility(View.GONE);
			searchBtn.setText("搜索");
			showList = false;
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// Both back-key cases return false after doing their own work.
		return false;
	}

	/**************************************** 客户地址提醒 ************************************************/
	private void showMapDialog() {
		// The dialog is built once, pinned to the bottom, and widened to the full screen width
		// after its first show; later calls only show it again.
		if (chooseNavMap == null) {
			chooseNavMap = new ChooseMapDialog(this, R.style.Dialog, mapChooseHandler);
			Window window = chooseNavMap.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.selectdatestyle);
			chooseNavMap.show();
			WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display d = m.getDefaultDisplay(); // 取屏幕宽度
			WindowManager.LayoutParams layoutParams = chooseNavMap.getWindow().getAttributes();
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.width = d.getWidth(); // 宽度占全屏
			window.setAttributes(layoutParams);
		} else {
			chooseNavMap.show();
		}
	}

	private Handler mapChooseHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// A 0/0 selection asks the user to get the location again. Otherwise msg.what, the
			// selected coordinates and the current address are passed to goNav.
			if (Helper.isZero(chatLocation.getLatitude())
					&& Helper.isZero(chatLocation.getLongitude())) {
				T.showShort(LocationActivity.this, "请重新获取位置再尝试");
			} else {
				chooseNavMap.goNav(msg.what, chatLocation.getLatitude(), chatLocation.getLongitude(),
						address);
			}
			return false;
		}
	});

	/**************************************** 客户地址提醒 ************************************************/

	class AlterTask extends BaseAsyncTask {

		/**
		 * Save passes null for both the handler and the task map.
		 */
		public AlterTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled request only removes the blocking layer and keeps the screen open.
			if (isCancelled()) { // 如果取消了请求,那么就不做任何反应
				baffleLay.setVisibility(View.GONE);
				return;
			}
			// On success the local copy is updated the same way the server request was: the
			// location always, and the address only if the customer had none. The copy is then
			// stored, returned as the result, broadcast on "upload_list_filter", and the screen
			// closes. On failure only the layer is hidden and the user stays on the screen.
			if (Helper.check(result)) {
				customer.setLocation(chatLocation);
				if (customer.getAddress() == null || customer.getAddress().equals("")) {
					customer.setAddress(chatLocation.getAddress());
				}
				dbHelper.replaceCustomer(customer);
				Intent intent = new Intent();
				intent.putExtra("customer", customer);
				setResult(RESULT_OK, intent);
				Intent localIntent = new Intent("upload_list_filter");
				localIntent.putExtra("customer", customer);
				sendBroadcast(localIntent);
				finish();
			}
			baffleLay.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
}
