/*
 * Shows a Baidu map, locates the device, marks the fix with an accuracy circle, a pin and an
 * address popup, and lets the user submit that fix to the server. onCreate reads the intent
 * extras, initView builds the map and its listeners, and initMap configures a LocationClient and
 * starts it when a network is present. MyLocationListenner stores each fix in mLocation on the UI
 * thread, centers the map and fills address from the SDK or from reverse geocoding, whose callback
 * redraws the popup. The pick button posts mLocation through LocationPickSubmit, whose success
 * dialog may broadcast the item and returns the list position to the caller. One
 * AlertDialog.Builder, mDialog, is reused by the network, success and failure dialogs.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MessyCodeCheck;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mLocation and address hold the latest fix and its text; overlay drawing, the popup and
 * submission all read them.
 */
public class CAMMapActivity extends BaseWatcherActivity {

	Button mapReturn = null;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	ImageView goback = null;
	RelativeLayout gobackLay = null;
	Button pick = null;
	private Button zoomIn = null;
	private Button zoomOut = null;
	private RelativeLayout mapLayout = null;
	private View popView = null;
	CAMApp app = null;
	RequestURL requestUrl = null;
	/**
	 * Placeholder text shown in the popup until the SDK or a reverse geocode supplies an address.
	 */
	private String address = "未取到地址";
	/**
	 * Null until the first callback, and reset to null by a null callback; drawing and submission
	 * only proceed when it is set.
	 */
	private BDLocation mLocation = null;
	private String locationId = null;
	private RelativeLayout title = null;
	private ImageButton locButton;
	private LayoutProportion proportion = null;
	/**
	 * Stays -1 when the caller passed no "listIndex"; it is returned as "position" after a
	 * successful submit.
	 */
	private int listIndex = 0;
	TextView backTv;
	/**
	 * Built once with cancelable false, then reused; each use sets its own title, message, view
	 * and buttons before show().
	 */
	private AlertDialog.Builder mDialog = null;
	private boolean isFromPush = false;
	public MyLocationListenner myListener = new MyLocationListenner();
	private GeoCoder mSearch = null;
	private MyOnGetGeoCoderResultListener mGeoCoderListener = new MyOnGetGeoCoderResultListener();
	private boolean isFromNeedDealt = false;
	LocationClient mLocClient;
	/**
	 * Stays -1 when no "function" extra was given, and in that case no broadcast is sent after a
	 * successful submit.
	 */
	private int function;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		function = getIntent().getIntExtra("function",-1);
		isFromNeedDealt = getIntent().getBooleanExtra("is_from_needdealt",
				false);

