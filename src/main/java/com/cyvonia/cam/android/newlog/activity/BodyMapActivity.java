/*
 * Displays one location on a map, using latitude, longitude, an address, a title-bar name and a
 * content text taken from the launching Intent. onCreate builds the map view in code through
 * initMap and adds it to the layout. It then shows an info window made from an inflated popup
 * view, adds a circle and a marker at the point, and zooms in. The map view's lifecycle is
 * forwarded from onResume, onPause and onDestroy, and both the title-bar back control and any key
 * press close the screen.
 */
package com.cyvonia.cam.android.newlog.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class BodyMapActivity extends BaseWatcherActivity {
    private RelativeLayout goBackLogList;
    private TextView titleText;
    private MapView mMapView;
    private RelativeLayout mapLay;
    private BaiduMap baiduMap;
    private double lat;
    private double lng;
    private OverlayOptions dingweiMarker;
    private BitmapDescriptor dingweiBitmap;
    private InfoWindow dingweiWindow;
    private String title;
    private String addr;
    private String content;
    private ImageView backImg;
    private RelativeLayout mapviewTop;
    private View popUpView;
    private LayoutProportion proportion;
    private final double beiJinLat = 39.915;
    private final double beiJinLng = 116.404;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        CAMApp app = (CAMApp) getApplication();
        this.proportion = app.getProportion();
        setContentView(R.layout.worklog_mapview);
        this.mapLay = ((RelativeLayout) findViewById(R.id.log_mapview));
        // initMap must run before addView and before any use of baiduMap, because it creates both
        // mMapView and baiduMap.
        initMap();
        this.mapLay.addView(this.mMapView);
        this.mapviewTop = ((RelativeLayout) findViewById(R.id.mapview_top));
        this.mapviewTop.getLayoutParams().height = this.proportion.titleH;
        this.titleText = ((TextView) findViewById(R.id.title_text));
        this.goBackLogList = ((RelativeLayout) findViewById(R.id.goback_loglist));
        this.backImg = ((ImageView) findViewById(R.id.back_img));
        Helper.setHeightAndWidth(this.backImg, this.proportion.title_backH, this.proportion.title_backW);

        Intent intent = getIntent();
        // Missing coordinates default to 0.0, so the map then centres on latitude 0, longitude 0
        // instead of failing.
        this.lat = intent.getDoubleExtra("lat", 0.0D);
        this.lng = intent.getDoubleExtra("lng", 0.0D);
        this.addr = intent.getStringExtra("address");
        this.title = intent.getStringExtra("staffname");
        this.content = intent.getStringExtra("content");

        LatLng point = new LatLng(this.lat, this.lng);

        // showPopUpView must run first, because it fills popUpView, which the info window below
        // turns into a bitmap.
        showPopUpView(point, this.addr, this.content);

        // The -10 is the vertical offset handed to the InfoWindow, which shows a bitmap made from
        // popUpView and has no click listener (null).
        this.dingweiWindow = new InfoWindow(BitmapDescriptorFactory.fromView(this.popUpView), point, -10, null);
        this.baiduMap.showInfoWindow(this.dingweiWindow);

        constructOverlay(point);

        // Zoom level 18 centres the map closely on the point.
        MapStatusUpdate mapStautus = MapStatusUpdateFactory.newLatLngZoom(point, 18.0F);
        this.baiduMap.setMapStatus(mapStautus);
        this.titleText.setText(this.title);
        this.goBackLogList.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BodyMapActivity.this.finish();
            }
        });
    }

    /**
     * Rotation and tilt gestures are disabled and the scale bar is enabled; the zoom buttons are
     * hidden afterwards on the created view.
     */
    public void initMap() {
        BaiduMapOptions msOpts = new BaiduMapOptions();

        msOpts.rotateGesturesEnabled(false);
        msOpts.overlookingGesturesEnabled(false);

        msOpts.scaleControlEnabled(true);
        this.mMapView = new MapView(this, msOpts);
        this.mMapView.showZoomControls(false);
        this.baiduMap = this.mMapView.getMap();
    }

    /**
     * Inflates a fresh popup view and fills its two lines. A null or blank text hides its line
     * with GONE (8); otherwise the line is shown (0) and, when the measured single-line width
     * exceeds 80% of the screen, wrapping is turned on and the width capped at that 80%. On a 1080
     * px screen the cap is 864 px, so a 900 px text wraps while an 800 px one stays on one line.
     */
    private void showPopUpView(LatLng ll, String addr, String staffContent) {
        this.popUpView = LayoutInflater.from(this).inflate(R.layout.worklog_map_popuview, null);

        TextView content = (TextView)this.popUpView.findViewById(R.id.worklog_map_popuview_content);

        TextView address = (TextView)this.popUpView.findViewById(R.id.worklog_map_popuview_addr);

        if ((staffContent == null) || (staffContent.trim().length() == 0)) {
            content.setVisibility(8);
        }
        else {
            content.setVisibility(0);
            content.setText(staffContent);
            int width = (int)address.getPaint().measureText(content.getText().toString());

            if (width > (int)(this.proportion.screenW * 0.8D)) {
                content.setSingleLine(false);
                content.getLayoutParams().width = ((int)(this.proportion.screenW * 0.8D));
            }
        }

        if ((addr == null) || (addr.trim().length() == 0)) {
            address.setVisibility(8);
        }
        else {
            address.setVisibility(0);
            address.setText(addr);
            int width = (int)address.getPaint().measureText(address.getText().toString());
            if (width > (int)(this.proportion.screenW * 0.8D)) {
                address.setSingleLine(false);
                address.getLayoutParams().width = ((int)(this.proportion.screenW * 0.8D));
            }
        }
    }

    private void constructOverlay(LatLng latlng) {
        // A radius-20 circle with a one-pixel stroke is added before the marker, which gets
        // z-index 9; the colour values are passed as given.
        CircleOptions circle = new CircleOptions().fillColor(255).center(latlng).stroke(new Stroke(1, -1436043011)).radius(20).visible(true);

        this.baiduMap.addOverlay(circle);

        this.dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_dingwei_a);

        // Anchor 0.5,0.5 centres the icon on the point instead of placing its bottom edge there;
        // the marker is also flagged draggable.
        this.dingweiMarker = new MarkerOptions().position(latlng).icon(this.dingweiBitmap).anchor(0.5F, 0.5F).zIndex(9).draggable(true);

        this.baiduMap.addOverlay(this.dingweiMarker);
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onDestroy()
    {
        // Any exception from destroying the map view is swallowed, so super.onDestroy still runs.
        try {
            this.mMapView.onDestroy();
        }
        catch (Exception e) {
        }
        super.onDestroy();
    }

    protected void onResume()
    {
        // Resume and pause are forwarded so the map view follows the activity's lifecycle.
        this.mMapView.onResume();
        super.onResume();
    }

    protected void onPause()
    {
        this.mMapView.onPause();
        super.onPause();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key, not only back, finishes the activity, and returning true marks the event as
        // consumed.
        finish();
        return true;
    }
}
