/*
 * Lets the user pick a place on a Baidu map, give it a name and a whole-number accuracy, and post
 * it to the server as JSON. A place can come from a device position fix, a typed address search, a
 * tap on the map, or a row chosen from the nearby-places list. A fix, a tap or setMark each
 * replace the shared location field and redraw the single marker and popup. An address search
 * instead goes geocode, then reverse geocode, then a list of nearby points in dialogLay. Saving
 * reads whatever location holds at that moment, so the last path that wrote it decides what is
 * sent.
 */
package com.cyvonia.cam.android.staffmanage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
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
import com.cyvonia.cam.android.communication.db.StaffInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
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
import com.cyvonia.cam.android.staffmanage.adapter.AddressAdaper;
import com.cyvonia.cam.android.staffmanage.bean.Location;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *选择并保存位置
 */
public class LocationActivity extends BaseWatcherActivity {
    private MapView mMapView;
    //地理编码检索
    private GeoCoder mSearch;
    private BaiduMap baiduMap = null;
    /**
     * Static, so a new instance of this activity replaces the client an earlier one left here;
     * initLocation assigns a fresh LocationClient each time it runs.
     */
    private static LocationClient position = null;
    private LocationListener mListener = null;

    private RelativeLayout mapLay,saveBtn, gobacklay, baffleLay,locBtn, searchOutLay, searchLay, dialogLay,titleLay;
    private ImageView gobackImg, locProImage, delImg;
    private TextView searchBtn;
    private EditText searchBox;
    private ListView listView;
    private Animation operatingAnim = null;
    private BitmapDescriptor dingweiBitmap;
    /**
     * The one marker on the map. setDingweiMark swaps it for a new object, and the marker click
     * listener compares by identity against whatever this field holds at the time of the tap.
     */
    private Marker dingweiMarker;
    private OverlayOptions dingweiOptions;
    private InfoWindow dingweiWindow;
    private LayoutProportion proportion;
    private View mPopOverlay = null;
    /**
     * Tracks whether dingweiWindow is on screen so a tap on the marker can toggle it. Every path
     * that shows the window sets it back to true.
     */
    private boolean show = true;
    private String address = "";
    /**
     * What the save button sends. It starts as the intent extra "location" and may be null.
     * setLocInfo, setMark and the map-tap listener replace it; the first and last keep its id when
     * it has one, so that id goes out in the save request.
     */
    private Location location;
    private PoiInfo info;
    /**
     * Rows of the nearby-places list. It is cleared and refilled on each successful reverse
     * geocode that goes through listener.
     */
    private ArrayList<Location> suglist = null;
    private boolean showList = false;
    /**
     * True from a search press until the first reverse geocode result is handled or fails. Only
     * while it is true does the first point of interest get the marker, popup and camera move.
     * Reverse geocodes started by a tap or a fix therefore fill the list without moving the marker
     * through listener.
     */
    private boolean isSearch = false;
    private AddressAdaper adapter;
    private CAMApp app;
    private StaffInfoDbHelper dbHelper;
    private RequestURL res;