		// initView must run before initMap, because initMap uses app and mBaiduMap, which initView
		// assigns.
		setContentView(R.layout.activity_map);
		initView();
		initMap();
	}
	
	private void initMap() {
		
		// Turns on the map's my-location layer; onDestroy turns it off again.
		mBaiduMap.setMyLocationEnabled(true);
		try {
			LocationClient.setAgreePrivacy(true);
			//必须在启动定位前声明并同意隐私政策
			//其中，App启动时，即可调用LocationClient.setAgreePrivacy(true)；
			//必须在LocationClient类实例化之前调用
			//否则影响定位
			mLocClient = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLocClient.registerLocationListener(myListener);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 10000 ms, but the listener stops the client after its first
		// callback, so scanning ends early.
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		// 连接网络
		if (app.cd.isConnected()) {
			// startLoc starts the client only once location permission is granted; the geocoder is
			// created only on this branch, and the listener creates it on demand otherwise.
			startLoc();
			// 初始化搜索模块，注册事件监听
			mSearch = GeoCoder.newInstance();
			// 设置反地理编码位置坐标监听器
			mSearch.setOnGetGeoCodeResultListener(mGeoCoderListener);
		} else {
			// Offline, location is not started here; onResume also shows this dialog each time the
			// screen returns while still offline.
			showNoNetworkDialog();
		}

		
	}
	
	private void initView() {
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		requestUrl = app.getRequestUrl();
		locationId = getIntent().getStringExtra("locationid");
		listIndex = getIntent().getIntExtra("listIndex", -1);
		isFromPush = getIntent().getBooleanExtra("isfrompush", false);
		gobackLay = (RelativeLayout) findViewById(R.id.goback_layout);
		goback = (ImageView) findViewById(R.id.goback);
		backTv = (TextView) findViewById(R.id.pick_map_back);
		// When opened from the need-dealt list, the back label is replaced with the generic back
		// string.
		if (isFromNeedDealt) {
			backTv.setText(R.string.back);
		}
		mapLayout = (RelativeLayout) findViewById(R.id.bmapsView_layout);
		// Built-in compass, tilt, rotation, scale and zoom controls are disabled; the zoom buttons
		// and locate button below take over those roles.
		BaiduMapOptions options=new BaiduMapOptions();
		options.compassEnabled(false) // 指南针图层
		.overlookingGesturesEnabled(false) // 俯视图层
		.rotateGesturesEnabled(false) // 旋转手势
		.scaleControlEnabled(false) // 比例尺图层
		.zoomControlsEnabled(false); // 缩放图层
		// The MapView is created in code with these options and placed into the layout's
		// placeholder container.
		mMapView = new MapView(this,options);
		mapLayout.addView(mMapView);
		mBaiduMap = mMapView.getMap();
		title = (RelativeLayout) findViewById(R.id.title_map);
		locButton = (ImageButton) findViewById(R.id.loc_in_position);
		zoomIn = (Button) findViewById(R.id.zoomIn);
		zoomOut = (Button) findViewById(R.id.zoomOut);
		pick = (Button) findViewById(R.id.pick_in_map);
		mDialog = new AlertDialog.Builder(this);
		mDialog.setCancelable(false);

		goback.getLayoutParams().height = proportion.title_backH;
		goback.getLayoutParams().width = proportion.title_backW;

		title.getLayoutParams().height = proportion.titleH;

		// Width is height times 72/76 in integer arithmetic, e.g. height 76 gives 72 and height
		// 100 gives 7200/76 = 94.
		locButton.getLayoutParams().width = proportion.mapCheckLocBtnH
				* 72
				/ 76;
		locButton.getLayoutParams().height = proportion.mapCheckLocBtnH;

		zoomIn.getLayoutParams().width = proportion.mapCheckZoomBtnW;
		zoomIn.getLayoutParams().height = proportion.mapCheckZoomBtnH;
		zoomOut.getLayoutParams().width = proportion.mapCheckZoomBtnW;
		zoomOut.getLayoutParams().height = proportion.mapCheckZoomBtnH;

		// Each zoom button gets its own listener instance, which tells the buttons apart by view
		// id.
		zoomIn.setOnClickListener(new MyZoomBtnOnClickListener());
		zoomOut.setOnClickListener(new MyZoomBtnOnClickListener());
		locButton.setOnClickListener(new locInPositionListener());
		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits the current fix with position method 1.
				doSubmitLocationPick(1);
			}
		});
		gobackLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes with a slide-right animation, the same one used for the back key.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Zoom is compared exactly: at 19 zoomIn gets the _d drawable, at 3 zoomIn gets
				// the _n drawable, and otherwise both buttons get their _x drawables.
				if (mBaiduMap.getMapStatus().zoom == 19)
					zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
				else if (mBaiduMap.getMapStatus().zoom == 3)
					zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_n);
				else {
					zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
					zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);
				}

				// After each move the map is cleared and the circle, pin and popup are drawn
				// again, so overlays from the old view don't pile up.
				if (mLocation != null) {
					mBaiduMap.clear();
					drawOverLay();
				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}

		});
	}

	@Override
	protected void onDestroy() {
		//退出时销毁定位
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		try {
			// Any error from the map's teardown is swallowed so super.onDestroy still runs.
			mMapView.onDestroy();
		} catch (Throwable e) {

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		//暂停停止定位
		mLocClient.stop();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The network check runs on every resume, including the return from the settings screen
		// opened by the no-network dialog.
		mMapView.onResume();
		// 连接不上网络提示
		if (!app.cd.isConnected()) {
			showNoNetworkDialog();
		}
		super.onResume();
	}

	private void doSubmitLocationPick(int positionMethod) {
		// A fix is required, and its longitude and latitude must both be non-zero as Helper.isZero
		// judges them; otherwise only a toast is shown.
		if (mLocation != null
				&& !Helper.isZero(mLocation.getLongitude())
				&& !Helper.isZero(mLocation.getLatitude())) {
			HttpPost postMethod = new HttpPost(
					requestUrl.req(RequestURL.Path.LocPick));
			JSONObject param = new JSONObject();
			try {
				param.put("locationid", locationId);
				param.put("postion_method", positionMethod);
				param.put("lng", mLocation.getLongitude());
				param.put("lat", mLocation.getLatitude());
				// Sends the fix radius as its accuracy, together with the id taken from the intent
				// and the chosen method.
				param.put("accuracy", mLocation.getRadius());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity stringEntity = null;
			try {
				// The JSON body is encoded as UTF-8; if encoding fails the entity stays null.
				stringEntity = new StringEntity(param.toString(), "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			postMethod.setEntity(stringEntity);
			// No handler and no task map are passed; the result is handled in
			// LocationPickSubmit.onPostExecute.
			LocationPickSubmit locationPickSubmit = new LocationPickSubmit(this,
					null, null);
			locationPickSubmit.execute(new HttpJson(postMethod));
		}else{
			T.showShort(CAMApp.getInstance(), "无法获取当前位置");
		}
	}

	/**
	 * 锚点
	 */
	public void drawOverLay() {
		// Callers must make sure mLocation is non-null, because it is read below without a check.
		if (mMapView == null) {
			return;
		}
		LatLng mCurrentPosition = new LatLng(mLocation.getLatitude(),
				mLocation.getLongitude());
		try {
			// Fill color 0x000000FF has alpha 0 in ARGB, so only the 2-pixel stroke shows; the
			// radius is the accuracy truncated to whole meters.
			OverlayOptions option1 = new CircleOptions()
					.fillColor(0x000000FF).center(mCurrentPosition)
					.stroke(new Stroke(2, 0xaa67b8fd))
					.radius((int) mLocation.getRadius())
					.visible(true);
			mBaiduMap.addOverlay(option1);
			
			
			// Anchor 0.5, 0.5 centers the pin image on the fix.
			BitmapDescriptor pin = BitmapDescriptorFactory.fromResource(R.drawable.map_dingwei_a);
			OverlayOptions option2 = new MarkerOptions()
					.position(mCurrentPosition)
					.icon(pin)
					.anchor(0.5f, 0.5f)
					.draggable(true);
			mBaiduMap.addOverlay(option2);
			

			showPopUpView(mCurrentPosition);
		} catch (Throwable e) {
		}
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		// The back key closes with the slide animation, and the event is still passed to super.
		if (i == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(i, keyevent);
	}

	public View drawPopUpView() {
		// A new popup view is inflated on every call; the accuracy is shown truncated, e.g. radius
		// 35.7 appears as 35.
		popView = LayoutInflater.from(this).inflate(
				R.layout.cammap_popup_view, null);
		LinearLayout mRelaPopView = (LinearLayout) popView
				.findViewById(R.id.rela_cammap_popView);
		TextView mPosition = (TextView) popView
				.findViewById(R.id.tv_cammap_currLocation);
		TextView mAddress = (TextView) popView
				.findViewById(R.id.tv_cammap_address);
		mPosition.setText("当前位置(精确到" + (int) mLocation.getRadius() + "米)");
		mAddress.setText(address);
		return popView;
	}

	// 显示当前位置的弹出窗口
	public void showPopUpView(LatLng p) {
		if (mMapView == null) {
			return;
		}
		// The info window is anchored at mLocation's coordinates with no vertical offset.
		InfoWindow infoWindow = new InfoWindow(drawPopUpView(), new LatLng(
				mLocation.getLatitude(), mLocation.getLongitude()), 0);
		mBaiduMap.showInfoWindow(infoWindow);
	}

	public boolean isZeroGeoPoint(double lat, double lng) {
		// Double.MIN_VALUE is the smallest positive double, so this is true only when both values
		// lie within 0.001 of zero, e.g. (0.0005, 0) gives true and (0.002, 0) gives false.
		if (Math.abs(lat - Double.MIN_VALUE) < 0.001
				&& Math.abs(lng - Double.MIN_VALUE) < 0.001) {
			return true;
		} else {
			return false;
		}
	}

	private void showNoNetworkDialog() {
		// Message and view are set to null to clear anything left from an earlier use of the
		// shared builder.
		mDialog.setTitle("没有检测到网络连接")
				.setMessage(null)
				.setView(null)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the network settings screen that app.cd provides.
						CAMMapActivity.this
								.startActivity(app.cd
										.getNetWorkSettingIntent());
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole process, not just this activity.
						System.exit(0);
					}
				}).show();
	}

	/**
	 * 重新初始化定位
	 */
	class locInPositionListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The button is disabled while relocating and enabled again after 2000 ms, or at once
			// when offline.
			locButton.setClickable(false);
			if (app.cd.isConnected()) {

				// The old client is stopped before a new one replaces it, so the two never run
				// together.
				if (mLocClient != null)
					mLocClient.stop();
				
				try {
					LocationClient.setAgreePrivacy(true);
					//必须在启动定位前声明并同意隐私政策
					//其中，App启动时，即可调用LocationClient.setAgreePrivacy(true)；
					//必须在LocationClient类实例化之前调用
					//否则影响定位
					mLocClient = new LocationClient(CAMApp.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The same listener object is registered on every new client, so fixes keep
				// updating the shared fields.
				mLocClient.registerLocationListener(myListener);
				
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setCoorType("bd09ll"); // 设置坐标类型
				option.setScanSpan(10000);
				mLocClient.setLocOption(option);
				startLoc();
				
				// The Handler is created in a click callback on the UI thread, so the re-enable
				// runs there too.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						locButton.setClickable(true);
					}
				}, 2000);
				
			}else{
				locButton.setClickable(true);
				showNoNetworkDialog();
			}
		}
	}

	private class MyZoomBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (mMapView == null) {
				return;
			}
			if (arg0.getId() == zoomIn.getId()) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			} else if (arg0.getId() == zoomOut.getId()) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			}

			// Redraws around the fix; onMapStatusChangeFinish also redraws once the zoom settles.
			if (mLocation != null) {
				mBaiduMap.clear();
				drawOverLay();
			}

		}

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// Handling is posted to the UI thread so fields and views are only changed there.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				// Assigned before any check, so a null callback discards the previous fix and
				// submission then shows the cannot-locate toast.
				mLocation = location;
				if (mMapView == null) {
					return;
				}
				if (mLocation != null) {
					LatLng mCurrentPosition = new LatLng(
							location.getLatitude(),
							location.getLongitude());
					// A near-zero fix counts as a failure: the map is not moved, and the toast
					// includes the SDK error code.
					if (isZeroGeoPoint(mLocation.getLatitude(),
							mLocation.getLongitude())) {
						Toast.makeText(
								CAMMapActivity.this,
								"暂时无法获取您的位置" + "\n请打开GPS、WIFI或稍后再试"
										+ Helper.getErrCode(location),
								Toast.LENGTH_LONG).show();
					} else {
						// Stops periodic scanning once a usable fix arrives.
						mLocClient.stop();
						try {
							// Setting zoom 17 and centering the map ends in
							// onMapStatusChangeFinish, which draws the overlays for this fix.
							mBaiduMap
									.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
							mBaiduMap.animateMapStatus(MapStatusUpdateFactory
									.newLatLng(new LatLng(mLocation
											.getLatitude(), mLocation
											.getLongitude())));
						} catch (Throwable e) {

						}
						// The SDK's address is used when present and not garbled as MessyCodeCheck
						// judges it; otherwise an asynchronous reverse geocode fills address
						// later.
						String strAdd = mLocation.getAddrStr();
						if (strAdd != null
								&& !MessyCodeCheck.isMessyCode(strAdd)) {
							address = strAdd;
						} else {
							if (mSearch == null) {
								mSearch = GeoCoder.newInstance();
								mSearch.setOnGetGeoCodeResultListener(mGeoCoderListener);
							}
							mSearch.reverseGeoCode(new ReverseGeoCodeOption()
									.location(new LatLng(mLocation
											.getLatitude(), mLocation
											.getLongitude())));
						}
						// Both ASCII and full-width commas are removed; while a geocode is pending
						// this still acts on the previous address.
						address = address.replaceAll(",", "");
						address = address.replaceAll("，", "");
					}
					
					// Stops the client even after a near-zero fix, so locating resumes only when
					// the locate button is pressed.
					mLocClient.stop();
				} else {
					Toast.makeText(
							CAMMapActivity.this,
							"暂时无法获取您的位置" + "\n请打开GPS、WIFI或稍后再试"
									+ Helper.getErrCode(location),
							Toast.LENGTH_LONG).show();
				}
				
				}
			});			
		}
	}
	
	private class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		/**
		 * Forward geocoding results need no handling here; only reverse geocoding is requested.
		 */
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On a null or failed result the previous address, or the placeholder, is kept.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				
			} else {
				address = result.getAddress();
			}
			address = address.replaceAll(",", "");
			address = address.replaceAll("，", "");
			// Redraws so the popup shows the new address.
			drawOverLay();

		}

	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Runs the location POST through BaseAsyncTask and shows a success or failure dialog with its
	 * result.
	 */
	class LocationPickSubmit extends BaseAsyncTask {
		public LocationPickSubmit(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(context, handler, taskMap);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task shows no dialog.
			if (isCancelled()) {
				return;
			}
			// Helper.check decides whether the server accepted the submission.
			if (Helper.check(result)) {
				mDialog.setTitle("采集成功")
						.setMessage(null)
						.setView(null)
						.setPositiveButton(R.string.dialog_positive,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The broadcast carries the function code and the location
										// id only when a function was passed in.
										if(function!=-1){
											Intent intent = new Intent("upload_todo_list_filter");
											intent.putExtra("function", function);
											intent.putExtra("id", locationId);
											sendBroadcast(intent);
										}

										// Returns the list index so the calling screen can refresh
										// that row, then closes.
										Intent intent = new Intent();
										// 告知上一个界面刷新哪一项
										intent.putExtra("position",
												listIndex);
										setResult(RESULT_OK, intent);
										finish();
									}
								}).show();
			} else {
				// On failure the server's reason is shown and the screen stays open for another
				// try.
				mDialog.setTitle("提交失败")
						.setMessage(Helper.getErrReason(result)).setView(null)
						.setPositiveButton(R.string.dialog_positive, null)
						.show();
			}
		}

	}

	/**
	 * 定位到当前位置
	 */
	private void startLoc() {
		// Both coarse and fine location permissions are requested together.
		String[] permissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
		};
		Helper.getPermission(this, permissions, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				// The client starts only after both permissions are granted.
				mLocClient.start();
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> foreverNoPermissions) {
				super.onPermissionDenied(foreverNoPermissions);
				// This local dialog shadows the mDialog field; its buttons either open the app's
				// permission settings with request code 1024 or just dismiss.
				final CustomDialog mDialog =new CustomDialog(CAMMapActivity.this);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
				mDialog.setCancelable(false);
				mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MobileSettingUtil.gotoPermissionSettings(CAMMapActivity.this, 1024);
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
}
