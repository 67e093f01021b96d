/*
 * Shows on a Baidu map where a given set of staff checked in during an overtime window, and lets
 * the user search them, open their check records and contact them. onCreate reads the window and
 * staff ids from the Intent and posts them through getLocSucStaff. coworkerHandler merges the
 * reply with the app's staff directory and starts a DisplayTypeAsyncTask to split staff into lone
 * markers and clusters. displayTypeHandler then hands those groups to drawMapTags, which draws
 * them. drawMapTags numbers each marker's zIndex so that MyOnMarkerClickListener can map a tapped
 * marker back to the `single` or `people` lists. Zoom changes, the search box, the refresh buttons
 * and the location and upload callbacks all regroup or redraw through that same path, sharing the
 * fields single, people, lastZoom, isActLoc, isSearching and isFirstTime.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.BitmapBean;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.communication.mates.bean.StaffType;
import com.cyvonia.cam.android.communication.mates.bul.ColleagueLoc;
import com.cyvonia.cam.android.communication.mates.bul.DisplayTypeAsyncTask;
import com.cyvonia.cam.android.communication.mates.http.RequestUplaodMyLoc;
import com.cyvonia.cam.android.communication.util.BitmapUtils;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.NoCheckAndNoLocationListActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.PeopleMapDetailActivity;
import com.cyvonia.cam.android.phone.checkmap.task.GetStaffCheckListAsyncTask;
import com.cyvonia.cam.android.phone.checkmap.task.GetStaffLocationAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.MessyCodeCheck;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the Intent extras "staffs", "starttime", "finishtime", "checkintime", "checkouttime" and
 * optionally "back_text". The same values are forwarded to every screen it opens.
 */
public class OvertimeCheckMapActivity extends BaseWatcherActivity {
    private String backStr;
    private String staffName;
    private RelativeLayout mainLayout = null;
    private RelativeLayout titleLayout = null;
    private RelativeLayout searchLayout = null;
    private RelativeLayout searchBgLayout = null;
    private RelativeLayout maprightLayout = null;
    private RelativeLayout noCheckStaffLayout = null;
    private RelativeLayout goBackToCheckLayout = null;
    private EditText et_search = null;
    private ImageView back = null;
    private RelativeLayout backLayout = null;
    private TextView titleText = null;
    private TextView backText = null;
    private ImageView iv_search = null;
    private ImageView iv_delete = null;
    private ImageView map_refresh = null;
    private ImageView me_refresh = null;
    private ImageView right_img = null;
    private ImageView goBackSun_img = null;
    private ImageView goBackCheck_img = null;
    private MapView mMapView = null;
    private Button zoomIn = null;
    private Button zoomOut = null;
    private RelativeLayout mapLayout = null;
    private RelativeLayout emptyPageLayout = null;
    private View empPage = null;
    private View progressbar = null;
    private RelativeLayout rela_load = null;
    private TextView tv_load = null;
    private ProgressBar pBar;
    private LayoutProportion ss = null;
    private CAMApp app = null;

    /**
     * Comes from the "staffs" extra and may be null. It is sent as the JSON "staffs" array in
     * getLocSucStaff and passed on unchanged to the no-check list and the log list.
     */
    private ArrayList<String> staffIds; // 全部员工id
    /**
     * The "starttime"/"finishtime" pair bounds the map query in getLocSucStaff. The
     * checkin/checkout pair bounds the per-staff check list and the cluster detail screen. Each is
     * 0 when its extra is absent.
     */
    private long startTime; // 打卡开始时间
    private long finishTime; // 打卡结束时间
    private long checkinTime; // 上班打卡时间
    private long checkOutTime; // 下班打卡时间
    private boolean isIncludeNoLocation;// 是否包含无打卡位置
    private boolean isAllNoLocation;// 是否全部无位置
    /**
     * Filled in coworkerHandler from the reply Bundle's "colleagues" entry. It is the input to
     * every regrouping, to the search box and to zoom fitting.
     */
    private ArrayList<Staff> locSucStaff = null;
    /**
     * Collects staff whose returned coordinates fail isNomalGeoPoint. They are kept out of any
     * marker.
     */
    private ArrayList<Staff> locFailStaff = null;
    /**
     * The id-to-location map from the server reply. uploadLocHander adds the current user's
     * freshly uploaded location to it under their own id.
     */
    private HashMap<String, Location> locMap = null;
    // 地图打点
    private ArrayList<Staff> single = null; // 单个员工元素集合
    /**
     * Each inner list is one cluster drawn as a single combined marker. The cluster at position i
     * gets zIndex single.size() + i, and MyOnMarkerClickListener relies on that numbering.
     */
    private ArrayList<ArrayList<Staff>> people = null;// 多个员工元素集合

    /**
     * Captured only on the first grouping after a load or a staff refresh. They are restored when
     * the search box is cleared, so the unfiltered layout comes back without regrouping.
     */
    private ArrayList<Staff> singleDefault = null; // 地图初始化-单个员工元素集合
    private ArrayList<ArrayList<Staff>> peopleDefault = null;// 地图初始化-多个员工元素集合
    /**
     * Total markers about to be drawn, lone plus clusters. drawMapTags uses it only to pick the
     * scale at extreme zoom levels.
     */
    private int markerNO = 0;
    private BaiduMap mBaiduMap;// 百度地图

    /**
     * Height in pixels of the most recently drawn marker bitmap. Info windows use its negative as
     * their y offset so the bubble sits above the marker. All markers share this one value.
     */
    int yOffset = 0;
    private static final String JK_STAFF_ID = "staffid";
    /**
     * 0 means the next location fix should move the map to the user, as set by the locate button.
     * 1 means a fix should leave the map alone, as set after the staff load starts the location
     * client.
     */
    private int isLocation = 0;// 记录是否是定位，从而决定是否移动地图的中心点
    /**
     * Looked up once when the activity object is built. uploadLocHander reads the current user's
     * Staff from it.
     */
    HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(
            CAMApp.getInstance().getTenant(), false);
    /**
     * Zoom at which markers were last regrouped. The status-change listener ignores changes of
     * less than one level against it.
     */
    private float lastZoom = 0; // 上次地图缩放比例
    private LocationClient mLocClient;// 定位服务
    private MyLocationListenner mLocListener = null;// 定位监听
    /**
     * The last fix delivered to MyLocationListenner. Its coordinates are uploaded with the
     * reverse-geocoded address.
     */
    private BDLocation mBdLocation = null;
    private GeoCoder mSearch = null; // 地理编码检索模块
    private MyOnGetGeoCoderResultListener mGeoCoderListener = null;// 地理编码检索监听处理
    /**
     * Staff matching the current search text. While isSearching is true it is drawn as lone
     * markers and is also the `single` list that marker taps index into.
     */
    private ArrayList<Staff> result = null; // 搜索出来的结果集合
    /**
     * The current user's location as uploaded. The geocoder callback sets its address and
     * uploadLocHander sets its update time.
     */
    Location uLoc = null;
    /**
     * Starts as the placeholder text. The reverse-geocode callback treats a result equal to it,
     * null or garbled as a failure.
     */
    String currAddr = "未获取到地址"; // 当前地址
    /**
     * Index in locSucStaff whose location is replaced after a successful upload. -1 means the
     * current user's entry in staffMap is updated instead.
     */
    int uPosition = -1;
    private final String LOC_UPDATE_SUCCESS = "更新我的位置成功！";
    private final String LOC_UPDATE_FAIL = "未成功更新我的位置，点击定位按钮再次更新";
    /**
     * Check records for one staff member, received in the getCheckList handler and forwarded to
     * the location-view screen.
     */
    private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    /**
     * True only while a locate-button request is in flight. It decides whether the geocode,
     * location and upload callbacks show a toast and centre on the user, or quietly regroup.
     */
    private boolean isActLoc = false; // 判断是否为用户主动点击了定位按钮
    private boolean isOnPause = false; // 页面跳转标识
    /**
     * While true, the next displayTypeHandler result is also saved as the default grouping and the
     * map is fitted to all staff. The handler then clears it.
     */
    private boolean isFirstTime = true; // 是否是刚进入页面
    /**
     * Set while the search box holds text. Zoom changes then redraw `result` directly instead of
     * regrouping, and the refresh buttons stay disabled.
     */
    private boolean isSearching = false; // 标记是否正在搜索

    private InputMethodManager imm = null; // 控制软件盘

    /**
     * Rebuilt in every onResume and made non-cancelable, so the no-network dialog can only be left
     * through its two buttons.
     */
    AlertDialog.Builder mDialog;
    /**
     * Loads avatars for marker and bubble images. It is reconfigured on each drawMapTags call.
     */
    ImageWorker mImageWorker;
    /**
     * Tile layout for a combined avatar of up to four faces, from BitmapUtils.getBitmapEntitys. It
     * is overwritten by each cluster that gets drawn.
     */
    List<BitmapBean> bitmapBeans;

