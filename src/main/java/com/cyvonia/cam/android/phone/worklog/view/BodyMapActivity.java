/*
 * Shows one log's position on a Baidu map: a marker inside a thin circle, with an info window
 * above it holding the log text and the address, centred at zoom 18. onCreate builds the MapView
 * in code and adds it to the layout, reads the coordinates and texts from intent extras, inflates
 * the popup view, wraps it in an InfoWindow, adds the overlays and moves the camera. The lifecycle
 * methods pass onResume, onPause and onDestroy on to the MapView, and any key press closes the
 * screen.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

/**地图日志类*/
public class BodyMapActivity extends Activity{
//baidu地图变量
	private MapView mMapView; 
	private BaiduMap baiduMap;
    private BitmapDescriptor dingweiBitmap;
    private final double   beiJinLat  = 39.915;  
    private final double   beiJinLng = 116.404;
    private OverlayOptions ooA ;
    /**定位点详细位置的弹出框：包括日志的内容以及具体的地址*/
	private InfoWindow dingweiWindow;	
	/**地位指定的覆盖物的view*/
	private View  popUpView;
	/**接收启动这个activity传送过来的数据*/
	private String addr,title,content;
	private double lat,lng;
	
	private LayoutProportion proportion;
	/**地图日志的title，日志内容，以及返回日志列表页的按钮*/
	private TextView titleText;
	private RelativeLayout goBackLogList,mapviewTop;
	private ImageView backImg;
	private RelativeLayout mapLay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The proportion is read first because the title bar, the back icon and the popup width
		// limits all depend on it.
		proportion = ((CAMApp)getApplication()).getProportion();
		setContentView(R.layout.worklog_mapview);
		mapLay = (RelativeLayout)findViewById(R.id.log_mapview);
		// initMap must run before addView and before any use of baiduMap, since both the MapView
		// and the map are created there.
		initMap();
		mapLay.addView(mMapView);
		mapviewTop = (RelativeLayout)findViewById(R.id.mapview_top);
		mapviewTop.getLayoutParams().height = proportion.titleH;
		titleText = (TextView)findViewById(R.id.title_text);
		goBackLogList = (RelativeLayout)findViewById(R.id.goback_loglist);
		backImg = (ImageView)findViewById(R.id.back_img);
		Helper.setHeightAndWidth(backImg, proportion.titleH*7/11, proportion.titleH*15/44);
		
		Intent in = getIntent();
		// Missing coordinates default to 0, which places the marker at latitude 0, longitude 0.
		lat = in.getDoubleExtra("lat", 0);
		lng = in.getDoubleExtra("lng", 0);
		addr = in.getStringExtra("address");
		title = in.getStringExtra("staffname");
		content = in.getStringExtra("content");
		LatLng ggp = new LatLng(lat,lng);
		// The popup view must be built before the InfoWindow, because fromView turns that view
		// into the window's bitmap. A null listener means no tap callback is set on the window.
		showPopUpView(ggp,addr,content);
		dingweiWindow  = new InfoWindow(BitmapDescriptorFactory.fromView(popUpView),ggp, -10, null);
		baiduMap.showInfoWindow(dingweiWindow);
		constructOverlay(ggp);
		// Centres the map on the log position at zoom level 18.
		MapStatusUpdate u=MapStatusUpdateFactory.newLatLngZoom(ggp, 18);
		baiduMap.setMapStatus(u);
		
		titleText.setText(title);
		goBackLogList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		
	}
	
    public void initMap(){
    	BaiduMapOptions mapOptions = new BaiduMapOptions();
    	mapOptions.rotateGesturesEnabled(false);//禁掉地图的旋转功能
    	mapOptions.overlookingGesturesEnabled(false);//禁掉地图的俯仰功能
    	mapOptions.scaleControlEnabled(true);//加上比例尺
    	// The MapView is created in code rather than from XML so that these options apply.
    	mMapView = new MapView(this,mapOptions);
		mMapView.showZoomControls(false);//不显示缩放控件
		baiduMap = mMapView.getMap(); 
	}
    
	/**定位点详细信息的窗口*/
	private void showPopUpView(LatLng ggp,String addr,String content){
		
		// A new popup view is inflated on each call and replaces the field.
		popUpView = LayoutInflater.from(this).inflate(R.layout.worklog_map_popuview, null);
		TextView logText = (TextView)popUpView.findViewById(R.id.worklog_map_popuview_content);
		TextView locationAdd = (TextView)popUpView.findViewById(R.id.worklog_map_popuview_addr);
		// Null or blank content hides the log text, so only the address shows.
		if(content == null || content.trim().length() == 0 ){
			logText.setVisibility(View.GONE);
	    }else{
	    	logText.setVisibility(View.VISIBLE);
			logText.setText(content);
			//文字过长时改为多行显示
			TextPaint tpaint = locationAdd.getPaint();
			CharSequence str = logText.getText();
			// If the measured text is wider than 80% of the screen, the view switches to multiple
			// lines at that fixed width. For example, screenW 1080 gives a limit of 864 pixels.
			int lgh = (int)tpaint.measureText(str.toString());
			if (lgh > (int)(proportion.screenW*0.8)){
				logText.setSingleLine(false);
				logText.getLayoutParams().width = (int)(proportion.screenW*0.8);
			}
		}
		// The address gets the same treatment: it is hidden when empty and wrapped beyond 80% of
		// the screen width.
		if(addr == null || addr.trim().length() == 0 ){
			locationAdd.setVisibility(View.GONE);
		}else{
			locationAdd.setVisibility(View.VISIBLE);
			locationAdd.setText(addr);
			TextPaint tpaint = locationAdd.getPaint();
			CharSequence str = locationAdd.getText();
			int lgh = (int)tpaint.measureText(str.toString());
			if (lgh > (int)(proportion.screenW*0.8)){
				locationAdd.setSingleLine(false);
				locationAdd.getLayoutParams().width = (int)(proportion.screenW*0.8);
			}
		}
			
	}

	/**画个稍微大点得圈*/
	private void constructOverlay(LatLng ll){
        //添加外覆盖物
        OverlayOptions ooCircle = new CircleOptions()  
        .fillColor(0x000000FF)  
        .center(ll)  
        .stroke(new Stroke(1, 0xAA67B8FD))
        .radius(20) 
        .visible(true);  
        // The fill colour has zero alpha in ARGB, so only the one-pixel translucent stroke of the
        // circle is visible.
        baiduMap.addOverlay(ooCircle);

        //添加定位点覆盖物
        dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_dingwei_a);
        // The marker is anchored at the centre of its icon so that it sits on the point, and
        // zIndex 9 draws it above the circle.
        ooA = new MarkerOptions().position(ll).icon(dingweiBitmap)
                .anchor((float)0.5, (float)0.5).zIndex(9).draggable(true);
        baiduMap.addOverlay(ooA);
	}
    
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
    protected void onDestroy() {
    	// Any exception from the map teardown is swallowed so that super.onDestroy still runs.
    	try {
    		mMapView.onDestroy();
    	} catch (Exception e) {
    	}
        super.onDestroy();
    }
	
    @Override
    protected void onResume() {
        // The MapView has to receive the activity's resume and pause calls to keep its rendering
        // in step.
        mMapView.onResume();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Any key, not only back, closes the screen, and returning true consumes the event.
        finish();
    	return true;
    }

}
