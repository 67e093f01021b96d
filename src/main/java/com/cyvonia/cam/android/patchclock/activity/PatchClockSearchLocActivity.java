/*
 * Lets the user pick a location on a Baidu map by a location fix, an address search or a tap on
 * the map, and returns it as a CheckLoc when the save button is pressed. The chosen point lives in
 * chatLocation. It is set from the intent's starting CheckLoc, then overwritten by setLocInfo, the
 * per-tap reverse geocode listener and setMark, and the save handler reads it. Each of these paths
 * fills the shared popup view with setOverLay, builds an InfoWindow from it and moves the single
 * marker with setDingweiMark. Address search goes through mSearch: a forward geocode whose result
 * is reverse geocoded, with the nearby POIs filling suglist and the dropdown list.
 */
package com.cyvonia.cam.android.patchclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.patchclock.adapter.AddressAdaper;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * Holds all map, search and location state as instance fields, except the LocationClient, which is
 * static.
 */
public class PatchClockSearchLocActivity extends BaseWatcherActivity {
    /**
     * 初始位置（CheckLoc），用于初始化定位的点
     */
    public static final String EXTRA_CHECK_LOC = "extra_check_loc";

    /**
     * Boolean extra, false when absent; when true both the save button and the search bar row are
     * shown, otherwise both are gone.
     */
    public static final String EXTRA_SHOW_SAVEBTN = "extra_show_savebtn";
    /**
     * 是否显示定位按钮
     */
    public static final String EXTRA_SHOW_LOC = "extra_show_loc";

