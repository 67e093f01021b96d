/*
 * Shows one location on a Baidu map with a marker and an address popup. If the intent's
 * ChatLocation has a positive latitude and longitude, that point is drawn directly. Otherwise, or
 * when the relocate button is tapped, the LocationClient is started and RefreshLocation forwards
 * each fix to setLocInfo on the UI thread. setLocInfo rebuilds the popup text, replaces the
 * marker, recentres the map and stops the client, so each start yields one accepted fix. A
 * spinning progress image runs while locating, and a 20-second Handler callback stops it if no fix
 * arrives first.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvonia.cam.android.phone.util.Helper;

public class ProjectLocationActivity extends NavigationBaseActivity{
	private CAMApp app;							//app实例
	private LayoutProportion proportion;		//布局比例

	/**
	 * Intent extra key for the ChatLocation to display; the extras title and back override the
	 * header texts.
	 */
	public static final String LOCATION = "location";
    private BaiduMap baiduMap = null;
    private LocationListener mListener = null;
	/**
	 * mMapView and position are static, so every instance of this activity shares them; onDestroy
	 * checks ownership before destroying the map view.
	 */
	static MapView mMapView;
	private ChatLocation chatLocation;          // 接收聊天消息位置信息
	private static LocationClient position;     // 百度地图服务
    /**
     * Inflated once and reused: setOverLay rewrites its texts and each new InfoWindow wraps it.
     */
    private View mPopOverlay = null;        //气泡视图
    private Marker dingweiMarker;               // 位置标记点
    private InfoWindow dingweiWindow;
    /**显示定位坐标点*/
    private OverlayOptions overlayOptions;
    
    private RelativeLayout mapBody; //地图布局
    private String titleStr;
    private String backStr;
    private RelativeLayout locBtn; //重定位按钮
    private ImageView locProImage;//重定位图片
    private Animation operatingAnim = null;//重定位坐标动画

    /**定位坐标图*/
    private BitmapDescriptor dingweiBitmap;     // 位置图片标记
    /**
     * Tracks whether the popup is currently shown, so a marker tap can toggle it.
     */
    private boolean show = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		/**气泡视图*/
		mPopOverlay = LayoutInflater.from(this).inflate(R.layout.map_popup_view, null);
		Intent it = getIntent();
		chatLocation = (ChatLocation) it.getSerializableExtra(LOCATION);
		titleStr = it.getStringExtra("title");
		backStr = it.getStringExtra("back");
		// Order matters: initMap creates baiduMap, initOverLay uses it and loads the marker icon,
		// and initLocation may draw the marker at once using that icon and mPopOverlay.
		initView();
		initMap();
		initOverLay();
        initLocation();
	}
	 
	private void initView(){
		mapBody = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.project_location, null);
		body.addView(mapBody);
		locProImage = (ImageView) mapBody.findViewById(R.id.mapcheck_dingwei_progress);
		if(titleStr != null && !titleStr.equals("")) {
			title.setText(titleStr);
		}
		// A missing or empty back label falls back to the default 返回.
		if(backStr != null && !backStr.equals("")) {
			backText.setText(backStr);
		} else {
			backText.setText("返回");
		}
		locBtn = (RelativeLayout) findViewById(R.id.mapcheck_dingwei_btn);
		locBtn.setOnClickListener(new mapLocListener());
	}
	
    /**
     * 开启旋转图片
     */
    private void startLocProgressAnimation() {
    	// 切换定位按钮背景
    	locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
    	// 旋转进度球可视
    	locProImage.setVisibility(View.VISIBLE);
    	// operatingAnim is loaded in initLocation, so this relies on initLocation having run.
    	locProImage.startAnimation(operatingAnim);
    	// Removing the pending callback first makes repeated taps restart the 20000 ms timeout
    	// instead of queuing several.
    	outOfTimeHandler.removeCallbacks(stopLocAnim);
    	outOfTimeHandler.postDelayed(stopLocAnim, 20000L);
    }
    
    /**
     * 关闭旋转图片
     */
    private void stopLocProgressAnimation() {
    	// 旋转进度球取消
    	locProImage.clearAnimation();
    	locProImage.setVisibility(View.GONE);
    	// 恢复定位按钮背景
    	locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
    }

    private Handler outOfTimeHandler = new Handler();

    /** 定位超时停止动画控制器 */
    private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();

    /**
     * 构建地图
     */
    public void initMap() {
    	CAMLog.v("respone", "初始化baiduMap");
        BaiduMapOptions options = new BaiduMapOptions();  
        //禁止3D视图
        options.overlookingGesturesEnabled(false);  
        //禁止转动
        options.rotateGesturesEnabled(false); 
        //关闭比例尺
        options.scaleControlEnabled(false);
        // 构建地图
        mMapView = new MapView(this, options);
        //禁止缩放控制器
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // The map starts at zoom level 16; later updates move only the centre.
        MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.zoomTo(16.0f);
        baiduMap.setMapStatus(mapstatusupdate);
        body.addView(mMapView);
    }

    /**
     * 百度地图定位监听
     */
    public void initLocation() {
    	baiduMap.setMyLocationEnabled(true);
    	LocationClientOption option = new LocationClientOption();
    	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    	option.setCoorType("bd09ll");
    	/** 定位间隔 */
    	option.setScanSpan(4000);
    	/** 定位超时 */
    	option.setTimeOut(20);
    	// 更新卫星定位数据
    	option.setOpenGps(true);
    	option.setIsNeedAddress(true);
        try {
            LocationClient.setAgreePrivacy(true);//百度
            // The client is built on the application instance rather than on this activity.
            position = new LocationClient(CAMApp.getInstance());
        } catch (Exception e){
            e.printStackTrace();
        }
    	operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
    	LinearInterpolator lin = new LinearInterpolator();
    	operatingAnim.setInterpolator(lin);
    	mListener = new LocationListener(this,position);
    	mListener.setRefreshLocationistener(new RefreshLocation());
    	// 注册百度地图监听
    	position.registerLocationListener(mListener);
    	position.setLocOption(option);
    	// With no passed location, the device is located and setLocInfo draws the result.
    	if(chatLocation == null) {
    	    position.start();
    	} else {
    	    // Both coordinates must be strictly positive; for example latitude 0 or a negative
    	    // longitude falls back to locating the device.
    	    if(!(chatLocation.getLatitude() > 0 
    	            && chatLocation.getLongitude() > 0)) {
    	        position.start();
    	        return;
    	    }
    		CAMLog.v("respone",
    				"定位到指定位置Latitude()=" 
    		+ chatLocation.getLatitude()
    			+ "Longitude=" + chatLocation.getLongitude());
    		LatLng currentPosition = new LatLng(
    		        chatLocation.getLatitude(),
    		    	chatLocation.getLongitude());
    		setOverLay(currentPosition,
    				chatLocation.getAddress(),
    				chatLocation.getAccuracy());
    		// Here the popup becomes a bitmap for the InfoWindow with y offset -13 and no click
    		// listener, whereas setLocInfo uses the view form.
    		dingweiWindow = new InfoWindow(
    				BitmapDescriptorFactory.fromView(mPopOverlay),
    				currentPosition, -13, null);
    		setDingweiMark(currentPosition);
    		// Errors from showing the window or animating the camera are swallowed, so the
    		// activity still opens.
    		try {
				baiduMap.showInfoWindow(dingweiWindow);
				show = true;
				MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory
						.newLatLng(currentPosition);
				baiduMap.animateMapStatus(mapstatusupdate);
				baiduMap.showInfoWindow(dingweiWindow);
			} catch (Throwable e) {
			}
    	}
    }
    
    public class RefreshLocation implements LocationListener.RefreshLocationListener{
		@Override
		public void onRefreshMap(final BDLocation location, final String nowLocation) {
			// The callback is moved onto the UI thread because setLocInfo updates views and map
			// overlays.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					setLocInfo(location, nowLocation);
				}
			});
		}
    	
    }
    
    public void initOverLay() {
        /** 定位标记图 */
        dingweiBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_dingwei_a);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the position marker toggles the popup; returning true consumes every marker
                // click.
                if (marker == dingweiMarker) {
                    if(show) {
                        baiduMap.hideInfoWindow();
                        show = false;
                    }else {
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
    	outOfTimeHandler.removeCallbacks(stopLocAnim);
    	if(position != null) {
    		position.unRegisterLocationListener(mListener);
    		position.stop();
    	}
    	// The static map view is destroyed only while it still holds this instance's map, leaving
    	// a view created by another instance untouched.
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
    
    private void setLocInfo(BDLocation location,String nowLocation) {
    	// A null fix is ignored, so the spinner and the disabled button stay until the 20-second
    	// timeout.
    	if (location != null) {
			stopLocProgressAnimation();
			locBtn.setClickable(true);
			// Latitude and longitude both zero count as a failed fix: the marker stays as it is,
			// and a hint with the error code is toasted only when view index 1 is current and the
			// default-check-view setting is on.
			if (Helper.isZero(location.getLatitude())
					&& Helper.isZero(location.getLongitude())) {
				if (app.getCurrentViewIndex() == 1
						&& app.getConfigDefaultCheckView()) {
					Toast.makeText(
							this,
							"暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试"
									+ Helper.getErrCode(location),
							Toast.LENGTH_LONG).show();
				}
				return;
			}
			 // The accepted fix replaces chatLocation.
			 chatLocation = new ChatLocation(
					 location.getLatitude(),
					 location.getLongitude(),
					 location.getRadius(),
					 CustomerToolKit.getLocAddress(location));
			
			final LatLng currentPosition = new LatLng(
					location.getLatitude(), location.getLongitude());
			setOverLay(currentPosition, location.getAddrStr(),
					location.getRadius());
			dingweiWindow = new InfoWindow(mPopOverlay,
					currentPosition, -13);
			setDingweiMark(currentPosition);
			try {
				baiduMap.showInfoWindow(dingweiWindow);
				show = true;
				// When either of the app's location views is flagged as running, the camera is not
				// moved and the popup is just shown again.
				if (app.isLocViewRun()
						|| app.isCheckListLocViewRun()) {
					baiduMap.showInfoWindow(dingweiWindow);
				} else {
					MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory
							.newLatLng(currentPosition);
					baiduMap.animateMapStatus(mapstatusupdate);
				}
				// Stopping after one accepted fix ends the 4000 ms periodic scan; the relocate
				// button starts it again.
				position.stop();
			} catch (Throwable e) {}
    	}
    }
    
    public void setDingweiMark(final LatLng currentPosition) {
		try {
			// The old marker is removed before a new one is added, so at most one position marker
			// sits on the map.
			if (dingweiMarker == null) {
				/**null, 新建对象*/
				overlayOptions = new MarkerOptions()
						.position(currentPosition)
						.icon(dingweiBitmap).zIndex(9).draggable(true);
				dingweiMarker = (Marker) baiduMap
						.addOverlay(overlayOptions);
			} else {
				/**非null, 移除，新建对象*/
				dingweiMarker.remove();
				overlayOptions = new MarkerOptions()
						.position(currentPosition)
						.icon(dingweiBitmap).zIndex(9).draggable(true);
				dingweiMarker = (Marker) baiduMap
						.addOverlay(overlayOptions);
			}
		} catch (Throwable e) {
		}
    }

	private void setOverLay(final LatLng currentPosition, String locationAddress,
			float f) {
		TextView accuracy = (TextView) mPopOverlay
				.findViewById(R.id.map_popup_view_accrucy);
		TextView address = (TextView) mPopOverlay
				.findViewById(R.id.map_popup_view_addr);
		accuracy.setVisibility(View.VISIBLE);
		// The first line is a fixed label rather than the accuracy radius.
		accuracy.setText("项目位置");
		if (locationAddress != null
				&& locationAddress.trim().length() != 0) {
			try {
				// Commas are stripped from the address before display.
				locationAddress = locationAddress.replaceAll(",",
						"");
			} catch (Throwable e) {
			}
			address.setVisibility(View.VISIBLE);
			address.setText(locationAddress);
			address.setGravity(Gravity.CENTER);
			int widthAll = (int) address.getPaint().measureText(
					address.getText().toString());
			// Text wider than 80% of the screen wraps onto several lines, with the width capped at
			// that size; for example, on a 1080 px screen the limit is 864 px.
			if (widthAll > (int) (proportion.screenW * 0.8)) {
				address.setSingleLine(false);
				ViewGroup.LayoutParams layoutParams = address.getLayoutParams();
				layoutParams.width = (int) (proportion.screenW * 0.8);
			}
		} else {
			// A null or blank address hides the address line.
			address.setVisibility(View.GONE);
		}
	}
    
    /**
     * 重定位按钮的监听
     * 
     */
    private class mapLocListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			startLocProgressAnimation();
			// The button stays disabled until setLocInfo gets a non-null fix or the timeout runs.
			locBtn.setClickable(false);
			position.start();
		}

    }
    
    /**
     * 定位超时停止动画
     * 
     */
    private class OutOfTime2StopLocAnim implements Runnable {

		@Override
		public void run() {
			// Runs 20 seconds after the last start; it only resets the button and spinner and
			// leaves the location client running.
			stopLocProgressAnimation();
			locBtn.setClickable(true);
		}

    }

}
