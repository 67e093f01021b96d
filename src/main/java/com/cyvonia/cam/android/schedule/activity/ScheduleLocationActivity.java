/*
 * Lets the user pick a place on a Baidu map and hands it back to the caller as a ChatLocation plus
 * an address string in the result intent. onCreate reads the intent extras, then builds the
 * geocoder, views, map, marker bitmap and location client, in that order. The starting view comes
 * from the extras: given coordinates are marked, a given address is geocoded, and otherwise the
 * device is located. A device fix, an address search and a map tap each end by moving the single
 * marker and its popup and by overwriting the shared chatLocation and address fields. Save returns
 * whatever those two fields last held. Geocode answers arrive asynchronously in listeners. A
 * search is chained from forward to reverse geocoding, and the resulting POI list fills the
 * drop-down list.
 */
package com.cyvonia.cam.android.schedule.activity;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customerinfo.view.ChooseMapDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class ScheduleLocationActivity extends BaseWatcherActivity {

    public static final int FROM_ASSIGN_VISIT = 1;

    private RelativeLayout body;

    private GeoCoder mSearch;

    private MapView mMapView;

    /**
     * Static, so every instance of this activity shares one client; each initLocation replaces it
     * with a new client bound to the application context, and onDestroy stops it and unregisters
     * mListener.
     */
    private static LocationClient position;

    // 返回按钮
    private RelativeLayout gobacklay;
    // 定位按钮View
    private RelativeLayout locBtn;
    // 定位按钮 Click时旋转的ImageView
    private ImageView locProImage, gobackImg;
    // 保存按钮
    private RelativeLayout saveBtn;
    // 布局位置大小的Helper
    private LayoutProportion proportion;
    // app
    private CAMApp app;
    // 地图指定的位置
    private RelativeLayout mapLay;
    // 搜索框
    private EditText searchBox;
    private TextView searchBtn;
    private RelativeLayout searchLay;
    private RelativeLayout searchOutLay;// 针对与点击搜索框外的区域也能点击

    // 标题栏
    private RelativeLayout titleLay;

    // 定位百度地图实例
    private BaiduMap baiduMap = null;
    // 百度地图定位的Listener
    private LocationListener mListener = null;

    // 定位的动画
    private Animation operatingAnim = null;

    // 创建 弹出View
    private View mPopOverlay = null;

    /**
     * Tracks whether the popup is on screen; marker taps flip it, and every path that shows the
     * popup sets it back to true.
     */
    private boolean show = true;

    private boolean noLoc;

    private RelativeLayout dialogLay;
    private ListView listView;

    /**
     * Returned as "address" on save; setOverLay, setLocInfo and the map-tap listener overwrite it,
     * so it holds whichever of them ran last.
     */
    private String address = "";// 选择的地址
    /**
     * Returned as "location" on save; it stays null if the intent carried none and no fix, search
     * or tap has replaced it yet.
     */
    private ChatLocation chatLocation;

    /**
     * Candidate places from the latest reverse geocode through mSearch, rebuilt from scratch on
     * each successful answer and shown by showSelectDateView.
     */
    private ArrayList<ChatLocation> suglist = null;
    private AddressAdaper adapter;
    /**
     * True while the result list is open; Back reads it to close the list instead of leaving.
     */
    private boolean showList = false;

    private RequestURL res;

    private PoiInfo info;
    private InfoWindow dingweiWindow;
    private Marker dingweiMarker;
    private BitmapDescriptor dingweiBitmap;
    private OverlayOptions overlayOptions;
    /**
     * Only while this is true does the reverse-geocode listener mark and recentre on the first
     * POI; the listener clears it right after, so later reverse geocodes started by a fix or a tap
     * do not repeat that step.
     */
    private boolean isSearch = false;// 是否点了搜索按钮
    private RelativeLayout baffleLay;

    /**
     * Set only when the screen opens with an address and no location, to the address that was
     * geocoded.
     */
    private String searchStr;

    private CustomerInfoDbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_customer_location);

        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        dbHelper = app.getCustomerDbHelper(app.getTenant());
        mPopOverlay = LayoutInflater.from(this).inflate(R.layout.map_popup_view, null);

        // Extras read here: "location" (a serialized ChatLocation), "address", the hide-submit
        // flag, and "back", the label for the back button.
        Intent intent = getIntent();
        hideSubmit = intent.getBooleanExtra(EXTRA_HIDESUBMIT, false);
        chatLocation = (ChatLocation) intent.getSerializableExtra("location");
        address = intent.getStringExtra("address");
        suglist = new ArrayList<ChatLocation>();
        // The order matters: mSearch must exist before initLocation can geocode, mapLay from
        // initView must exist before initMap adds the map, and initOverLay loads the marker bitmap
        // that initLocation may already need through setDingweiMark.
        initSearch();
        initView();// 初始化顶部栏、底部栏、搜索输入框等布局
        initMap();// 初始化百度地图
        initOverLay();// 初始化 覆盖物
        initLocation();// 初始化定位
        initEvent();// 初始化onClickEvent
        // A non-empty "back" extra replaces the back button's label text.
        String back = getIntent().getStringExtra("back");
        if (!TextUtils.isEmpty(back))
            ((TextView) findViewById(R.id.location_goback_text)).setText(back);
        // The superclass onCreate runs last, after every view and listener above is already in
        // place.
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {

        // 搜索框输入监听
        searchBox.addTextChangedListener(new TextWatcher() {
            // The clear icon is shown only while the box holds at least one character.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() <= 0) {
                    delImg.setVisibility(View.GONE);
                } else {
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

        // 搜索按钮listener
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set before the geocode starts, so the reverse-geocode answer that follows knows
                // it belongs to a search.
                isSearch = true;
                // The button label doubles as the mode: "搜索" (search) starts a geocode and
                // switches the label to "取消" (cancel); any other label cancels, hides the list and
                // resets to search.
                if (searchBtn.getText().toString().equals("搜索")) {
                    String address = searchBox.getText().toString().trim();
                    searchBtn.setText("取消");
                    // Runs asynchronously; the answer comes back in listener, which chains a
                    // reverse geocode to get the POI list.
                    mSearch.geocode(new GeoCodeOption().address(address).city(""));
                } else {
                    isSearch = false;
                    searchBtn.setText("搜索");
                    dialogLay.setVisibility(View.GONE);
                }

                // The keyboard is hidden in both branches.
                Helper.hideInputMethod(ScheduleLocationActivity.this, searchBox);
            }
        });

        // 定位listener
        locBtn.setOnClickListener(new mapLocListener());

        // 返回listener
        gobacklay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 保存listener
        saveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Returns the current chatLocation and address as they stand; nothing here checks
                // that a place was chosen.
                Intent data = new Intent();
                data.putExtra("location", chatLocation);
                data.putExtra("address", address);

                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // 清空editText
        delImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this clear icon again.
                searchBox.setText("");
            }
        });

        // 点击搜索框时隐藏结果列表
        searchBox.setOnClickListener(new OnClickListener() {

            // A tap on the box and the box gaining focus both put the button back into search mode
            // and hide the list; showList is not touched here.
            @Override
            public void onClick(View v) {
                searchBtn.setText("搜索");
                dialogLay.setVisibility(View.GONE);
            }
        });

        searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchBtn.setText("搜索");
                    dialogLay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * listener is a field initialized when the instance is built, so it is already set when this
     * runs from onCreate.
     */
    private void initSearch() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Handles the search chain: a forward geocode turns the typed address into coordinates, and
     * the reverse geocode of those coordinates returns the nearby POIs.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // On a failed or empty forward geocode the search is dropped and the device location
            // is requested instead, without the button animation.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                // 有错误或没有结果
                isSearch = false;
                hideDialogLay();

                startLoc(false);
                return;
            }

            // When the result carries no coordinates, no reverse geocode starts and the search
            // state is left as it was.
            if (result.getLocation() != null)
                // geo检索结果就是经纬度 ，需要用于反地理编码
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(result.getLocation()));
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                // 有错误或没有结果
                isSearch = false;
                hideDialogLay();
                Toast.makeText(ScheduleLocationActivity.this, "没有检索到结果  ",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The previous candidates are dropped before the new answer is copied in.
            suglist.clear();

            if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                for (int i = 0; i < result.getPoiList().size(); i++) {
                    info = result.getPoiList().get(i);
                    // Only the first POI, and only when a search started this chain, gets the
                    // marker, the popup and the delayed recentre.
                    if (i == 0 && isSearch) {
                        setOverLay(info.location, info.address, 0);

                        setDingweiMark(info.location);

                        dingweiWindow = new InfoWindow(mPopOverlay, info.location, -(int) (proportion.screenH * 0.04));

                        baiduMap.showInfoWindow(dingweiWindow);
                        final LatLng firstLocation = info.location;
                        // Re-centering waits 300 ms after the popup is shown, on this first POI.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(firstLocation);
                                baiduMap.animateMapStatus(mMapStatusUpdate);
                            }
                        }, 300);

                        isSearch = false;
                    }

                    // Each POI becomes a ChatLocation with accuracy 0, its address and its name.
                    double lat = info.location.latitude;
                    double lon = info.location.longitude;
                    float acc = 0;
                    String addr = info.address;
                    ChatLocation loc = new ChatLocation(lat, lon, acc, addr);
                    loc.setName(info.name);
                    suglist.add(loc);
                }

                // Opens the list and marks suglist's first entry through setMark, so chatLocation
                // and address now point at that POI. This branch always has at least one entry,
                // which showSelectDateView relies on.
                showSelectDateView();
            } else {
                isSearch = false;
                hideDialogLay();

                Toast.makeText(ScheduleLocationActivity.this, "没有检索到结果  ",
                        Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * Resets the same list state that the Back key resets.
     */
    public void hideDialogLay() {
        dialogLay.setVisibility(View.GONE);
        searchBtn.setText("搜索");
        showList = false;
    }

    /**
     * 初始化布局
     */
    private void initView() {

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
        // 地图定位 定位按钮
        locBtn = (RelativeLayout) findViewById(R.id.mapcheck_dingwei_btn);
        // 地图定位 搜索框
        searchBox = (EditText) findViewById(R.id.search_box_edt);
        searchBtn = (TextView) findViewById(R.id.search_btn);// 搜索按钮
        gobackImg = (ImageView) findViewById(R.id.location_goback_icon);
        locProImage = (ImageView) findViewById(R.id.mapcheck_dingwei_progress);
        delImg = (ImageView) findViewById(R.id.search_delete);

        // With the hide-submit flag the screen only displays a place: save, the search bar and the
        // locate button are all hidden.
        if (hideSubmit) {
            saveBtn.setVisibility(View.GONE);
            searchOutLay.setVisibility(View.GONE);
            locBtn.setVisibility(View.GONE);
        }

        // The result list is built in code and fills dialogLay; setCacheColorHint(0) makes its
        // scroll cache transparent.
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        dialogLay.addView(listView, Helper.fillparent);

        // All sizes come from the app's LayoutProportion, so they scale with the screen.
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);

        /** 定位按钮 */
        Helper.setHeightAndWidth(locBtn, proportion.mapCheckLocBtnH, proportion.mapCheckLocBtnH * 72 / 76);
        Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH / 2, proportion.mapCheckLocBtnH / 2);

        /** 搜索框 */
        searchOutLay.getLayoutParams().height = proportion.searchH;

        // The inner search box is 80% of the bar height, e.g. 100 gives 80, and the search button
        // is as wide as the bar is high.
        searchLay.getLayoutParams().height = (int) (proportion.searchH * 0.8);
        searchBtn.getLayoutParams().width = proportion.searchH;

        // The result list takes half of the layout height.
        dialogLay.getLayoutParams().height = (int) (proportion.layoutH * 0.5);
    }

    /**
     * A single runnable instance is kept so removeCallbacks can find and cancel the pending
     * timeout.
     */
    private Handler outOfTimeHandler = new Handler();
    private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();

    /**
     * 开始定位动画
     */
    private void startLocProgressAnimation() {
        // Swaps the button background while the spinner shows; stopLocProgressAnimation restores
        // it.
        locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
        locProImage.setVisibility(View.VISIBLE);
        locProImage.startAnimation(operatingAnim);

        // Cancelling first means a repeated start restarts the 20 s timeout instead of queueing a
        // second one.
        outOfTimeHandler.removeCallbacks(stopLocAnim);
        outOfTimeHandler.postDelayed(stopLocAnim, 20000);// (当超过指定时间未定位到时 停止动画)
    }

    /**
     * Fires 20 s after the animation starts if no fix has stopped it, and re-enables the locate
     * button that startLoc disabled.
     */
    private class OutOfTime2StopLocAnim implements Runnable {

        @Override
        public void run() {
            stopLocProgressAnimation();
            locBtn.setClickable(true);
        }
    }

    /**
     * 停止定位动画
     */
    private void stopLocProgressAnimation() {
        locProImage.clearAnimation();
        locProImage.setVisibility(View.GONE);
        locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
    }

    /**
     * 初始化 地图
     */
    public void initMap() {
        CAMLog.v("respone", "初始化baiduMap");
        BaiduMapOptions msp = new BaiduMapOptions();
        msp.overlookingGesturesEnabled(false);// 隐藏Overlooking（俯视）手势
        msp.rotateGesturesEnabled(false);// 禁用旋转手势
        msp.scaleControlEnabled(true);// 显示比例尺
        // The MapView is created in code with these options and added to mapLay below, not
        // inflated from the layout.
        mMapView = new MapView(this, msp);
        mMapView.showZoomControls(false);// 不显示缩放控件
        baiduMap = mMapView.getMap();

        // The initial zoom level is 16.
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.zoomTo(16.0f);
        baiduMap.setMapStatus(mMapStatusUpdate);

        mapLay.addView(mMapView);
        baiduMap.setOnMapClickListener(new MapOnclick());
    }

    /**
     * 初始化定位 设置Listener 设置locOption
     */
    public void initLocation() {
        // Turns on the map's my-location layer before the client is configured.
        baiduMap.setMyLocationEnabled(true);
        LocationClientOption locOption = new LocationClientOption();
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locOption.setCoorType("bd09ll");// 设置定位结果类型
        // The client repeats a request every 4000 ms; setLocInfo stops it after the first non-zero
        // fix.
        locOption.setScanSpan(4000);// 设置发起定位请求的间隔时间为4000ms
        locOption.setTimeOut(20);
        locOption.setOpenGps(true);
        // An address is requested because setLocInfo shows getAddrStr and derives the returned
        // address from the fix.
        locOption.setIsNeedAddress(true);

        try {
            // Privacy consent is set on the SDK before the client is constructed.
            LocationClient.setAgreePrivacy(true);
            CAMApp app = CAMApp.getInstance();
            position = new LocationClient(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The linear interpolator makes the spinner rotate at a constant speed.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Fixes travel from the client to LocationListener, then through RefreshLocation to
        // setLocInfo on the UI thread.
        mListener = new LocationListener(this, position);
        mListener.setRefreshLocationistener(new RefreshLocation());

        position.registerLocationListener(mListener);
        position.setLocOption(locOption);

        if (chatLocation == null) {// 没传入固定位置时，有地址则按地址检索，否则定位当前位置
            if (!StringUtil.isEmpty(address)) {
                mSearch.geocode(new GeoCodeOption().address(address).city(""));
                searchStr = address;
            } else {
                startLoc(false);// 打开activity 就进行定位
            }
        } else {
            if (chatLocation != null) {

                // A latitude or longitude of 0 or below counts as no coordinates, so a location
                // passed in as (0, 30) falls through to a fresh fix.
                if (chatLocation.getLatitude() > 0 && chatLocation.getLongitude() > 0) {
                    // 有定位位置坐标点
                    // 如果有chatLaction则为指定位置，地图直接定位到
                    CAMLog.v("respone", "定位到指定位置" + "Latitude()=" + chatLocation.getLatitude() + "Longitude=" + chatLocation.getLongitude());
                    LatLng latLng = new LatLng(chatLocation.getLatitude(), chatLocation.getLongitude());
                    setOverLay(latLng, chatLocation.getAddress(), chatLocation.getAccuracy());
                    dingweiWindow = new InfoWindow(mPopOverlay, latLng, -(int) (proportion.screenH * 0.04));

                    setDingweiMark(latLng);
                    // show is set to match the popup shown below; any error while moving the map
                    // ends initLocation early.
                    try {
                        show = true;
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
                        baiduMap.animateMapStatus(mMapStatusUpdate);
                        baiduMap.showInfoWindow(dingweiWindow);
                    } catch (Throwable e) {
                        return;
                    }
                } else {
                    // 无定位位置坐标点，则尝试定位
                    startLoc(false);// 打开activity 就进行定位
                }

                searchBox.setText(searchStr == null ? null : searchStr);
            }
        }

    }

    /**
     * 初始化 覆盖物
     */
    public void initOverLay() {
        // The marker bitmap is loaded once here and reused by every setDingweiMark call.
        dingweiBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.loc_mark);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Only the current position marker toggles the popup; any marker tap is still
                // consumed by returning true.
                if (marker == dingweiMarker) {
                    if (show) {
                        show = false;
                        baiduMap.hideInfoWindow();
                    } else {
                        baiduMap.showInfoWindow(dingweiWindow);
                        show = true;
                    }
                }
                return true;
            }
        });

    }

    /**
     * 地图点击事件
     */
    private class MapOnclick implements BaiduMap.OnMapClickListener {

        @Override
        public void onMapClick(LatLng point) {
            // The tapped point is reverse-geocoded twice. The mSearch answer fills and opens the
            // candidate list, while the per-tap geocoder below places the marker at the exact
            // tapped point.
            LatLng mappoint = new LatLng(point.latitude, point.longitude);
            if (null != mSearch) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mappoint));
            }
            // The listener keeps this tap's point; an earlier GeoCoder's answer is dropped below.
            getGeoCoderResultListener = new MyOnGetGeoCoderResultListener(point);
            // A fresh GeoCoder is created on every tap, after the previous one is destroyed, and
            // only the latest one is kept in the field.
            if (mapClickSearch != null) {
                mapClickSearch.destroy();
            }
            mapClickSearch = GeoCoder.newInstance();
            Helper.hideInputMethod(ScheduleLocationActivity.this, searchBox);
            mapClickSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener);
            mapClickSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mappoint));
        }

        @Override
        public void onMapPoiClick(MapPoi poi) {
        }
    }

    @Override
    protected void onDestroy() {

        // The client is stopped and its listener unregistered before the geocoders and the map
        // view are released.
        if (position != null) {
            position.stop();
            position.unRegisterLocationListener(mListener);
        }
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
        // The MapView follows the activity's resume and pause, as the map SDK expects.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 设置定位
     */
    private void setLocInfo(BDLocation bdLocation, String arrdstr) {
        // A null fix is ignored, and the spinner keeps running until a later fix or the 20 s
        // timeout.
        if (bdLocation != null) {
            stopLocProgressAnimation();
            locBtn.setClickable(true);
            // A fix at (0, 0) counts as a failure; the warning toast shows only when the app's
            // current view index is 1 and its default check-view setting is on.
            if (Helper.isZero(bdLocation.getLatitude()) && Helper.isZero(bdLocation.getLongitude())) {
                if (app.getCurrentViewIndex() == 1) {
                    if (app.getConfigDefaultCheckView()) {
                        Toast.makeText(ScheduleLocationActivity.this,
                                "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试" + Helper.getErrCode(bdLocation), Toast.LENGTH_LONG).show();
                    }
                }

            } else {

                double latitude = bdLocation.getLatitude();
                double longitude = bdLocation.getLongitude();

                float radius = bdLocation.getRadius();
                String addr = CustomerToolKit.getLocAddress(bdLocation);
                // The fix radius becomes the ChatLocation's accuracy.
                chatLocation = new ChatLocation(latitude, longitude, radius, addr);

                // setOverLay below overwrites address with getAddrStr minus its commas, so this
                // value survives only when getAddrStr is empty.
                address = CustomerToolKit.getAddress(bdLocation);

                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                setOverLay(latLng, bdLocation.getAddrStr(),
                        bdLocation.getRadius());
                dingweiWindow = new InfoWindow(mPopOverlay, latLng, -(int) (proportion.screenH * 0.04));
                setDingweiMark(latLng);
                show = true;
                try {
                    baiduMap.showInfoWindow(dingweiWindow);
                    // The camera is recentred only when neither of the app's location-view flags
                    // is set; otherwise only the popup is shown.
                    if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
                        baiduMap.showInfoWindow(dingweiWindow);
                    } else {
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                                .newLatLng(latLng);
                        baiduMap.animateMapStatus(mMapStatusUpdate);
                    }
                    if (null != mSearch) {
                        // Reverse-geocoding the fix fills the candidate list through listener, and
                        // its first POI then replaces chatLocation and address through setMark.
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                    }
                    // Stopping after the first usable fix keeps the 4000 ms scan from moving the
                    // marker again.
                    position.stop();
                } catch (Throwable e) {
                    return;
                }

            }

        }

    }

    /**
     * 设置 当前定位的mark
     *
     * @param latLng 标记的位置
     */
    public void setDingweiMark(LatLng latLng) {
        try {
            // One marker exists at a time: the first call adds it and later calls remove the old
            // one and add a new one. The marker click handler compares taps against the current
            // dingweiMarker.
            if (null == dingweiMarker) {
                overlayOptions = new MarkerOptions().position(latLng).icon(dingweiBitmap).zIndex(-1).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(overlayOptions);
            } else {
                dingweiMarker.remove();
                overlayOptions = new MarkerOptions().position(latLng).icon(dingweiBitmap).zIndex(-1).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(overlayOptions);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * 设置弹出框的内容 //标题+详细地址
     */
    private void setOverLay(LatLng latLng, String addStr, float accuracy) {

        // Fills the one shared popup view that every InfoWindow wraps; the title is always "位置"
        // (location).
        TextView accruTextView = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_accrucy);
        TextView addrTextView = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_addr);
        accruTextView.setVisibility(View.VISIBLE);
        accruTextView.setText("位置");

        // A null or blank address hides the address line and leaves the address field unchanged.
        if (addStr == null || addStr.trim().length() == 0) {
            addrTextView.setVisibility(View.GONE);
        } else {
            try {
                // Commas are stripped before display and storage, e.g. "A,B" becomes "AB".
                addStr = addStr.replaceAll(",", "");
            } catch (Throwable t) {
            }

            address = addStr;

            addrTextView.setVisibility(View.VISIBLE);

            addrTextView.setText(addStr);
            addrTextView.setGravity(Gravity.CENTER);
            int lenth = (int) addrTextView.getPaint().measureText(
                    addrTextView.getText().toString());
            // Text wider than 80% of the screen wraps at that width, e.g. 864 px on a 1080 px wide
            // screen.
            if (lenth > (int) (proportion.screenW * 0.8)) {
                addrTextView.setSingleLine(false);
                addrTextView.getLayoutParams().width = (int) (proportion.screenW * 0.8);
            }

        }
    }

    // 刷新定位
    public class RefreshLocation implements
            LocationListener.RefreshLocationListener {

        @Override
        public void onRefreshMap(final BDLocation bdLocation, final String arrdstr) {

            // setLocInfo changes views, so the fix is handed to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLocInfo(bdLocation, arrdstr);
                }
            });
        }
    }

    /**
     * A new adapter is built each time. The caller must ensure suglist is non-empty, because its
     * first entry is marked immediately.
     */
    public void showSelectDateView() {
        showList = true;
        adapter = new AddressAdaper(ScheduleLocationActivity.this, app, suglist);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setMark(suglist.get(0));
        dialogLay.setVisibility(View.VISIBLE);
    }

    /**
     * Makes loc the selected place. chatLocation is replaced outright, but address changes only
     * when loc has a non-blank address, through setOverLay.
     */
    public void setMark(ChatLocation loc) {
        chatLocation = loc;
        double latitude = loc.getLatitude();
        double longitude = loc.getLongitude();

        LatLng latLng = new LatLng(latitude, longitude);
        setOverLay(latLng, loc.getAddress(), 0);
        dingweiWindow = new InfoWindow(mPopOverlay, latLng, -(int) (proportion.screenH * 0.04));
        setDingweiMark(latLng);

        try {

            baiduMap.showInfoWindow(dingweiWindow);
            show = true;
            if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
                baiduMap.showInfoWindow(dingweiWindow);
            } else {
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                        .newLatLng(latLng);
                baiduMap.animateMapStatus(mMapStatusUpdate);
            }
        } catch (Throwable t) {
        }
    }

    private class mapLocListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Passing true makes a granted request show the spinner and lock the button until a
            // fix or the 20 s timeout.
            startLoc(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Keys other than Back get the default handling. Back first closes an open result list,
        // and only a second press leaves; false is returned for it.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (showList) {
            dialogLay.setVisibility(View.GONE);
            searchBtn.setText("搜索");
            showList = false;
        } else {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return false;
    }

    private ImageView delImg;

    private final String[] locPermissions = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Asks for coarse and fine location. Once granted, the client starts and its fixes reach
     * setLocInfo; when denied, nothing starts and a dialog offers to open the permission settings
     * with request code 1024.
     */
    private void startLoc(final boolean isLocBtn) {
        Helper.getPermission(this, locPermissions, new PermissionManager.PermissionsListener() {

            @Override
            public void onPermissionGranted() {
                if (isLocBtn) {
                    startLocProgressAnimation();
                    locBtn.setClickable(false);
                }
                position.start();
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> denyPermissions) {
                super.onPermissionDenied(denyPermissions);
                final CustomDialog mDialog = new CustomDialog(ScheduleLocationActivity.this);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                mDialog.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobileSettingUtil.gotoPermissionSettings(ScheduleLocationActivity.this, 1024);
                        mDialog.dismiss();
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

        });
    }

    private MyOnGetGeoCoderResultListener getGeoCoderResultListener;

    private GeoCoder mapClickSearch;

    /**
     * Keeps the tapped point and uses those coordinates for the marker, not the geocoder's, so the
     * marker sits exactly where the user tapped. Only the reverse-geocode callback acts.
     */
    class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        private LatLng latLng;

        public MyOnGetGeoCoderResultListener(LatLng latLng) {
            super();
            this.latLng = latLng;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(ScheduleLocationActivity.this,
                        "无法获取地址，请检查您的网络!", Toast.LENGTH_LONG)
                        .show();
                return;
            } else {
                // address is assigned before the null check, so a null address from the result
                // also clears the field and leaves the marker where it was.
                address = result.getAddress();
                if (address != null) {
                    // A tapped point has no accuracy, so 0 is stored.
                    chatLocation = new ChatLocation(latLng.latitude, latLng.longitude, 0, address);
                    LatLng mlatLng = new LatLng(latLng.latitude, latLng.longitude);
                    setOverLay(mlatLng, address, 0);
                    dingweiWindow = new InfoWindow(mPopOverlay, mlatLng, -(int) (proportion.screenH * 0.04));
                    setDingweiMark(mlatLng);

                    try {
                        baiduMap.showInfoWindow(dingweiWindow);
                        show = true;
                        if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
                            baiduMap.showInfoWindow(dingweiWindow);
                        } else {
                            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                                    .newLatLng(mlatLng);
                            baiduMap.animateMapStatus(mMapStatusUpdate);
                        }
                    } catch (Throwable t) {
                    }
                }
            }
        }
    }

    /**
     * Intent key for the flag that hides save, search and locate; onCreate reads it with a default
     * of false.
     */
    public static final String EXTRA_HIDESUBMIT = "extra_hidesubmit";
    private boolean hideSubmit = false;

    private void showMapDialog() {
        // The first call creates the chooser, shows it at the bottom and then widens it to the
        // display width; later calls only show it again.
        if (goNavMap == null) {
            //初始化地图页面
            goNavMap = new ChooseMapDialog(this, R.style.Dialog, goNavMapHandler);

            final Window window = goNavMap.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.selectdatestyle);
            goNavMap.show();
            //根据显示内容再调整宽度
            WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = goNavMap.getWindow().getAttributes();
            p.gravity = Gravity.BOTTOM;
            p.width = d.getWidth();
            window.setAttributes(p);
        } else {
            goNavMap.show();
        }
    }

    private ChooseMapDialog goNavMap = null;
    /**
     * msg.what is passed to goNav as the chosen option. A chatLocation at (0, 0) gets a prompt to
     * fetch the position again instead of navigation.
     */
    private Handler goNavMapHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (Helper.isZero(chatLocation.getLatitude())
                    && Helper.isZero(chatLocation.getLongitude())) {
                T.showShort(ScheduleLocationActivity.this,
                        "请重新获取位置再尝试");
            } else {
                goNavMap.goNav(msg.what, chatLocation.getLatitude(),
                        chatLocation.getLongitude(), address);
            }
            return false;
        }
    });
}