    /**
     * initView must run before the geocoder is given mGeoCoderListener, because that listener
     * object is created inside initView. listener() also needs the map and views built there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_checkmap);
        app = (CAMApp) getApplication();
        staffIds = getIntent().getStringArrayListExtra("staffs");
        startTime = getIntent().getLongExtra("starttime", 0);
        finishTime = getIntent().getLongExtra("finishtime", 0);
        checkinTime = getIntent().getLongExtra("checkintime",0);
        checkOutTime = getIntent().getLongExtra("checkouttime",0);
        backStr = getIntent().getStringExtra("back_text");
        initView();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(mGeoCoderListener);

        // The staff request is only sent when a connection exists. Offline, onResume shows the
        // network dialog and nothing loads until the map refresh button is pressed.
        if(app.cd.isConnected()) {
            // 获取员工位置
            progressbar.setVisibility(View.VISIBLE);
            unclickable();
            tv_load.setText("正在载入员工位置信息，请稍候...");
            getLocSucStaff();
        }

        // Registers the map, zoom, refresh and search listeners. It runs after initView because it
        // reads mBaiduMap and the buttons.
        listener();

        setBackListener();
    }

    /**
     * Builds the JSON body {"staffs": [...ids], "starttime": startTime, "finishtime": finishTime}
     * and posts it as UTF-8 to the overtime map path. A null or empty staffIds list sends an empty
     * array. Any exception while building is printed and the post still goes out with whatever
     * entity was made. GetStaffLocationAsyncTask reports back through coworkerHandler, so every
     * caller should first show the progress overlay and disable the refresh buttons.
     */
    public void getLocSucStaff() {
        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();
        StringEntity postEntity = null;
        try {
            if (staffIds != null && staffIds.size() > 0) {
                for (int i = 0; i < staffIds.size(); i++) {
                    array.put(staffIds.get(i));
                }
            }
            params.put("staffs", array);
            params.put("starttime", startTime);
            params.put("finishtime", finishTime);
            postEntity = new StringEntity(params.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPost httppost = new HttpPost(
                CAMApp.getInstance().getRequestUrl()
                        .req(RequestURL.Path.overtimeCheckListMap));
        httppost.setEntity(postEntity);

        GetStaffLocationAsyncTask asyncTask = new GetStaffLocationAsyncTask(
                OvertimeCheckMapActivity.this, coworkerHandler);
        asyncTask.execute(new HttpJson(httppost));
    }

    private void setBackListener() {
        goBackToCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before leaving, so it does not stay over the previous
                // screen.
                imm.hideSoftInputFromWindow(
                        et_search.getWindowToken(), 0);
                onBackPressed();
                finish();
            }
        });
    }

    /**
     * Stops location updates while hidden and forwards the pause to MapView as the Baidu map
     * lifecycle requires.
     */
    @Override
    protected void onPause() {
        stopLoc();
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    /**
     * Forwards resume to MapView, then builds a fresh dialog builder. The no-network dialog is
     * raised on every resume while offline.
     */
    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        mDialog = new AlertDialog.Builder(this);
        mDialog.setCancelable(false);
        if(!app.cd.isConnected()) {
            showNoNetworkDialog();
        }
        super.onResume();
    }

    /**
     * Stops location and destroys the map view. mBaiduMap is then set to null, so handlers that
     * run later and check for null skip their drawing. Errors during teardown are ignored.
     */
    @Override
    protected void onDestroy() {
        stopLoc();
        try {
            mMapView.onDestroy();
            mBaiduMap = null;
        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    /**
     * The Settings button opens the network settings Intent provided by app.cd. The Exit button
     * calls System.exit(0), which ends the whole process rather than just this screen.
     */
    private void showNoNetworkDialog() {
    	mDialog.setTitle("没有检测到网络连接")
        .setMessage(null)
        .setView(null)
        .setPositiveButton("设置", 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        startActivity(app.cd
                                .getNetWorkSettingIntent());
                    }
                }).setNegativeButton("退出",  
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                System.exit(0);
                            }
                        }).show();
    }
    
    /**
     * Clears every overlay and redraws all markers for the given groups at the given zoom. Lone
     * staff are drawn first with zIndex 0..single.size()-1, and clusters follow with zIndex
     * single.size()+i. Each marker is a layout inflated, rendered to a bitmap, shrunk by the
     * zoom-dependent scale and added as an overlay. Either list may be null, in which case that
     * part is skipped. A search passes `result` with a null cluster list.
     */
    private void drawMapTags(ArrayList<Staff> single,
            ArrayList<ArrayList<Staff>> people, float zoom) {
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(CAMApp.getInstance());
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);

        if (mBaiduMap == null) {
        } else {
            clearOverlay();
        }
        if (single != null) {
            markerNO = single.size();
        }
        if (people != null) {
            markerNO += people.size();
        }
        // Base scale grows with zoom. At zoom 14 it is (14+2)/20 = 0.8, and the bitmap is then
        // shrunk by scale*5/8 = 0.5. Below zoom 6 with fewer than 100 markers the scale becomes
        // 0.35, giving a factor of about 0.22. Above zoom 16 with more than 100 markers it becomes
        // 0.95.
        double scale = (zoom + 2) / 20;
        // 表情放大缩小比例
        if (zoom < 6) { // 地图拉到较小时
            if (markerNO < 100) {
                scale = 0.35f;
            }
        } else if (zoom > 16) {
            if (markerNO > 100) {
                scale = 0.95f;
            }
        }

        if (single != null) {
            // 画单个员工marker
            for (int i = 0; i < single.size(); i++) {
                Staff staff = single.get(i);
                String staffName = staff.getName();
                // Only the last two characters of the name appear on a text avatar. A
                // four-character name keeps its final two, and names of two characters or fewer
                // stay whole.
                if (staffName.length() > 2) {
                    staffName = staffName.substring(staffName.length() - 2);
                }
                View view = LayoutInflater.from(
                        OvertimeCheckMapActivity.this).inflate(
                        R.layout.marker, null);
                CircleTextImageView head = (CircleTextImageView) view
                        .findViewById(R.id.iv_mark_image);
                ImageView head1 = (ImageView) view
                        .findViewById(R.id.iv_mark_image1);
                head1.setVisibility(View.GONE);

                TextView name = (TextView) view
                        .findViewById(R.id.tv_mark_text);
                // 系统表情赋值
                AvatarImage avatar = staff.getIconCustom();
                if(avatar != null) {
                    // Type 0 uses the default head. Type 1 is a coloured circle showing the name,
                    // with the avatar name holding a 1-based index into CAMApp.osFaceImg, so "3"
                    // selects osFaceImg[2]. Type 2 is an uploaded picture loaded through
                    // setHeadImage. Any other type leaves the view as inflated.
                    switch (avatar.getType()) {
                        case 0:
                            head.setImageResource(R.drawable.chat_default_head);
                            break;
                        case 1:
                            head.setText(staffName);
                            int index = Integer.valueOf(avatar.getName());
                            head.setFillColorResource(CAMApp.osFaceImg[index - 1]);
                            head.setImageDrawable(null);
                            break;
                        case 2:
                            head.setText("");
                            setHeadImage(head, avatar, 0, staff);
                            break;
                        default:
                            break;
                    }
                } else {
                    head.setImageResource(R.drawable.chat_default_head);
                }
                name.setVisibility(View.GONE);
                // 自定义布局转成图片
                Bitmap headView = convertViewToBitmap(view);
                Bitmap scaleImg = smaller(headView, scale * 5 / 8);
                yOffset = scaleImg.getHeight(); // 获取bitmap高度
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromBitmap(scaleImg);
                // 经纬度
                LatLng ll = new LatLng(staff.getLocation().getLat(), staff
                        .getLocation().getLng());
                // 设置overlay标识
                MarkerOptions option = new MarkerOptions().position(ll)
                        .icon(bitmap).zIndex(i).draggable(true);
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
            }
        }

        if (people != null) {
            // 多个人的marker
            for (int i = 0; i < people.size(); i++) {
                Staff staff = people.get(i).get(0);
                ArrayList<Staff> staffs = people.get(i);

                // 自定义布局转成bitmap
                View view = LayoutInflater.from(
                        OvertimeCheckMapActivity.this).inflate(
                        R.layout.marker, null);
                CircleTextImageView head = (CircleTextImageView) view
                        .findViewById(R.id.iv_mark_image);
                head.setVisibility(View.GONE);
                ImageView headView = (ImageView) view
                        .findViewById(R.id.iv_mark_image1);
                TextView name = (TextView) view
                        .findViewById(R.id.tv_mark_text);

                /** ============先取出4张头像========= **/
                List<Bitmap> headBitmap = new ArrayList<Bitmap>();

                List<Staff> strats = new ArrayList<Staff>();
                // Picks the first four non-null members of the cluster, or all non-null members
                // when there are four or fewer. A cluster of 6 gives 4 faces and a cluster of 3
                // gives 3. bitmapBeans is then sized for that count.
                if (staffs.size() > 4) {
                    for (int j = 0; j < staffs.size(); j++) {
                        if (staffs.get(j) != null) {
                            if (strats.size() == 4) {
                                break;
                            } else {
                                strats.add(staffs.get(j));
                            }
                        }
                    }

                    bitmapBeans = BitmapUtils.getBitmapEntitys(strats.size(),
                            OvertimeCheckMapActivity.this);
                } else {
                    for (int k = 0; k < staffs.size(); k++) {
                        if (staffs.get(k) != null) {
                            strats.add(staffs.get(k));
                        }
                    }
                    bitmapBeans = BitmapUtils.getBitmapEntitys(strats.size(),
                            OvertimeCheckMapActivity.this);
                }

                for (int bi = 0; bi < strats.size(); bi++) {
                    Bitmap bit = null;
                    View view1 = LayoutInflater.from(
                            OvertimeCheckMapActivity.this).inflate(
                            R.layout.header_img, null);
                    Staff staff1 = strats.get(bi);
                    AvatarImage avatar = staff1.getIconCustom();
                    // A member with no avatar gets the default head, cropped to a square the width
                    // of the first tile, rounded, and added directly.
                    if (avatar == null) {
                        Bitmap def = BitmapUtils.getScaleBitmap(
                                OvertimeCheckMapActivity.this.getResources(),
                                R.drawable.chat_default_head);
                        def = ThumbnailUtils.extractThumbnail(def,
                                (int) bitmapBeans.get(0).getWidth(),
                                (int) bitmapBeans.get(0).getWidth());
                        headBitmap.add(BitmapUtils.GetRoundedCornerBitmap(def));
                        continue;
                    }
                    PicInfo pic = new PicInfo();
                    String fileName = avatar.getName();
                    // Takes the upload time from the file name: the digits after the first "_" up
                    // to the first ".", or up to the end when there is no dot. For example
                    // "x_1234.png" gives 1234. A parse failure is swallowed and PicInfo keeps
                    // whatever upload time it already had.
                    int firstIndex = fileName.indexOf(".");
                    pic.setPicName(fileName);
                    try {
                        if (firstIndex == -1) {
                            pic.setUploadTime(Long.valueOf(fileName.substring(
                                    fileName.indexOf("_") + 1,
                                    fileName.length())));
                        } else {
                            pic.setUploadTime(Long.valueOf(fileName.substring(
                                    fileName.indexOf("_") + 1, firstIndex)));
                        }
                    } catch (Exception e) {
                    }

                    String name1 = staff1.getName();
                    // position never changes from 0, so every tile is cropped to the first bean's
                    // width.
                    int position = 0;
                    if (avatar.getType() == 1) {
                        if (name1.length() > 2) {
                            name1 = name1.substring(name1.length() - 2);
                        }
                        String id = avatar.getName();
                        int index = Integer.valueOf(id);
                        Bitmap viewBitmap = BitmapUtils.getViewBitmap(view1, name1,
                                CAMApp.osFaceImg[index - 1]);
                        bit = ThumbnailUtils.extractThumbnail(viewBitmap,
                                (int) bitmapBeans.get(position).getWidth(),
                                (int) bitmapBeans.get(position).getWidth());

                    } else if (avatar.getType() == 2) {
                        // A type-2 avatar without a file id is drawn as name text on the header6
                        // colour. With a file id, an upload time of exactly 1 uses the face18
                        // placeholder. Any other value loads the stored picture through the image
                        // worker, then crops and rounds it.
                        if (StringUtil.isEmpty(avatar.getFileId())) {
                            Bitmap viewBitmap = BitmapUtils.getViewBitmap(view1, name1,
                                    R.color.header6);
                            bit = ThumbnailUtils.extractThumbnail(viewBitmap,
                                    (int) bitmapBeans.get(position).getWidth(),
                                    (int) bitmapBeans.get(position).getWidth());
                        } else {
                            if (pic.getUploadTime() == 1) {
                                Bitmap black = BitmapUtils.getScaleBitmap(
                                        OvertimeCheckMapActivity.this.getResources(),
                                        R.drawable.face18);
                                black = ThumbnailUtils.extractThumbnail(black,
                                        (int) bitmapBeans.get(position).getWidth(),
                                        (int) bitmapBeans.get(position).getWidth());
                                black = BitmapUtils.GetRoundedCornerBitmap(black);
                                bit = black;

                            } else {
                                pic.setStaffID(strats.get(bi).getId());
                                bit = mImageWorker.loadImage(bi, pic, null,
                                        "small", null, 5);
                                bit = ThumbnailUtils.extractThumbnail(bit,
                                        (int) bitmapBeans.get(position).getWidth(),
                                        (int) bitmapBeans.get(position).getWidth());
                                // 转圆角
                                bit = BitmapUtils.GetRoundedCornerBitmap(bit);
                            }
                        }
                    }

                    // Avatar types other than 1 and 2 leave bit null, and it is still added, so
                    // headBitmap keeps one entry per chosen member in the same order as
                    // bitmapBeans.
                    headBitmap.add(bit);
                }
                Bitmap[] bit = new Bitmap[strats.size()];
                headBitmap.toArray(bit);
                // Merges the tiles into one bitmap laid out by bitmapBeans. It is placed in the
                // marker's second image view, while the single-face view stays hidden.
                Bitmap bitmapResult = BitmapUtils.getCombineBitmaps(
                        bitmapBeans, bit);

                headView.setImageBitmap(bitmapResult);
                name.setVisibility(View.GONE);
                Bitmap marker_head = convertViewToBitmap(view);
                Bitmap scaleImg = smaller(marker_head, scale * 5 / 8);
                yOffset = scaleImg.getHeight(); // 获取高度

                BitmapDescriptor bitmap_people = BitmapDescriptorFactory
                        .fromBitmap(scaleImg);
                // 经纬度
                LatLng ll = new LatLng(people.get(i).get(0).getLocation().getLat(),
                        people.get(i).get(0).getLocation().getLng());
                // 设置overlay标识
                int index = 0;
                if (single != null) {
                    index = single.size();
                }
                MarkerOptions option = new MarkerOptions().position(ll)
                        .icon(bitmap_people).zIndex(index + i)
                        .draggable(true);
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
            }
        }
    }

    /**
     * Shows an uploaded avatar on a marker head. An empty file name falls back to osFaceImg[17].
     * With a file id, the upload time is parsed from the name: 0 also gives osFaceImg[17], and
     * anything else loads the picture into head through mImageWorker. Without a file id, the head
     * shows the last two name characters on the header6 colour.
     */
    private void setHeadImage(CircleTextImageView head, AvatarImage avatar, int index, Staff staff) {

        String fileName = avatar.getName();
        if(!StringUtil.isEmpty(fileName)) {
            int firstIndex = fileName.indexOf(".");
            PicInfo pic = new PicInfo();
            pic.setPicName(fileName);

            if (!StringUtil.isEmpty(avatar.getFileId())) {
                pic.setFileId(avatar.getFileId());
                try {
                    if (firstIndex == -1) {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, fileName.length())));
                    } else {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, firstIndex)));
                    }
                } catch (Exception e) {
                }

                if (pic.getUploadTime() == 0) { // 默认头像
                    head.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    pic.setStaffID(staff.getId());
                    mImageWorker.loadImage(index, pic, head, null,
                            "small", null, 5);
                }
            } else {
                String name = staff.getName();
                if(name.length() > 2) {
                    name = name.substring(name.length() - 2);
                }
                head.setFillColorResource(R.color.header6);
                head.setText(name);
                head.setImageDrawable(null);
            }
        } else {
            head.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    // 缩放
    public static Bitmap smaller(Bitmap src, double f) {
        // Scales uniformly by f on both axes with filtering, producing a new bitmap. A 100x120
        // source with f = 0.5 gives 50x60.
        Matrix matrix = new Matrix();
        matrix.postScale((float) f, (float) f);
        Bitmap resizeBmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
        return resizeBmp;
    }

    // View转Bitmap
    public static Bitmap convertViewToBitmap(View view) {
        // Measures with UNSPECIFIED so the view takes its natural size, lays it out at the origin
        // and returns its drawing cache. The result is the cache bitmap itself, sized to the
        // measured width and height.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * 对位置进行判断，有无打在地图上
     */
    public boolean isNomalGeoPoint(double lat, double lng) {
        // Double.MIN_VALUE is the smallest positive double, so this first test rejects points
        // where both latitude and longitude lie within 0.001 of zero. Any negative latitude or
        // longitude is also rejected. For example (0.0005, 0.0002) and (30, -5) return false,
        // while (31.2, 121.5) returns true.
        if (Math.abs(lat - Double.MIN_VALUE) < 0.001 &&
                Math.abs(lng - Double.MIN_VALUE) < 0.001) {
            return false;
        } else if (lat < 0 || lng < 0) {
            return false;
        } else {
            return true;
        }
    }

    // 自适应 控制地图的放大缩小比例
    public void justRightZoomLevel(ArrayList<Staff> staffs) {
        // Fits the map to the smallest box holding every staff location. Null or empty input
        // returns without moving the map. The loop seeds the min and max values from the first
        // staff, then widens them. p1 (maxLat, minLng) and p2 (minLat, maxLng) are opposite
        // corners: staff at (30,120) and (31,121) give corners (31,120) and (30,121). One staff
        // gives a single-point box.
        if (staffs == null || staffs.size() == 0) {
            return;
        }

        double staffLat = 0; // 纬度值
        double staffLng = 0; // 经度值
        double maxLat = 0;
        double minLat = 0;
        double maxLng = 0;
        double minLng = 0;
        for (int i = 0; i < staffs.size(); i++) {
            Staff staff = (Staff) staffs.get(i);

            staffLat = staff.getLocation().getLat();
            staffLng = staff.getLocation().getLng();

            if (i == 0) { // 初始化
                maxLat = staffLat;
                minLat = staffLat;
                minLng = staffLng;
                maxLng = staffLng;
            }
            if (staffLng < minLng)
                minLng = staffLng;

            if (staffLng > maxLng)
                maxLng = staffLng;

            if (staffLat > maxLat)
                maxLat = staffLat;

            if (staffLat < minLat)
                minLat = staffLat;

        }

        LatLng p1 = new LatLng(maxLat, minLng);
        LatLng p2 = new LatLng(minLat, maxLng);

        LatLngBounds bounds = new LatLngBounds.Builder().include(p1)
                .include(p2).build(); // 包含点的最小矩阵
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
    }

    private void clearOverlay() {
        // Removes all overlays, so drawMapTags always starts from an empty map before adding
        // markers.
        mBaiduMap.clear();// 移除地图上全部覆盖物
    }

    private void initView() {
        // Both listeners are created here, before onCreate registers the geocoder listener and
        // before the location client registers mLocListener.
        mLocListener = new MyLocationListenner();
        mGeoCoderListener = new MyOnGetGeoCoderResultListener();
        imm = (InputMethodManager) getApplicationContext().getSystemService(
                INPUT_METHOD_SERVICE);

        ss = CAMApp.getInstance().getProportion();
        // The loading overlay is inflated once and added on top of the main layout. Later code
        // only toggles its visibility and changes its text.
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progressbar, null);

        rela_load = (RelativeLayout) progressbar
                .findViewById(R.id.rela__load);
        tv_load = (TextView) progressbar.findViewById(R.id.tv_load);
        pBar = (ProgressBar) progressbar.findViewById(R.id.pb_load);
        Helper.setProgressFor6(pBar);
        mainLayout = (RelativeLayout) findViewById(R.id.map_rela_main);
        mainLayout.addView(progressbar);

        // 层级关系
        titleLayout = (RelativeLayout) findViewById(R.id.todaycheckmap); // 标题
        back = (ImageView) findViewById(R.id.map_left_block_img); // 返回图片
        backLayout = (RelativeLayout) findViewById(R.id.map_left_block); // 返回按钮
        goBackToCheckLayout = (RelativeLayout) findViewById(R.id.map_gobacktocheck); // 返回到当日打卡按钮
        emptyPageLayout = (RelativeLayout) findViewById(R.id.map_empty_layout); // 空白页面
        titleText = (TextView) findViewById(R.id.title_checkmap);
        backText = (TextView) findViewById(R.id.checkmap_activity_back);
        right_img = (ImageView) findViewById(R.id.map_right_block_img);
        goBackCheck_img = (ImageView) findViewById(R.id.map_gobacktocheck_img); // 返回到当日打卡图片
        goBackSun_img = (ImageView) findViewById(R.id.map_gobackto_subordinate_img); // 返回到员工列表图片

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        Helper.setHeightAndWidth(goBackCheck_img, ss.title_backH, ss.title_backW);
        Helper.setHeightAndWidth(goBackSun_img, ss.title_backH, ss.title_backW);
        right_img.setVisibility(View.INVISIBLE);

        // 空白页面
        empPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_no_data, null);
        LinearLayout empH = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
        ImageView empIcon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
        TextView empText = (TextView) empPage.findViewById(R.id.body_no_data_text);
        // 缩放
        empH.getLayoutParams().height = ss.layoutH / 2 - (ss.itemH + ss.face * 2) / 2;
        empH.getLayoutParams().width = ss.face * 2;
        empIcon.getLayoutParams().height = ss.face * 2;
        empIcon.getLayoutParams().width = ss.face * 2;

        emptyPageLayout.addView(empPage);

        searchLayout = (RelativeLayout) findViewById(R.id.map_main_search); // 搜索框整层背景
        searchBgLayout = (RelativeLayout) findViewById(R.id.rela_map_search_bg); // 搜索框背景
        iv_search = (ImageView) findViewById(R.id.iv_map_search); // 搜索图片
        et_search = (EditText) findViewById(R.id.et_map_search); // 搜索文本框
        iv_delete = (ImageView) findViewById(R.id.iv_map_delete); // 删除图片

        noCheckStaffLayout = (RelativeLayout) findViewById(R.id.map_nocheckstaff_layout); // 未打卡及无位置员工提示条

        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
        // The MapView is built in code rather than from the layout, because these options only
        // take effect when passed to its constructor. Compass, tilt, rotation, scale bar and
        // built-in zoom buttons are all off, and the custom zoom buttons are used instead.
        BaiduMapOptions options = new BaiduMapOptions(); // 地图配置
        options.compassEnabled(false); // 不显示指南针
        options.overlookingGesturesEnabled(false); // 不允许俯视手势
        options.rotateGesturesEnabled(false); // 不允许旋转手势
        options.scaleControlEnabled(false); // 不显示比例尺
        options.zoomControlsEnabled(false); // 不显示+-按钮

        if (TextUtils.isEmpty(backStr)) {
            backText.setText("加班单");
        } else {
            backText.setText(backStr);
        }
        titleText.setText("打卡记录");
        mMapView = new MapView(this, options);
        mapLayout.addView(mMapView);
        mBaiduMap = mMapView.getMap();
        map_refresh = (ImageView) findViewById(R.id.iv_map_mates_refresh);
        me_refresh = (ImageView) findViewById(R.id.iv_map_me_refresh); // 我的位置
        zoomIn = (Button) findViewById(R.id.btn_map_zoomIn);
        zoomOut = (Button) findViewById(R.id.btn_map_zoomOut);
        maprightLayout = (RelativeLayout) findViewById(R.id.map_right_block);

        titleLayout.getLayoutParams().height = ss.titleH;
        Helper.setHeightAndWidth(back, ss.title_backH, ss.title_backW);
        // 搜索框整层背景
        searchLayout.getLayoutParams().height = ss.phonebookSearchRowH;
        // 搜索框bg
        searchBgLayout.getLayoutParams().height = ss.searchH;
        // 搜索图标
        iv_search.getLayoutParams().width = ss.iv_search;
        iv_search.getLayoutParams().height = ss.iv_search;
        // 搜索文本框
        et_search.getLayoutParams().height = ss.et_searchH;

        map_refresh.getLayoutParams().height = ss.mapCheckLocBtnH;
        // The refresh icons keep a 72:76 width to height ratio. A height of 76 gives a width of
        // 72.
        map_refresh.getLayoutParams().width = ss.mapCheckLocBtnH * 72 / 76;
        me_refresh.getLayoutParams().height = ss.mapCheckLocBtnH;
        me_refresh.getLayoutParams().width = ss.mapCheckLocBtnH * 72 / 76;

        noCheckStaffLayout.getLayoutParams().height = ss.searchH;

        zoomIn.getLayoutParams().width = ss.zoom;
        zoomIn.getLayoutParams().height = ss.zoom;
        zoomOut.getLayoutParams().width = ss.zoom;
        zoomOut.getLayoutParams().height = ss.zoom;

        rela_load.getLayoutParams().height = ss.loadH;
        // Opens the list of staff without a check-in or location for the same time windows and
        // staff ids. isFromOvertime is set so that screen knows the caller.
        noCheckStaffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OvertimeCheckMapActivity.this,
                        NoCheckAndNoLocationListActivity.class);
                intent.putExtra("starttime", startTime);
                intent.putExtra("finishtime", finishTime);
                intent.putExtra("checkintime", checkinTime);
                intent.putExtra("checkouttime", checkOutTime);
                intent.putExtra("title", "打卡记录");
                intent.putExtra("staffs", staffIds);
                intent.putExtra("isFromOvertime", true);
                startActivity(intent);
            }
        });

        // 返回加班打卡名单
        maprightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OvertimeCheckMapActivity.this,
                    OvertimeCheckLogActivity.class);
                intent.putExtra("starttime", startTime);
                intent.putExtra("finishtime", finishTime);
                intent.putExtra("checkintime", checkinTime);
                intent.putExtra("checkouttime", checkOutTime);
                intent.putExtra("staffs", staffIds);
                if (!TextUtils.isEmpty(backStr)) {
                    intent.putExtra("back_text", backStr);
                }
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
                CAMApp.getInstance().SaveOvertimeCheckListStyle(true);
            }
        });
    }

    private void listener() {
        mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener(this));
        zoomIn.setOnClickListener(new MyZoomBtnOnClickListener());
        zoomOut.setOnClickListener(new MyZoomBtnOnClickListener());

        // 刷新员工位置
        map_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActLoc = false;
                tv_load.setText("正在载入员工最新位置信息，请稍候...");
                progressbar.setVisibility(View.VISIBLE);
                unclickable();
                getLocSucStaff();
                isFirstTime = true;
            }
        });

        // 定位我的位置
        me_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActLoc = true;
                if (mLocClient == null) {
                    try {
                        LocationClient.setAgreePrivacy(true);
                        mLocClient = new LocationClient(CAMApp.getInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mLocClient.registerLocationListener(mLocListener);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);// 打开gps
                option.setCoorType("bd09ll"); // 设置坐标类型
                mLocClient.setLocOption(option);
                isLocation = 0;
                mLocClient.start();
                mLocClient.requestLocation();
            }
        });

        // 地图缩放后重新分拣并打点
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (Math.abs(lastZoom - mBaiduMap.getMapStatus().zoom) < 1) {
                    return;
                }
                CAMLog.i("mate", "---------开始刷新地图-----");
                lastZoom = mBaiduMap.getMapStatus().zoom;
                if (mBaiduMap.getMapStatus().zoom == 19) {
                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
                } else if (mBaiduMap.getMapStatus().zoom == 3) {
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
                } else {
                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);
                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);

                    // Normal mode reruns DisplayTypeAsyncTask over all located staff with the
                    // overlay showing. Search mode draws the matches directly as lone markers.
                    // After a locate-me move nothing is regrouped here, and isActLoc is then
                    // cleared.
                    if (!isActLoc && !isSearching) {
                        DisplayTypeAsyncTask dto = new DisplayTypeAsyncTask(
                                displayTypeHandler, locSucStaff, mBaiduMap
                                .getMapStatus().zoom);
                        progressbar.setVisibility(View.VISIBLE);
                        tv_load.setText("请稍等...");
                        unclickable();
                        dto.execute(0);
                    }
                    if (isSearching) {
                        // 如果不需要分类操作，直接画上去
                        drawMapTags(result, null, mBaiduMap
                                .getMapStatus().zoom);
                    }
                    isActLoc = false;
                }
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // A tap on empty map closes any open bubble and the keyboard.
                mBaiduMap.hideInfoWindow();
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }

            @Override
            public void onMapPoiClick(MapPoi poi) {
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });

        // 搜索员工
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Forces the soft keyboard up whenever the text is about to change.
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is lower-cased and matched against locSucStaff through
                // ChooseUtil.search. One hit zooms to 17 on that person, and several hits fit the
                // map to them. `single` then becomes the result and `people` null, so marker taps
                // index into the matches. With no hits the map is cleared and single and people
                // are left as they were.
                if (s != null && s.length() != 0) {
                    String key = s.toString().toLowerCase();
                    iv_delete.setVisibility(View.VISIBLE);
                    result = ChooseUtil.search(locSucStaff, key, false);
                    isSearching = true;
                    if (result != null && result.size() != 0) {
                        if (result.size() == 1) {
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
                                    result.get(0).getLocation().getLat(),
                                    result.get(0).getLocation().getLng())));
                        } else {
                            justRightZoomLevel(result);
                        }
                        drawMapTags(result, null, mBaiduMap.getMapStatus().zoom);
                        single = null;
                        single = result;
                        people = null;
                    } else {
                        mBaiduMap.clear();
                    }
                } else {
                    // Clearing the text restores the first-load grouping, fits the map to all
                    // located staff and records the current zoom as lastZoom before redrawing the
                    // defaults.
                    iv_delete.setVisibility(View.GONE);
                    if (single != null) {
                        single = null;
                    }
                    if (people != null) {
                        people = null;
                    }
                    single = singleDefault;
                    people = peopleDefault;
                    if (result != null) {
                        result.clear();
                    }
                    isSearching = false;
                    justRightZoomLevel(locSucStaff);
                    lastZoom = mBaiduMap.getMapStatus().zoom;
                    drawMapTags(singleDefault, peopleDefault, mBaiduMap.getMapStatus().zoom);
                }
                // The refresh buttons stay disabled while a search is shown, and are re-enabled
                // once the text is cleared.
                if (isSearching) {
                    unclickable();
                } else {
                    clickable();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Turns a tapped marker back into its staff member or cluster using the zIndex numbering from
     * drawMapTags. It pans to the marker, then opens an info bubble built by the drawPop methods.
     */
    private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
        private View popView_single = null;
        private View popView_people = null;
        private Context mContext;
        private ImageWorker mImageWorker;

        public MyOnMarkerClickListener(Context context) {
            mContext = context;
            // Holds its own reference to the avatar image worker, configured the same way
            // drawMapTags does, for bubble faces.
            mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
            mImageWorker.restore();
            if (mImageWorker == null) {
                mImageWorker = ImageWorker.getInstance(CAMApp.getInstance());
            }
            mImageWorker.setIsThumb(true);
            mImageWorker.setImageFadeIn(false);
            mImageWorker.setLoadingImage(R.drawable.face18);
        }
        @Override
        public boolean onMarkerClick(Marker marker) {
            // zIndex below single.size() is a lone staff member at that index. Anything higher is
            // cluster zIndex - single.size(). With 5 lone markers, zIndex 3 is single[3] and
            // zIndex 7 is people[2].
            int index = marker.getZIndex();
            // 判断点击的是单个员工还是有多个员工
            if (index < single.size()) {
                // marker 为单个员工的情况
                Staff staff = single.get(index);
                // Tapping the current user's own marker only shows a toast and opens no bubble.
                if(staff.getId().equals(CAMApp.getInstance().getSelfStaff().getId())) {
                    Toast.makeText(OvertimeCheckMapActivity.this,
                            "亲，请不要自言自语",
                            Toast.LENGTH_SHORT).show();
                } else {
                    popView_single = drawPopOfSingle(staff);
                    LatLng ll = new LatLng(staff.getLocation().getLat(), staff
                            .getLocation().getLng());
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newLatLng(ll));
                    // The bubble sits yOffset pixels above the point. It is shown 500 ms after the
                    // pan animation starts.
                    final InfoWindow sInfoWindow = new InfoWindow(popView_single,
                            ll, -yOffset);
                    Handler handler_single = new Handler();
                    handler_single.postDelayed(new Runnable() {
                        public void run() {
                            mBaiduMap.showInfoWindow(sInfoWindow);
                        }
                    }, 500);
                }
            } else {
                // marker 为多个员工的情况
                final ArrayList<Staff> similar = people.get(index
                        - single.size());

                popView_people = drawPopViewOfPeople(similar);
                // 经纬度
                LatLng ll = new LatLng(similar.get(0).getLocation().getLat(),
                        similar.get(0).getLocation().getLng());
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));

                // Tapping a cluster bubble opens the multi-person detail screen with the
                // check-in/check-out window under the keys "starttime"/"finishtime" and the whole
                // cluster list, then closes the bubble.
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {
                        Intent intent = new Intent(mContext,
                                PeopleMapDetailActivity.class);
                        intent.putExtra("isFromOvertime", true);
                        intent.putExtra("starttime", checkinTime);
                        intent.putExtra("finishtime", checkOutTime);
                        intent.putExtra("peoplelist", similar);
                        mContext.startActivity(intent);
                        mBaiduMap.hideInfoWindow();
                    }
                };
                // The cluster bubble is given as a bitmap descriptor made from the view, together
                // with a click listener, so the whole bubble responds to taps.
                final InfoWindow pInfoWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(popView_people), ll,
                        -yOffset, listener);
                Handler handler_people = new Handler();
                handler_people.postDelayed(new Runnable() {
                    public void run() {
                        mBaiduMap.showInfoWindow(pInfoWindow);
                    }
                }, 500);
            }
            // Returning false does not mark the tap as consumed by this listener.
            return false;
        }

        // 画单个员工的marker图, 点击员工位置弹出气泡
        private View drawPopOfSingle(final Staff s) {
            // Builds the lone-staff bubble: face, name, last update time and address, plus chat,
            // call and SMS actions. Each action and the body tap are bound to this staff member,
            // s.
            popView_single = LayoutInflater.from(mContext).inflate(
                    R.layout.popview_single, null);
            LinearLayout vi = (LinearLayout) popView_single
                    .findViewById(R.id.rela_popview_single);
            CircleTextImageView faceImg = (CircleTextImageView) popView_single
                    .findViewById(R.id.iv_popview_single_face);
            TextView name = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_name);
            TextView date = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_date);
            TextView add = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_addr);
            LinearLayout sline = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_layout);

            LinearLayout weChat = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_wechat);
            LinearLayout dial = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_dial);
            LinearLayout sms = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_sms);

            ImageView iv_v = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_wechat);
            ImageView iv_m = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_dial);
            ImageView iv_a = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_sms);
            faceImg.getLayoutParams().width = ss.popview_face;
            faceImg.getLayoutParams().height = ss.popview_face;

            // Action icons are 1.8 times wider and 0.72 times as tall as popview_image. A base of
            // 50 gives 90x36, and the button row is six bases wide.
            iv_v.getLayoutParams().width = (int) (ss.popview_image * 1.8);
            iv_v.getLayoutParams().height = (int) (ss.popview_image * 0.72);
            iv_m.getLayoutParams().width = (int) (ss.popview_image * 1.8);
            iv_m.getLayoutParams().height = (int) (ss.popview_image * 0.72);
            iv_a.getLayoutParams().width = (int) (ss.popview_image * 1.8);
            iv_a.getLayoutParams().height = (int) (ss.popview_image * 0.72);
            if (s != null) {
                String staffName = s.getName();
                if (staffName.length() > 2) {
                    staffName = staffName.substring(staffName.length() - 2);
                }
                AvatarImage avatar = s.getIconCustom();
                if(avatar != null) {
                    switch (avatar.getType()) {
                        case 0:
                            faceImg.setImageResource(R.drawable.chat_default_head);
                            break;
                        case 1:
                            faceImg.setText(staffName);
                            int index = Integer.valueOf(avatar.getName());
                            faceImg.setFillColorResource(CAMApp.osFaceImg[index - 1]);
                            faceImg.setImageDrawable(null);
                            break;
                        case 2:
                            faceImg.setText("");
                            // Uses the inner overload keyed by staff id, which does not fall back
                            // to a name-text avatar when the file id is empty.
                            setHeadImage(faceImg, avatar, 0, s.getId());
                            break;
                        default:
                            break;
                    }
                } else {
                    faceImg.setImageResource(R.drawable.chat_default_head);
                }

                name.setText(s.getName().toString());
                // 设置姓名的最大的长度
                name.setMaxWidth((int) (ss.screenW * 0.3));
                date.setText(transferLongToDate(s.getLocation().getUpdatetime()));
                add.setText(s.getLocation().getAddress());
            }
            // 按钮框的宽度
            sline.getLayoutParams().width = ss.popview_image * 6;

            // Tapping the bubble body stores the name as the next screen's title, then requests
            // this person's check records for the check-in/check-out window.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    staffName = s.getName();
                    getCheckList(s.getId());
                }
            });

            sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // When JudgePrivacyValue marks the id (returns 1) and CAMApp.isShowTel is
                    // true, only a privacy toast is shown. In every other case the SMS composer
                    // opens for the default mobile. The dial button below follows the same rule.
                    if (JudgePrivacyValue.isContainId(s.getId()) == 1) {
                        if (CAMApp.getInstance().isShowTel) {
                            Toast.makeText(OvertimeCheckMapActivity.this,
                                    s.getName() + "的手机号已设置为隐私",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            sendSMS(s.getDefaultMobile());
                        }
                    } else {
                        sendSMS(s.getDefaultMobile());
                    }
                }
            });

            dial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JudgePrivacyValue.isContainId(s.getId()) == 1) {
                        if (CAMApp.getInstance().isShowTel) {
                            Toast.makeText(OvertimeCheckMapActivity.this,
                                    s.getName() + "的手机号已设置为隐私",
                                    Toast.LENGTH_LONG).show();
                        } else {
                        	CellPhoneApplication.takeCall(OvertimeCheckMapActivity.this, s.getDefaultMobile());
                        }
                    } else {
                    	CellPhoneApplication.takeCall(OvertimeCheckMapActivity.this, s.getDefaultMobile());
                    }
                }
            });

            weChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Chat opens only for a non-empty id other than the current user's, with the
                    // display name looked up from the tenant's directory. Choosing oneself gives a
                    // toast.
                    if (s != null && !StringUtil.isEmpty(s.getId())) {
                        if (!s.getId().equals(
                                CAMApp.getInstance().getSelfId())) {
                            Intent intentchat = new Intent(mContext, ChatActivity.class);
                            intentchat.putExtra("back_type", 4);
                            intentchat.putExtra("user", s.getId());
                            intentchat.putExtra("receive_type", 1);
                            intentchat
                                    .putExtra(
                                            "user_name",
                                            GetUserUtil
                                                    .getStaffName(
                                                            CAMApp.getInstance()
                                                                    .getTenant(),
                                                            s.getId()));
                            mContext.startActivity(intentchat);
                            if (mContext instanceof Activity) {
                                ((Activity) mContext).overridePendingTransition(
                                        R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                        } else {
                            T.showShort(CAMApp.getInstance(),
                                    "亲，不要自言自语");
                        }
                    }
                }
            });
            return popView_single;
        }

        /**
         * 发送短信
         *
         * @param toPhone
         *            接受人的手机号码
         */
        public void sendSMS(String toPhone) {
            // Opens an SMS composer through an ACTION_SENDTO "smsto:" Intent. If no app can handle
            // it, a toast is shown instead of a crash.
            Uri smsToUri = Uri.parse("smsto:" + toPhone);
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            try {
                mContext.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                T.showShort(mContext, "没找到分享的应用");
            }
        }

        /**
         * Bubble version of the avatar loader. The file id is optional here and the upload time is
         * parsed whenever a file name exists. An upload time of 0 or an empty file name gives
         * osFaceImg[17], and anything else loads the picture through this listener's image worker.
         */
        private void setHeadImage(CircleTextImageView head, AvatarImage avatar, int index, String staffId) {

            String fileName = avatar.getName();
            if(!StringUtil.isEmpty(fileName)) {
                int firstIndex = fileName.indexOf(".");
                PicInfo pic = new PicInfo();
                pic.setPicName(fileName);

                if (!StringUtil.isEmpty(avatar.getFileId())) {
                    pic.setFileId(avatar.getFileId());
                }

                try {
                    if (firstIndex == -1) {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, fileName.length())));
                    } else {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, firstIndex)));
                    }
                } catch (Exception e) {
                }

                if (pic.getUploadTime() == 0) { // 默认头像
                    head.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    pic.setStaffID(staffId);
                    mImageWorker.loadImage(index, pic, head, null,
                            "small", null, 5);
                }
            } else {
                head.setBackgroundResource(CAMApp.osFaceImg[17]);
            }
        }

        private View drawPopViewOfPeople(final ArrayList<Staff> similar) {
            // Builds the cluster bubble: a combined face of up to four members, a count line, and
            // the first non-null address among members.
            popView_people = LayoutInflater.from(
                    OvertimeCheckMapActivity.this).inflate(
                    R.layout.popview_people, null);
            LinearLayout pline = (LinearLayout) popView_people
                    .findViewById(R.id.line_popview_people);
            ImageView faceImg = (ImageView) popView_people
                    .findViewById(R.id.iv_popView_people_face);
            LinearLayout pLine_right = (LinearLayout) popView_people
                    .findViewById(R.id.line_popView_people_right);
            TextView detailsTxt = (TextView) popView_people
                    .findViewById(R.id.tv_popView_people_details);
            TextView addressTxt = (TextView) popView_people
                    .findViewById(R.id.tv_popView_people_addr);
            faceImg.getLayoutParams().width = ss.popview_face;
            faceImg.getLayoutParams().height = ss.popview_face;

            List<Staff> strats = null;
            // subList(0, 4) is a view of the first four members, not a copy. Unlike drawMapTags,
            // nulls are not skipped here and a type-2 avatar is not checked for a file id before
            // loading.
            if (similar.size() > 4) {
                strats = similar.subList(0, 4);
                bitmapBeans = BitmapUtils.getBitmapEntitys(strats.size(),
                        OvertimeCheckMapActivity.this);
            } else {
                strats = similar;
                bitmapBeans = BitmapUtils.getBitmapEntitys(strats.size(),
                        OvertimeCheckMapActivity.this);
            }
            /** ============前4个员工 去取4张头像========= **/
            List<Bitmap> headBitmap = new ArrayList<Bitmap>();
            for (int i = 0; i < strats.size(); i++) {
                Bitmap bit = null;
                View view = LayoutInflater.from(
                        OvertimeCheckMapActivity.this).inflate(
                        R.layout.header_img, null);
                Staff staff = strats.get(i);
                AvatarImage avatar = staff.getIconCustom();
                if (avatar == null) {
                    Bitmap def = BitmapUtils.getScaleBitmap(
                            OvertimeCheckMapActivity.this.getResources(),
                            R.drawable.chat_default_head);
                    def = ThumbnailUtils.extractThumbnail(def,
                            (int) bitmapBeans.get(0).getWidth(),
                            (int) bitmapBeans.get(0).getWidth());
                    headBitmap.add(BitmapUtils.GetRoundedCornerBitmap(def));
                    continue;
                }
                PicInfo pic = new PicInfo();
                String fileName = avatar.getName();
                int firstIndex = fileName.indexOf(".");
                pic.setPicName(fileName);
                try {
                    if (firstIndex == -1) {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, fileName.length())));
                    } else {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, firstIndex)));
                    }
                } catch (Exception e) {
                }

                // position stays 0, so every tile is cropped to the first bean's width. Avatar
                // types other than 1 and 2 add a null tile.
                int position = 0;
                if (avatar.getType() == 1) {
                    String staffName = staff.getName();
                    if (staffName.length() > 2) {
                        staffName = staffName.substring(staffName.length() - 2);
                    }
                    String id = avatar.getName();
                    int index = Integer.valueOf(id);
                    Bitmap viewBitmap = BitmapUtils.getViewBitmap(view, staffName,
                            CAMApp.osFaceImg[index - 1]);
                    bit = ThumbnailUtils.extractThumbnail(viewBitmap, (int) bitmapBeans
                            .get(position).getWidth(), (int) bitmapBeans.get(
                            position).getWidth());

                } else if (avatar.getType() == 2) {
                    if (pic.getUploadTime() == 1) {
                        Bitmap black = BitmapUtils.getScaleBitmap(
                                OvertimeCheckMapActivity.this.getResources(),
                                R.drawable.face18);
                        black = ThumbnailUtils.extractThumbnail(black,
                                (int) bitmapBeans.get(position).getWidth(), (int) bitmapBeans
                                        .get(position).getWidth());
                        black = BitmapUtils.GetRoundedCornerBitmap(black);
                        bit = black;

                    } else {
                        pic.setStaffID(strats.get(i).getId());
                        bit = mImageWorker.loadImage(i, pic, null,
                                "small", null, 5);

                        bit = ThumbnailUtils.extractThumbnail(bit, (int) bitmapBeans
                                .get(position).getWidth(), (int) bitmapBeans.get(
                                position).getWidth());
                        // 转圆角
                        bit = BitmapUtils.GetRoundedCornerBitmap(bit);
                    }
                }
                headBitmap.add(bit);
            }

            Bitmap[] bm = new Bitmap[strats.size()];
            headBitmap.toArray(bm);
            Bitmap bitmap_4person = BitmapUtils.getCombineBitmaps(bitmapBeans,
                    bm);
            faceImg.setImageBitmap(bitmap_4person);

            // The count covers the whole cluster, not only the four faces shown.
            detailsTxt
                    .setText("点击查看多人详情(" + similar.size() + "人)");
            // 设置具体地址
            for (int i = 0; i < similar.size(); i++) {
                if (similar.get(i).getLocation().getAddress() != null) {
                    addressTxt.setText(similar.get(i).getLocation().getAddress());
                    break;
                }
            }
            return popView_people;
        }

        // 把long型的日期，格式化为字符串
        private String transferLongToDate(Long dateL) {
            // Formats epoch milliseconds as year-month-day hour:minute in the device's default
            // time zone and locale.
            String strFormat = "yyyy-MM-dd HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
            String strRecentTime = sdf.format(new Date(dateL));
            return strRecentTime;
        }
    }

    /**
     * 地图的 放大缩小按钮
     */
    private class MyZoomBtnOnClickListener implements View.OnClickListener {
        /**
         * Zooms one step in or out. The change is compared to lastZoom for exact equality, so a
         * step that hits a limit does nothing more. Because lastZoom is updated here, a later
         * status-change callback at the same zoom returns early and the regrouping is not
         * repeated. The button images and regroup-or-redraw rules match the status-change
         * listener, except that isActLoc is not cleared.
         */
        @Override
        public void onClick(View v) {
            // 地图的放大缩小按钮
            if (v.getId() == zoomIn.getId()) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
            } else if (v.getId() == zoomOut.getId()) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
            }

            if (lastZoom == mBaiduMap.getMapStatus().zoom) {
                return;
            }

            lastZoom = mBaiduMap.getMapStatus().zoom;
            if (mBaiduMap.getMapStatus().zoom == 19) {
                zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
            } else if (mBaiduMap.getMapStatus().zoom == 3) {
                zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
            } else {
                zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);

                if (!isActLoc && !isSearching) {
                    DisplayTypeAsyncTask dto = new DisplayTypeAsyncTask(
                            displayTypeHandler, locSucStaff, mBaiduMap
                            .getMapStatus().zoom);
                    progressbar.setVisibility(View.VISIBLE);
                    tv_load.setText("请稍等...");
                    unclickable();
                    dto.execute(0);
                }
                if (isSearching) {
                    // 如果不需要分类操作，直接画上去
                    drawMapTags(result, null, mBaiduMap
                            .getMapStatus().zoom);
                }
            }
        }
    }

    /**
     * 地理编码检索结果监听
     */
    private class MyOnGetGeoCoderResultListener implements
            OnGetGeoCoderResultListener {
        /**
         * 反地理编码查询结果回调函数
         */
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A successful reverse geocode replaces currAddr. A null, garbled or placeholder
            // address counts as failure: an active locate shows the failure toast, otherwise the
            // map is fitted to all staff and regrouped. A usable address is stored on uLoc and
            // uploaded with mBdLocation's longitude and latitude, and uploadLocHander handles the
            // reply.
            if (result != null
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                currAddr = result.getAddress();
            }
            if (currAddr == null || MessyCodeCheck.isMessyCode(currAddr)
                    || currAddr.equals("未获取到地址")) {
                if (!isActLoc) {

                	justRightZoomLevel(locSucStaff);

                    try {
                        if (mBaiduMap == null) {
                            return;
                        }
                        new DisplayTypeAsyncTask(displayTypeHandler,
                                locSucStaff, mBaiduMap.getMapStatus().zoom)
                                .execute(0);
                    } catch (Throwable e) {
                    }

                } else {
                    T.showShort(
                            OvertimeCheckMapActivity.this,
                            LOC_UPDATE_FAIL);
                }
                return;
            } else {
                uLoc.setAddress(currAddr);
                RequestUplaodMyLoc.post(
                        OvertimeCheckMapActivity.this, uploadLocHander,
                        mBdLocation.getLongitude(), mBdLocation.getLatitude(),
                        currAddr, null);
            }

        }

        /**
         * 地理编码查询结果回调函数
         */
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }
    }

    /**
     * 定位监听，收到新位置后停止定位并移动地图
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The location callback is moved to the UI thread before touching views. It is ignored
            // once the map view is gone.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (location == null || mMapView == null) {
                        return;
                    }
                    mBdLocation = location;

                    // Stops the client after the first fix, so each start yields a single update.
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }

                    location.getAddrStr();
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    // A valid fix re-enables the buttons and hides the overlay. The map moves to
                    // zoom 17 on the fix only when isLocation is 0, meaning it came from the
                    // locate button. An invalid fix shows the failure toast for an active locate,
                    // and otherwise just regroups.
                    if (isNomalGeoPoint(lat, lng)) {
                        clickable();
                        progressbar.setVisibility(View.GONE);
                        if (mBaiduMap != null && isLocation == 0) {
                        	 mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17)); 
                       		 mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
                        }

                    } else {
                        progressbar.setVisibility(View.GONE);
                        clickable();
                        if(isActLoc) {
                            T.showShort(
                                OvertimeCheckMapActivity.this,
                                LOC_UPDATE_FAIL);
                        } else {
                            try {
                                if (mBaiduMap == null) {
                                    return;
                                }
                                new DisplayTypeAsyncTask(displayTypeHandler,
                                        locSucStaff, mBaiduMap.getMapStatus().zoom)
                                        .execute(0);
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            });
        }
    }

    private void stopLoc() {
        // 关闭定位服务
        try {
            if (mLocClient != null) {
                mLocClient.stop();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disables both refresh buttons and shows their pressed images while a load or search is under
     * way. clickable reverses this.
     */
    private void unclickable() {
        map_refresh.setClickable(false);
        map_refresh.setImageResource(R.drawable.me_refresh_p);
        me_refresh.setClickable(false);
        me_refresh.setImageResource(R.drawable.mates_refresh_p);
    }

    private void clickable() {
        map_refresh.setClickable(true);
        map_refresh.setImageResource(R.drawable.me_refresh_n);
        me_refresh.setClickable(true);
        me_refresh.setImageResource(R.drawable.mates_refresh_n);
    }

    // 点击员工位置弹出气泡后，调用接口获取该员工的打卡列表
    public void getCheckList(String staffid){
        // Posts {"starttime": checkinTime, "finishtime": checkOutTime, "staffid": id} to the
        // check-list path. staffid is left out when null. The reply arrives in the getCheckList
        // handler.
        JSONObject params = new JSONObject();
        try {
            params.put("starttime", checkinTime);
            params.put("finishtime", checkOutTime);
            if(staffid != null){
                params.put(JK_STAFF_ID, staffid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpPost httppost = new HttpPost(CAMApp.getInstance()
                .getRequestUrl().req(RequestURL.Path.CheckList));
        StringEntity postEntity = null;
        try {
            postEntity = new StringEntity(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httppost.setEntity(postEntity);

        GetStaffCheckListAsyncTask agsAsyncTask = new GetStaffCheckListAsyncTask(
                OvertimeCheckMapActivity.this, getCheckList);
        agsAsyncTask.execute(new HttpJson(httppost));
    }

    /**
     * 员工位置数据
     */
    private Handler coworkerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On what 0 with a result, this rebuilds locSucStaff from the "colleagues" Bundle
            // entry. It then walks locMap entries with a shared counter, pairing each entry with
            // locSucStaff at the same index, so locSucStaff needs at least as many elements as
            // locMap has entries. It ends by starting the location client and the first grouping.
            switch (msg.what) {
                case 0: {
                    if (msg != null && msg.obj != null) {
                        ColleagueLoc result = (ColleagueLoc) msg.obj;
                        locSucStaff = new ArrayList<Staff>();
                        locFailStaff = new ArrayList<Staff>();

                        Bundle extra = msg.getData();
                        locSucStaff = (ArrayList<Staff>) extra
                                .getSerializable("colleagues");
                        if (result != null) {
                            locMap = result.getCollLocMap();
                            if (locMap != null) {
                                int index = 0;
                                for (Map.Entry<String, Location> entry : locMap
                                        .entrySet()) {
                                    String key = entry.getKey();
                                    // The directory Staff is looked up by the id at
                                    // locSucStaff[index]. The Location used with it comes from the
                                    // current locMap entry.
                                    Staff staff = CAMApp.getInstance()
                                            .getStaffMap(
                                                    CAMApp.getInstance()
                                                            .getTenant(),
                                                    false)
                                            .get(locSucStaff.get(index)
                                                    .getId());
                                    // Entries with a missing staff or location are skipped.
                                    // Unusable coordinates put the staff in locFailStaff.
                                    // Otherwise the location is stored on the directory Staff and
                                    // its name, mobile, gender and avatar are copied onto the
                                    // matching locSucStaff element.
                                    if (staff != null && locMap.get(key) != null) {
                                        if (!isNomalGeoPoint(locMap.get(key)
                                                .getLat(), locMap.get(key)
                                                .getLng())) {
                                            locFailStaff.add(staff);
                                        } else {
                                            staff.setLocation(locMap.get(key));

                                            if (staff.getId().equals(
                                                    locSucStaff.get(index).getId())) {
                                                locSucStaff.get(index).setName(
                                                        staff.getName());
                                                locSucStaff
                                                        .get(index)
                                                        .setDefaultMobile(
                                                                staff.getDefaultMobile());
                                                locSucStaff.get(index).setGender(
                                                        staff.getGender());
                                                locSucStaff.get(index)
                                                        .setIconCustom(
                                                                staff.getIconCustom());
                                            }

                                            if (staff.getId().equals(
                                                    CAMApp.getInstance()
                                                            .getSelfId())) {
                                                // When the current user is among the located staff,
                                                // uPosition records the last index of locSucStaff
                                                // for uploadLocHander.
                                                uPosition = locSucStaff.size() - 1;
                                            }
                                        }
                                    }
                                    index++;
                                }
                            }
                        }

                        // A new client is created and started on every load. isLocation is set to
                        // 1 so its fix does not pull the map away from the staff view.
                        try {
                            LocationClient.setAgreePrivacy(true);
                            mLocClient = new LocationClient(CAMApp.getInstance());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLocClient.registerLocationListener(mLocListener);
                        LocationClientOption option = new LocationClientOption();
                        option.setOpenGps(true);// 打开gps
                        option.setCoorType("bd09ll"); // 设置坐标类型
                        mLocClient.setLocOption(option);
                        // An empty result only shows a toast, and grouping still runs so the map
                        // is cleared and redrawn empty.
                        if (locSucStaff.size() == 0) {
                            Toast.makeText(OvertimeCheckMapActivity.this,
                                    "当日暂无员工位置，请查看未打卡及打卡无位置员工",
                                    Toast.LENGTH_SHORT).show();
                        }
                        mLocClient.start();
                        tv_load.setText("加载员工位置中，请稍候...");
                        isLocation = 1;
                        if (mBaiduMap != null) {
                            new DisplayTypeAsyncTask(displayTypeHandler,
                                    locSucStaff, mBaiduMap.getMapStatus().zoom)
                                    .execute(0);
                        }
                    }
                }
                    break;

                // what 1 only hides the loading overlay.
                case 1:
                    progressbar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 上传我的位置后，回调的处理方法
     */
    private Handler uploadLocHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any reply re-enables the buttons. On retcode 0 the update time from "result" is
            // stored on uLoc, which then goes into locMap under the user's id and onto either
            // locSucStaff[uPosition] or the user's staffMap entry. A null reply or non-zero
            // retcode shows the failure toast.
            JSONObject jsObj = (JSONObject) msg.obj;
            clickable();
            if (jsObj != null) {
                if (jsObj.optInt("retcode") == 0) {
                    JSONObject result = jsObj.optJSONObject("result");
                    long updateTime = result.optLong("updatetime");
                    uLoc.setUpdatetime(updateTime);
                    if (locMap == null) {
                        locMap = new HashMap<String, Location>();
                    }
                    locMap.put(CAMApp.getInstance().getSelfId(), uLoc);
                    if (uPosition != -1) {
                        locSucStaff.get(uPosition).setLocation(uLoc);
                    } else {
                        staffMap.get(CAMApp.getInstance().getSelfId()).setLocation(
                                uLoc);
                    }

                    // For an active locate: toast success, or the no-location message when nobody
                    // is located. Then set the user's location, move to zoom 17 on it and regroup.
                    // If the map is gone the handler returns early.
                    if (isActLoc) {
                        progressbar.setVisibility(View.GONE);
                        clickable();
                        // 跳转到我的位置
                        if (!isOnPause) {
                            if (locSucStaff.size() == 0) {
                                T.showShort(OvertimeCheckMapActivity.this,
                                        "当日暂无主管位置");
                            } else {
                                T.showShort(OvertimeCheckMapActivity.this,
                                        LOC_UPDATE_SUCCESS);
                            }
                        }

                        Staff me = staffMap.get(CAMApp.getInstance().getSelfId());
                        me.setLocation(uLoc);
                        ArrayList<Staff> temp = new ArrayList<Staff>();
                        if (locSucStaff.size() != 0) {
                            temp.add(me);
                        }
                        try {
                            if (mBaiduMap == null) {
                                return;
                            }
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                                    .zoomTo(17));
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                    .newLatLng(new LatLng(me.getLocation().getLat(),
                                            me.getLocation().getLng())));
                        } catch (Throwable e) {
                            return;
                        }
                        new DisplayTypeAsyncTask(displayTypeHandler, locSucStaff,
                                mBaiduMap.getMapStatus().zoom).execute(0);

                    }
                } else {
                    progressbar.setVisibility(View.GONE);
                    clickable();
                    T.showShort(OvertimeCheckMapActivity.this,
                            LOC_UPDATE_FAIL);
                }
            } else {
                progressbar.setVisibility(View.GONE);
                clickable();
                T.showShort(OvertimeCheckMapActivity.this,
                        LOC_UPDATE_FAIL);
            }
            // For a quiet update the markers are regrouped so the user's new position is included.
            if (!isActLoc) {
                try {
                    if (mBaiduMap == null) {
                        return;
                    }
                    new DisplayTypeAsyncTask(displayTypeHandler, locSucStaff,
                            mBaiduMap.getMapStatus().zoom).execute(0);
                } catch (Throwable e) {
                }
            }
        }
    };

    /**
     * 分拣过的 地图打点 集合的处理方法
     */
    private Handler displayTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Always hides the overlay and re-enables buttons, then stores the new groups. On the
            // first result after a load they also become the defaults, and the map is fitted to
            // all located staff. A null StaffType keeps the previous groups, which are redrawn.
            progressbar.setVisibility(View.GONE);
            clickable();
            StaffType staffType = (StaffType) msg.obj;
            if (staffType != null) {
                single = staffType.getSingle();
                people = staffType.getPeople();
                if (isFirstTime) {
                    singleDefault = staffType.getSingle();
                    peopleDefault = staffType.getPeople();
                }
            }
            if (isFirstTime) {
                isFirstTime = false;
                justRightZoomLevel(locSucStaff);
            }

            try {
                if (mBaiduMap == null) {
                    return;
                }
                drawMapTags(single, people, mBaiduMap.getMapStatus().zoom);
            } catch (Throwable e) {
            }
        }
    };

    // marker点击了，请求checklist接口的handler
    private Handler getCheckList = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On what 0, the "checklist" records are stored in the app and sent to the
                // location-view screen. The screen title is the staffName saved when the bubble
                // was tapped, and the other flags are fixed values.
                case 0:
                    Bundle extra = msg.getData();
                    mList = (ArrayList<Map<String, Object>>) extra
                            .getSerializable("checklist");
                    app.setMyAttendList(mList);
                    Intent intent = new Intent();
                    intent.setClass(OvertimeCheckMapActivity.this,
                            CheckListLocationViewActivity.class);
                    intent.putExtra("isHaveNoLocation", false);
                    intent.putExtra("isAllNoLocation", false);
                    intent.putExtra("CheckListData", mList);
                    intent.putExtra("LayoutProportion", ss);
                    intent.putExtra("isFromLocView", false);
                    intent.putExtra("isFromPush", false);
                    intent.putExtra("intentType", -1);
                    intent.putExtra("titleText", staffName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right_null,
                            R.anim.slide_in_left_null);

                    break;
                default:
                    break;
            }
        }

    };
}
