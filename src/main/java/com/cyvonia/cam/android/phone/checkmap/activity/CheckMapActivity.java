/*
 * Shows the day's staff check-in positions on a map. It posts a request for located colleagues,
 * merges the returned coordinates into the cached staff records, and hands the located list to a
 * background grouping task; the grouped result comes back through displayTypeHandler and is drawn
 * as single or multi-person markers. Marker z-indexes double as indexes into the single and people
 * lists, so marker taps and the pop-ups they open depend on those lists matching the last drawing.
 * A search box filters the located staff and redraws only the matches, and zoom changes of at
 * least one level trigger regrouping. The own position comes from a one-shot location client
 * behind a permission prompt; the flags isQuerying, isSearching, isActLoc and isFirstTime decide
 * which path may redraw the map.
 */
package com.cyvonia.cam.android.phone.checkmap.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.checkmap.task.GetStaffCheckListAsyncTask;
import com.cyvonia.cam.android.phone.checkmap.task.GetStaffLocationAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.MessyCodeCheck;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当日打卡地图
 */
public class CheckMapActivity extends BaseWatcherActivity {

    /**
     * View references filled once by initView: the root layout that hosts the loading overlay, the
     * title bar, the search row and its background, the right title block that switches to the
     * list view, the link to staff without check-ins, and the back link.
     */
    private RelativeLayout mainLayout = null, titleLayout = null,
            searchLayout = null, searchBgLayout = null, maprightLayout = null,
            noCheckStaffLayout = null, goBackToCheckLayout = null;
    private EditText et_search = null;
    private ImageView back = null;
    private RelativeLayout backLayout = null;
    private TextView titleText = null;
    /**
     * map_refresh reloads everyone's positions and me_refresh locates the current user;
     * unclickable and clickable always toggle both together while work is pending.
     */
    private ImageView iv_search = null, iv_delete = null, map_refresh = null,
            me_refresh = null, right_img = null, goBackSun_img = null,
            goBackCheck_img = null;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private Button zoomIn = null, zoomOut = null;
    /**
     * Zoom level at the last regrouping; status changes less than one level away from it are
     * ignored by the map listener.
     */
    private float lastZoom;
    private RelativeLayout mapLayout = null, emptyPageLayout = null;
    /**
     * progressbar is an inflated loading overlay added on top of mainLayout; tv_load inside it
     * carries the current wait message.
     */
    private View empPage = null, progressbar = null;
    private RelativeLayout rela_load = null;
    private TextView tv_load = null;
    private LayoutProportion ss = null;
    private CAMApp app = null;
    private LocationClient mLocClient;
    private MyLocationListenner mLocListener = null;
    /**
     * locSucStaff holds the staff returned by the location query; locFailStaff collects those
     * whose returned coordinates fail isNomalGeoPoint.
     */
    private ArrayList<Staff> locSucStaff = null, locFailStaff = null;
    /**
     * Staff id to reported Location, as returned by the query; uploadLocHander adds or replaces
     * the current user's entry after an upload.
     */
    private HashMap<String, Location> locMap = null;
    /**
     * Current marker grouping: single holds staff drawn alone and people holds groups drawn as one
     * combined marker. Their order fixes the marker z-indexes that taps are mapped back through.
     */
    private ArrayList<Staff> single = null;
    private ArrayList<ArrayList<Staff>> people = null;
    /**
     * Grouping captured from the first result after a load, restored when the search box is
     * emptied.
     */
    private ArrayList<Staff> singleDefault = null;
    private ArrayList<ArrayList<Staff>> peopleDefault = null;
    /**
     * Total marker count of the current drawing, used to choose the marker scale; it keeps its
     * previous value when single is null.
     */
    private int markerNO = 0;
    /**
     * Height in pixels of the last marker bitmap drawn; info windows are lifted by this amount so
     * they open above the marker rather than over it.
     */
    int yOffset = 0;
    private boolean isAllNoLocation;
    private boolean isIncludeNoLocation;
    private String staffName;// 弹窗中跳转的人员名字
    /**
     * Copied from the application in onCreate; when true, staff flagged by JudgePrivacyValue get a
     * protection notice instead of a call or SMS.
     */
    private boolean isShowTel;
    /**
     * 0 lets the next location fix recenter the map on the user at zoom 17; coworkerHandler sets 1
     * so the automatic fix after loading leaves the fitted view alone, and the locate button sets
     * it back to 0.
     */
    private int isLocation = 0;
    ImageWorker mImageWorker;
    AlertDialog.Builder mDialog;

    /**
     * Cached staff records of the current tenant, read once when the activity object is created;
     * uploadLocHander writes the current user's location here when no list index is known.
     */
    HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(
            CAMApp.getInstance().getTenant(), false);

    /**
     * Reverse geocoder; its listener uploads the own position once a usable address arrives.
     */
    private GeoCoder mSearch = null;
    private MyOnGetGeoCoderResultListener mGeoCoderListener;
    /**
     * Matches of the current search; while searching, single points at this same list so marker
     * taps resolve into it.
     */
    private ArrayList<Staff> result = null;

    // 当前位置
    Location uLoc = null;
    /**
     * Last reverse-geocoded address, starting as the placeholder text. A failed lookup leaves it
     * untouched, so an earlier good address is reused on the next attempt.
     */
    String currAddr = "未获取到地址";
    /**
     * Most recent fix from the location client; its longitude and latitude are what the upload
     * sends.
     */
    private BDLocation mBdLocation;
    /**
     * Index in locSucStaff whose location is replaced after a successful upload; -1 means the
     * staffMap entry is updated instead.
     */
    int uPosition = -1;

    /**
     * Toast texts shared by the location listener, the geocoder listener and the upload handler.
     */
    private final String LOC_UPDATE_SUCCESS = "更新我的位置成功！";
    private final String LOC_UPDATE_FAIL = "未成功更新我的位置，点击定位按钮再次更新";

