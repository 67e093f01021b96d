/*
 * Lets the user get the device's current position on a map and return it to the calling screen as
 * an activity result. onCreate builds the map view in code and sets up a location client, but a
 * fix is requested only while the network is connected and after the user accepts a permission
 * prompt. Each fix reaches MyLocationListenner, which stores it in mLocation and centres the map.
 * It then takes an address from the fix or asks the geocoder for one. Both paths stop the spinner
 * and draw the accuracy circle, marker and info window, and every later zoom or map-status change
 * clears the map and redraws that overlay. Sending, the back key and the title back button all
 * stop the location client before finishing.
 */
package com.cyvonia.cam.android.communication.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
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
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MessyCodeCheck;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.List;

public class LocationActivity extends BaseWatcherActivity {
	
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private RelativeLayout goback = null;
	private Button zoomIn = null;
	private Button zoomOut = null;
	private RelativeLayout mapLayout = null;
	private RelativeLayout send;
	private CAMApp app = null;
	private ImageView locProImage;
	private TextView title;
	/**
	 * Placeholder that is shown and returned when neither the fix nor reverse geocoding supplies
	 * an address.
	 */
	private String address = "未取到地址";
	private Animation operatingAnim = null;
	private ImageView locButton;
	/**
	 * Shared with stopLocAnim so that startLocProgressAnimation can cancel a pending timeout
	 * before posting a new one.
	 */
	private Handler outOfTimeHandler = new Handler();
	private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();
	
	/**
	 * Latest fix, null until the first callback; the send button, overlay drawing and zoom
	 * handlers all read it.
	 */
	public BDLocation mLocation = null;
	
	private LayoutProportion proportion = null;
	private AlertDialog.Builder mDialog = null;
	
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * Intent extra keys under which sendLocMsg hands the result back to the caller.
	 */
	public static final String ADDRESS = "address";
	public static final String LNG = "lng";
	public static final String LAT = "lat";
	public static final String ACCURACY = "accuracy";
	
	private BitmapDescriptor locMarkerIcon;
	private View popView;
	private OverlayOptions locMarkerOptions;
	
	private GeoCoder mSearch = null;
	private MyOnGetGeoCoderResultListener mGeoCoderListener = new MyOnGetGeoCoderResultListener();
	
