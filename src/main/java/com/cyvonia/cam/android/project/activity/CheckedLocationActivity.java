/*
 * Shows one check-in or check-out Record on a Baidu map, with a marker and an info window.
 * onCreate builds the view, then the map, then the marker icon and click handling, and only then
 * the location client, because initLocation may place the marker at once. A record location with
 * positive latitude and longitude is shown directly. Otherwise the LocationClient runs and
 * LocationListener reports through RefreshLocation to setLocInfo, which replaces the marker and
 * stops the client. The locate button restarts the client, and a 20-second handler fallback
 * re-enables the button.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Record;

import java.util.Date;

public class CheckedLocationActivity extends NavigationBaseActivity
{
	/**
	 * Static, so it can outlive this activity; onDestroy destroys it only while it still holds
	 * this instance's baiduMap.
	 */
	static MapView mMapView;// 地图View
	private BaiduMap baiduMap = null;
	private static LocationClient position;
	private Record record;
	private RelativeLayout mapBody;
	private String titleStr;
	private String backStr;
	private CAMApp app;
	private RelativeLayout locBtn;
	private LocationListener mListener = null;
	private BitmapDescriptor dingweiBitmap;
	private ImageView locProImage;
	private Animation operatingAnim = null;
	private Marker dingweiMarker;
	private OverlayOptions overlayOptions;
	private InfoWindow dingweiWindow;
	public static final String RECORD = "record";
	private View mPopOverlay = null;
	private ChatLocation chatLocation;
	public static final String LOCATION = "location";
	/**
	 * True while the info window is meant to be visible; the marker click listener flips it and
	 * each place that shows the window sets it.
	 */
	private boolean show = true;
	private LayoutProportion proportion;
	
	/**
	 * Created with the activity, so stopLocAnim runs on the UI thread when the locate timeout
	 * fires.
	 */
	private Handler outOfTimeHandler = new Handler();
	private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		LayoutInflater.from(this);
		Intent intent = getIntent();
		record = (Record)intent.getSerializableExtra(RECORD);
		// A missing extra yields an empty Record, so later code reads record without null checks;
		// chatLocation can still be null.
		if(record == null)
			record = new Record();
		chatLocation = record.getLocation();
		titleStr = intent.getStringExtra("title");
		backStr = intent.getStringExtra("back");
		initView();
		initMap();
		initOverLay();
		initLocation();
	}
	
	private void initView() {
		mapBody = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.project_location, null);
		body.addView(mapBody);
		locProImage = (ImageView) mapBody
				.findViewById(R.id.mapcheck_dingwei_progress);
		if(titleStr != null && !titleStr.equals("")){
			title.setText(titleStr);
		}
		if(backStr != null && !backStr.equals("")){
			backText.setText(backStr);
		}else{
			backText.setText("返回");
		}
		
		locBtn = (RelativeLayout)findViewById(R.id.mapcheck_dingwei_btn);
		locBtn.setOnClickListener(new mapLocListener());
	}
	
	private void startLocProgressAnimation() {
		locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
		locProImage.setVisibility(View.VISIBLE);
		locProImage.startAnimation(operatingAnim);
		// 延迟停止
		outOfTimeHandler.removeCallbacks(stopLocAnim);
		outOfTimeHandler.postDelayed(stopLocAnim, 20000);
	}
	
	private void stopLocProgressAnimation() {
		locProImage.clearAnimation();
		locProImage.setVisibility(View.GONE);
		locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
	}
	
	public void initMap() {
		CAMLog.v("respone", "初始化baiduMap");
		// 关闭俯视、旋转手势
		BaiduMapOptions mapOptions = new BaiduMapOptions();
		mapOptions.overlookingGesturesEnabled(false);
		mapOptions.rotateGesturesEnabled(false);
		// 比例尺
		mapOptions.scaleControlEnabled(false);

		// The map view is built in code and added to body after the inflated layout, starting at
		// zoom level 16.
		mMapView = new MapView(this, mapOptions);
		mMapView.showZoomControls(false);// 隐藏缩放控件

		baiduMap = mMapView.getMap();
		// 初始化baiduMap
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		baiduMap.setMapStatus(msu);
		body.addView(mMapView);
	}

	public void initLocation() {

		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 扫描方式
		LocationClientOption option = new LocationClientOption();

		// High accuracy with GPS, bd09ll coordinates, address lookup and a 4000 scan span, which
		// keeps fixes coming until stop is called; setLocInfo calls stop after the first usable
		// fix.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		
		option.setCoorType("bd09ll");// "gcj02" 国测局經緯度坐標系 "gcj02"
		// "bd09" 百度墨卡托坐標系
		// "bd09ll"
		// 百度經緯度坐標系
		option.setScanSpan(4000);
		option.setTimeOut(20);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		try {
			// The privacy flag is set before the client is constructed, and the client is built
			// from the application instance rather than this activity.
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		mListener = new LocationListener(this,position);

		mListener.setRefreshLocationistener(new RefreshLocation());
		position.registerLocationListener(mListener);
		position.setLocOption(option);

		if(chatLocation == null)
			position.start();
		else{
			// A stored location counts only when both coordinates are positive; a zero or negative
			// value, for example longitude -0.5, falls through to a live fix instead.
			if(chatLocation.getLatitude() > 0 && chatLocation.getLongitude() > 0){
				CAMLog.v("respone", "定位到指定位置Latitude()="+chatLocation.getLatitude()+"Longitude="+chatLocation.getLongitude());
				LatLng p = new LatLng(chatLocation.getLatitude(), chatLocation.getLongitude());
				// setPopupView must run first because the InfoWindow is rendered from mPopOverlay;
				// -13 is the window's vertical offset from the point.
				setPopupView();
				dingweiWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopOverlay), p, -13,null);
				setDingweiMark(p);
				// Map errors are swallowed, so a failed pan or info window still leaves the marker
				// placed.
				try
				{
					show = true;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p);
					baiduMap.animateMapStatus(u);
					baiduMap.showInfoWindow(dingweiWindow);
				}
				catch (Throwable e)
				{
				}
			}else{
				position.start();
			}
		}

	}
	
	public void setPopupView(){
		
		mPopOverlay = LayoutInflater.from(this).inflate(R.layout.project_map_popup_view, null);
		TextView checkText = (TextView) mPopOverlay.findViewById(R.id.popup_view_check);
		TextView addText = (TextView) mPopOverlay.findViewById(R.id.popup_view_address);
		TextView remarkText = (TextView) mPopOverlay.findViewById(R.id.popup_view_remark);
		
		Date date = new Date(record.getCheckTime());
		String timer = DateFormatUtil.SHORT_TIME.format(date);
		// Check type 0 selects the check-in label and any other value the check-out label, each
		// followed by the check time in SHORT_TIME format.
		if(record.getCheckType() == 0){
			if(record.getLocation() != null){
				if(record.getLocation().getAccuracy() > 0){
					checkText.setText(" 签到：" + timer);
				}else {
					checkText.setText(" 签到：" + timer);
				}
			}else {
				checkText.setText(" 签到：" + timer);
			}
		}else{
			if(record.getLocation() != null){
				if(record.getLocation().getAccuracy() > 0){
					checkText.setText(" 签退：" + timer);
				}else {
					checkText.setText(" 签退：" + timer);
				}
			}else {
				checkText.setText(" 签退：" + timer);
			}
		}
		
		// Reads the location currently shown on the map, so callers set chatLocation first.
		addText.setText(" 地址：" + chatLocation.getAddress());
		// The remark row is made visible only for a non-empty remark; otherwise it keeps the
		// visibility set by the layout.
		if(record.getRemark() != null && !record.getRemark().equals("")){
			remarkText.setVisibility(View.VISIBLE);
			remarkText.setText(" 备注：" + record.getRemark());
		}
		// Address and remark widths are capped at 80% of the screen width; on a 1080-pixel screen
		// that is 864.
		int ww = (int) (proportion.screenW * 0.8);
		addText.setMaxWidth(ww);
		remarkText.setMaxWidth(ww);
	}

	/**
	 * 初始化图标覆盖物
	 */
	public void initOverLay() {
		dingweiBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_dingwei_a);

		// Every marker click is consumed by returning true, but only the location marker toggles
		// the window, using show to remember whether it is displayed.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (marker == dingweiMarker) {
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

	private class OutOfTime2StopLocAnim implements Runnable {

		@Override
		public void run() {
			// Same UI reset as a successful fix, run when no fix arrived within the delay.
			stopLocProgressAnimation();
			locBtn.setClickable(true);
		}
	}

	@Override
	protected void onDestroy() {
		if (position != null) {
			position.stop();
			position.unRegisterLocationListener(mListener);
		}
		if (mMapView != null && mMapView.getMap() == baiduMap) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	private class mapLocListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button stays disabled until a fix or the timeout re-enables it, so a second tap
			// cannot restart the client mid-request.
			startLocProgressAnimation();
			locBtn.setClickable(false);
			position.start();

		}
	}

	public class RefreshLocation implements LocationListener.RefreshLocationListener
	{

		@Override
		public void onRefreshMap(final BDLocation location, final String addr)
		{
			// The callback thread is set by the listener, so map and view updates are posted with
			// runOnUiThread.
			runOnUiThread(new Runnable(){

				@Override
				public void run()
				{
					setLocInfo(location, addr);

				}
				
			});
		}

	}

	private void setLocInfo(BDLocation location, String addr)
	{
		// A null location is ignored, leaving the spinner running until the timeout resets it.
		if (location != null)
		{
			stopLocProgressAnimation();
			locBtn.setClickable(true);

			// A fix is accepted when either coordinate is nonzero according to Helper.isZero; only
			// when both are zero does it reach the toast branch.
			if (!Helper.isZero(location.getLatitude())
					|| !Helper.isZero(location.getLongitude()))
			{
				// chatLocation is replaced before setPopupView because the popup reads its address
				// from it.
				chatLocation = new ChatLocation(location.getLatitude(),location.getLongitude(),location.getRadius(),CustomerToolKit.getLocAddress(location));
				LatLng p = new LatLng(location.getLatitude(),
						location.getLongitude());
				setPopupView();
				dingweiWindow = new InfoWindow(mPopOverlay, p, -13);
				setDingweiMark(p);
				try
				{
					baiduMap.showInfoWindow(dingweiWindow);
					show = true;
					// When either app flag is set, the window is shown again without recentering;
					// otherwise the map pans to the new point. Stopping the client afterwards ends
					// the periodic updates after this fix.
					if(app.isLocViewRun() || app.isCheckListLocViewRun()){
						baiduMap.showInfoWindow(dingweiWindow);
					}else {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p);
						baiduMap.animateMapStatus(u);
					}
					position.stop();
				}
				catch (Throwable e)
				{
				}
				return;
			}
			else
			{
				// The toast appears only when the app reports view index 1 and the default check
				// view setting; the client keeps running, so a later fix can still arrive.
				if (app.getCurrentViewIndex() == 1
						&& app.getConfigDefaultCheckView())
				{
					Toast.makeText(
							this,
							"暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试" + Helper.getErrCode(location),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Keeps one location marker: an existing one is removed before a new one is added at p with
	 * the same icon and z-index 9, and any map exception is swallowed.
	 */
	@SuppressWarnings("deprecation")
	public void setDingweiMark(LatLng p)
	{
		try
		{
			if (dingweiMarker == null)
			{
				overlayOptions = new MarkerOptions()
						.position(p)
						.icon(dingweiBitmap)
						.zIndex(9)
						.draggable(true);
				dingweiMarker = (Marker) baiduMap.addOverlay(overlayOptions);
			}
			else
			{
				dingweiMarker.remove();
				overlayOptions = new MarkerOptions()
						.position(p)
						.icon(dingweiBitmap)
						.zIndex(9)
						.draggable(true);
				dingweiMarker = (Marker) baiduMap.addOverlay(overlayOptions);
			}
		}
		catch (Throwable e)
		{
		}

	}

}