    /**
     * The back link hides the soft keyboard for the search box, then runs normal back handling and
     * finishes the activity.
     */
    private void setBackListener() {
        goBackToCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                CheckMapActivity.this.onBackPressed();
                finish();
            }
        });
    }

    /**
     * Slot layout for a combined avatar, recomputed by BitmapUtils.getBitmapEntitys for each group
     * before its thumbnails are sized; the width of element 0 sets every thumbnail's square size.
     */
    List<BitmapBean> bitmapBeans;

    // 人员打点数据
    public void getLocSucStaff() {
        // Posts an empty JSON object to the check-in map endpoint. GetStaffLocationAsyncTask runs
        // on the thread pool and reports to coworkerHandler. isQuerying is raised first so zoom
        // gestures do not regroup the old list until the reply clears it.
        HttpPost httpRequest = null;
        JSONObject object = new JSONObject();
        StringEntity strentity = null;
        try {
            // UTF-8 is always available on Java platforms, so the catch only satisfies the checked
            // exception.
            strentity = new StringEntity(object.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpRequest = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.CheckListMap));
        httpRequest.setEntity(strentity);
        isQuerying = true;
        GetStaffLocationAsyncTask asyncTask = new GetStaffLocationAsyncTask(
                CheckMapActivity.this, coworkerHandler);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new HttpJson(httpRequest));
    }

    // 同事位置
    private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * isActLoc marks a user-requested locate; isOnPause gates the success toast; isFirstTime marks
     * the next grouping as the first after a load; isSearching is true while the search box has
     * text; isQuerying is true while a position request is in flight.
     */
    private boolean isActLoc = false, isOnPause = false, isFirstTime = true,
            isSearching = false, isQuerying = false;
    /**
     * Receives the position query reply on the main thread. isQuerying is cleared for every
     * message, even an empty one. For a reply with data it merges coordinates into staff records,
     * builds a location client, starts a silent fix and launches grouping at the current zoom.
     */
    private Handler coworkerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isQuerying = false;
            if (msg != null && msg.obj != null) {
                ColleagueLoc colleagLoc = (ColleagueLoc) msg.obj;
                // Both lists are replaced on each reply; the new locSucStaff is immediately
                // overwritten by the list carried in the bundle.
                locSucStaff = new ArrayList<Staff>();
                locFailStaff = new ArrayList<Staff>();

                Bundle bundle = msg.getData();
                locSucStaff = (ArrayList<Staff>) bundle
                        .getSerializable("colleagues");
                // The loop walks locMap and locSucStaff side by side through count, so the list
                // must hold at least as many elements as the map, in matching order. The cached
                // staff record is looked up by the list element's id, while the location comes
                // from the map entry's key.
                if (colleagLoc != null) {
                    locMap = colleagLoc.getCollLocMap();
                    if (locMap != null) {
                        int count = 0;
                        for (Map.Entry<String, Location> entry : locMap.entrySet()) {
                            String staffId = entry.getKey();
                            Staff staff = CAMApp
                                    .getInstance()
                                    .getStaffMap(
                                            CAMApp.getInstance().getTenant(),
                                            false)
                                    .get(locSucStaff.get(count).getId());
                            // Entries with no cached staff record or a null location are skipped
                            // but still advance count, keeping map and list positions in step.
                            if (staff != null && locMap.get(staffId) != null) {
                                // A location at (0.0, 0.0) or with a negative coordinate fails
                                // this check, and that staff goes to locFailStaff without
                                // receiving the location.
                                boolean isNomal = isNomalGeoPoint(
                                        locMap.get(staffId).getLat(),
                                        locMap.get(staffId).getLng());
                                if (isNomal) {
                                    Location location = locMap.get(staffId);
                                    // The location is stored on the record obtained from
                                    // getStaffMap, and display fields are copied onto the list
                                    // element so markers and pop-ups can show name, phone, gender
                                    // and avatar.
                                    staff.setLocation(location);
                                    if (staff.getId().equals(
                                            locSucStaff.get(count).getId())) {
                                        locSucStaff.get(count).setName(
                                                staff.getName());
                                        locSucStaff.get(count).setDefaultMobile(
                                                staff.getDefaultMobile());
                                        locSucStaff.get(count).setGender(
                                                staff.getGender());
                                        locSucStaff.get(count).setIconCustom(
                                                staff.getIconCustom());
                                    }
                                    // When the current user is found, uPosition is set to size() -
                                    // 1 of locSucStaff; uploadLocHander later writes the refreshed
                                    // own location at that index.
                                    if (staff.getId().equals(
                                            CAMApp.getInstance().getSelfId())) {
                                        uPosition = locSucStaff.size() - 1;
                                    }
                                } else {
                                    locFailStaff.add(staff);
                                }
                            }
                            count++;
                        }
                    }
                }

                try {
                    // A fresh client is built on each reply, with privacy consent set before
                    // construction.
                    LocationClient.setAgreePrivacy(true);
                    mLocClient = new LocationClient(CAMApp.getInstance());// 声明LocationClient类
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The fix is requested with GPS enabled and bd09ll coordinates, the
                // latitude/longitude type the map uses for its LatLng values.
                mLocClient.registerLocationListener(mLocListener); // 注册监听函数
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll"); // 设置坐标类型

                mLocClient.setLocOption(option);

                // An empty list only produces a notice; the location fix and grouping below still
                // run.
                if (locSucStaff.size() == 0) {
                    Toast.makeText(CheckMapActivity.this,
                            "当日暂无员工位置，请查看未打卡及打卡无位置员工", Toast.LENGTH_SHORT)
                            .show();
                }
                // A silent fix: without the button flag no explicit requestLocation is made.
                // isLocation is set to 1 just below, before the fix arrives, so the fix does not
                // move the fitted view.
                startLoc(false);

                tv_load.setText("加载员工位置中，请稍候...");
                isLocation = 1;
                // Grouping runs off the main thread with the current zoom and reports to
                // displayTypeHandler. Platforms before Honeycomb fall back to plain execute.
                if (mBaiduMap != null) {
                    DisplayTypeAsyncTask mTask = new DisplayTypeAsyncTask(
                            displayTypeHandler, locSucStaff, mBaiduMap
                            .getMapStatus().zoom);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                0);
                    } else {
                        mTask.execute(0);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkmap);
        // backStr must be read before initView, which shows it as the back label.
        backStr = getIntent().getStringExtra("back");
        app = (CAMApp) getApplication();
        isShowTel = app.isShowTel;
        initView();

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(mGeoCoderListener);
        // 请求位置
        if (app.cd.isConnected()) {
            // With no connection nothing is requested here; onResume shows the no-network dialog
            // instead.
            progressbar.setVisibility(View.VISIBLE);
            unclickable();
            tv_load.setText("正在载入员工位置信息，请稍候...");
            getLocSucStaff();
        }
        // listener() needs mBaiduMap and the buttons that initView created.
        listener();
        setBackListener();
    }

    @Override
    protected void onPause() {
        // Location updates stop while paused, and the map view is paused to follow the activity
        // lifecycle.
        stopLoc();
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    private String backStr;

    @Override
    protected void onResume() {
        // 地图生命周期
        if (mMapView != null) {
            mMapView.onResume();
        }

        // A fresh non-cancelable builder is made on each resume, so the no-network dialog can only
        // be left through its buttons and appears again on every resume while offline.
        mDialog = new AlertDialog.Builder(CheckMapActivity.this);
        mDialog.setCancelable(false);
        if (!app.cd.isConnected()) {
            showNoNetworkDialog();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // mBaiduMap is set to null after the view is destroyed; handlers and listeners arriving
        // later check it and skip drawing. Any error from the teardown is swallowed so
        // super.onDestroy still runs.
        stopLoc();
        try {
            // 地图生命周期
            mMapView.onDestroy();
            mBaiduMap = null;
        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    /**
     * Settings starts the intent returned by getNetWorkSettingIntent; Exit ends the whole process
     * through System.exit, not just this screen.
     */
    private void showNoNetworkDialog() {
        mDialog.setTitle("没有检测到网络连接").setMessage(null).setView(null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = app.cd
                                .getNetWorkSettingIntent();
                        startActivity(intent);
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).show();
    }

    // 画标注
    @SuppressLint("DefaultLocale")
    private void drawMapTags(ArrayList<Staff> single,
                             ArrayList<ArrayList<Staff>> people, float currentZoom) {
        // Redraws every marker from scratch: the overlay is cleared, each staff in single becomes
        // one avatar marker with z-index i, and each group in people becomes one combined marker
        // with z-index single.size() + k. MyOnMarkerClickListener finds the tapped staff from
        // these z-indexes, so they must stay contiguous and in list order. Either list may be null
        // and then adds no markers; every drawn staff needs a location.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        // restore is called on the worker from getAvatarImageWorkerObj before the null check, so
        // that worker is expected to exist here.
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(CAMApp.getInstance());
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);

        if (mBaiduMap != null)
            mBaiduMap.clear();

        // markerNO is the sum of both list sizes when both are present.
        if (single != null) {
            markerNO = single.size();
        }
        if (people != null) {
            markerNO = markerNO + people.size();
        }

        // Marker scale grows with zoom as (zoom + 2) / 20, so zoom 12 gives 0.7. Below zoom 6 with
        // fewer than 100 markers it is fixed at 0.35; above zoom 16 with more than 100 markers it
        // becomes 0.95, where zoom 18 would otherwise give 1.0. The bitmaps are later scaled by
        // this value times 5/8, so zoom 12 ends at 0.4375.
        double digree = (currentZoom + 2) / 20;
        if ((double) currentZoom < 6) {
            if (markerNO < 100) {
                digree = 0.35;
            }
        } else if ((double) currentZoom > 16 && markerNO > 100) {
            digree = 0.95;
        }

        if (single != null) {
            for (int i = 0; i < single.size(); i++) {
                Staff staff = single.get(i);
                String tempname = staff.getName();
                // 简化人名字
                if (tempname.length() > 2) {
                    tempname = tempname.substring(tempname.length() - 2);
                }

                View v_mark = LayoutInflater.from(this).inflate(
                        R.layout.marker, null);
                ImageView iv_mark_image1 = (ImageView) v_mark
                        .findViewById(R.id.iv_mark_image1);
                iv_mark_image1.setVisibility(View.GONE);
                CircleTextImageView iv_mark_image = (CircleTextImageView) v_mark
                        .findViewById(R.id.iv_mark_image);
                TextView tv_mark_text = (TextView) v_mark
                        .findViewById(R.id.tv_mark_text);

                AvatarImage avatarImage = staff.getIconCustom();
                if (null != avatarImage) {
                    // Type 0 shows the default head, type 1 a coloured circle with the short name,
                    // type 2 an uploaded image through setHeadImage; any other type keeps the
                    // layout's default image.
                    int type = avatarImage.getType();
                    switch (type) {
                        case 0:
                            // 微信默认头像
                            iv_mark_image
                                    .setImageResource(R.drawable.chat_default_head);
                            break;
                        case 1:
                            // 自带头像
                            iv_mark_image.setText(tempname);
                            // For type 1 the avatar name is a 1-based number into
                            // CAMApp.osFaceImg, so "3" selects index 2; a non-numeric name throws
                            // NumberFormatException here.
                            iv_mark_image
                                    .setFillColorResource(CAMApp.osFaceImg[Integer
                                            .valueOf(avatarImage.getName()) - 1]);
                            iv_mark_image.setImageDrawable(null);
                            iv_mark_image.setTextColor(Color.WHITE);
                            break;
                        case 2:
                            // 机构图像
                            iv_mark_image.setText("");
                            setHeadImage(iv_mark_image, avatarImage, 0, staff);
                            break;
                    }
                } else {
                    // 如果没有头像 显示默认头像
                    iv_mark_image.setImageResource(R.drawable.chat_default_head);
                }

                // The text label under the marker is hidden, so the marker is the avatar alone.
                tv_mark_text.setVisibility(View.GONE);

                // The inflated view is rendered to a bitmap, shrunk by the zoom-based scale, and
                // its height saved in yOffset for info-window placement.
                Bitmap markerBitmap = convertViewToBitmap(v_mark);
                markerBitmap = smaller(markerBitmap, digree * 5.0 / 8.0);
                yOffset = markerBitmap.getHeight();
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromBitmap(markerBitmap);
                LatLng latLng = new LatLng(staff.getLocation().getLat(), staff
                        .getLocation().getLng());

                // zIndex i ties this marker back to single.get(i) when it is tapped.
                OverlayOptions options = new MarkerOptions().position(latLng)
                        .icon(bitmap).zIndex(i).draggable(true);
                Marker maker = (Marker) mBaiduMap.addOverlay(options);
            }
        }

        if (people != null) {
            int peopleSize = people.size();

            for (int k = 0; k < peopleSize; k++) {
                // The group's first member supplies the marker position for the whole group.
                Staff staff = people.get(k).get(0);
                ArrayList<Staff> oneGroup = people.get(k);

                View v_mark = LayoutInflater.from(this).inflate(
                        R.layout.marker, null);

                CircleTextImageView iv_mark_image = (CircleTextImageView) v_mark
                        .findViewById(R.id.iv_mark_image);
                iv_mark_image.setVisibility(View.GONE);
                ImageView iv_mark_image1 = (ImageView) v_mark
                        .findViewById(R.id.iv_mark_image1);
                TextView tv_mark_text = (TextView) v_mark
                        .findViewById(R.id.tv_mark_text);

                List<Bitmap> list = new ArrayList<Bitmap>();
                List<Staff> list2 = new ArrayList<Staff>();
                // At most four non-null members are used for the combined avatar, taken in list
                // order; bitmapBeans gets one slot per member used.
                if (oneGroup.size() > 4) {
                    for (int i = 0; i < oneGroup.size(); i++) {
                        if (oneGroup.get(i) != null) {
                            if (list2.size() == 4) {
                                break;
                            }
                            list2.add(oneGroup.get(i));
                        }
                    }
                    bitmapBeans = BitmapUtils.getBitmapEntitys(list2.size(),
                            this);
                } else {
                    for (int i = 0; i < oneGroup.size(); i++) {
                        if (oneGroup.get(i) != null) {
                            list2.add(oneGroup.get(i));
                        }
                    }
                    bitmapBeans = BitmapUtils.getBitmapEntitys(list2.size(),
                            this);
                }

                // Each used member adds exactly one bitmap in order; a member without an avatar
                // adds null so the bitmaps stay aligned with the slots in bitmapBeans.
                for (int j = 0; j < list2.size(); j++) {
                    View header_image = LayoutInflater.from(CheckMapActivity.this).inflate(R.layout.header_img, null);
                    Staff mstaff = list2.get(j);
                    AvatarImage avatarImageCustom = mstaff.getIconCustom();
                    Bitmap bitmap = null;
                    PicInfo pinfo = new PicInfo();
                    if (avatarImageCustom == null) {
                        list.add(bitmap);
                        continue;
                    }

                    // Upload time is the number after the first underscore, up to the first dot if
                    // there is one: "a_1700.png" and "a_1700" both give 1700. A parse failure is
                    // ignored and leaves PicInfo's default value.
                    String name = avatarImageCustom.getName();
                    int index = name.indexOf(".");
                    pinfo.setPicName(name);
                    try {
                        if (index == -1) {
                            pinfo.setUploadTime(Long.valueOf(name
                                    .substring(name.indexOf("_") + 1,
                                            name.length())));
                        } else {// 有后缀
                            pinfo.setUploadTime(Long.valueOf(name.substring(
                                    name.indexOf("_") + 1, index)));
                        }
                    } catch (Exception e) {
                    }
                    // Type 1 renders the short name on its numbered colour through the header_img
                    // layout, cut to a square as wide as slot 0. Type 0 and unknown types leave
                    // this slot's bitmap null.
                    if (avatarImageCustom.getType() == 1) {
                        String nameString = null;
                        nameString = mstaff.getName();
                        if (nameString.length() > 2) {
                            nameString = nameString.substring(nameString
                                    .length() - 2);
                        }
                        bitmap = ThumbnailUtils.extractThumbnail(BitmapUtils
                                        .getViewBitmap(
                                                header_image,
                                                nameString,
                                                CAMApp.osFaceImg[Integer
                                                        .valueOf(avatarImageCustom
                                                                .getName()) - 1]),
                                (int) bitmapBeans.get(0).getWidth(),
                                (int) bitmapBeans.get(0).getWidth());
                    } else if (avatarImageCustom.getType() == 2) {
                        // An upload time of 1 uses the bundled face18 image; any other value uses
                        // the bitmap returned by the image worker for the small size. Both are
                        // cropped to the slot's square and given rounded corners.
                        if (pinfo.getUploadTime() == 1) {
                            bitmap = BitmapUtils.getScaleBitmap(
                                    CheckMapActivity.this.getResources(),
                                    R.drawable.face18);
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                    (int) bitmapBeans.get(0).getWidth(),
                                    (int) bitmapBeans.get(0).getWidth());
                            bitmap = BitmapUtils.GetRoundedCornerBitmap(bitmap);
                        } else {
                            pinfo.setStaffID(list2.get(j).getId());
                            bitmap = mImageWorker.loadImage(j, pinfo, null,
                                    "small", null, 5);
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                    (int) bitmapBeans.get(0).getWidth(),
                                    (int) bitmapBeans.get(0).getWidth());
                            bitmap = BitmapUtils.GetRoundedCornerBitmap(bitmap);
                        }
                    }
                    list.add(bitmap);
                }

                // toArray with an array sized to list2 is filled from list, which holds one entry
                // per used member.
                Bitmap[] arrBitmap = (Bitmap[]) list
                        .toArray(new Bitmap[list2.size()]);
                // getCombineBitmaps places the member bitmaps into the slots described by
                // bitmapBeans to form one avatar image.
                Bitmap bitmap = BitmapUtils.getCombineBitmaps(bitmapBeans,
                        arrBitmap);
                iv_mark_image1.setImageBitmap(bitmap);
                tv_mark_text.setVisibility(View.GONE);

                Bitmap markerBitmap = convertViewToBitmap(v_mark);
                markerBitmap = smaller(markerBitmap, digree * 5.0 / 8.0);
                yOffset = markerBitmap.getHeight();
                BitmapDescriptor bitmap2 = BitmapDescriptorFactory
                        .fromBitmap(markerBitmap);
                LatLng latLng = new LatLng(staff.getLocation().getLat(), staff
                        .getLocation().getLng());
                // Group z-indexes start after all single markers: with 3 singles, group k = 0 gets
                // z-index 3, which the click listener maps back to people.get(0).
                int zidella = 0;
                if (single != null)
                    zidella = single.size();
                OverlayOptions options = new MarkerOptions().position(latLng)
                        .icon(bitmap2).zIndex(zidella + k).draggable(true);
                Marker maker = (Marker) mBaiduMap.addOverlay(options);
            }
        }
    }

    /**
     * Fills a circular avatar view for an uploaded image. An empty name shows osFaceImg[17] as
     * background; a name without a fileId shows the short name on the header6 colour; otherwise
     * the upload time parsed from the name decides between osFaceImg[17] and loading the small
     * image into headImg through mImageWorker under the given position.
     */
    private void setHeadImage(CircleTextImageView headImg, AvatarImage image,
                              int position, Staff staff) {
        String name = image.getName();
        if (!StringUtil.isEmpty(name)) {
            int index = name.indexOf(".");
            PicInfo pinfo = new PicInfo();
            pinfo.setPicName(name);
            // 简化人名
            String tempname = staff.getName();
            if (tempname.length() > 2)
                tempname = tempname.substring(tempname.length() - 2);

            if (!StringUtil.isEmpty(image.getFileId())) {
                pinfo.setFileId(image.getFileId());
                try {
                    if (index == -1) {
                        pinfo.setUploadTime(Long.valueOf(name.substring(
                                name.indexOf("_") + 1, name.length())));
                    } else {// 有后缀
                        pinfo.setUploadTime(Long.valueOf(name.substring(
                                name.indexOf("_") + 1, index)));
                    }
                } catch (Exception e) {
                }

                // A zero upload time gets the fallback background instead of an image load.
                if (pinfo.getUploadTime() == 0) {
                    headImg.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    pinfo.setStaffID(staff.getId());
                    mImageWorker.loadImage(position, pinfo, headImg, null, "small",
                            null, 5);
                }
            } else {
                headImg.setFillColorResource(R.color.header6);
                headImg.setText(tempname);
                headImg.setImageDrawable(null);
            }
        } else {
            headImg.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

    /**
     * Scales both axes by digree with filtering, so 0.5 turns a 120×160 bitmap into 60×80. The
     * input bitmap itself is not modified.
     */
    public static Bitmap smaller(Bitmap map, double digree) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) digree, (float) digree);
        map = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(),
                matrix, true);

        return map;
    }

    /**
     * The view is not attached to any window, so it is measured at its natural size with
     * UNSPECIFIED specs and laid out at the origin before its drawing cache can hold content; the
     * returned bitmap is that cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Double.MIN_VALUE is the smallest positive double, so the first test rejects points within
     * 0.001 of (0, 0) on both axes. Any negative latitude or longitude is also rejected, so only
     * points north of the equator and east of the prime meridian pass: (39.9, 116.4) passes,
     * (0.0005, 0.0002) and (-33.9, 151.2) fail.
     */
    public boolean isNomalGeoPoint(double latitude, double longtitude) {
        if (Math.abs(latitude - Double.MIN_VALUE) < 0.001) {
            if (Math.abs(longtitude - Double.MIN_VALUE) < 0.001) {
                return false;
            }
        }

        if (latitude < 0)
            return false;
        if (longtitude < 0)
            return false;

        return true;
    }

    /**
     * Fits the camera to the given staff: it finds the minimum and maximum latitude and longitude,
     * pads them by 0.5 degrees north and south and 1.5 degrees east and west, and sets the map to
     * those bounds. Staff at (30, 120) and (31, 121) give bounds from (29.5, 118.5) to (31.5,
     * 122.5). Null or empty input leaves the map as it is; every staff must have a location.
     */
    public void justRightZoomLevel(ArrayList<Staff> staffs) {
        if (staffs == null || staffs.size() == 0)
            return;
        double top = 0, bottom = 0, left = 0, right = 0;

        for (int i = 0; i < staffs.size(); i++) {
            Staff staff = staffs.get(i);
            double Latitude = staff.getLocation().getLat();
            double Longitude = staff.getLocation().getLng();
            // The first staff seeds all four edges, so later comparisons start from a real point
            // instead of zero.
            if (i == 0) {
                left = Longitude;
                right = Longitude;
                top = Latitude;
                bottom = Latitude;
            }

            if (Longitude < left)
                left = Longitude;
            if (Longitude > right)
                right = Longitude;
            if (Latitude > top)
                top = Latitude;
            if (Latitude < bottom)
                bottom = Latitude;
        }
        LatLng northeast = new LatLng(top + 0.5, right + 1.5);
        LatLng southwest = new LatLng(bottom - 0.5, left - 1.5);

        LatLngBounds bounds = new LatLngBounds.Builder().include(northeast)
                .include(southwest).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
    }

    private void clearOverlay() {
        mBaiduMap.clear();
    }

    /**
     * Used to hide the keyboard from the back link and map taps and to force it open while typing.
     */
    private InputMethodManager imm = null;

    /**
     * Creates the location and geocoder listeners, builds the loading overlay and empty-page view,
     * sizes controls from the proportion object, creates the MapView in code and wires the two
     * navigation links. It must run before listener() and before the geocoder registration in
     * onCreate, which use what it creates.
     */
    private void initView() {
        mLocListener = new MyLocationListenner();
        mGeoCoderListener = new MyOnGetGeoCoderResultListener();
        imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        ss = CAMApp.getInstance().getProportion();
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar,
                null);
        Helper.setProgressFor6((ProgressBar) progressbar
                .findViewById(R.id.pb_load));

        rela_load = (RelativeLayout) progressbar.findViewById(R.id.rela__load);
        tv_load = (TextView) progressbar.findViewById(R.id.tv_load);

        TextView checkmap_activity_back = (TextView) findViewById(R.id.checkmap_activity_back);
        // The back label falls back to a fixed text when the caller passed no "back" extra.
        if (StringUtil.isEmpty(backStr)) {
            checkmap_activity_back.setText("返回");
        } else {
            checkmap_activity_back.setText(backStr);
        }
        mainLayout = (RelativeLayout) this.findViewById(R.id.map_rela_main);
        // The loading overlay is added to the root layout, so toggling its visibility covers or
        // uncovers the whole screen.
        mainLayout.addView(progressbar);

        titleLayout = (RelativeLayout) this.findViewById(R.id.todaycheckmap);
        back = (ImageView) this.findViewById(R.id.map_left_block_img);

        backLayout = (RelativeLayout) this.findViewById(R.id.map_left_block);
        goBackToCheckLayout = (RelativeLayout) this
                .findViewById(R.id.map_gobacktocheck);
        emptyPageLayout = (RelativeLayout) this
                .findViewById(R.id.map_empty_layout);

        titleText = (TextView) this.findViewById(R.id.title_checkmap);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        right_img = (ImageView) this.findViewById(R.id.map_right_block_img);
        goBackCheck_img = (ImageView) this
                .findViewById(R.id.map_gobacktocheck_img);
        goBackSun_img = (ImageView) this
                .findViewById(R.id.map_gobackto_subordinate_img);

        Helper.setHeightAndWidth(goBackCheck_img, ss.title_backH,
                ss.title_backW);
        Helper.setHeightAndWidth(goBackSun_img, ss.title_backH, ss.title_backW);
        right_img.setVisibility(View.INVISIBLE);

        empPage = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.body_no_data, null);
        LinearLayout body_no_data_height = (LinearLayout) empPage
                .findViewById(R.id.body_no_data_height);
        ImageView iv_no_data = (ImageView) empPage
                .findViewById(R.id.body_no_data_icon);
        TextView tv_no_data = (TextView) empPage
                .findViewById(R.id.body_no_data_text);
        // The empty-page spacer is half the layout height minus half the icon block, which centres
        // the icon vertically: with layoutH 1000, itemH 100 and face 60 it is 500 - 110 = 390.
        body_no_data_height.getLayoutParams().height = ss.layoutH / 2
                - (ss.itemH + ss.face * 2) / 2;
        body_no_data_height.getLayoutParams().width = ss.face * 2;
        iv_no_data.getLayoutParams().height = ss.face * 2;
        iv_no_data.getLayoutParams().width = ss.face * 2;
        emptyPageLayout.addView(empPage);

        searchLayout = (RelativeLayout) this.findViewById(R.id.map_main_search);
        searchBgLayout = (RelativeLayout) this
                .findViewById(R.id.rela_map_search_bg);
        iv_search = (ImageView) this.findViewById(R.id.iv_map_search);
        et_search = (EditText) this.findViewById(R.id.et_map_search);
        iv_delete = (ImageView) this.findViewById(R.id.iv_map_delete);
        noCheckStaffLayout = (RelativeLayout) this
                .findViewById(R.id.map_nocheckstaff_layout);
        mapLayout = (RelativeLayout) this.findViewById(R.id.map_layout);

        // Compass, tilt and rotate gestures, scale bar and built-in zoom controls are off; zooming
        // goes through the custom buttons so their icon and regroup rules apply.
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.compassEnabled(false);
        mapOptions.overlookingGesturesEnabled(false);
        mapOptions.rotateGesturesEnabled(false);
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        // 地图生命周期
        mMapView = new MapView(this, mapOptions);
        mapLayout.addView(mMapView);

        // mBaiduMap is the map controller every drawing and camera call uses; it becomes null only
        // in onDestroy.
        mBaiduMap = mMapView.getMap();

        map_refresh = (ImageView) this.findViewById(R.id.iv_map_mates_refresh);
        me_refresh = (ImageView) this.findViewById(R.id.iv_map_me_refresh);
        zoomIn = (Button) this.findViewById(R.id.btn_map_zoomIn);
        zoomOut = (Button) this.findViewById(R.id.btn_map_zoomOut);
        maprightLayout = (RelativeLayout) this
                .findViewById(R.id.map_right_block);

        titleLayout.getLayoutParams().height = ss.titleH;
        Helper.setHeightAndWidth(back, ss.title_backH, ss.title_backW);

        searchLayout.getLayoutParams().height = ss.phonebookSearchRowH;
        searchBgLayout.getLayoutParams().height = ss.searchH;

        // 调整 search
        iv_search.getLayoutParams().width = ss.iv_search;
        iv_search.getLayoutParams().height = ss.iv_search;
        et_search.getLayoutParams().height = ss.et_searchH;

        map_refresh.getLayoutParams().height = ss.mapCheckLocBtnH;
        // The refresh buttons keep a 72:76 width-to-height ratio with integer division, so a
        // height of 38 gives a width of 36.
        map_refresh.getLayoutParams().width = ss.mapCheckLocBtnH * 72 / 76;
        me_refresh.getLayoutParams().height = ss.mapCheckLocBtnH;
        me_refresh.getLayoutParams().width = ss.mapCheckLocBtnH * 72 / 76;
        noCheckStaffLayout.getLayoutParams().height = ss.searchH;

        zoomIn.getLayoutParams().width = ss.zoom;
        zoomIn.getLayoutParams().height = ss.zoom;
        zoomOut.getLayoutParams().width = ss.zoom;
        zoomOut.getLayoutParams().height = ss.zoom;

        rela_load.getLayoutParams().height = ss.loadH;

        // Opens the list of staff without check-in or without a location.
        noCheckStaffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent no_checkStaff = new Intent(CheckMapActivity.this,
                        NoCheckAndNoLocationListActivity.class);
                startActivity(no_checkStaff);
            }
        });

        // Switches to the list view of the same data: the back label is forwarded, this screen
        // finishes, and setConfigDefaultCheckList(true) is recorded after the switch.
        maprightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent cheacklist = new Intent(CheckMapActivity.this,
                        CheckListActivity.class);
                if (!StringUtil.isEmpty(backStr)) {
                    cheacklist.putExtra("back", backStr);
                }
                startActivity(cheacklist);
                finish();
                CAMApp.getInstance().setConfigDefaultCheckList(true);
            }
        });
    }

    private void listener() {

        // Marker taps open info windows; the listener indexes single and people by z-index.
        mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener(this));

        zoomIn.setOnClickListener(new MyZoomBtnOnClickListener());
        zoomOut.setOnClickListener(new MyZoomBtnOnClickListener());

        // Reloads all positions. isFirstTime is set again so the next grouping replaces the
        // search-reset defaults and refits the camera to everyone.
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

        // Locates the current user on demand. isActLoc marks the fix as user-requested, so results
        // show toasts and regrouping on the following zoom change is suppressed; isLocation 0 lets
        // the fix recenter at zoom 17. The client is created here if no position reply has built
        // one yet.
        me_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActLoc = true;

                if (mLocClient == null) {
                    try {
                        mLocClient = new LocationClient(CAMApp.getInstance());// 声明LocationClient类
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mLocClient.registerLocationListener(mLocListener); // 注册监听函数
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll"); // 设置坐标类型

                mLocClient.setLocOption(option);

                isLocation = 0;
                startLoc(true);
            }
        });

        // Regroups markers after zoom gestures and keeps the zoom button icons in step with the
        // limits.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                // Only zoom changes of at least one level act: from lastZoom 12, a change to 12.6
                // is ignored while 13.1 proceeds.
                if (Math
                        .abs(lastZoom - mBaiduMap.getMapStatus().zoom) < 1) {
                    return;
                }

                CAMLog.i("mate", "---------开始刷新地图-----");
                lastZoom = mBaiduMap.getMapStatus().zoom;
                // At zoom 19 the zoom-in icon and at zoom 3 the zoom-out icon switch to their
                // disabled look, and no regrouping happens at those two levels.
                if (mBaiduMap.getMapStatus().zoom == 19f) {
                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
                } else if (mBaiduMap.getMapStatus().zoom == 3f) {
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
                } else {
                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);

                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);
                    // Regrouping is skipped while a user-requested locate, a search or a position
                    // query is active; during a search only the result markers are redrawn at the
                    // new size.
                    if (!isActLoc && !isSearching && !isQuerying) {
                        DisplayTypeAsyncTask mTask = new DisplayTypeAsyncTask(
                                displayTypeHandler, locSucStaff, mBaiduMap
                                .getMapStatus().zoom);
                        progressbar.setVisibility(View.VISIBLE);
                        tv_load.setText("请稍等...");
                        unclickable();
                        mTask.execute(0);
                    }
                    if (isSearching) {
                        drawMapTags(result, null,
                                mBaiduMap.getMapStatus().zoom);
                    }
                    // isActLoc is cleared by the first zoom change that reaches this point, so
                    // later zooms regroup normally.
                    isActLoc = false;
                }
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapPoiClick(MapPoi arg0) {
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // A tap on empty map closes any open info window and the keyboard.
                mBaiduMap.hideInfoWindow();
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged with an empty value, which restores
                // the full map.
                et_search.setText("");
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // The keyboard is forced open before every edit to the search box.
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the grouping captured after the last load, refits to all
                // located staff and redraws the defaults; the refresh buttons come back at the
                // end.
                if (s == null || s.length() == 0) {
                    iv_delete.setVisibility(View.GONE);

                    if (single != null)
                        single = null;
                    if (people != null)
                        people = null;
                    single = singleDefault;
                    people = peopleDefault;
                    if (result != null)
                        result.clear();

                    isSearching = false;
                    justRightZoomLevel(locSucStaff);
                    // lastZoom takes the zoom read right after the fit, so the next status
                    // callback compares against it.
                    lastZoom = mBaiduMap.getMapStatus().zoom;
                    drawMapTags(singleDefault, peopleDefault, mBaiduMap
                            .getMapStatus().zoom);
                } else {
                    // The query is lower-cased and matched against locSucStaff by
                    // ChooseUtil.search.
                    String str = s.toString().toLowerCase();
                    iv_delete.setVisibility(View.VISIBLE);

                    result = ChooseUtil.search(locSucStaff, str, false);

                    isSearching = true;
                    // No match clears every marker; one match zooms to 17 and centres on it;
                    // several matches are fitted with justRightZoomLevel.
                    if (result == null || result.size() == 0) {
                        clearOverlay();
                    } else {
                        if (result.size() == 1) {
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                                    .zoomTo(17f));
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                    .newLatLng(new LatLng(result.get(0)
                                            .getLocation().getLat(), result
                                            .get(0).getLocation().getLng())));
                        } else {
                            justRightZoomLevel(result);
                        }
                        // Matches are drawn only as single markers, and single is pointed at the
                        // same list with people null, so marker z-indexes resolve into result.
                        drawMapTags(result, null, mBaiduMap.getMapStatus().zoom);
                        single = null;
                        single = result;
                        people = null;
                    }

                }
                // Both refresh buttons stay disabled for as long as the box holds text.
                if (isSearching)
                    unclickable();
                else
                    clickable();
            }
        });
    }

    /**
     * Stops the client if one exists and swallows any error, so onPause and onDestroy can call it
     * in any state.
     */
    private void stopLoc() {
        try {
            if (mLocClient != null) {
                mLocClient.stop();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Location callbacks are moved to the UI thread before touching views. Each fix stops the
         * client, so one start yields one fix. A valid fix re-enables the buttons and, when
         * isLocation is 0, zooms to 17 on it; an invalid fix reports failure for a user-requested
         * locate and otherwise regroups the colleagues.
         */
        @Override
        public void onReceiveLocation(final BDLocation location) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A null fix, or one arriving after the map view is gone, is dropped.
                    if (location == null || mMapView == null) {
                        return;
                    }
                    mBdLocation = location;
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }

                    location.getAddrStr();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    boolean isNomal = isNomalGeoPoint(latitude, longitude);

                    if (isNomal) {
                        clickable();
                        progressbar.setVisibility(View.GONE);
                        if (mBaiduMap != null && isLocation == 0) {
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                                    .zoomTo(17f));
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                    .newLatLng(new LatLng(latitude, longitude)));
                        }
                    } else {
                        progressbar.setVisibility(View.GONE);
                        clickable();

                        if (isActLoc) {
                            T.showShort(CheckMapActivity.this,
                                    LOC_UPDATE_FAIL);
                        } else {
                            try {
                                if (mBaiduMap != null) {
                                    DisplayTypeAsyncTask mTask = new DisplayTypeAsyncTask(
                                            displayTypeHandler, locSucStaff,
                                            mBaiduMap.getMapStatus().zoom);
                                    mTask.execute(0);
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 标注点击监听事件，用于弹出Infowindow
     */
    private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
        /**
         * The pop-up views are rebuilt on every tap; mImageWorker here is configured separately
         * from the activity's field of the same name.
         */
        private View popView_single = null;
        private View popView_people = null;
        private Context mContext;
        private ImageWorker mImageWorker;

        /**
         * Sets the shared avatar worker to thumbnails, no fade-in and face18 as the loading image
         * before any pop-up is drawn.
         */
        public MyOnMarkerClickListener(Context context) {
            this.mContext = context;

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
        public boolean onMarkerClick(final Marker marker) {
            // The marker's z-index selects its staff: below single.size() it is single.get(z),
            // otherwise people.get(z - single.size()). A tap on your own single marker only shows
            // a toast. The map animates to the staff first and the info window follows 500 ms
            // later, lifted by yOffset. Every branch returns false.
            int z = marker.getZIndex();
            // 判断点击的是单marker还是多marker的标志
            if (z < single.size()) {
                final Staff staffObj = single.get(z);

                if (staffObj.getId()
                        .equals(CAMApp.getInstance().getSelfStaff().getId())) {
                    Toast.makeText(CheckMapActivity.this, "亲，请不要自言自语",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                popView_single = drawPopOfSingle(staffObj);

                LatLng ll = new LatLng(staffObj.getLocation().getLat(),
                        staffObj.getLocation().getLng());
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newLatLng(ll));

                // The single window uses the live view, so its inner rows handle their own taps.
                final InfoWindow sInfoWindow = new InfoWindow(popView_single,
                        ll, -yOffset);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBaiduMap.showInfoWindow(sInfoWindow);
                    }
                }, 500);
            } else {// 如果是多个的弹出框

                // Group markers come after all singles, so subtracting single.size() gives the
                // group index.
                final ArrayList<Staff> similar = people.get(z
                        - single.size());
                popView_people = drawPopViewOfPeople(similar);

                LatLng ll = new LatLng(similar.get(0).getLocation().getLat(),
                        similar.get(0).getLocation().getLng());
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newLatLng(ll));

                // Tapping the group window opens PeopleMapDetailActivity with the whole group and
                // closes the window.
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {
                        Intent intent = new Intent(mContext,
                                PeopleMapDetailActivity.class);
                        intent.putExtra("peoplelist", similar);
                        mContext.startActivity(intent);
                        mBaiduMap.hideInfoWindow();
                    }
                };
                // The group window is built from a bitmap of the view, so only this window-level
                // listener responds to taps.
                final InfoWindow pInfoWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(popView_people), ll,
                        -yOffset, listener);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBaiduMap.showInfoWindow(pInfoWindow);
                    }
                }, 500);

            }
            return false;
        }

        /**
         * Builds the single-staff pop-up: avatar, full name capped at 30% of screen width, last
         * update time and address, plus chat, dial and SMS actions. Actions and the tap that opens
         * the staff's check list are wired only when CAMApp.isPhonebookOpen; otherwise the action
         * row is hidden and the body ignores taps.
         */
        private View drawPopOfSingle(final Staff s) {
            popView_single = LayoutInflater.from(mContext).inflate(
                    R.layout.popview_single, null);
            LinearLayout rela_popview_single = (LinearLayout) popView_single
                    .findViewById(R.id.rela_popview_single);
            CircleTextImageView iv_popview_single_face = (CircleTextImageView) popView_single
                    .findViewById(R.id.iv_popview_single_face);

            TextView tv_popview_single_name = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_name);
            TextView tv_popview_single_date = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_date);

            TextView tv_popview_single_addr = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_addr);

            LinearLayout popview_single_layout = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_layout);
            LinearLayout line_popview_single_wechat = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_wechat);
            LinearLayout line_popview_single_dial = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_dial);
            LinearLayout line_popview_single_sms = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_sms);
            ImageView iv_popview_single_wechat = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_wechat);

            ImageView iv_popview_single_dial = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_dial);
            ImageView iv_popview_single_sms = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_sms);

            iv_popview_single_face.getLayoutParams().width = ss.popview_face;
            iv_popview_single_face.getLayoutParams().height = ss.popview_face;
            // Action icons are 1.8 by 0.72 units of popview_image.
            iv_popview_single_wechat.getLayoutParams().width = (int) (ss.popview_image * 1.8);
            iv_popview_single_wechat.getLayoutParams().height = (int) (ss.popview_image * 0.72);
            iv_popview_single_dial.getLayoutParams().width = (int) (ss.popview_image * 1.8);
            iv_popview_single_dial.getLayoutParams().height = (int) (ss.popview_image * 0.72);
            iv_popview_single_sms.getLayoutParams().width = (int) (ss.popview_image * 1.8);
            iv_popview_single_sms.getLayoutParams().height = (int) (ss.popview_image * 0.72);

            // s.getName() is read before the null check below, so s must be non-null here.
            String tempname = s.getName();
            if (tempname.length() > 2) {
                tempname = tempname.substring(tempname.length() - 2);
            }

            AvatarImage avatarImageCustom;

            if (s != null) {
                avatarImageCustom = s.getIconCustom();
                if (null != avatarImageCustom) {
                    int type = avatarImageCustom.getType();
                    switch (type) {
                        case 0:
                            // 微信默认头像
                            iv_popview_single_face
                                    .setImageResource(R.drawable.chat_default_head);

                            break;
                        case 1:
                            // 自带表情头像
                            iv_popview_single_face.setText(tempname);
                            iv_popview_single_face
                                    .setFillColorResource(CAMApp.osFaceImg[Integer
                                            .valueOf(avatarImageCustom.getName()) - 1]);
                            iv_popview_single_face.setImageDrawable(null);
                            iv_popview_single_face.setTextColor(Color.WHITE);
                            break;
                        case 2:
                            // 机构图及微信图像
                            iv_popview_single_face.setText("");
                            setHeadImage(iv_popview_single_face,
                                    avatarImageCustom, 0, s.getId());
                            break;
                    }
                } else {
                    // 默认头像
                    iv_popview_single_face
                            .setImageResource(R.drawable.chat_default_head);
                }

                tv_popview_single_name.setText(s.getName().toString());
                tv_popview_single_name
                        .setMaxWidth((int) ((double) ss.screenW * 0.3));
                // The stored update time is parsed as epoch milliseconds and shown by
                // transferLongToDate.
                tv_popview_single_date.setText(transferLongToDate(Long
                        .valueOf(s.getLocation().getUpdatetime())));
                tv_popview_single_addr.setText(s.getLocation().getAddress());

            }

            ViewGroup.LayoutParams params = popview_single_layout.getLayoutParams();
            // The action row is six popview_image units wide.
            params.width = ss.popview_image * 6;
            if (CAMApp.isPhonebookOpen) {
                // staffName is kept for the title of the check-list screen that the getCheckList
                // handler opens.
                rela_popview_single.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳到打卡页面
                        staffName = s.getName();
                        getCheckList(s.getId());
                    }
                });
                line_popview_single_sms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reference comparison: only the exact self Staff object skips the privacy
                        // check. For others, a privacy flag of 1 together with isShowTel shows a
                        // protection notice; every other combination opens the SMS composer.
                        if (s == CAMApp.getInstance().getSelfStaff()) {
                            sendSMS(s.getDefaultMobile());
                        } else {
                            int type = JudgePrivacyValue.isContainId(s.getId());
                            if (1 == type) {
                                if (isShowTel) {
                                    Toast.makeText(CheckMapActivity.this, s.getName()
                                                    + "手机号已设置隐私保护",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    sendSMS(s.getDefaultMobile());
                                }
                            } else {
                                sendSMS(s.getDefaultMobile());
                            }
                        }
                    }
                });
                line_popview_single_dial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same privacy rule as SMS. ACTION_DIAL only opens the dialer with the
                        // number filled in; no call is placed.
                        int type = JudgePrivacyValue.isContainId(s.getId());
                        if (1 == type) {
                            if (isShowTel) {
                                Toast.makeText(CheckMapActivity.this, s.getName()
                                                + "手机号已设置隐私保护",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"
                                        + s.getDefaultMobile()));
                                mContext.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:"
                                    + s.getDefaultMobile()));
                            mContext.startActivity(intent);
                        }
                    }
                });
                line_popview_single_wechat
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转聊天页
                                if (s != null && !StringUtil.isEmpty(s.getId())) {
                                    if (!s.getId().equals(
                                            CAMApp.getInstance().getSelfId())) {
                                        Intent intent = new Intent(mContext,
                                                ChatActivity.class);
                                        intent.putExtra("back_type", 4);
                                        intent.putExtra("user",
                                                s.getId());
                                        intent.putExtra("receive_type",
                                                1);

                                        intent.putExtra(
                                                "user_name",
                                                GetUserUtil.getStaffName(CAMApp
                                                        .getInstance().getTenant(), s.getId()));

                                        mContext.startActivity(intent);
                                        if (mContext instanceof Activity) {
                                            ((Activity) mContext)
                                                    .overridePendingTransition(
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
            } else {
                rela_popview_single.setOnClickListener(null);
                popview_single_layout.setVisibility(View.GONE);
            }

            return popView_single;
        }

        // 发送短信息
        public void sendSMS(String phone) {
            // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to phone with an
            // empty body.
            Uri smsToUri = Uri.parse("smsto:" + phone);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mContext.startActivity(intent);
        }

        /**
         * Same avatar rule as the outer setHeadImage, except a missing fileId does not switch to
         * the name circle: the parsed upload time alone chooses between osFaceImg[17] and a load
         * by this listener's image worker.
         */
        private void setHeadImage(CircleTextImageView headImg,
                                  AvatarImage image, int position, String id) {
            String name = image.getName();
            if (!StringUtil.isEmpty(name)) {
                int index = name.indexOf(".");
                PicInfo pinfo = new PicInfo();
                pinfo.setPicName(name);
                if (!StringUtil.isEmpty(image.getFileId())) {
                    pinfo.setFileId(image.getFileId());
                }
                try {
                    if (index == -1) {
                        pinfo.setUploadTime(Long.valueOf(name.substring(
                                name.indexOf("_") + 1, name.length())));
                    } else {// 有后缀
                        pinfo.setUploadTime(Long.valueOf(name.substring(
                                name.indexOf("_") + 1, index)));
                    }
                } catch (Exception e) {
                }
                if (pinfo.getUploadTime() == 0) {
                    headImg.setBackgroundResource(CAMApp.osFaceImg[17]);
                } else {
                    pinfo.setStaffID(id);
                    mImageWorker.loadImage(position, pinfo, headImg, null,
                            "small", null, 5);
                }
            } else {
                headImg.setBackgroundResource(CAMApp.osFaceImg[17]);
            }
        }

        /**
         * Builds the group pop-up: a combined avatar of up to the first four members, a count of
         * the whole group and the first non-null address among its members. Every shown member
         * must have a non-null avatar here; type-0 avatars leave their slot null.
         */
        private View drawPopViewOfPeople(ArrayList<Staff> oneGroup) {
            popView_people = LayoutInflater.from(CheckMapActivity.this)
                    .inflate(R.layout.popview_people, null);
            LinearLayout markerBg = (LinearLayout) popView_people
                    .findViewById(R.id.line_popview_people);
            ImageView markerImg = (ImageView) popView_people
                    .findViewById(R.id.iv_popView_people_face);
            LinearLayout popView_people_right = (LinearLayout) popView_people
                    .findViewById(R.id.line_popView_people_right);
            TextView markerDes = (TextView) popView_people
                    .findViewById(R.id.tv_popView_people_details);
            TextView markerAddr = (TextView) popView_people
                    .findViewById(R.id.tv_popView_people_addr);

            markerImg.getLayoutParams().width = ss.popview_face;
            markerImg.getLayoutParams().height = ss.popview_face;

            List<Bitmap> list = new ArrayList<Bitmap>();
            List<Staff> list2 = new ArrayList<Staff>();
            if (oneGroup.size() > 4) {
                // subList returns a view of the first four members rather than a separate list.
                list2 = oneGroup.subList(0, 4);
                bitmapBeans = BitmapUtils.getBitmapEntitys(4,
                        CheckMapActivity.this);
            } else {
                list2 = oneGroup;
                bitmapBeans = BitmapUtils.getBitmapEntitys(list2.size(),
                        CheckMapActivity.this);
            }

            for (int i = 0; i < list2.size(); i++) {
                View header_image = LayoutInflater.from(CheckMapActivity.this)
                        .inflate(R.layout.header_img, null);
                Staff mstaff = list2.get(i);
                AvatarImage avatarImageCustom = mstaff.getIconCustom();
                Bitmap bitmap = null;
                PicInfo pinfo = new PicInfo();

                String name = avatarImageCustom.getName();
                int index = name.indexOf(".");
                pinfo.setPicName(name);
                try {
                    if (index == -1) {
                        pinfo.setUploadTime(Long.valueOf(name.substring(
                                name.indexOf("_") + 1, name.length())));
                    } else {// 有后缀
                        pinfo.setUploadTime(Long.valueOf(name.substring(
                                name.indexOf("_") + 1, index)));
                    }
                } catch (Exception e) {
                }
                if (avatarImageCustom.getType() == 1) {
                    String nameString = mstaff.getName();
                    if (nameString.length() > 2) {
                        nameString = nameString.substring(nameString.length() - 2);
                    }
                    bitmap = ThumbnailUtils.extractThumbnail(
                            BitmapUtils.getViewBitmap(
                                    header_image,
                                    nameString,
                                    CAMApp.osFaceImg[Integer
                                            .valueOf(avatarImageCustom
                                                    .getName()) - 1]),
                            (int) bitmapBeans.get(0).getWidth(),
                            (int) bitmapBeans.get(0).getWidth());
                } else if (avatarImageCustom.getType() == 2) {
                    if (pinfo.getUploadTime() == 1) {
                        bitmap = BitmapUtils.getScaleBitmap(
                                getResources(), R.drawable.face18);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                (int) bitmapBeans.get(0).getWidth(),
                                (int) bitmapBeans.get(0).getWidth());
                        bitmap = BitmapUtils.GetRoundedCornerBitmap(bitmap);
                    } else {
                        pinfo.setStaffID(list2.get(i).getId());
                        bitmap = mImageWorker.loadImage(i, pinfo, null,
                                "small", null, 5);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                (int) bitmapBeans.get(0).getWidth(),
                                (int) bitmapBeans.get(0).getWidth());
                        bitmap = BitmapUtils.GetRoundedCornerBitmap(bitmap);
                    }
                }
                list.add(bitmap);
            }

            Bitmap[] arrBitmap = (Bitmap[]) list
                    .toArray(new Bitmap[list2.size()]);
            Bitmap bitmap = BitmapUtils.getCombineBitmaps(bitmapBeans,
                    arrBitmap);

            markerImg.setImageBitmap(bitmap);

            // The count covers the whole group, so seven members read 7 even though only four
            // avatars are drawn.
            markerDes.setText("点击查看多人详情(" + oneGroup.size() + "人)");
            for (int i = 0; i < oneGroup.size(); i++) {
                if (oneGroup.get(i).getLocation().getAddress() != null) {
                    markerAddr.setText(oneGroup.get(i).getLocation().getAddress());
                    break;
                }
            }

            return popView_people;
        }

        /**
         * Formats to minute precision in the device's default time zone and locale.
         */
        private String transferLongToDate(Long millSec) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(millSec);
            return sdf.format(date);
        }

    }

    /**
     * Steps the zoom one level and applies the same icon and regroup rules as the map status
     * listener, except that an in-flight position query does not block regrouping here. If the
     * zoom did not change, as at a limit, nothing else happens.
     */
    private class MyZoomBtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == zoomIn.getId()) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
            } else if (view.getId() == zoomOut.getId()) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
            }

            if (lastZoom == mBaiduMap.getMapStatus().zoom) {
                return;
            }

            lastZoom = mBaiduMap.getMapStatus().zoom;
            if (mBaiduMap.getMapStatus().zoom == 19f) {
                zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
            } else if (mBaiduMap.getMapStatus().zoom == 3f) {
                zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
            } else {

                zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);

                if (!isActLoc && !isSearching) {
                    DisplayTypeAsyncTask mTask = new DisplayTypeAsyncTask(
                            displayTypeHandler, locSucStaff, mBaiduMap
                            .getMapStatus().zoom);
                    progressbar.setVisibility(View.VISIBLE);
                    tv_load.setText("请稍等...");
                    unclickable();
                    mTask.execute(0);
                }
                if (isSearching) {
                    drawMapTags(result, null, mBaiduMap.getMapStatus().zoom);
                }
            }

        }
    }

    /**
     * Handles the reply to the own-position upload. On retcode 0 the server's updatetime is
     * stamped on uLoc, which is stored in locMap and on locSucStaff at uPosition or on the
     * staffMap self entry. A user-requested locate then reports, centres at zoom 17 on the own
     * position and regroups; a missing or failed reply shows the failure text. Passive uploads
     * regroup at the end whatever the outcome.
     */
    private Handler uploadLocHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObj = (JSONObject) msg.obj;
            clickable();
            if (jsonObj != null) {
                if (jsonObj.optInt("retcode") == 0) {
                    // The result object is expected whenever retcode is 0.
                    JSONObject result = jsonObj.optJSONObject("result");
                    long updateTime = result.optLong("updatetime");
                    uLoc.setUpdatetime(updateTime);
                    if (locMap == null) {
                        locMap = new HashMap<String, Location>();
                    }
                    locMap.put(CAMApp.getInstance().getSelfId(), uLoc);
                    if (uPosition != -1) {
                        locSucStaff.get(uPosition).setLocation(uLoc);
                    } else
                        staffMap.get(CAMApp.getInstance().getSelfId())
                                .setLocation(uLoc);

                    if (isActLoc) {
                        progressbar.setVisibility(View.GONE);
                        clickable();
                        // The success toast is suppressed while isOnPause is set.
                        if (!isOnPause) {
                            if (locSucStaff.size() == 0) {
                                T.showShort(CheckMapActivity.this,
                                        "当日暂无主管位置");
                            } else {
                                T.showShort(CheckMapActivity.this,
                                        LOC_UPDATE_SUCCESS);
                            }
                        }
                        Staff toLocStaff = staffMap.get(CAMApp.getInstance()
                                .getSelfId());
                        toLocStaff.setLocation(uLoc);
                        ArrayList<Staff> toLocArr = new ArrayList<Staff>();
                        if (locSucStaff.size() != 0) {
                            toLocArr.add(toLocStaff);
                        }

                        // 做空处理
                        try {
                            // If the map is gone the handler returns before centring or
                            // regrouping.
                            if (mBaiduMap == null) {
                                return;
                            }
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                                    .zoomTo(17f));

                            mBaiduMap
                                    .animateMapStatus(MapStatusUpdateFactory
                                            .newLatLng(new LatLng(toLocStaff
                                                    .getLocation().getLat(),
                                                    toLocStaff.getLocation()
                                                            .getLng())));
                        } catch (Throwable e) {
                            return;
                        }

                        // Regrouping uses the zoom that the centring just set.
                        DisplayTypeAsyncTask mTask = new DisplayTypeAsyncTask(
                                displayTypeHandler, locSucStaff, mBaiduMap
                                .getMapStatus().zoom);
                        mTask.execute(0);
                    }
                } else {
                    progressbar.setVisibility(View.GONE);
                    clickable();
                    T.showShort(CheckMapActivity.this, LOC_UPDATE_FAIL);
                }
            } else {
                progressbar.setVisibility(View.GONE);
                clickable();
                T.showShort(CheckMapActivity.this, LOC_UPDATE_FAIL);
            }

            // A passive upload always ends with regrouping, whether it succeeded or failed.
            if (!isActLoc) {
                try {
                    if (mBaiduMap != null) {
                        DisplayTypeAsyncTask mTask = new DisplayTypeAsyncTask(
                                displayTypeHandler, locSucStaff, mBaiduMap
                                .getMapStatus().zoom);
                        mTask.execute(0);
                    }
                } catch (Throwable e) {
                }
            }
        }

    };

    /** 区分单个或多个员工 */
    private Handler displayTypeHandler = new Handler() {
        // Receives the grouping result: hides the overlay, re-enables buttons and stores single
        // and people. On the first result after a load it also saves them as the search-reset
        // defaults and fits the camera to all located staff before drawing. A null result keeps
        // the previous lists and redraws them.
        @Override
        public void handleMessage(Message msg) {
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
            // 区分成两个个 多个不同的标识
            try {
                if (mBaiduMap != null) {
                    drawMapTags(single, people, mBaiduMap.getMapStatus().zoom);
                }
            } catch (Throwable e) {
            }
        }
    };

    private class MyOnGetGeoCoderResultListener implements
            OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // currAddr changes only on a successful lookup; otherwise it keeps its earlier value.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                currAddr = result.getAddress();
            }
            // An address is uploaded only when it is non-null, passes MessyCodeCheck and differs
            // from the placeholder; the reply goes to uploadLocHander. Otherwise a passive locate
            // refits and regroups, and a user-requested one shows the failure text.
            if (currAddr != null && !MessyCodeCheck.isMessyCode(currAddr)
                    && !currAddr.equals("未获取到地址")) {
                uLoc.setAddress(currAddr);
                RequestUplaodMyLoc.post(CheckMapActivity.this, uploadLocHander,
                        mBdLocation.getLongitude(), mBdLocation.getLatitude(),
                        currAddr, null);
            } else {
                if (!isActLoc) {
                    justRightZoomLevel(locSucStaff);

                    try {
                        if (mBaiduMap != null) {
                            DisplayTypeAsyncTask mTask = new DisplayTypeAsyncTask(
                                    displayTypeHandler, locSucStaff, mBaiduMap
                                    .getMapStatus().zoom);
                            mTask.execute(0);
                        }
                    } catch (Throwable e) {
                    }

                } else
                    T.showShort(CheckMapActivity.this, LOC_UPDATE_FAIL);
            }
        }
    }

    /**
     * Disables both refresh buttons and swaps in their pressed-style images; clickable reverses
     * both changes.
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

    /**
     * For what 0, opens the location view of the staff's check list with the returned entries, all
     * flags false, intent type -1, the layout proportions and staffName as title. Any other what
     * value is ignored.
     */
    private Handler getCheckList = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                Bundle data = msg.getData();
                mList = (ArrayList<Map<String, Object>>) data
                        .getSerializable("checklist");

                Intent checkaty = new Intent();

                checkaty.setClass(CheckMapActivity.this,
                        CheckListLocationViewActivity.class);
                checkaty.putExtra("isHaveNoLocation", false);
                checkaty.putExtra("isAllNoLocation", false);

                checkaty.putExtra("CheckListData", mList);
                checkaty.putExtra("LayoutProportion", ss);
                checkaty.putExtra("isFromLocView", false);
                checkaty.putExtra("isFromPush", false);

                checkaty.putExtra("intentType", -1);
                checkaty.putExtra("titleText", staffName);
                startActivity(checkaty);
                overridePendingTransition(R.anim.slide_in_right_null,
                        R.anim.slide_in_left_null);
            }
        }
    };

    /**
     * Requests one staff's check list with offset 0 and limit -1, adding staffid when given;
     * GetStaffCheckListAsyncTask reports to the getCheckList handler through its default executor.
     */
    public void getCheckList(String staffId) {
        HttpPost httpRequest = null;
        JSONObject object = new JSONObject();
        StringEntity strentity = null;
        int len = -1;

        try {
            object.put("offset", 0);
            object.put("limit", len);

            if (staffId != null) {
                object.put(JK_STAFF_ID, staffId);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        httpRequest = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.CheckList));
        try {
            strentity = new StringEntity(object.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpRequest.setEntity(strentity);

        GetStaffCheckListAsyncTask asyncTask = new GetStaffCheckListAsyncTask(
                CheckMapActivity.this, getCheckList);
        asyncTask.execute(new HttpJson(httpRequest));
    }

    private static final String JK_STAFF_ID = "staffid";// 员工id

    /* 权限 */
    private void startLoc(final boolean isLocBtn) {
        // Starts the location client once both location permissions are held. If any is missing,
        // an explanation dialog asks first; Yes requests them, a grant starts the client, and a
        // denial offers the permission settings with request code 1024. No, or dismissing the
        // denial dialog, leaves the client stopped. With isLocBtn true an explicit request follows
        // the start, and mLocClient must already exist.
        final String[] permssions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missingPermissions = PermissionUtil.check(this, permssions);
        if (missingPermissions.size() > 0) {
            final CustomDialog mDialog = new CustomDialog(CheckMapActivity.this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setTitle("提示");
            mDialog.setMessage("\n当日打卡地图显示需要获取位置信息，是否允许申请位置权限？\n");
            mDialog.setCancelable(false);
            mDialog.setPositiveButton(R.string.dialog_yes,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mDialog.dismiss();
                            Helper.getPermission(app, permssions,
                                    new PermissionManager.PermissionsListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            // The grant callback repeats the direct path below, so
                                            // both routes start the client the same way.
                                            mLocClient.start();
                                            if (isLocBtn)
                                                mLocClient.requestLocation();
                                        }

                                        @Override
                                        public void onPermissionDenied(
                                                @NonNull List<PermissionManager.NoPermission> deniedList) {
                                            super.onPermissionDenied(deniedList);
                                            final CustomDialog dialog = new CustomDialog(
                                                    CheckMapActivity.this);
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.setTitle("提示");
                                            dialog.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
                                            dialog.setCancelable(false);
                                            dialog.setPositiveButton(
                                                    R.string.dialog_yes,
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            MobileSettingUtil.gotoPermissionSettings(CheckMapActivity.this, 1024);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialog.setNegativeButton(
                                                    R.string.dialog_no,
                                                    new View.OnClickListener() {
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
                public void onClick(View arg0) {
                    mDialog.dismiss();
                }
            });
            mDialog.showDialog();
        } else {
            mLocClient.start();
            if (isLocBtn)
                mLocClient.requestLocation();
        }
    }
}