    private final String[] locPermissions = new String[] {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * initView must bind mapLay before initMap adds the map into it, and baiduMap must exist
     * before initOverLay and initLocation use it. initEvent runs last because it attaches
     * listeners to views bound in initView. mPopOverlay is inflated once and reused as the popup
     * content of every InfoWindow.
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_customer_location);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        dbHelper = app.getStaffInfoDbHelper(app.getTenant());
        mPopOverlay = LayoutInflater.from(this).inflate(
            R.layout.map_popup_view, null);
        // Null when the caller passed no extra; initLocation then requests a position fix instead
        // of drawing a stored point.
        location=(Location) getIntent().getSerializableExtra("location");
        suglist = new ArrayList<Location>();
        initSearch();
        initView();
        initMap();
        initOverLay();
        initLocation();
        initEvent();
        super.onCreate(icicle);
    }
    //监听
    private void initEvent(){
        setOnTextChangeListener();
        searchBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                // Set before the geocode request so that the reverse geocode it leads to knows it
                // should place the marker on the first hit.
                isSearch = true;
                // The button text doubles as its state. 搜索 starts a lookup and flips the text to
                // 取消; 取消 closes the result list and flips it back.
                if (searchBtn.getText().toString().equals("搜索"))
                {
                    String value = searchBox.getText().toString().trim();
                    searchBtn.setText("取消");
                    // The result arrives in listener.onGetGeoCodeResult, which reverse geocodes
                    // the found coordinate to get nearby places.
                    mSearch.geocode(new GeoCodeOption().address(value)
                        .city(""));
                }
                else
                {
                    isSearch = false;
                    searchBtn.setText("搜索");
                    dialogLay.setVisibility(View.GONE);
                }
                Helper.hideInputMethod(LocationActivity.this, searchBox);
            }
        });
        // mapLocListener calls startLoc(true), so the spinner runs and the button stays disabled
        // until a fix arrives or the 20 s timeout fires.
        locBtn.setOnClickListener(new mapLocListener());
        gobacklay.setOnClickListener(new OnClickListener(){
            public void onClick(View view){
                finish();
            }
        });
        saveBtn.setOnClickListener(new OnClickListener()
        {
            @SuppressLint("NewApi")
            public void onClick(View view)
            {
                // A new dialog is built on each tap. It is prefilled with the current location
                // name, and the activity window is dimmed to 0.8 alpha while it is open.
                View viewName = LayoutInflater.from(
                    LocationActivity.this).inflate(
                    R.layout.dialog_normal_layout, null);
                final Button summit = (Button) viewName
                    .findViewById(R.id.positiveButton);
                final EditText locationName = (EditText) viewName
                    .findViewById(R.id.location_name);
                final EditText locationAccuracy = (EditText) viewName
                    .findViewById(R.id.location_accuracy);
                Button cancel = (Button) viewName
                    .findViewById(R.id.negativeButton);
                final Dialog dialog = new Dialog(LocationActivity.this,
                    R.style.dialog);
                dialog.setContentView(viewName);
                cancel.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Cancelling puts the window alpha back to 1 before closing the dialog.
                        WindowManager.LayoutParams lp = getWindow()
                            .getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        dialog.cancel();
                    }
                });
                if (location != null)
                    locationName.setText(location.getName());
                final WindowManager.LayoutParams params = getWindow()
                    .getAttributes();
                params.alpha = 0.8f;
                locationName.requestFocus();
                getWindow().setAttributes(params);
                summit.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The task is created with no task map. When location is null (no fix, tap
                        // or pick yet), pressing submit does nothing at all.
                        AlterTask alterTask = new AlterTask(
                            LocationActivity.this, handler, null);
                        if (location == null)
                            return;
                        // The baffle layer covers the screen while the request is in flight. It is
                        // shown just before the request starts, and AlterTask.onPostExecute hides it again.
                        if (locationName.getText().toString() == null
                            || locationName.getText().toString().equals(""))
                        {
                            Toast.makeText(LocationActivity.this,
                                "请输入位置名称", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Integer.parseInt allows whole numbers only and caps the value at
                            // 999999. Empty or non-numeric text throws NumberFormatException,
                            // which shows a prompt instead.
                            int accuracyValue;
                            try
                            {
                                accuracyValue = Integer.parseInt(locationAccuracy.getText()
                                    .toString());
                            }
                            catch (NumberFormatException e)
                            {
                                Toast.makeText(LocationActivity.this,
                                    "请输入有效的整数数值", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Values above 999999 are refused with a toast, so 1000000 stops here
                            // while 999999 goes on to be sent. Negative whole numbers pass both
                            // checks.
                            if (accuracyValue > 999999)
                                Toast.makeText(LocationActivity.this,
                                    "数值已超出最大值限制", Toast.LENGTH_LONG)
                                    .show();
                            else
                            {
                                HttpPost post = null;
                                try
                                {
                                    // The same text is parsed again as a double, so the accuracy
                                    // stored is the whole number read above; for example, "50"
                                    // becomes 50.0.
                                    location.setAccuracy(Double.parseDouble(locationAccuracy.getText()
                                        .toString()));
                                    location.setName(locationName.getText()
                                        .toString());
                                    // The body carries id, accuracy, lat, lng and name.
                                    // location.getLat and getLng are read back from the object
                                    // just updated, with their values unchanged.
                                    post = new HttpPost(res.req(
                                        RequestURL.Path.AddOrModifyLocation));
                                    JSONObject obj = new JSONObject();
                                    if(location.getId()!=null){
                                        obj.put("id", location.getId());
                                    }else{
                                        // In org.json, putting a null value removes the key, so a
                                        // place without an id is sent with no id field at all.
                                        obj.put("id", null);
                                    }
                                    obj.put("accuracy",
                                        location.getAccuracy());
                                    obj.put("lat", location.getLat());
                                    obj.put("lng", location.getLng());
                                    obj.put("name", location.getName());
                                    // The JSON text is encoded as UTF-8, so names in Chinese are
                                    // sent intact.
                                    StringEntity stringEntity = new StringEntity(
                                        obj.toString(), "utf-8");
                                    post.setEntity(stringEntity);
                                    baffleLay.setVisibility(View.VISIBLE);
                                    alterTask.execute(new HttpJson(post));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
        // Only clears the text. The text watcher then hides this icon because the length drops to
        // zero.
        delImg.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                searchBox.setText("");
            }
        });
        // Tapping the box closes the result list and resets the button to 搜索, so the next press
        // searches again instead of cancelling.
        searchBox.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                searchBtn.setText("搜索");
                dialogLay.setVisibility(View.GONE);
            }
        });
        // Does the same reset on gaining focus, which covers focus that arrives by keyboard or by
        // requestFocus and not by a tap.
        searchBox.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if (hasFocus)
                {
                    searchBtn.setText("搜索");
                    dialogLay.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setOnTextChangeListener(){
        searchBox.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s){
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // The clear icon is shown only while the box holds at least one character.
                if (s.length() <= 0)
                {
                    delImg.setVisibility(View.GONE);
                }
                else
                {
                    delImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    //解析信息
    private void initSearch(){
        // mSearch is the shared GeoCoder for address searches, position fixes and taps. Both of
        // its callbacks go to listener, which is defined below.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Closes the result panel and clears showList, so the back key no longer treats the list as
     * open.
     */
    public void hideDialogLay(){
        dialogLay.setVisibility(View.GONE);
        searchBtn.setText("搜索");
        showList = false;
    }
    //监听地图搜索信息
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener(){
        // A successful address lookup gives only a coordinate, so it is reverse geocoded to get
        // the points of interest that fill the list. A null coordinate ends here with no toast and
        // isSearch still set.
        public void onGetGeoCodeResult(GeoCodeResult result){
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
            {
                isSearch = false;
                hideDialogLay();
                Toast.makeText(LocationActivity.this,
                    "没有检索到结果  ",
                    Toast.LENGTH_LONG).show();
                return;
            }
            if (result.getLocation() != null)
            {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(result.getLocation()));
            }
        }

        // Handles every reverse geocode issued on mSearch: after a search, after a position fix
        // and after a map tap. On an error or an empty point list it clears isSearch, closes the
        // panel and shows a toast.
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result){
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
            {
                isSearch = false;
                hideDialogLay();
                Toast.makeText(LocationActivity.this,
                    "没有检索到结果  ",
                    Toast.LENGTH_LONG).show();
                return;
            }

            // Cleared before the emptiness check, so a result with no points also leaves the old
            // rows gone.
            suglist.clear();
            if (result.getPoiList() == null || result.getPoiList().size() <= 0)
            {
                isSearch = false;
                hideDialogLay();
                Toast.makeText(LocationActivity.this,
                    "没有检索到结果  ",
                    Toast.LENGTH_LONG).show();
                return;
            }
            int i = 0;
            for (i = 0; i < result.getPoiList().size(); i++)
            {
                info = result.getPoiList().get(i);
                // Only the first point of a search gets the popup text, marker and camera move;
                // every point, including the first, becomes a list row.
                if (i == 0)
                {
                    if (isSearch)
                    {
                        setOverLay(info.location,
                            info.address,
                            0);
                        setDingweiMark(info.location);
                        dingweiWindow = new InfoWindow(
                            mPopOverlay,
                            info.location,
                            -30);
                        baiduMap.showInfoWindow(dingweiWindow);
                        // 移到第一个检索结果
                        final LatLng target = info.location;
                        // target was copied into a final local above because info is a field the
                        // loop keeps overwriting. The runnable reads the copied point 300 ms later
                        // on this thread's looper.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run(){
                                MapStatusUpdate mapstatus = MapStatusUpdateFactory.newLatLng(target);
                                baiduMap.animateMapStatus(mapstatus);
                            }
                        }, 300L);
                        // Cleared after the first hit so that later reverse geocodes from a tap or
                        // a fix only refill the list.
                        isSearch = false;
                    }
                }
                Location addressBean;
                // Each row keeps the current location's id when there is one, with the point's
                // address, coordinates, accuracy 0 and, set next, the point's name.
                if(location != null && location.getId() != null)
                    addressBean = new Location(location.getId(),info.address, info.location.longitude, info.location.latitude,0);
                else
                    addressBean = new Location(null,info.address,info.location.longitude, info.location.latitude,0);
                addressBean.setName(info.name);
                suglist.add(addressBean);
            }
            showSelectDateView();
        }
    };

    private void initView(){
        mapLay = (RelativeLayout) findViewById(R.id.location_map_lay);
        searchLay = (RelativeLayout) findViewById(R.id.search_box_lay);
        searchOutLay = (RelativeLayout) findViewById(R.id.search_box_out_lay);
        dialogLay = (RelativeLayout) findViewById(R.id.address_dialog_body);
        titleLay = (RelativeLayout) findViewById(R.id.location_top);
        gobacklay = (RelativeLayout) findViewById(R.id.location_goback);
        saveBtn = (RelativeLayout) findViewById(R.id.location_submit);
        baffleLay = (RelativeLayout) findViewById(R.id.location_baffle_layer);
        Helper.setProgressFor6((ProgressBar) findViewById(R.id.location_baffle_progress));
        locBtn=(RelativeLayout)findViewById(R.id.mapcheck_dingwei_btn);
        searchBox = (EditText) findViewById(R.id.search_box_edt);
        searchBtn = (TextView) findViewById(R.id.search_btn);
        gobackImg=(ImageView) findViewById(R.id.location_goback_icon);
        locProImage=(ImageView) findViewById(R.id.mapcheck_dingwei_progress);
        delImg = (ImageView) findViewById(R.id.search_delete);
        // The results list is built in code, not in the layout, and placed inside dialogLay, so
        // showing or hiding dialogLay shows or hides the list.
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        dialogLay.addView(listView, Helper.fillparent);

        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
        // The locate button keeps a 72:76 width-to-height ratio using integer math with the
        // multiply first; for example, a height of 152 gives 152*72/76 = 144. Its spinner is half
        // the height on each side.
        Helper.setHeightAndWidth(locBtn, proportion.mapCheckLocBtnH, proportion.mapCheckLocBtnH*72/76);
        Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH/2, proportion.mapCheckLocBtnH/2);

        searchOutLay.getLayoutParams().height = proportion.searchH;
        // The inner box is 80% of the bar height, for example 100 gives 80. The search button is
        // as wide as the bar is high, and the result panel takes half the layout height.
        searchLay.getLayoutParams().height = (int) (proportion.searchH * 0.8);
        searchBtn.getLayoutParams().width = proportion.searchH;
        dialogLay.getLayoutParams().height = (int)(proportion.layoutH*0.5);
    }
    //启动旋转动画
    private void startLocProgressAnimation(){
        locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
        locProImage.setVisibility(View.VISIBLE);
        locProImage.startAnimation(operatingAnim);
        // Any pending timeout is removed before a new 20000 ms one is posted, so repeated presses
        // keep only one. If no fix arrives in time, stopLocAnim stops the spinner and re-enables
        // the button.
        outOfTimeHandler.removeCallbacks(stopLocAnim);
        outOfTimeHandler.postDelayed(stopLocAnim, 20000);
    }
    //关闭旋转动画
    private void stopLocProgressAnimation(){
        // Restores the normal button background that startLocProgressAnimation swapped out while
        // spinning.
        locProImage.clearAnimation();
        locProImage.setVisibility(View.GONE);
        locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
    }
    //初始化地图
    public void initMap(){
        CAMLog.v("respone", "初始化baiduMap");
        //地图初始化
        BaiduMapOptions bmo = new BaiduMapOptions();
        // Tilt and rotation gestures are turned off, so the map stays flat and north-up; the scale
        // bar stays on.
        bmo.overlookingGesturesEnabled(false);
        bmo.rotateGesturesEnabled(false);
        bmo.scaleControlEnabled(true);
        // 创建MapView
        mMapView = new MapView(this, bmo);
        // 去掉 放大缩小按钮
        mMapView.showZoomControls(false);
        // 获得地图
        baiduMap = mMapView.getMap();
        //缩放地图的级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
        // Zoom 16 is set before the view is attached, so the first frame already uses it. Later
        // camera moves only change the centre, so this zoom holds unless the user pinches.
        baiduMap.setMapStatus(msu);
        mapLay.addView(mMapView);
        // Taps on empty map are routed to MapOnclick, which reverse geocodes the tapped point.
        baiduMap.setOnMapClickListener(new MapOnclick());
    }
    //初始化定位
    public void initLocation(){
        baiduMap.setMyLocationEnabled(true);
        //设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(4000);// 设置发起定位请求的间隔时间为4000ms
        option.setTimeOut(20);
        option.setOpenGps(true);// 设置是否使用gps
        option.setIsNeedAddress(true);
        //隐私合规
        try {
        	// setAgreePrivacy runs before the LocationClient is constructed, and the client is
        	// built on the CAMApp instance rather than on this activity.
        	LocationClient.setAgreePrivacy(true);
            position = new LocationClient(CAMApp.getInstance());
       } catch (Exception e) {
            e.printStackTrace();
       }
        // 一直旋转的动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        //监听百度的定位服务
        mListener = new LocationListener(this, position);
        mListener.setRefreshLocationistener(new RefreshLocation());
        position.registerLocationListener(mListener);
        position.setLocOption(option);
        // With no incoming location a fix is requested at once, with no spinner. A location whose
        // lat and lng are both positive is drawn as given. One with a zero or negative coordinate
        // falls to the last branch and also requests a fix; for example, lat 39.9 and lng 116.4 is
        // drawn, while lat 0 and lng 0 starts positioning.
        if (location == null){
            startLoc(false);
        }else if (location==null){
            startLoc(false);
        }else if (location != null && location.getLat()>0 && location.getLng()>0){
            CAMLog.v("respone", "定位到指定位置Latitude()=" + location.getLat() + "Longitude=" + location.getLng());
            LatLng point = new LatLng(location.getLat(), location.getLng());
            //地图上的泡泡
            setOverLay(point, location.getName(), (float)location.getAccuracy());
            // This InfoWindow wraps the popup as a bitmap with no click listener, while the other
            // paths pass the popup View directly.
            InfoWindow.OnInfoWindowClickListener listener = null;
            // 生成一个InfoWinsow
            dingweiWindow = new InfoWindow(
                BitmapDescriptorFactory.fromView(mPopOverlay),
                point, -30, listener);
            //定位图标
            setDingweiMark(point);
            try
            {
                show = true;
                MapStatusUpdate mapstatus = MapStatusUpdateFactory.newLatLng(point);
                baiduMap.animateMapStatus(mapstatus);
                baiduMap.showInfoWindow(dingweiWindow);
            }
            catch (Throwable e){
                return;
            }
        }else{
            startLoc(false);
        }
    }
    //初始化地图覆盖物
    public void initOverLay() {
        dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.loc_mark);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
            public boolean onMarkerClick(Marker marker) {
                // Only the location marker toggles the popup. Returning true consumes every marker
                // tap, including taps on any other marker.
                if (marker == dingweiMarker)
                {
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

    @Override
    protected void onDestroy(){
        if (position != null)
        {
            // The client is stopped before its listener is unregistered, so no further fixes are
            // delivered into a destroyed activity.
            position.stop();
            position.unRegisterLocationListener(mListener);
        }
        // mSearch and the latest mapClickSearch are destroyed here. Each map tap destroys the
        // GeoCoder of the tap before.
        mSearch.destroy();
        if (mapClickSearch != null) {
            mapClickSearch.destroy();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The MapView follows the activity lifecycle: it resumes after super.onResume and pauses
        // before super.onPause.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**    显示百度定位返回信息**/
    private void setLocInfo(BDLocation loc, String addr) {
        // Any non-null fix stops the spinner and re-enables the button, even when the fix turns
        // out to be unusable.
        if (loc != null) {
            stopLocProgressAnimation();
            locBtn.setClickable(true);
            // Zero for both coordinates means no position. A toast appears only when the app's
            // current view index is 1 and its default check view is on; otherwise the fix is
            // dropped silently.
            if (Helper.isZero(loc.getLatitude())&& Helper.isZero(loc.getLongitude())){
                if (app.getCurrentViewIndex() == 1&&app.getConfigDefaultCheckView())
                {
                    Toast.makeText(LocationActivity.this, "暂时无法获取您的位置\n" +
                            "请打开WiFi、GPS或稍后再试"+
                            Helper.getErrCode(loc),
                            Toast.LENGTH_LONG).show();
                }
            }else{
                // The fix replaces location, keeping the old id when there was one and taking
                // loc.getRadius() as the accuracy.
                if(location != null){
                    location = new Location(location.getId(),CustomerToolKit.getLocAddress(loc),loc.getLongitude(),loc.getLatitude(),loc.getRadius());
                }else{
                    location = new Location(null,CustomerToolKit.getLocAddress(loc),loc.getLongitude(),loc.getLatitude(),loc.getRadius());
                }
                address = CustomerToolKit.getAddress(loc);
                LatLng point = new LatLng(loc.getLatitude(),loc.getLongitude());
                setOverLay(point, loc.getAddrStr(), loc.getRadius());
                // 生成一个InfoWinsow
                dingweiWindow = new InfoWindow(mPopOverlay, point, -30);
                // 定位图标
                setDingweiMark(point);
                try{
                    baiduMap.showInfoWindow(dingweiWindow);
                    show = true;
                    // When either of the app's location-view flags is set, the window is shown
                    // again instead of the camera moving, so the map stays where the user left it.
                    if (app.isLocViewRun() || app.isCheckListLocViewRun()){
                        baiduMap.showInfoWindow(dingweiWindow);
                    }else{
                        MapStatusUpdate mapstatus;
                        mapstatus = MapStatusUpdateFactory.newLatLng(point);
                        baiduMap.animateMapStatus(mapstatus);
                    }
                    // The fix is reverse geocoded through listener to fill the nearby list.
                    // isSearch is false here, so the marker stays on the fix.
                    if (mSearch != null)
                    {
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(point));
                    }
                    // Positioning stops after the first usable fix, although the 4000 ms scan span
                    // would keep repeating it.
                    position.stop();
                }catch (Throwable e){
                }
            }
        }
    }

    public void setDingweiMark(LatLng point){
        try
        {
            // Keeps at most one marker: any previous one is removed before a new draggable one is
            // added at zIndex -1. Both branches then leave dingweiMarker pointing at the new
            // object.
            if (dingweiMarker == null){
                //定位图标
                dingweiOptions = new MarkerOptions().position(point).icon(dingweiBitmap).zIndex(-1).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(dingweiOptions);
            }else{
                dingweiMarker.remove();
                // 定位图标
                dingweiOptions = new MarkerOptions().position(point).icon(dingweiBitmap).zIndex(-1).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(dingweiOptions);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private void setOverLay(LatLng point, String address, float accuracy){
        TextView accText = (TextView) (mPopOverlay.findViewById(R.id.map_popup_view_accrucy));
        TextView addressText = (TextView) (mPopOverlay.findViewById(R.id.map_popup_view_addr));
        // The accuracy line of the popup is hidden on every call.
        accText.setVisibility(TextView.GONE);
        // A null or blank address hides the address line. Otherwise commas are removed, so "A, B"
        // becomes "A B", and text measured wider than 80% of the screen wraps at that width.
        if (address == null || address.trim().length() == 0){
            addressText.setVisibility(TextView.GONE);
        }else{
            String adr = address;
            try{
                adr = address.replaceAll(",", "");
            }catch (Throwable e){
                adr = address;
            }
            addressText.setVisibility(TextView.VISIBLE);
            addressText.setText(adr);
            addressText.setGravity(Gravity.CENTER);
            int adrWidth = (int) (addressText.getPaint().measureText(addressText.getText().toString()));
            if (adrWidth > (int) (proportion.screenW * 0.8)){
                addressText.setSingleLine(false);
                addressText.getLayoutParams().width = (int) (proportion.screenW * 0.8);
            }
        }
    }
    /*滑动的列表*/
    public void showSelectDateView(){
        // A new adapter is built over suglist each time. showList lets onKeyDown close the panel
        // on the next key press.
        showList = true;
        adapter = new AddressAdaper(LocationActivity.this, app,suglist);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dialogLay.setVisibility(View.VISIBLE);
    }
    /*设置定位图标，指定位置或定位中心*/
    public void setMark(Location addr) {
        // The whole location is replaced by addr, so addr's id, name, coordinates and accuracy are
        // what a later save sends. Its name, not its address, goes into the popup.
        location=addr;
        final LatLng point = new LatLng(addr.getLat(), addr.getLng());
        setOverLay(point, addr.getName(), (float)0);
        // 生成一个InfoWinsow
        dingweiWindow = new InfoWindow(mPopOverlay, point, -30);
        // 定位图标
        setDingweiMark(point);
        try{
            baiduMap.showInfoWindow(dingweiWindow);
            show = true;
            if (app.isLocViewRun() || app.isCheckListLocViewRun()){
                 baiduMap.showInfoWindow(dingweiWindow);
            }else{
                MapStatusUpdate mapstatus;
                mapstatus = MapStatusUpdateFactory.newLatLng(point);
                baiduMap.animateMapStatus(mapstatus);
            }
        }catch (Throwable e){
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Any key press closes an open list; back also finishes with a slide-out animation. The
        // method returns false for every key.
        if (showList)
        {
            dialogLay.setVisibility(View.GONE);
            searchBtn.setText("搜索");
            showList = false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
        }
        return false;
    }
    /*显示提交失败信息*/
    Handler handler = new Handler(){
        public void handleMessage(Message msg)
        {
            // Only what 102 is handled; it shows the server's explanation text that AlterTask
            // sends when a save fails.
            switch (msg.what){
                case 102:
                    Toast.makeText(LocationActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    //提交地址信息
    class AlterTask extends BaseAsyncTask
    {
        private Handler handler;

        public AlterTask(Context context, Handler handler,
                         HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks)
        {
            super(context, handler, asyncTasks);
            this.handler = handler;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);
            // A cancelled save only lifts the baffle, with no result, no finish and no toast.
            if (isCancelled())
            {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            // On success the caller gets RESULT_OK and the activity closes. On failure the
            // "explanation" string is shown through the handler; if that key is missing, the
            // JSONException is only printed and no toast appears.
            if (Helper.check(jsonObject))
            {
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                try
                {
                    Message msg  = Message.obtain();
                    msg.obj = jsonObject.getString("explanation");
                    msg.what = 102;
                    handler.sendMessage(msg);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            baffleLay.setVisibility(View.GONE);
            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Handles the reverse geocode of one map tap. It holds the tapped point so the result can be
     * placed there, and uses only reverse geocode results.
     */
    class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener
    {

        private LatLng latLng;

        public MyOnGetGeoCoderResultListener(LatLng latLng){
            this.latLng = latLng;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(LocationActivity.this, "无法获取地址，请检查您的网络!", Toast.LENGTH_LONG).show();
            } else {
                // The formatted address becomes the location's address, but the tapped coordinate,
                // not the result's, is stored. Accuracy is 0 and the old id is kept when there was
                // one.
                address = result.getAddress();
                if (address != null) {
                    if (location != null) {
                        if(location.getId() != null){
                            location = new Location(location.getId(),address, latLng.longitude, latLng.latitude,0);
                        }else{
                            location = new Location(null,address, latLng.longitude, latLng.latitude,0);
                        }
                    } else {
                        location = new Location(null,address, latLng.longitude, latLng.latitude,0);
                    }
                    final LatLng point = new LatLng(latLng.latitude, latLng.longitude);
                    setOverLay(point, address, (float)0);
                    // 生成一个InfoWinsow
                    dingweiWindow = new InfoWindow(mPopOverlay, point, -30);
                    // 定位图标
                    setDingweiMark(point);
                    try {
                        baiduMap.showInfoWindow(dingweiWindow);
                        show = true;
                        if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
                            baiduMap.showInfoWindow(dingweiWindow);
                        } else {
                            MapStatusUpdate mapstatus;
                            mapstatus = MapStatusUpdateFactory.newLatLng(point);
                            baiduMap.animateMapStatus(mapstatus);
                        }
                    } catch (Throwable e) {
                        return;
                    }
                }
            }
        }
    }

    private class OutOfTime2StopLocAnim implements Runnable {
        @Override
        public void run(){
            // Runs 20 s after a locate press when no fix has arrived, undoing what startLoc(true)
            // and startLocProgressAnimation set.
            stopLocProgressAnimation();
            locBtn.setClickable(true);
        }
    }
    //监听地图位置，放回附近地址信息
    private class MapOnclick implements BaiduMap.OnMapClickListener{
        public void onMapPoiClick(MapPoi poi){
        }

        @Override
        public void onMapClick(LatLng point){
            LatLng pt = new LatLng(point.latitude, point.longitude);
            // A tap starts two reverse geocodes of the same point. The one on mSearch refills the
            // nearby list through listener. The one on a fresh GeoCoder moves the marker and
            // replaces location through MyOnGetGeoCoderResultListener.
            if (mSearch != null){
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(pt));
            }
            getGeoCoderResultListener = new MyOnGetGeoCoderResultListener(point);
            // The previous tap's GeoCoder is destroyed before a new one is made, so at most one
            // tap GeoCoder is alive at a time; onDestroy releases the last one.
            if (mapClickSearch != null) {
                mapClickSearch.destroy();
            }
            mapClickSearch = GeoCoder.newInstance();
        	Helper.hideInputMethod(LocationActivity.this, searchBox);
            mapClickSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener);
            mapClickSearch.reverseGeoCode(new ReverseGeoCodeOption().location(pt));
        }
    }

    /**
     * Holds the GeoCoder for the most recent map tap, or null before the first tap.
     */
    private GeoCoder mapClickSearch;

    private MyOnGetGeoCoderResultListener getGeoCoderResultListener;

    private class mapLocListener implements OnClickListener{
        public void onClick(View w){
            startLoc(true);
        }
    }

    /**
     * Runs on the main looper, and stopLocAnim is a single shared instance, so removeCallbacks in
     * startLocProgressAnimation can find and drop the earlier timeout.
     */
    private Handler outOfTimeHandler = new Handler();

    private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();
    //定位
    private void startLoc(final boolean isLocBtn){
        // Both location permissions are requested first. On grant, the button path also starts the
        // spinner and disables the button, then the client starts. On denial a dialog offers to
        // open the permission settings with request code 1024.
        Helper.getPermission(this, locPermissions, new PermissionManager.PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                if (isLocBtn){
                    startLocProgressAnimation();
                    locBtn.setClickable(false);
                }
                position.start();
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                super.onPermissionDenied(deniedList);
                final CustomDialog mDialog = new CustomDialog(LocationActivity.this);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                mDialog.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(R.string.dialog_yes, new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobileSettingUtil.gotoPermissionSettings(LocationActivity.this,1024);
                        mDialog.dismiss();
                    }
                });
                mDialog.setNegativeButton(R.string.dialog_no, new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                mDialog.showDialog();
            }
        });
    }
    /**
     * 获得百度定位信息回调
     */
    public class RefreshLocation implements LocationListener.RefreshLocationListener{

        @Override
        public void onRefreshMap(final BDLocation loc, final String addr){
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    setLocInfo(loc, addr);
                }
            });
        }
    }
}
