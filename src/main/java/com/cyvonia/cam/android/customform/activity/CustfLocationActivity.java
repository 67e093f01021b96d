/*
 * Lets the user pick a location on a map and returns it to the calling activity as a ChatLocation,
 * together with the caller's "itemid". A point can come from four sources: the "location" extra
 * passed in, a device fix (LocationClient → LocationListener → RefreshLocation → setLocInfo), a
 * text search (geocode, then a reverse geocode whose POI list fills the drop-down list), or a tap
 * on the map (reverse geocode of the tapped point). Every source ends the same way: it updates
 * chatLocation, refreshes the shared popup view through setOverLay, replaces the single marker
 * through setDingweiMark and shows an info window. The save button returns whatever chatLocation
 * holds at that moment.
 */
package com.cyvonia.cam.android.customform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customform.adapter.CustfAddressAdaper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class CustfLocationActivity extends BaseWatcherActivity
{
    /**
     * The fields below hold views, map objects and state shared by the callbacks. chatLocation is
     * the current selection that the save button returns, and show records whether the marker's
     * info window is visible.
     */
    private RelativeLayout body;
    private RelativeLayout mapLay;
    private RelativeLayout baffleLay;
    private MapView mMapView = null;
    private BaiduMap baiduMap = null;
    private LayoutProportion proportion;
    private RelativeLayout titleLay;
    private RelativeLayout gobacklay;
    private RelativeLayout saveBtn;
    private RelativeLayout locBtn;
    private ImageView gobackImg;
    private ImageView locProImage;
    private EditText searchBox;
    private RelativeLayout searchLay;
    private RelativeLayout searchOutLay;
    private ImageView delImg;
    private TextView searchBtn;
    private RelativeLayout dialogLay;
    private LocationListener mListener = null;
    private LocationClient position;
    private Animation operatingAnim = null;
    private ChatLocation chatLocation;
    private String itemId;
    private View mPopOverlay = null;
    private boolean show = true;
    private String address = "";
    private String searchStr;
    private ArrayList<ChatLocation> suglist = null;
    private ListView listView;
    private CustfAddressAdaper adapter;
    private boolean showList = false;
    private PoiInfo info;
    private InfoWindow dingweiWindow;
    private Marker dingweiMarker;
    private OverlayOptions ooA;
    private BitmapDescriptor dingweiBitmap;
    private GeoCoder mSearch;
    private GeoCoder mapClickSearch;
    private MyOnGetGeoCoderResultListener getGeoCoderResultListener;
    private CAMApp app;
    private boolean enable;
    private boolean isSearch = false;
    /**
     * Listener of the shared geocoder mSearch. It receives forward results from the search button
     * and reverse results from search, device fixes and map taps. Every successful reverse result
     * rebuilds suglist and opens the list panel.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener()
    {
        // 获取地理编码结果
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result)
        {
            // The forward geocode failed. Reset the search state, close the list and fall back to
            // a fresh device fix.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR)
            {
                isSearch = false;
                hideDialogLay();
                position.start();
                return;
            }
            // Reverse-geocode the found point to get the POIs around it; they arrive in
            // onGetReverseGeoCodeResult below. If the result has no location, no further request
            // is made.
            if (result.getLocation() != null)
            {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(result.getLocation()));
            }
        }

        // 获取反向地理编码结果
        @SuppressWarnings("deprecation")
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
        {
            // No usable reverse result. Reset the search state and show a "no results" toast.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR)
            {
                isSearch = false;
                hideDialogLay();
                T.showLong(CustfLocationActivity.this, "没有检索到结果");
                return;
            }
            // The list is cleared before the POI check, so an empty POI list leaves suglist empty
            // and returns before showSelectDateView is called.
            suglist.clear();
            if (result.getPoiList() == null
                    || result.getPoiList().size() <= 0)
            {
                isSearch = false;
                hideDialogLay();
                T.showLong(CustfLocationActivity.this, "没有检索到结果");
                return;
            }
            for (int i = 0; i < result.getPoiList().size(); i++)
            {
                info = result.getPoiList().get(i);
                // Only during a text search, and only for the first POI, the marker and info
                // window are placed on it and the map pans there after 300 ms. isSearch is cleared
                // at once, so later indexes skip this branch.
                if (i == 0 && isSearch)
                {
                    setOverLay(info.location, info.address, 0f);
                    setDingweiMark(info.location);
                    dingweiWindow = new InfoWindow(mPopOverlay, info.location,
                            (int) -(proportion.screenH * 0.04));
                    baiduMap.showInfoWindow(dingweiWindow);
                    final LatLng firstLocation = info.location;
                    new Handler().postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            MapStatusUpdate u = MapStatusUpdateFactory
                                    .newLatLng(firstLocation);
                            baiduMap.animateMapStatus(u);
                        }
                    }, 300);
                    isSearch = false;
                }
                // Every POI, including the first, becomes a list entry with accuracy 0 and its POI
                // name.
                double lat = info.location.latitude;
                double longi = info.location.longitude;
                String address = info.address;
                ChatLocation location = new ChatLocation(lat, longi, 0.0f,
                        address);
                location.setName(info.name);
                suglist.add(location);
            }
            // suglist holds at least one entry here, because the size check above returned earlier
            // on an empty list. showSelectDateView depends on that when it selects entry 0.
            showSelectDateView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView and all the init calls run before super.onCreate, which is called last.
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_customform_location);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        // Inflated once and reused for every info window. setOverLay rewrites its text views in
        // place for each new point.
        mPopOverlay = LayoutInflater.from(this)
                .inflate(R.layout.map_popup_view, null);
        Intent itent = getIntent();
        // A missing extra leaves chatLocation null, which makes initLocation start a device fix
        // instead.
        chatLocation = (ChatLocation) itent
                .getSerializableExtra("location");
        itemId = itent.getStringExtra("itemid");
        suglist = new ArrayList<ChatLocation>();
        // Order matters. initMap creates baiduMap, which initOverLay and initLocation use.
        // initView supplies the views that initLocation and initEvent touch. initEvent also needs
        // mSearch from initSearch.
        initSearch();
        initView();
        initMap();
        initOverLay();
        initLocation();
        initEvent();
        super.onCreate(savedInstanceState);
    }

    private void initEvent()
    {
        // Shows the clear icon only while the search box has text.
        searchBox.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3)
            {
                if (arg0.length() <= 0)
                {
                    delImg.setVisibility(View.GONE);
                }
                else
                {
                    delImg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3)
            {
            }

            @Override
            public void afterTextChanged(Editable arg0)
            {
            }
        });

        // The button's label acts as its state. It starts a geocode while it reads the search
        // label, and cancels and closes the list otherwise.
        searchBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Set on both branches; the cancel branch clears it again. While true, the next
                // reverse result is treated as a search and moves the marker to its first POI.
                isSearch = true;
                if (searchBtn.getText().toString().equals("搜索"))
                {
                    String s = searchBox.getText().toString().trim();
                    // The label switches to cancel immediately. hideDialogLay or the focus and
                    // click handlers below switch it back.
                    searchBtn.setText("取消");
                    mSearch.geocode(
                            new GeoCodeOption().address(s).city(""));
                }
                else
                {
                    isSearch = false;
                    searchBtn.setText("搜索");
                    dialogLay.setVisibility(View.GONE);
                }
                // The keyboard is hidden after either branch.
                Helper.hideInputMethod(CustfLocationActivity.this, searchBox);
            }
        });
        locBtn.setOnClickListener(new mapLocListener());
        gobacklay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Returns the current selection plus the item id to the caller. chatLocation is still null
        // if nothing was passed in and no location has been obtained yet.
        saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("location", chatLocation);
                intent.putExtra("itemid", itemId);

                // setResult must come before finish so the caller receives RESULT_OK with this
                // intent.
                CustfLocationActivity.this.setResult(
                        Activity.RESULT_OK,
                        intent);
                CustfLocationActivity.this.finish();
                CustfLocationActivity.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        delImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                searchBox.setText("");
            }
        });
        // Touching or focusing the search box returns the button to its search label and hides the
        // list, so the next press starts a new search.
        searchBox.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                searchBtn.setText("搜索");
                dialogLay.setVisibility(View.GONE);
            }
        });
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View arg0, boolean arg1)
            {
                if (arg1)
                {
                    searchBtn.setText("搜索");
                    dialogLay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One geocoder for forward and reverse requests. Both kinds of result go to the shared
     * listener above.
     */
    private void initSearch()
    {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Returns the list UI to idle: panel hidden, search label restored, showList cleared so the
     * back key finishes the activity again.
     */
    public void hideDialogLay()
    {
        dialogLay.setVisibility(View.GONE);
        searchBtn.setText("搜索");
        showList = false;
    }

    /**
     * Looks up the views, builds the POI ListView in code inside dialogLay, and sizes the views
     * from the app's LayoutProportion.
     */
    private void initView()
    {
        body = (RelativeLayout) findViewById(R.id.body_lay);
        mapLay = (RelativeLayout) findViewById(R.id.location_map_lay);
        searchLay = (RelativeLayout) findViewById(R.id.search_box_lay);
        searchOutLay = (RelativeLayout) findViewById(R.id.search_box_out_lay);
        dialogLay = (RelativeLayout) findViewById(R.id.address_dialog_body);
        titleLay = (RelativeLayout) findViewById(R.id.location_top);
        gobacklay = (RelativeLayout) findViewById(R.id.location_goback);
        saveBtn = (RelativeLayout) findViewById(R.id.location_submit);
        baffleLay = (RelativeLayout) findViewById(R.id.location_baffle_layer);
        Helper.setProgressFor6((ProgressBar) findViewById(R.id.location_baffle_progress));
        locBtn = (RelativeLayout) findViewById(R.id.mapcheck_dingwei_btn);
        searchBox = (EditText) findViewById(R.id.search_box_edt);
        searchBtn = (TextView) findViewById(R.id.search_btn);
        gobackImg = (ImageView) findViewById(R.id.location_goback_icon);
        locProImage = (ImageView) findViewById(R.id.mapcheck_dingwei_progress);
        delImg = (ImageView) findViewById(R.id.search_delete);
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setDivider(getResources()
                .getDrawable(R.drawable.shepi_divider));
        dialogLay.addView(listView, Helper.fillparent);

        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        // The locate button keeps a 72:76 width-to-height ratio. For a height of 152 the width is
        // 152 × 72 / 76 = 144.
        Helper.setHeightAndWidth(locBtn, proportion.mapCheckLocBtnH,
                proportion.mapCheckLocBtnH * 72 / 76);
        // The spinning progress icon is half the button height, square.
        Helper.setHeightAndWidth(locProImage,
                proportion.mapCheckLocBtnH / 2,
                proportion.mapCheckLocBtnH / 2);
        searchOutLay.getLayoutParams().height = proportion.searchH;
        // The search field takes 80% of the search bar height, and the button is as wide as the
        // bar is tall.
        searchLay.getLayoutParams().height = (int) (proportion.searchH * 0.8);
        searchBtn.getLayoutParams().width = proportion.searchH;
        // The POI list panel takes half of the layout height.
        dialogLay.getLayoutParams().height = (int) (proportion.layoutH * 0.5);
    }

    /**
     * Needs operatingAnim, which initLocation loads. The pending timeout is removed before it is
     * re-posted, so repeated taps restart the 20-second limit instead of stacking callbacks.
     */
    private void startLocProgressAnimation()
    {
        locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
        locProImage.setVisibility(View.VISIBLE);
        locProImage.startAnimation(operatingAnim);
        outOfTimeHandler.removeCallbacks(stopLocAnim);
        outOfTimeHandler.postDelayed(stopLocAnim, 20000);
    }

    /**
     * Called on a valid fix, and by the 20-second timeout, to restore the normal button.
     */
    private void stopLocProgressAnimation()
    {
        locProImage.clearAnimation();
        locProImage.setVisibility(View.GONE);
        locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
    }

    // 初始化百度地图
    public void initMap()
    {
        // The map view is created in code with tilt and rotate gestures off, zoom controls hidden
        // and zoom level 16, then added to mapLay. Taps go to MapOnclick.
        CAMLog.v("respone", "初始化baiduMap");
        BaiduMapOptions options = new BaiduMapOptions();
        options.overlookingGesturesEnabled(false);
        options.rotateGesturesEnabled(false);
        options.scaleControlEnabled(true);
        mMapView = new MapView(this, options);
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16F);
        baiduMap.setMapStatus(mapStatusUpdate);
        mapLay.addView(mMapView);
        baiduMap.setOnMapClickListener(new MapOnclick());// 查找地理位置
    }

    // 初始化定位
    public void initLocation()
    {
        // 打开地图的定位图层
        baiduMap.setMyLocationEnabled(true);

        // 设置定位相关信息
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置高精度定位
        option.setCoorType("bd09ll");// 设置BD09(百度经纬度坐标系)
        option.setScanSpan(4000);// 定位间隔上报时间
        option.setTimeOut(20);// 设置超时时间
        option.setOpenGps(true);// 是否打开gps进行定位
        option.setIsNeedAddress(true);// 设置是否需要地址信息
        try
        {
            // Privacy consent is set before the client is constructed. If construction throws, the
            // exception is only printed and position stays null.
            LocationClient.setAgreePrivacy(true);
            CAMApp appApp = CAMApp.getInstance();
            position = new LocationClient(appApp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.rotate_progress);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Fixes flow from the client to mListener, then to RefreshLocation, and on to setLocInfo
        // on the UI thread.
        mListener = new LocationListener(this, position);
        mListener.setRefreshLocationistener(new RefreshLocation());
        position.registerLocationListener(mListener);
        position.setLocOption(option);
        // Without a passed-in location the device fix starts at once.
        if (chatLocation == null)
            position.start();
        else
        {
            // Only strictly positive latitude and longitude count as a usable passed-in point. For
            // example, (0, 0) or any southern or western coordinate falls through to a device fix.
            if (chatLocation.getLatitude() > 0.0
                    && chatLocation.getLongitude() > 0.0)
            {
                CAMLog.v("respone",
                        "定位到指定位置Latitude()="
                                + chatLocation.getLatitude() + "Longitude="
                                + chatLocation.getLongitude());
                double pointLat = chatLocation.getLatitude();
                double pointLong = chatLocation.getLongitude();
                LatLng point = new LatLng(pointLat, pointLong);
                setOverLay(point, chatLocation.getAddress(),
                        chatLocation.getAccuracy());
                // This window is built from a bitmap snapshot of the popup view, with no click
                // listener.
                dingweiWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(mPopOverlay),
                        point,
                        (int) -(proportion.screenH * 0.04), null);
                setDingweiMark(point);
                try
                {
                    // Keeps the marker-tap toggle in step with the window shown just below.
                    show = true;
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLng(point);
                    baiduMap.animateMapStatus(u);
                    baiduMap.showInfoWindow(dingweiWindow);
                }
                catch (Throwable e)
                {
                    // Any failure while panning or showing the window ends initLocation here, so
                    // the search box text is not set.
                    return;
                }
            }
            else
                position.start();
            searchBox.setText(searchStr == null ? "" : searchStr);
        }
    }

    /**
     * Loads the marker icon once for every later setDingweiMark call.
     */
    public void initOverLay()
    {
        dingweiBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.loc_mark);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {

            @Override
            public boolean onMarkerClick(Marker arg0)
            {
                // Tapping the current marker toggles its info window, using show to track
                // visibility. Returning true consumes taps on any marker.
                if (arg0 == dingweiMarker)
                {
                    if (show)
                    {
                        baiduMap.hideInfoWindow();
                        show = false;
                    }
                    else
                    {
                        baiduMap.showInfoWindow(dingweiWindow);
                        show = true;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Stops location updates, destroys both geocoders (the tap geocoder exists only after a first
     * tap), then releases the map view before the superclass.
     */
    @Override
    protected void onDestroy()
    {
        if (position != null)
            position.stop();
        mSearch.destroy();
        if (mapClickSearch != null) {
            mapClickSearch.destroy();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * The map view follows the activity's resume and pause.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause()
    {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Locate button. Starts the spinner and disables the button until setLocInfo or the 20-second
     * timeout re-enables it, then requests a fix.
     */
    private class mapLocListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            startLocProgressAnimation();
            locBtn.setClickable(false);
            position.start();
        }
    }

    /**
     * Applies a device fix to the screen. A null location changes nothing; the spinner then runs
     * until the timeout.
     */
    private void setLocInfo(BDLocation location, String addr)
    {
        if (location != null)
        {
            
            stopLocProgressAnimation();
            locBtn.setClickable(true);
            // Latitude and longitude both zero are treated as a failed fix. The toast appears only
            // when the app's current view index is 1 and its default-check-view setting is on.
            if (Helper.isZero(location.getLatitude())
                    && Helper.isZero(location.getLongitude()))
            {
                if (app.getCurrentViewIndex() == 1)
                    if (app.getConfigDefaultCheckView())
                        T.showLong(this,
                                "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试"
                                        + Helper.getErrCode(location));
            }
            else
            {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float radius = location.getRadius();
                // chatLocation gets its address from getLocAddress, the address field from
                // getAddress, and the popup from getAddrStr, so the three strings can differ.
                String address = CustomerToolKit.getLocAddress(location);
                chatLocation = new ChatLocation(latitude, longitude, radius,
                        address);
                this.address = CustomerToolKit.getAddress(location);
                double pointLat = location.getLatitude();
                double pointLong = location.getLongitude();
                LatLng point = new LatLng(pointLat, pointLong);
                setOverLay(point, location.getAddrStr(), location.getRadius());
                dingweiWindow = new InfoWindow(mPopOverlay, point,
                        (int) -(proportion.screenH * 0.04));
                setDingweiMark(point);
                try
                {
                    baiduMap.showInfoWindow(dingweiWindow);
                    show = true;
                    // If either app flag is set, the map is not panned; the info window is only
                    // shown again.
                    if (app.isLocViewRun() || app.isCheckListLocViewRun())
                    {

                        baiduMap.showInfoWindow(dingweiWindow);
                    }
                    else
                    {
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLng(point);
                        baiduMap.animateMapStatus(u);
                    }
                    // Also reverse-geocodes the fix on mSearch. The shared listener then fills the
                    // POI list and selects its first entry.
                    if (mSearch != null)
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(point));

                    // Stops the client after the first valid fix, ending the 4-second periodic
                    // updates. A throw above skips this stop.
                    position.stop();
                }
                catch (Throwable e)
                {
                    return;
                }
            }

        }
    }

    /**
     * Keeps a single marker: the old overlay is removed and a new draggable one with z-index -1 is
     * added at the point. Exceptions are swallowed, which leaves the previous marker state in
     * place.
     */
    public void setDingweiMark(LatLng llmark)
    {
        try
        {
            if (dingweiMarker == null)
            {
                ooA = new MarkerOptions().position(llmark)
                        .icon(dingweiBitmap).zIndex(-1).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(ooA);
            }
            else
            {
                dingweiMarker.remove();
                ooA = new MarkerOptions().position(llmark)
                        .icon(dingweiBitmap).zIndex(-1).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(ooA);
            }
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Listener for one map tap. It keeps the tapped coordinate and uses that, not the geocoder's
     * location, for the selection.
     */
    class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener
    {
        private LatLng latLng;

        public MyOnGetGeoCoderResultListener(LatLng latLng)
        {
            this.latLng = latLng;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0)
        {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
        {
            // A failed lookup shows a network toast and leaves the selection unchanged.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR)
            {
                T.showLong(CustfLocationActivity.this,
                        "无法获取地址，请检查您的网络!");
                return;
            }
            // Writes the activity's address field, not a local variable.
            address = result.getAddress();
            if (address != null)
            {
                // A tapped point has no measured accuracy, so 0 is stored.
                chatLocation = new ChatLocation(latLng.latitude,
                        latLng.longitude, 0f, address);
                double pointLat = latLng.latitude;
                double pointLong = latLng.longitude;
                LatLng point = new LatLng(pointLat, pointLong);
                setOverLay(point, address, 0f);
                dingweiWindow = new InfoWindow(mPopOverlay, point,
                        (int) -(proportion.screenH * 0.04));
                setDingweiMark(point);
                try
                {
                    baiduMap.showInfoWindow(dingweiWindow);
                    show = true;
                    // Pans the map only when neither app flag is set, as in setLocInfo.
                    if (app.isLocViewRun() || app.isCheckListLocViewRun())
                    {

                        baiduMap.showInfoWindow(dingweiWindow);
                    }
                    else
                    {
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLng(point);
                        baiduMap.animateMapStatus(u);
                    }
                }
                catch (Throwable e)
                {
                    return;
                }
            }
        }
    }

    /**
     * Fills the shared popup view with a fixed "selected position" label and the given address.
     * The accuracy argument is not displayed.
     */
    private void setOverLay(LatLng latLng, String address, float accuracy)
    {
        TextView accuracyView = (TextView) mPopOverlay
                .findViewById(R.id.map_popup_view_accrucy);
        TextView addrView = (TextView) mPopOverlay
                .findViewById(R.id.map_popup_view_addr);
        accuracyView.setVisibility(View.VISIBLE);
        accuracyView.setText("选中位置");
        // A null or blank address hides the address line entirely.
        if (address == null || address.trim().length() == 0)
            addrView.setVisibility(View.GONE);
        else
        {
            String addrstr = "";
            try
            {
                // Every comma is removed, so "A,B,C" is shown as "ABC". If replacement throws, the
                // raw text is kept.
                addrstr = address.replaceAll(",", "");
            }
            catch (Throwable e)
            {
                addrstr = address;
            }

            addrView.setVisibility(View.VISIBLE);
            addrView.setText(addrstr);
            addrView.setGravity(Gravity.CENTER);
            final TextPaint textPaint = addrView.getPaint();
            final String textStr = addrView.getText().toString();
            // Measures the rendered width of the text. If it exceeds 80% of the screen width (864
            // px on a 1080 px screen), the view may wrap and its width is capped at that value.
            final int textLen = (int) textPaint.measureText(textStr);
            if (textLen > (int) (proportion.screenW * 0.8))
            {
                addrView.setSingleLine(false);
                addrView.getLayoutParams().width = (int) (proportion.screenW * 0.8);
            }
        }
    }

    /**
     * Rebinds a new adapter over suglist, selects entry 0 and opens the list panel. It needs a
     * non-empty suglist, or get(0) throws.
     */
    public void showSelectDateView()
    {
        showList = true;
        adapter = new CustfAddressAdaper(this, suglist);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setMark(suglist.get(0));
        dialogLay.setVisibility(View.VISIBLE);
    }

    /**
     * Makes location the current selection returned by save, moves the marker and popup there, and
     * pans the map unless an app flag is set.
     */
    public void setMark(ChatLocation location)
    {
        chatLocation = location;
        double pointLat = location.getLatitude();
        double pointLong = location.getLongitude();
        LatLng point = new LatLng(pointLat, pointLong);
        setOverLay(point, location.getAddress(), 0f);
        dingweiWindow = new InfoWindow(mPopOverlay, point,
                (int) -(proportion.screenH * 0.04));
        setDingweiMark(point);
        try
        {
            baiduMap.showInfoWindow(dingweiWindow);
            show = true;
            if (app.isLocViewRun() || app.isCheckListLocViewRun())
            {
                baiduMap.showInfoWindow(dingweiWindow);
            }
            else
            {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                baiduMap.animateMapStatus(u);
            }
        }
        catch (Throwable e)
        {
            return;
        }
    }

    /**
     * Map taps set the selection through reverse geocoding; taps on POI labels are ignored.
     */
    private class MapOnclick implements BaiduMap.OnMapClickListener
    {
        @Override
        public void onMapPoiClick(MapPoi arg0)
        {
        }

        @Override
        public void onMapClick(LatLng point)
        {
            // A tap sends two reverse requests for the same point: one on the shared mSearch,
            // which refills the list, and one on a fresh per-tap geocoder whose listener remembers
            // the point.
            LatLng ll = new LatLng(point.latitude,
                    point.longitude);
            if (mSearch != null)
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ll));
            getGeoCoderResultListener = new MyOnGetGeoCoderResultListener(
                    point);
            // The previous tap's geocoder is destroyed before a new one is created, so only one
            // exists at a time.
            if (mapClickSearch != null) {
                mapClickSearch.destroy();
            }
            mapClickSearch = GeoCoder.newInstance();
            Helper.hideInputMethod(CustfLocationActivity.this, searchBox);
            mapClickSearch
                    .setOnGetGeoCodeResultListener(getGeoCoderResultListener);
            mapClickSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(ll));
        }
    }

    /**
     * Created with the activity on its thread. stopLocAnim is a single instance so removeCallbacks
     * can cancel the pending timeout.
     */
    private Handler outOfTimeHandler = new Handler();
    private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();

    // 定位超时后停止定位动画
    private class OutOfTime2StopLocAnim implements Runnable
    {
        @Override
        public void run()
        {
            stopLocProgressAnimation();
            locBtn.setClickable(true);
        }
    }

    /**
     * Receives fixes from LocationListener and applies them through runOnUiThread, because
     * setLocInfo changes views.
     */
    public class RefreshLocation implements
            LocationListener.RefreshLocationListener
    {
        @Override
        public void onRefreshMap(final BDLocation location,
                final String addrStr)
        {
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    setLocInfo(location, addrStr);

                }
            });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 退出监听
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back with the POI list open only closes the list. Otherwise the activity finishes with
        // the slide-out transition, and false is returned for the back key.
        if (showList)
        {
            dialogLay.setVisibility(View.GONE);
            searchBtn.setText("搜索");
            showList = false;
        }
        else
        {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return false;
    }
}