    /**
     * Title text for the marker popup; onCreate falls back to the built-in title when it is
     * missing or empty.
     */
    public static final String EXTRA_POP_TITLE = "extra_pop_title";
    private CAMApp app;
    private RelativeLayout body;
    private RelativeLayout titleLay;
    private RelativeLayout gobacklay;//返回键的布局
    private ImageView gobackImg;//返回键的图片
    private RelativeLayout mapLay;
    private MapView mMapView;
    private RelativeLayout locBtn;
    private ImageView locProImage;//点击定位时动画显示
    private RelativeLayout baffleLay;
    private BaiduMap baiduMap = null;
    /**
     * Static, so one LocationClient reference is shared by every instance of this activity;
     * initLocation replaces it and onDestroy stops it.
     */
    private static LocationClient position;
    private LocationListener mListener = null;
    private Animation operatingAnim = null;
    /**
     * The marker added by setDingweiMark; each call replaces it, and the marker click handler
     * compares clicked markers against it by reference.
     */
    private Marker dingweiMarker;
    private BitmapDescriptor dingweiBitmap;
    /**
     * One popup view reused for every InfoWindow; setOverLay rewrites its texts before each window
     * is built from it.
     */
    private View mPopOverlay = null;
    private InfoWindow dingweiWindow;
    /**
     * Tracks whether the InfoWindow is shown, so a tap on the marker can toggle it.
     */
    private boolean show = true;
    private OverlayOptions ooA;
    private String address = "";
    private LayoutProportion proportion;
    /**
     * Suggestions from the latest successful reverse geocode through mSearch, shown by the
     * dropdown list.
     */
    private ArrayList<ChatLocation> suglist = null;
    /**
     * True while the result list is open; Back then closes the list instead of finishing.
     */
    private boolean showList = false;
    private RelativeLayout dialogLay;
    private EditText searchBox;
    private ImageView delImg;
    private TextView searchBtn;
    /**
     * Set by the search button so the next reverse geocode reply through the shared listener pins
     * its first POI; cleared after that or on any failure reply.
     */
    private boolean isSearch = false;
    private RequestURL res;
    private CustomerInfoDbHelper dbHelper;
    private PoiInfo info;
    private ListView listView;
    private AddressAdaper adapter;
    private Button zoomIn = null;// 放大地图按钮
    private Button zoomOut = null;// 缩小地图按钮
    /**
     * Last zoom level seen by the zoom buttons; a click that leaves the level unchanged skips the
     * background updates.
     */
    private float lastZoom = 0;
    private boolean isShowLocBtn;
    private String popTitle;
    /**
     * Point the save button returns; null until a starting location, a fix, a map tap or setMark
     * supplies one.
     */
    private ChatLocation chatLocation;
    private RelativeLayout saveBtn;
    private boolean showSaveBtn = false;
    private RelativeLayout searchLay;
    private RelativeLayout searchOutLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_patcheck_search_location);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        dbHelper = app.getCustomerDbHelper(app.getTenant());
        mPopOverlay = LayoutInflater.from(this).inflate(
                R.layout.map_popup_view, null);
        // A starting CheckLoc becomes chatLocation with accuracy 0, so initLocation can show it
        // instead of starting a live fix.
        Intent mIntent = getIntent();
        CheckLoc loc = (CheckLoc) mIntent
                .getSerializableExtra(EXTRA_CHECK_LOC);
        if (loc != null) {
            chatLocation = new ChatLocation(loc.getLat(), loc.getLng(), 0,
                    loc.getAddress());
        }
        showSaveBtn = mIntent.getBooleanExtra(EXTRA_SHOW_SAVEBTN, false);
        isShowLocBtn = mIntent.getBooleanExtra(EXTRA_SHOW_LOC, true);
        popTitle = mIntent.getStringExtra(EXTRA_POP_TITLE);
        if (TextUtils.isEmpty(popTitle)) {
            popTitle = "补签位置";
        }
        suglist = new ArrayList<ChatLocation>();
        // The order matters: initView reads proportion and isShowLocBtn, initMap creates baiduMap
        // for initOverLay and initLocation, and initEvent wires listeners onto views found in
        // initView.
        initSearch();
        initView();
        initMap();
        initOverLay();
        initLocation();
        initEvent();

        if (showSaveBtn) {
            saveBtn.setVisibility(View.VISIBLE);
            searchOutLay.setVisibility(View.VISIBLE);
        } else {
            saveBtn.setVisibility(View.GONE);
            searchOutLay.setVisibility(View.GONE);
        }
        super.onCreate(savedInstanceState);
    }

    private void initEvent() {
        // 输入内容变化时显示或隐藏删除按钮
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The delete icon is visible only while the box holds text.
                if (s.length() <= 0) {
                    delImg.setVisibility(View.GONE);
                } else {
                    delImg.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                PatchClockUtil.hideKeyBoard(searchBox);
                // isSearch is set before the label check, so a cancel tap sets it and clears it
                // again at once.
                isSearch = true;
                // The button label doubles as state: the search label starts a forward geocode and
                // switches to the cancel label, and any other label closes the result list.
                if (searchBtn.getText().toString().equals("搜索")) {
                    String address = searchBox.getText().toString().trim();
                    searchBtn.setText("取消");
                    // The geocode reply goes to listener, which reverse geocodes the found point;
                    // the POI list of that second reply fills the dropdown.
                    mSearch.geocode(new GeoCodeOption().address(address).city(
                            ""));
                } else {
                    isSearch = false;
                    searchBtn.setText("搜索");
                    dialogLay.setVisibility(View.GONE);
                }
                Helper.hideInputMethod(PatchClockSearchLocActivity.this,
                        searchBox);
            }
        });

        locBtn.setOnClickListener(new mapLocListener());
        // 返回键点击事件
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PatchClockUtil.hideKeyBoard(searchBox);
                finish();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                PatchClockUtil.hideKeyBoard(searchBox);
                // Saving needs a point with a non-empty address; otherwise a toast is shown and
                // the activity stays open.
                if(chatLocation==null||StringUtil.isEmpty(chatLocation.getAddress())){
                    T.showLong(PatchClockSearchLocActivity.this, "未获取到有效位置");
                    return;
                }
                CheckLoc loc = new CheckLoc();
                loc.setLng(chatLocation.getLongitude());
                loc.setLat(chatLocation.getLatitude());
                loc.setAddress(chatLocation.getAddress());
                Intent intent = new Intent();
                // Result key for the caller; the CheckLoc copies longitude, latitude and address
                // from chatLocation.
                intent.putExtra("extra_loc", loc);
                PatchClockSearchLocActivity.this.setResult(
                        Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        // 删除搜索内容
        delImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchBox.setText("");
            }
        });
        // 编辑框点击事件
        searchBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the box resets the button to search and hides any open list, so the next
                // button tap searches again.
                searchBtn.setText("搜索");
                dialogLay.setVisibility(View.GONE);
            }
        });
        // 编辑框焦点事件
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same reset as the click handler, done only on gaining focus.
                if (hasFocus) {
                    searchBtn.setText("搜索");
                    dialogLay.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Shared listener for mSearch, which address search, map taps and location fixes all use. Each
     * failure path clears isSearch and closes the list before the toast.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                isSearch = false;
                hideDialogLay();
                Toast.makeText(PatchClockSearchLocActivity.this, "没有检索到结果  ",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // A forward geocode that has a location chains into a reverse geocode so the reply
            // carries a POI list; a null location ends here with no message.
            if (result.getLocation() != null) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(result
                        .getLocation()));
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                isSearch = false;
                hideDialogLay();
                Toast.makeText(PatchClockSearchLocActivity.this, "没有检索到结果  ",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The list is cleared before the empty check, so an empty reply leaves no stale
            // entries behind.
            suglist.clear();
            if (result.getPoiList() == null || result.getPoiList().size() <= 0) {
                isSearch = false;
                hideDialogLay();
                Toast.makeText(PatchClockSearchLocActivity.this, "没有检索到结果  ",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Each POI becomes a ChatLocation with accuracy 0 and its name set; only while
            // isSearch is true does the first one also move the marker and popup. Example: a
            // search returning five POIs pins POI 0, clears isSearch and lists all five.
            for (int i = 0; i < result.getPoiList().size(); ++i) {
                info = result.getPoiList().get(i);
                // 获取经纬度
                if (i == 0 && isSearch) {
                    setOverLay(info.location, info.address, 0);
                    setDingweiMark(info.location);
                    dingweiWindow = new InfoWindow(mPopOverlay, info.location,
                            -30);
                    baiduMap.showInfoWindow(dingweiWindow);
                    // 移动地图到第一个结果的经纬度中心点
                    final LatLng firstLocation = info.location;
                    // Centering on the first POI is posted 300 ms later through a new Handler on
                    // this thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MapStatusUpdate u5 = MapStatusUpdateFactory
                                    .newLatLng(firstLocation);
                            baiduMap.animateMapStatus(u5);
                        }
                    }, 300);
                    isSearch = false;
                }
                // This local shadows the field, so the chatLocation that save reads is left
                // unchanged here; setMark is the method that assigns the field for a chosen
                // ChatLocation.
                ChatLocation chatLocation = new ChatLocation(
                        info.location.latitude, info.location.longitude, 0,
                        info.address);
                chatLocation.setName(info.name);
                suglist.add(chatLocation);
            }
            // The list opens after map taps and location fixes too, where isSearch is false and
            // only the list changes.
            showSelectDateView();
        }
    };
    private GeoCoder mSearch;

    private void initSearch() {

        // mSearch must exist before the search button or setLocInfo use it; onDestroy destroys it.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * 隐藏listView布局
     */
    public void hideDialogLay() {
        // 隐藏搜索栏
        dialogLay.setVisibility(View.GONE);
        searchBtn.setText("搜索");
        // Clearing showList makes Back finish the activity again rather than close the list.
        showList = false;
    }

    private void initView() {
        body = (RelativeLayout) findViewById(R.id.body_lay);
        mapLay = (RelativeLayout) findViewById(R.id.location_map_lay);
        searchLay=(RelativeLayout) findViewById(R.id.search_box_lay);
        searchOutLay=(RelativeLayout) findViewById(R.id.search_box_out_lay);
        // 初始化搜搜索栏布局
        dialogLay = (RelativeLayout) findViewById(R.id.address_dialog_body);
        titleLay = (RelativeLayout) findViewById(R.id.location_top);
        gobacklay = (RelativeLayout) findViewById(R.id.location_goback);
        saveBtn = (RelativeLayout) findViewById(R.id.location_submit);
        baffleLay = (RelativeLayout) findViewById(R.id.location_baffle_layer);
        locBtn = (RelativeLayout) findViewById(R.id.mapcheck_dingwei_btn);
        searchBox = (EditText) findViewById(R.id.search_box_edt);
        searchBtn = (TextView) findViewById(R.id.search_btn);
        gobackImg = (ImageView) findViewById(R.id.location_goback_icon);
        locProImage = (ImageView) findViewById(R.id.mapcheck_dingwei_progress);
        delImg = (ImageView) findViewById(R.id.search_delete);
        // 获取缩放按钮contorl
        zoomIn = (Button) findViewById(R.id.btn_main_zoomIn);
        zoomOut = (Button) findViewById(R.id.btn_main_zoomOut);

        // The list view is built in code and fills dialogLay; showSelectDateView gives it an
        // adapter.
        listView = new ListView(this);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        dialogLay.addView(listView, Helper.fillparent);

        // 总体布局算高度
        titleLay.getLayoutParams().height = (int) (proportion.titleH);
        // 返回键图片的高
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        // 定位定位按钮的宽高
        Helper.setHeightAndWidth(locBtn, proportion.mapCheckLocBtnH,
                (proportion.mapCheckLocBtnH * 72) / 76);
        // 定位时加载圈设置
        Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH / 2,
                proportion.mapCheckLocBtnH / 2);
        // 搜索框设置
        searchOutLay.getLayoutParams().height = (int) (proportion.searchH);
        // All sizes come from LayoutProportion: the location button above is mapCheckLocBtnH tall
        // and 72/76 of that wide (152 gives 144), and its spinner is half the height. The inner
        // search box is 80% of the outer bar, e.g. 100 px gives 80 px, and the search button is as
        // wide as the bar is tall.
        searchLay.getLayoutParams().height=(int)(proportion.searchH*0.8);
        searchBtn.getLayoutParams().width = (int) (proportion.searchH);
        // 设置现实列布局
        dialogLay.getLayoutParams().height = (int) (proportion.layoutH * 0.5);
        // 缩放按钮的高宽

        zoomIn.getLayoutParams().width = (int) (proportion.zoom);
        zoomIn.getLayoutParams().height = (int) (proportion.zoom);
        zoomOut.getLayoutParams().width = (int) (proportion.zoom);
        zoomOut.getLayoutParams().height = (int) (proportion.zoom);
        // 添加缩放点击监听
        zoomIn.setOnClickListener(this.new MyZoomBtnOnClickListener());
        zoomOut.setOnClickListener(this.new MyZoomBtnOnClickListener());
        // EXTRA_SHOW_LOC hides the location button when false; it is shown when the extra is
        // absent.
        if (isShowLocBtn) {
            locBtn.setVisibility(View.VISIBLE);
        } else {
            locBtn.setVisibility(View.GONE);
        }
    }


    /**
     * 开始定位动画
     */
    private void startLocProgressAnimation() {
        // Swaps the button background and spins the progress image; the 20000 ms timeout restores
        // the button if no fix arrives within 20 seconds.
        locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
        locProImage.setVisibility(View.VISIBLE);
        locProImage.startAnimation(operatingAnim);
        // Removing any pending timeout first keeps repeated starts from stacking runnables, so the
        // 20 second count restarts.
        outOfTimeHandler.removeCallbacks(stopLocAnim);
        outOfTimeHandler.postDelayed(stopLocAnim, 20000);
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
     * Posted by startLocProgressAnimation. A fix stops the animation without removing this
     * runnable, so it can still run later and repeat the same reset.
     */
    private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();

    /**
     * 定位超时后停止定位动画，并恢复定位按钮可点击
     */
    private class OutOfTime2StopLocAnim implements Runnable {

        @Override
        public void run() {
            stopLocProgressAnimation();
            locBtn.setClickable(true);
        }
    }

    private Handler outOfTimeHandler = new Handler();

    /**
     * 初始化地图
     */
    public void initMap() {
        CAMLog.v("respone", "初始化baiduMap");
        // Overlook and rotate gestures are off and the scale control is on; the SDK zoom controls
        // are hidden because the zoomIn and zoomOut buttons handle zooming.
        BaiduMapOptions options = new BaiduMapOptions()
                .overlookingGesturesEnabled(false).rotateGesturesEnabled(false)
                .scaleControlEnabled(true);
        mMapView = new MapView(this, options);
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // 设置地图放大倍数
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        // The map starts at zoom level 16.
        baiduMap.setMapStatus(u);
        mapLay.addView(mMapView);
        baiduMap.setOnMapClickListener(new MapOnclick());
    }

    private class MapOnclick implements BaiduMap.OnMapClickListener {

        @Override
        public void onMapClick(LatLng point) {
            // Each tap starts two reverse geocodes for the point: the reply to mSearch refreshes
            // the suggestion list through listener, and the reply to the per-tap GeoCoder moves
            // the marker and sets chatLocation.
            final LatLng ll = new LatLng(point.latitude, point.longitude);
            if (mSearch != null) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
            }

            // The listener captures the tapped point, so the marker goes where the user tapped and
            // the reply only supplies the address text.
            getGeoCoderResultListener = new MyOnGetGeoCoderResultListener(
                    point);
            // A new GeoCoder is created on every tap. The previous one is destroyed first, and the
            // field only holds the latest one.
            if (mapClickSearch != null) {
                mapClickSearch.destroy();
            }
            mapClickSearch = GeoCoder.newInstance();
            Helper.hideInputMethod(PatchClockSearchLocActivity.this, searchBox);
            mapClickSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener);
            mapClickSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        }

        @Override
        public void onMapPoiClick(MapPoi poi) {
        }
    }

    private GeoCoder mapClickSearch;
    private MyOnGetGeoCoderResultListener getGeoCoderResultListener;

    class MyOnGetGeoCoderResultListener implements
            OnGetGeoCoderResultListener {
        private LatLng latLng;

        public MyOnGetGeoCoderResultListener(LatLng latLng) {
            this.latLng = latLng;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(PatchClockSearchLocActivity.this, "无法获取地址，请检查您的网络!",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // address is overwritten before the null check, so a null reply leaves the field null
            // and changes nothing else.
            address = result.getAddress();
            if (address == null) {
                return;
            }
            // Points picked by a tap carry accuracy 0.
            chatLocation = new ChatLocation(latLng.latitude,
                    latLng.longitude, 0, address);
            LatLng ll = new LatLng(latLng.latitude, latLng.longitude);
            setOverLay(ll, address, 0);
            dingweiWindow = new InfoWindow(mPopOverlay, ll, -30);
            setDingweiMark(ll);
            // Errors while showing the window or moving the map are swallowed; the marker and
            // chatLocation are already updated by then.
            try {
                baiduMap.showInfoWindow(dingweiWindow);
                show = true;
                // 移动地图到该经纬度中心点
                if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
                    baiduMap.showInfoWindow(dingweiWindow);
                } else {
                    MapStatusUpdate u5 = MapStatusUpdateFactory
                            .newLatLng(ll);
                    baiduMap.animateMapStatus(u5);
                }
            } catch (Throwable e) {
                // nothing
            }
        }

    }

    /**
     * 初始化定位SDK
     */
    public void initLocation() {
        // 打开定位图层
        baiduMap.setMyLocationEnabled(true);
        // 创建定位client
        LocationClientOption option = new LocationClientOption();
        // High-accuracy fixes in bd09ll coordinates with GPS on and addresses requested, repeating
        // every 4000 ms until stopped; setLocInfo stops the client after the first usable fix.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(4000);
        option.setTimeOut(20);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        try {
            // The privacy agreement flag is set before the client is built, and the client is
            // built on the application instance.
            LocationClient.setAgreePrivacy(true);
            position = new LocationClient(CAMApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A linear interpolator keeps the spinner's rotation speed constant.
        operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.rotate_progress);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // LocationListener gets the client and reports fixes through RefreshLocation.
        mListener = new LocationListener(this, position);
        mListener.setRefreshLocationistener(new RefreshLocation());
        position.registerLocationListener(mListener);
        position.setLocOption(option);
        // 开始定位
        if (chatLocation == null) {
            position.start();
        } else {
            // A starting point is shown only when both latitude and longitude are positive; e.g.
            // (0, 0) or a negative longitude falls through to a live fix.
            if (chatLocation.getLatitude() > 0
                    && chatLocation.getLongitude() > 0) {
                CAMLog.v("respone", "定位到指定位置Latitude()="
                        + chatLocation.getLatitude() + "Longitude="
                        + chatLocation.getLongitude());

                LatLng ll = new LatLng(chatLocation.getLatitude(),
                        chatLocation.getLongitude());
                setOverLay(ll, chatLocation.getAddress(),
                        chatLocation.getAccuracy());
                // This window is built from a bitmap of the popup view with no click listener,
                // unlike the view-based windows elsewhere.
                dingweiWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(mPopOverlay), ll,
                        -30, null);
                setDingweiMark(ll);
                try {
                    // 显示窗口
                    show = true;
                    // 移动地图到该经纬度中心点
                    MapStatusUpdate u5 = MapStatusUpdateFactory.newLatLng(ll);
                    baiduMap.animateMapStatus(u5);
                    baiduMap.showInfoWindow(dingweiWindow);
                } catch (Throwable e) {
                    return;
                }
            } else {
                position.start();
            }
        }
    }

    /**
     * 刷新定位
     */
    public class RefreshLocation implements LocationListener.RefreshLocationListener {

        @Override
        public void onRefreshMap(final BDLocation location, final String addr) {

            // setLocInfo touches views and the map, so the callback is moved onto the UI thread.
            PatchClockSearchLocActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLocInfo(location, addr);
                }
            });
        }

    }

    private class MyZoomBtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 缩放地图
            if (v.getId() == zoomIn.getId()) {// 放大
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
            } else if (v.getId() == zoomOut.getId()) {// 缩小
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
            }
            // A click that leaves the zoom unchanged, e.g. zooming in at the top level, returns
            // before touching the backgrounds.
            if (lastZoom == baiduMap.getMapStatus().zoom) {
                return;
            }
            lastZoom = baiduMap.getMapStatus().zoom;
            // At 19 the zoom-in button gets its _d background, and at 3 the zoom-out one; any
            // other level resets both. Example: going from 19 down to 18 restores both normal
            // backgrounds.
            if (baiduMap.getMapStatus().zoom == 19) {
                zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
            } else if (baiduMap.getMapStatus().zoom == 3) {
                zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
            } else {
                zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);
            }

        }
    }

    /**
     * 初始化图标
     */
    public void initOverLay() {
        // The marker icon is loaded once and reused by every setDingweiMark call.
        dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.loc_mark);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the location marker toggles the window; returning true consumes clicks on
                // any marker.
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

    private class mapLocListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 更换打开的icon
            startLocProgressAnimation();
            // The button stays unclickable until setLocInfo gets a fix or the 20 second timeout
            // re-enables it.
            locBtn.setClickable(false);
            // Restarts the client that setLocInfo stopped after the previous fix.
            position.start();
        }

    }

    @Override
    protected void onDestroy() {
        if (position != null) {
            position.stop();
            position.unRegisterLocationListener(mListener);
        }
        // mSearch and the latest per-tap GeoCoder are destroyed here. Earlier per-tap GeoCoders
        // are destroyed when the next tap replaces them.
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
        // The MapView follows the activity's resume and pause so the map runs only while the
        // screen is active.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 根据定位结果设置InfoWindow
     */
    private void setLocInfo(BDLocation location, String addrStr) {
        // A null location does nothing and leaves the spinner running until the timeout.
        if (location != null) {
            stopLocProgressAnimation();
            locBtn.setClickable(true);
            // Both coordinates zero means no fix. The toast then appears only when the app's
            // current view index is 1 and its default check view flag is set, with the error code
            // appended.
            if (Helper.isZero(location.getLatitude())
                    && Helper.isZero(location.getLongitude())) {
                // 首页定位到这 只提示 其他不提示
                if ((app.getCurrentViewIndex() == 1)
                        && app.getConfigDefaultCheckView()) {
                    Toast.makeText(
                            this,
                            "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试"
                                    + Helper.getErrCode(location),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // 保存定位到的位置
                chatLocation = new ChatLocation(location.getLatitude(),
                        location.getLongitude(), location.getRadius(),
                        CustomerToolKit.getLocAddress(location));
                // The three address values come from different calls: chatLocation uses
                // CustomerToolKit.getLocAddress, the address field getAddress, and the popup the
                // SDK's getAddrStr.
                address = CustomerToolKit.getAddress(location);
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                setOverLay(ll, location.getAddrStr(), location.getRadius());
                dingweiWindow = new InfoWindow(mPopOverlay, ll, -30);
                setDingweiMark(ll);
                try {
                    baiduMap.showInfoWindow(dingweiWindow);
                    show = true;
                    if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
                        baiduMap.showInfoWindow(dingweiWindow);
                    } else {
                        // 移动地图到自身的经纬度中心点
                        MapStatusUpdate u5 = MapStatusUpdateFactory
                                .newLatLng(ll);
                        baiduMap.animateMapStatus(u5);
                    }
                    // Here the reverse geocode through mSearch only refreshes the suggestion list,
                    // unless a search is pending and isSearch is still true.
                    if (mSearch != null) {
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(ll));

                    }
                    // Stopping the client ends the 4000 ms periodic updates after one usable fix;
                    // an error thrown earlier in this block skips the stop.
                    position.stop();
                } catch (Throwable e) {
                    return;
                }
            }
        }
    }

    // 设置定位坐标
    public void setDingweiMark(LatLng ll) {
        try {
            // Both branches build the same draggable marker with zIndex -1; the else branch
            // removes the old one first, so a single location marker stays on the map.
            if (dingweiMarker == null) {
                ooA = new MarkerOptions().position(ll).icon(dingweiBitmap)
                        .zIndex(-1).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(ooA);
            } else {
                dingweiMarker.remove();
                ooA = new MarkerOptions().position(ll).icon(dingweiBitmap)
                        .zIndex(-1).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(ooA);
            }
        } catch (Throwable e) {
        }
    }

    // 设置定位显示窗口
    private void setOverLay(LatLng ll, String str, float ly) {
        // Fills the shared popup, with popTitle as its first line and the address text below it.
        TextView accuracy = (TextView) mPopOverlay
                .findViewById(R.id.map_popup_view_accrucy);
        TextView addr = (TextView) mPopOverlay
                .findViewById(R.id.map_popup_view_addr);
        accuracy.setVisibility(View.VISIBLE);
        accuracy.setText(popTitle);

        // A null or blank address hides the address line.
        if (str == null || str.trim().length() == 0) {
            addr.setVisibility(View.GONE);
        } else {
            try {
                // Commas are stripped, e.g. "A, B" becomes "A B".
                str = str.replaceAll(",", "");
            } catch (Throwable t) {
                // do nothing
            }
            addr.setVisibility(View.VISIBLE);
            addr.setText(str);
            addr.setGravity(Gravity.CENTER);
            // PopupWindow宽度自适应
            if ((int) (addr.getPaint().measureText(addr.getText()
                    .toString())) > (int) (proportion.screenW * 0.8)) {
                // Text wider than 80% of the screen wraps at that width, e.g. a 1080 px screen
                // caps it at 864 px; narrower text keeps the layout the reused view already has.
                addr.setSingleLine(false);
                addr.getLayoutParams().width = (int) (proportion.screenW * 0.8);
            }
        }
    }

    // 显示模糊查询的列表
    public void showSelectDateView() {
        // A new adapter wraps the same suglist each time, and showList lets Back close the list.
        showList = true;
        adapter = new AddressAdaper(this, app,suglist);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dialogLay.setVisibility(View.VISIBLE);
    }


    public void setMark(ChatLocation location) {
        // Makes the given ChatLocation the value that save returns, then pins it and shows its
        // address the way a map tap does.
        chatLocation = location;
        LatLng ll = new LatLng(location.getLatitude(),
                location.getLongitude());
        setOverLay(ll, location.getAddress(), 0);
        dingweiWindow = new InfoWindow(mPopOverlay, ll, -30);
        setDingweiMark(ll);
        try {
            baiduMap.showInfoWindow(dingweiWindow);
            show = true;
            // 移动地图到该经纬度中心点
            if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
                baiduMap.showInfoWindow(dingweiWindow);
            } else {
                MapStatusUpdate u5 = MapStatusUpdateFactory
                        .newLatLng(ll);
                baiduMap.animateMapStatus(u5);
            }
        } catch (Throwable e) {
            // nothing
        }
    }

    /**
     * 返回按键时触发事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back get the default handling. For Back, an open result list is closed
        // first; otherwise the activity finishes. Returning false leaves the event unconsumed.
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

}