	/**
	 * Coarse and fine location are requested together through Helper.getPermission in startLoc.
	 */
	private final String[] locPermissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	
	@Override
	public void onCreate(Bundle bundle) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(bundle);
		setContentView(R.layout.activity_send_loc);
		// initView must run before initMap, because initMap uses app and mBaiduMap, which initView
		// assigns.
		initView();
		initMap();
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the spinner rotating at a constant speed instead of easing
		// in and out.
		operatingAnim.setInterpolator(lin);
	}
	
	//初始化地图
	private void initMap() {
		mBaiduMap.setMyLocationEnabled(true);
		try {
			// The privacy flag is set before the client is constructed; an exception from either
			// call is only printed.
			LocationClient.setAgreePrivacy(true);
			mLocClient = new LocationClient(CAMApp.getInstance());
		}catch (Exception e){
			e.printStackTrace();
		}
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for bd09ll coordinates, the form the LatLng values on this map use.
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		//只有在联网的情况下才开始定位
		if (app.cd.isConnected()) {
			startLoc(false);
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(mGeoCoderListener);
		} else {
			showNoNetworkDialog();
		}
	}
	
	//初始化视图空间
	private void initView() {
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		RelativeLayout title = (RelativeLayout) findViewById(R.id.chat_sendLoc_title_layout);
		ImageView backImage = (ImageView) findViewById(R.id.chat_sendLoc_title_left_image);
		RelativeLayout rightMarginBlock = (RelativeLayout) findViewById(R.id.chat_sendloc_rightmarginblock);
		RelativeLayout leftMarginBlock = (RelativeLayout) findViewById(R.id.chat_sendloc_leftmarginblock);
		RelativeLayout topMarginBlock = (RelativeLayout) findViewById(R.id.chat_sendloc_topmarginblock);
		RelativeLayout bottomMarginBlock = (RelativeLayout) findViewById(R.id.chat_sendloc_loc_pro_leftmarginblock);
		RelativeLayout leftMarginBlock1 = (RelativeLayout) findViewById(R.id.chat_sendloc_loc_pro_topmarginblock);
		locProImage = (ImageView) findViewById(R.id.iv_send_loc_progress);
		goback = (RelativeLayout) findViewById(R.id.chat_sendLoc_title_left_layout);
		mapLayout = (RelativeLayout) findViewById(R.id.send_map_layout);
		locButton = (ImageView) findViewById(R.id.iv_send_relocate);
		zoomIn = (Button) findViewById(R.id.btn_send_zoomIn);
		zoomOut = (Button) findViewById(R.id.btn_send_zoomOut);
		send = (RelativeLayout) findViewById(R.id.chat_sendLoc_title_right_layout);
		//用代码来创建一个baiduMap
		BaiduMapOptions bdOptions = new BaiduMapOptions();
	        bdOptions.compassEnabled(false);
	        bdOptions.overlookingGesturesEnabled(false);
	        bdOptions.rotateGesturesEnabled(false);
	        bdOptions.scaleControlEnabled(false);
	        bdOptions.zoomControlsEnabled(false);
	     mMapView = new MapView(this,bdOptions);//在此设置了地图的一些初始状态
		mapLayout.addView(mMapView);
		mBaiduMap = mMapView.getMap();
		
		mDialog = new AlertDialog.Builder(this);
		mDialog.setCancelable(false);
		
		title.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(backImage, proportion.title_backH, proportion.title_backW);
		// The spinner is half the relocate button's height, e.g. 38 for a button height of 76.
		Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH / 2, proportion.mapCheckLocBtnH / 2);
		// Keeps the button's 72:76 aspect ratio with integer division, e.g. a height of 100 gives
		// a width of 7200 / 76 = 94.
		locButton.getLayoutParams().width = proportion.mapCheckLocBtnH * 72 / 76;
		locButton.getLayoutParams().height = proportion.mapCheckLocBtnH;
		zoomIn.getLayoutParams().width = proportion.mapCheckZoomBtnW;
		zoomIn.getLayoutParams().height = proportion.mapCheckZoomBtnH;
		zoomOut.getLayoutParams().width = proportion.mapCheckZoomBtnW;
		zoomOut.getLayoutParams().height = proportion.mapCheckZoomBtnH;
		rightMarginBlock.getLayoutParams().width = proportion.mapCheckLeftMarginW;
		leftMarginBlock.getLayoutParams().width = proportion.mapCheckLeftMarginW;
		// The extra quarter of the button height centres the half-height spinner inside the
		// button: for H = 76 the spinner is 38 and sits 19 in from each edge.
		bottomMarginBlock.getLayoutParams().width = proportion.mapCheckLeftMarginW + proportion.mapCheckLocBtnH / 4;
		leftMarginBlock1.getLayoutParams().height = proportion.mapCheckTopMarginH + proportion.mapCheckLocBtnH / 4;
		topMarginBlock.getLayoutParams().height = proportion.mapCheckTopMarginH;
		
		zoomIn.setOnClickListener(new MyZoomBtnOnClickListener());
		zoomOut.setOnClickListener(new MyZoomBtnOnClickListener());
		
		locButton.setOnClickListener(new locInPositionListener());
		
		goback.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						stopLocClient();
				finish();
				overridePendingTransition(com.cyvonia.cam.android.phone.R.anim.push_right_in,
						com.cyvonia.cam.android.phone.R.anim.push_right_out);
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Sends at once only when the fix has non-zero longitude and latitude;
						// otherwise it asks for confirmation, and confirming sends whatever is
						// there, which means 0 coordinates when mLocation is null.
						if (mLocation != null
								&& !Helper.isZero(mLocation.getLongitude())
								&& !Helper.isZero(mLocation.getLatitude())) {
							sendLocMsg();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									LocationActivity.this);
							builder.setTitle("暂未获取到位置");
							builder.setMessage("是否确认发送位置信息?");
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
									sendLocMsg();
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			}
		});
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * @param status 地图状态改变开始时的地图状态
			 * @param reason 地图状态改变的原因
			 */
					@Override
					public void onMapStatusChangeStart(MapStatus status,
							int reason) {
			}

					/**
					 * 地图状态变化中
					 * @param status 当前地图状态
					 */
					@Override
					public void onMapStatusChange(MapStatus status) {

					}

					/**
					 * 地图状态改变结束
					 * @param status 地图状态改变结束后的地图状态
					 */
					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
				// Zoom levels are compared exactly against 19 and 3 to pick the zoom button
				// backgrounds; any other level restores both normal backgrounds.
				if (mBaiduMap.getMapStatus().zoom == 19)
					zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
				else if (mBaiduMap.getMapStatus().zoom == 3)
					zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
				else {
					zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
					zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);
				}
				// Clearing removes the info window as well, so the whole overlay is redrawn after
				// each change.
				if (mLocation != null) {
					mBaiduMap.clear();
					drawOverLay();
				}
			}

					/**
					 * 地图状态开始改变
					 * @param status 地图状态改变开始时的地图状态
					 */
					@Override
					public void onMapStatusChangeStart(MapStatus status) {

					}
		});
	}
	
	//发送位置信息
	private void sendLocMsg() {
		// Stops the client first so that no further fix overwrites mLocation; a null address
		// becomes "", and a missing fix gives 0 longitude and latitude and 0f accuracy, returned
		// with result code 111.
		stopLocClient();
		Intent locIntent = new Intent();
		locIntent.putExtra(ADDRESS, this.address == null ? "" : this.address);
		locIntent.putExtra(LNG, mLocation == null ? 0 : mLocation.getLongitude());
		locIntent.putExtra(LAT, mLocation == null ? 0 : mLocation.getLatitude());
		locIntent.putExtra(ACCURACY, mLocation == null ? (float) 0.0
			 : mLocation.getRadius());
		setResult(111, locIntent);
		finish();
		overridePendingTransition(com.cyvonia.cam.android.phone.R.anim.push_right_in,
			com.cyvonia.cam.android.phone.R.anim.push_right_out);
	}
	
	/**
	 * Connectivity is checked again on every click; passing true makes the granted-permission
	 * callback start the spinner.
	 */
	private class locInPositionListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(app.cd.isConnected()){
				startLoc(true);
			}else{
				showNoNetworkDialog();
			}
		}
		
	}
	
	private void startLocProgressAnimation(){
		locButton.setBackgroundResource(R.drawable.mapcheck_btn_pure);
		locProImage.setVisibility(View.VISIBLE);
		locProImage.startAnimation(operatingAnim);
		// Removing the earlier callback keeps a timeout from a previous click from stopping this
		// spinner early; the new timeout fires after 20000 ms.
		outOfTimeHandler.removeCallbacks(stopLocAnim);
		outOfTimeHandler.postDelayed(stopLocAnim, 20000);
	}
	
	private void stopLocProgressAnimation(){
		locProImage.clearAnimation();
		locProImage.setVisibility(View.GONE);
		locButton.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
	}
	
	/**
	 * Runs on timeout to stop the spinner and make locButton clickable.
	 */
	private class OutOfTime2StopLocAnim implements Runnable{
		@Override
		public void run() {
			stopLocProgressAnimation();
			locButton.setClickable(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the client and disables the location layer before destroying the map view,
		// ignoring any Throwable. mMapView is then set to null so that a late location callback
		// returns at the null check in the listener.
		stopLocClient();
		mBaiduMap.setMyLocationEnabled(false);
		try {      
			mMapView.onDestroy();      
			} catch (Throwable ignore) {      
		}
		mMapView = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Stopping here drops any fix in progress; onResume does not restart it, so the user has
		// to press relocate.
		stopLocClient();
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		// The no-network dialog is shown again on every resume while offline.
		if (!app.cd.isConnected()) {
			showNoNetworkDialog();
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the client and finishes with the slide animation before the key is passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopLocClient();
			finish();
			overridePendingTransition(com.cyvonia.cam.android.phone.R.anim.push_right_in,
					com.cyvonia.cam.android.phone.R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//停止定位的方法
	private void stopLocClient() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
	
	//没有网络连接的提示框
	private void showNoNetworkDialog() {
		// Reuses the non-cancelable builder from initView; clearing the message and view resets
		// earlier content. The positive button opens network settings and the negative one ends
		// the process with System.exit(0).
		mDialog.setTitle("没有检测到网络连接")
				.setMessage(null)
				.setView(null)
				.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
						startActivity(app.cd.getNetWorkSettingIntent());
					}
				})
				.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
						System.exit(0);
					}
				})
				.show();
	}
	
	/**
	 * Shows a custom confirmation first, and only "yes" leads to the permission request. Granting
	 * optionally starts the spinner and starts the client, while denial opens a second dialog that
	 * offers the permission settings screen with request code 1024. The local mDialog hides the
	 * field of the same name.
	 */
	private void startLoc(final boolean isLocBtn){
		final CustomDialog mDialog = new CustomDialog(this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");
		mDialog.setMessage("\n沟通时发送位置需要获取位置信息，是否允许申请位置权限？\n");
		mDialog.setCancelable(false);

		mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Helper.getPermission(LocationActivity.this,
						locPermissions,
						new PermissionManager.PermissionsListener() {
							@Override
							public void onPermissionGranted() {
						if(isLocBtn) {
							startLocProgressAnimation();
						}
						mLocClient.start();
					}

							@Override
							public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
						super.onPermissionDenied(deniedPermissions);
						final CustomDialog dialog = new CustomDialog(LocationActivity.this);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setTitle("提示");
						dialog.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
						dialog.setCancelable(false);
						dialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MobileSettingUtil.gotoPermissionSettings(LocationActivity.this,
										1024);
								dialog.dismiss();
							}
						});
						dialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.showDialog();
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
	
	/**
	 * Created in initMap; stopLocClient checks it for null before stopping.
	 */
	LocationClient mLocClient;
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation bdlocation) {
			// The work is posted to the UI thread because it changes views and the map.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Skips fixes that arrive after onDestroy has cleared mMapView.
					if (mMapView == null)
						return;
					mLocation = bdlocation;
					if (mLocation != null) {
						// On a zero fix the client is not stopped, so later fixes can still
						// arrive; the toast adds the error code from Helper.getErrCode.
						if (isZeroGeoPoint(mLocation.getLatitude(), mLocation
								.getLongitude())) {
						    stopLocProgressAnimation();
							Toast.makeText(
									LocationActivity.this,
									"暂时无法获取您的位置\n"
											+ "请打开GPS、WIFI或稍后再试"
											+ Helper.getErrCode(bdlocation),
									Toast.LENGTH_LONG).show();
						} else {
							// A usable fix stops the client, so each start gives one fix; the zoom
							// is set to 17 before the centre is animated to the fix.
							mLocClient.stop();
							mBaiduMap
									.setMapStatus(MapStatusUpdateFactory
											.zoomTo(17));
							mBaiduMap
									.animateMapStatus(MapStatusUpdateFactory
											.newLatLng(new LatLng(mLocation
													.getLatitude(),
													mLocation.getLongitude())));
							String addr = mLocation.getAddrStr();
							// An address that is null or flagged by MessyCodeCheck goes to reverse
							// geocoding, whose listener then stops the spinner and draws; without
							// a geocoder the overlay is drawn with the current address.
							if(addr==null || MessyCodeCheck.isMessyCode(addr)){
								if(mSearch != null&&mLocation!= null){
									mSearch.reverseGeoCode(new ReverseGeoCodeOption().
											location(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())));
								} else{
									stopLocProgressAnimation();
									drawOverLay();
								}
							} else{
								try {
										// Removes both ASCII and full-width commas; if replacement
										// throws, address keeps whatever value it had reached.
										address = addr.replaceAll(",", "");
									address = address.replaceAll("，", "");
								} catch (Throwable e) {

								}
								stopLocProgressAnimation();
								drawOverLay();
							}
						}
					}
				}
			});

		}

	};
	
	/**
	 * Double.MIN_VALUE is the smallest positive double, so this checks that both values lie within
	 * 0.001 of zero: (0.0, 0.0005) is true, while (0.0, 0.002) is false.
	 */
	public boolean isZeroGeoPoint(double lat, double lng) {
		if ((Math.abs(lat - Double.MIN_VALUE) < 0.001)
				&& (Math.abs(lng - Double.MIN_VALUE) < 0.001))
			return true;
		return false;
	}
	
	public void showPopUpView(LatLng ll){
		// Anchors the window at mLocation with a y offset of 0, so mLocation must be non-null.
		InfoWindow infoWindow = new InfoWindow(drawPopUpView(), new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 0);
		mBaiduMap.showInfoWindow(infoWindow);
	}
	
	/**
	 * Inflates a new view on each call; the radius is cut to an int, so 35.8 is shown as 35.
	 */
	public View drawPopUpView() {
			popView = LayoutInflater.from(this).inflate(
					R.layout.cammap_popup_view, null);
			LinearLayout popViewLayout = (LinearLayout) popView.findViewById(R.id.rela_cammap_popView);
			TextView tv_currLocation = (TextView) popView.findViewById(R.id.tv_cammap_currLocation);
			TextView tv_address = (TextView) popView.findViewById(R.id.tv_cammap_address);
			tv_currLocation.setText("当前位置(精确到"+(int)(mLocation.getRadius())+"米)");
			tv_address.setText(this.address);
		return popView;
	}
	
	/**
	 * Returns the marker bitmap's height.
	 */
	public int getYOffset(){
			BitmapDrawable bd1 = (BitmapDrawable)getResources().getDrawable(R.drawable.map_dingwei_a);
			return bd1.getBitmap().getHeight();
	}
	
	//设置定位覆盖层
	public void drawOverLay() {
			// Reads mLocation without a null check, so it is called after a fix has been stored.
			LatLng Latlng = new LatLng(mLocation.getLatitude(),
					mLocation.getLongitude());
			if (mBaiduMap != null) {
				// 绘制定位精度圈
				OverlayOptions circleOptions = new CircleOptions()
						.fillColor(0x000000FF).center(Latlng)
						.stroke(new Stroke(2, 0xAA67B8FD))
						.radius((int) (mLocation.getRadius())).visible(true);
				mBaiduMap.addOverlay(circleOptions);
				locMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_dingwei_a);
				// An anchor of 0.5, 0.5 centres the icon on the fix.
				locMarkerOptions = new MarkerOptions().position(Latlng)
						  .icon(locMarkerIcon).anchor(0.5f, 0.5f).draggable(true);
				mBaiduMap.addOverlay(locMarkerOptions);
				showPopUpView(Latlng);
			}
	}
	
	//地图放大缩小的点击事件
	private class MyZoomBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The click is matched by view id, so one listener instance serves each zoom button.
			if (v.getId() == zoomIn.getId())
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			else if (v.getId() == zoomOut.getId())
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			// Uses the same background rule as onMapStatusChangeFinish, then redraws the overlay
			// on the new zoom.
			if (mBaiduMap.getMapStatus().zoom == 19)
				zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
			else if (mBaiduMap.getMapStatus().zoom == 3)
				zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
			else {
				zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
				zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);
			}
			if (mLocation != null && mLocation != null) {
				mBaiduMap.clear();
				drawOverLay();
			}
		}
	}
	
	private class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener{

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed or null result leaves address unchanged, as the placeholder or an earlier
			// value; either way commas are stripped, the spinner stops and the overlay is drawn.
			if(result!= null&& result.error == SearchResult.ERRORNO.NO_ERROR){
			    address = result.getAddress();
			}
			address = address.replaceAll(",", "");
			address = address.replaceAll("，", "");
			stopLocProgressAnimation();
			drawOverLay();
		}
		
	}
	
}
