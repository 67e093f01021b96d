/*
 * Runs the attendance check-in and check-out home screen. It shows a two-page pager (a
 * task-reminder view, and either a Baidu map or a static picture) above the check buttons and the
 * function grid. Location fixes arrive through CheckLocationListener, which calls mapRefreshLoc
 * and then setLocInfo to redraw the position marker and info window on the UI thread. A button tap
 * passes permission, SIM and face-setting gates in checkFace, then waits in checkedIn until a fix
 * exists or 6.5 s have passed; doCheck builds the JSON body that DoCheck submits. The constructor
 * order matters: the map must exist before the overlays and pages are built, and views must be
 * found before they are sized and given listeners.
 */
package com.cyvonia.cam.android.phone.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.adapter.PageAdapter;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.check.CheckLocationListener;
import com.cyvonia.cam.android.phone.check.DoCheck;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.CheckMapActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.dragview.view.DragView;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.modle.CheckedScope;
import com.cyvonia.cam.android.phone.modle.Todobean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.QueryAlwayShowProjTask;
import com.cyvonia.cam.android.utils.SimUtil;
import com.cyvonia.cam.android.utils.other.LocationConverter;
import com.cyvonia.cam.android.utils.other.PermissionUtil;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡view
 *
 */
public class BodyMapCheck extends BodyBase {
    /**
     * Wall-clock milliseconds at which the latest map-location request started; checkedIn measures
     * the OUTOFTIME2LOC window from here.
     */
    private long startLocTime;
    public static final String UPLOAD_PHOTOS = "upload_photos";
    public static final String LOADING = "正在获取位置··";
    private static final int CLOCKVIEW = 0;
    private static final int MAPVIEW = 1;

    // 百度 地图
    private TextureMapView mMapView = null;
    /**
     * Taken from mMapView in initMap and not reassigned anywhere in this class, so it keeps
     * pointing at the same map object after mapDestroy nulls mMapView.
     */
    private BaiduMap baiduMap = null;
    // 百度 定位
    private LocationClient position;
    /**
     * Loaded once in initOverLay, reused for every position marker, and recycled in mapDestroy.
     */
    private BitmapDescriptor dingweiBitmap;
    /**
     * The single current-position marker. setDingweiMark removes the previous one before adding a
     * new one, and the marker click listener recognises it by reference identity.
     */
    private Marker dingweiMarker;
    /**
     * Rebuilt on every accepted fix around mPopOverlay, and re-shown when the position marker is
     * tapped while hidden.
     */
    private InfoWindow dingweiWindow;
    /**
     * Info window for a tapped check-scope marker, built in showWindow around scopeOverlay.
     */
    private InfoWindow scopeWindow;
    private OverlayOptions overlayOptions;
    private InfoWindow.OnInfoWindowClickListener dingweiMarkClickListener = null;
    /**
     * Whether the position info window is currently shown. A tap on the position marker flips it,
     * and setLocInfo sets it back to true after showing the window.
     */
    private boolean show = true;
    /**
     * Location callback shared by both the Baidu client and the Tencent manager; it stays null
     * until initLocation runs, and stopPosition unregisters it from both.
     */
    private CheckLocationListener listener;
    /**
     * Popup for the user's own position, filled by setOverLay; it is inflated separately from
     * scopeOverlay so that the two windows can hold different text at the same time.
     */
    private View mPopOverlay = null;
    private View scopeOverlay = null;
    /**
     * When true, checkedIn skips the wait-for-location guard; the flag is cleared as soon as a
     * check goes ahead.
     */
    public boolean isPushChek;

    // 腾讯 定位
    private TencentLocationManager tencentLocManager;
    // 地图定位按钮
    private RelativeLayout locBtn;

    // 定位按钮旋转图像
    private Animation operatingAnim = null;
    // Context
    private static Context mContext;

    private RelativeLayout BottomBlankLay;
    private ViewPager page;
    private LinearLayout indexLay;
    private PageAdapter adapter;
    private ArrayList<View> pageList;
    /**
     * Page whose dot and view are enabled; it starts at 0, changes only in setCurDot, and setTodo
     * reads it to decide whether the map button shows (1 means the map page).
     */
    private int currentIndex;
    private TextView aboveFunctionTitleTv;
    private TextView aboveCheckedTitleTv;
    public TextView checkedInCountTv;
    private TextView checkedOutCountTv;

    private TextView checkinTime, checkoutTime;
    // 本地变量
    private RelativeLayout body;
    // 工作时长
    private TextView workTimeText;
    // 今日已打
    private TextView checkedToday;
    private RelativeLayout todayCheckedLay;
    // 打卡
    private RelativeLayout checkLay, mapLay;
    // 主界面功能列表
    public DragView functionlay;
    // 任务提醒
    public GtasksView gtasksView;

    /**
     * Posted 20 s after the locate spinner starts, so the spinner stops and the button becomes
     * clickable again even when no fix ever arrives.
     */
    private BodyMapCheck.OutOfTime2StopLocAnim stopLocAnim;

    private Timer clockTimer;
    private Button aboveBaffler;
    private RelativeLayout blowBaffler;
    private Button btn_exit_edit;
    // 定位结束
    private boolean isFinishRefreshMap;

    /**
     * Milliseconds that checkedIn keeps refusing to check while a map location is pending and no
     * cached fix exists.
     */
    private final long OUTOFTIME2LOC = 6500L;
    /**
     * Bound to the looper of the thread that builds this view, so stopLocAnim runs on that thread.
     */
    private Handler outOfTimeHandler = new Handler();
    private CAMApp app;
    private LayoutProportion proportion;
    private ImageView locProImage;

    private RelativeLayout checkInBtn;
    private RelativeLayout checkOutBtn;
    private boolean isMapCheck;
    /**
     * Receives the address messages posted by setAdress, with what set to CLOCKVIEW and the
     * address string in obj.
     */
    Handler setWidthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String adress = (String) msg.obj;
            super.handleMessage(msg);
        }
    };

    private CheckedActivity mActivity;

    private FaceUtil photoUtil;

    /**
     * Indexed by the id passed to showButtonPermission; onCheckSuccess walks the whole array.
     */
    private CheckRule[] rules;

    private RelativeLayout customToast;
    private CustomDialog mCustomDialog;
    private CustomDialog faceCheckFailDialog;

    /**
     * A tap on an empty map area closes whatever info window is open; taps on map points of
     * interest do nothing.
     */
    BaiduMap.OnMapClickListener touchListener = new BaiduMap.OnMapClickListener() {

        @Override
        public void onMapPoiClick(MapPoi arg0) {

        }

        @Override
        public void onMapClick(LatLng arg0) {
            // 点击地图空白位置
            baiduMap.hideInfoWindow();

        }
    };

    /**
     * The context must be a CheckedActivity, because it is cast without a check, so any other
     * context throws ClassCastException here.
     */
    public BodyMapCheck(Context context, LayoutProportion proportion,
            CAMApp app, RequestURL requestUrl, CheckRule[] rules) {
        super(context);
        this.app = app;
        this.proportion = proportion;
        setBackgroundResource(R.color.white);
        mContext = context;
        // mActivity has to be set before initMap, which passes it to the TextureMapView
        // constructor.
        mActivity = (CheckedActivity) context;
        photoUtil = new FaceUtil(mContext, app);
        // Registers the same FaceUtil with the app so that doCheck can later read its face state
        // through app.getFaceUtil().
        app.setFaceUtil(photoUtil);
        this.rules = rules;
        setLayoutParams(Helper.fillparent);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With attachToRoot true, inflate returns the root, so body is this view itself and the
        // lookups in initViews search the inflated children.
        body = (RelativeLayout) inflater.inflate(R.layout.body_mapcheck, this,
                true);
        // initMap has to come first: initOverLay draws on baiduMap, and initViews puts mMapView
        // into the pager.
        initMap();
        initLocation();
        initOverLay();
        // Both popups use the same layout but are separate instances, so filling one never changes
        // the other.
        mPopOverlay = inflater.inflate(R.layout.map_popup_view, null);
        scopeOverlay = inflater.inflate(R.layout.map_popup_view, null);
        initViews(mContext);
        // Runs after initViews because it resizes views found there; registerCheckBtnClickListener
        // relies on the same lookups.
        initLayoutParams();
        registerCheckBtnClickListener();
        stopLocAnim = new OutOfTime2StopLocAnim();
    }

    /**
     * Builds the map in code with overlook and rotate gestures, the scale control and the zoom
     * buttons switched off, starts it at zoom 16, enables the my-location layer, and loads the
     * spinning animation for the locate button.
     */
    public void initMap() {
        CAMLog.v("respone", "初始化baiduMap");
        BaiduMapOptions op = new BaiduMapOptions();
        op.overlookingGesturesEnabled(false);
        op.rotateGesturesEnabled(false);
        op.scaleControlEnabled(false);
        
        mMapView = new TextureMapView(mActivity, op);
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // The zoom is set once here; later camera moves use newLatLng, which changes only the
        // centre, so this zoom level is kept.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        baiduMap.setMapStatus(msu);
        baiduMap.setOnMapClickListener(touchListener);
        baiduMap.setMyLocationEnabled(true);

        // 定位按钮旋转动画
        operatingAnim = AnimationUtils.loadAnimation(mContext,
                R.anim.rotate_progress);
        LinearInterpolator lin = new LinearInterpolator();
        // 使用LinearInterpolator让动画匀速旋转
        operatingAnim.setInterpolator(lin);

    }

    /**
     * Loads the position icon, draws the check-scope markers, and installs one click handler for
     * all markers.
     */
    public void initOverLay() {
        // 定位 图标
        dingweiBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_dingwei_a);
        // setCheckedScope clears every overlay on the map, so it runs here before any position
        // marker exists.
        setCheckedScope();
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker mark) {
                // The position marker toggles its own info window; any other marker must be a
                // scope marker and opens that scope's window.
                if (mark == dingweiMarker) {
                    if (show) {
                        baiduMap.hideInfoWindow();
                        show = false;
                    } else {
                        baiduMap.showInfoWindow(dingweiWindow);
                        show = true;
                    }
                } else {
                    showWindow(mark.getPosition());
                }
                // Returning true consumes the click, so the map does not apply its own default
                // marker handling.
                return true;
            }
        });
    }

    /**
     * Replaces the position marker with a new one at p, so at most one position marker is on the
     * map. Any exception is swallowed, which leaves the map as it was.
     */
    public void setDingweiMark(LatLng p) {
        try {
            if (dingweiMarker == null) {
                overlayOptions = new MarkerOptions().position(p)
                        .icon(dingweiBitmap).zIndex(9).draggable(true);
                // addOverlay returns a general overlay; the cast holds because the options passed
                // in are MarkerOptions.
                dingweiMarker = (Marker) baiduMap.addOverlay(overlayOptions);
            } else {
                dingweiMarker.remove();
                overlayOptions = new MarkerOptions().position(p)
                        .icon(dingweiBitmap).zIndex(9).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(overlayOptions);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 百度 定位
     */
    public void initLocation() {
        if (tencentLocManager == null) {
            // The privacy-agreement flag is set before the Tencent manager instance is requested.
            TencentLocationManager.setUserAgreePrivacy(true);
            tencentLocManager = TencentLocationManager.getInstance(CAMApp
                    .getInstance());
        }

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Asks for bd09ll coordinates, the system used by the Baidu map, so fixes can be drawn as
        // LatLng without conversion.
        option.setCoorType("bd09ll");
        // Requests a new fix every 4000 ms while the client runs, with high-accuracy mode, GPS and
        // address lookup switched on.
        option.setScanSpan(4000);
        option.setTimeOut(20);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        if (position == null) {
            // The client comes from the application, so it is shared with other screens;
            // stopPosition and mapDestroy stop this shared instance.
            position = CAMApp.getInstance().getLocationClientInstance();
        }
        if (listener == null) {
            // The listener gets the finish callback, both location sources, and a true flag whose
            // meaning lies inside CheckLocationListener.
            listener = new CheckLocationListener((CheckedActivity) mContext,
                    new MapCheckFinishListener(), position, tencentLocManager,
                    null, true);
        }
        // Set again on every call so that each map fix is routed to setLocInfo through
        // mapRefreshLoc.
        listener.setRefreshMapLocListener(new mapRefreshLoc());
        position.setLocOption(option);

    }

    @Override
    public void doAsyncTask() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int count = ev.getPointerCount();
        return super.onInterceptTouchEvent(ev);
    }

    // 开始地图定位
    public void setMapLoc() {
        if (listener != null) {
            listener.setIsMapLoc(true);
        }
        isFinishRefreshMap = false;
        startLocTime = System.currentTimeMillis();
    }

    /**
     * Forwards each fix to setLocInfo, which moves the work onto the UI thread itself, so it does
     * not matter which thread the callback arrives on.
     */
    public class mapRefreshLoc implements CheckLocationListener.RefreshMapLocListener {

        @Override
        public void onRefreshMap(double latitude, double longitude,
                float radius, String addrStr, boolean userMockLocation) {
            setLocInfo(latitude, longitude, radius, addrStr, userMockLocation);
        }
    }

    /**
     * Finds the child views, builds the two pager pages and their adapter, shows the work time and
     * any stored check-in and check-out times, and starts on page 0 in clock mode.
     */
    @SuppressLint({ "InflateParams", "Recycle" }) private void initViews(
            final Context context) {

        page = (ViewPager) body.findViewById(R.id.viewpager);
        indexLay = (LinearLayout) body.findViewById(R.id.pagerview_index_lay);
        functionlay = (DragView) body.findViewById(R.id.function);
        workTimeText = (TextView) body.findViewById(R.id.work_time);
        checkedToday = (TextView) body.findViewById(R.id.checked_of_today);
        checkedInCountTv = (TextView) body.findViewById(R.id.checkin_count);
        checkedOutCountTv = (TextView) body.findViewById(R.id.checkout_count);
        aboveFunctionTitleTv = (TextView) body
                .findViewById(R.id.above_function_title_tv);
        aboveCheckedTitleTv = (TextView) body
                .findViewById(R.id.above_daka_title_tv);
        checkinTime = (TextView) body.findViewById(R.id.checkin_time);
        checkoutTime = (TextView) body.findViewById(R.id.checkout_time);
        todayCheckedLay = (RelativeLayout) body
                .findViewById(R.id.checked_of_today_lay);
        checkLay = (RelativeLayout) body.findViewById(R.id.daka_lay);
        BottomBlankLay = (RelativeLayout) body
                .findViewById(R.id.checked_body_bottom);
        mapLay = (RelativeLayout) body.findViewById(R.id.mapview_lay);
        aboveBaffler = (Button) body.findViewById(R.id.edit_above_baffle);
        blowBaffler = (RelativeLayout) body.findViewById(R.id.edit_blow_baffle);
        btn_exit_edit = (Button) body.findViewById(R.id.exit_edit_btn);

        locBtn = (RelativeLayout) body.findViewById(R.id.mapcheck_loc_btn);
        locProImage = (ImageView) body
                .findViewById(R.id.mapcheck_loc_progress);
        checkInBtn = (RelativeLayout) body
                .findViewById(R.id.mapcheck_checkin_btn);
        checkOutBtn = (RelativeLayout) body
                .findViewById(R.id.mapcheck_checkout_btn);
        page.setOnPageChangeListener(new MyOnPageChangeListener());

        // 最新一条任务提醒的vIEW
        gtasksView = new GtasksView(mContext, app);
        // The order is fixed: index 0 is the task view and index 1 is the map or the picture,
        // which is what the switch in onPageSelected assumes.
        pageList = new ArrayList<View>();
        pageList.add(gtasksView);
        // When maps are not supported, a full-size picture fills page 1, so the pager still has
        // two pages to match the two dots.
        if (CAMApp.isNonsupportMap) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.home_pic);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            pageList.add(imageView);
        } else {
            pageList.add(mMapView);
        }

        adapter = new PageAdapter(mActivity, pageList);
        page.setAdapter(adapter);

        workTimeText.setText(CAMApp.worktime);


        // A time is shown only when the activity has one; otherwise the view keeps the visibility
        // it has in the layout.
        if (!StringUtil.isEmpty(mActivity.getCheckinTime())) {
            checkinTime.setVisibility(View.VISIBLE);
            checkinTime.setText(mActivity.getCheckinTime());
            
        }
        if (!StringUtil.isEmpty(mActivity.getCheckouttime())) {
            checkoutTime.setVisibility(View.VISIBLE);
            checkoutTime.setText(mActivity.getCheckouttime());
            
        }

        page.setCurrentItem(0);
        setIndex(0);
        // setClockView hides the locate button, because page 0 is not the map.
        setClockView();
    }

    /**
     * Appends two dot views to indexLay (the loop runs to 2 whatever the page count is), enabling
     * only the dot at index and tagging each dot with its position.
     */
    public void setIndex(int index) {
        Dots view = null;
        for (int i = 0; i < 2; i++) {
            view = new Dots(mContext, app);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (i != index) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
            lp.gravity = Gravity.CENTER;
            view.setLayoutParams(lp);
            view.setPadding(0, 0, 15, 0);
            view.setTag(i);
            indexLay.addView(view);
        }
    }

    /**
     * Moves the selection from currentIndex to positon for both the page views and the dots. It
     * returns early when positon is out of range or already current. For example, going from 0 to
     * 1 enables page 1 and dot 1, disables page 0 and dot 0, and sets currentIndex to 1.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > pageList.size() - 1
                || currentIndex == positon) {
            return;
        }

        pageList.get(positon).setEnabled(true);
        // This guard matters because setTodo can remove the task page, leaving currentIndex past
        // the end of the shortened list.
        if (currentIndex < pageList.size()) {
            pageList.get(currentIndex).setEnabled(false);
        }
        indexLay.getChildAt(positon).setEnabled(true);
        if (currentIndex < pageList.size()) {
            indexLay.getChildAt(currentIndex).setEnabled(false);
        }
        currentIndex = positon;
    }

    // 判断是否有任务
    public void setTodo(ArrayList<Todobean> todolist) {

        if (todolist.size() > 0) {
            if (CAMApp.isNonsupportMap == false) {
                // Index 1 is the map page, so the locate button shows only while the map is the
                // visible page and maps are supported.
                if (currentIndex == 1) {
                    locBtn.setVisibility(View.VISIBLE);
                } else {
                    locBtn.setVisibility(View.GONE);
                }
            } else {
                locBtn.setVisibility(View.GONE);
            }
            // gtasksView is null only after an earlier empty list removed it. The whole page list
            // and the adapter are then rebuilt instead of just notified.
            if (gtasksView == null) {
                pageList.clear();
                gtasksView = new GtasksView(mContext, app);
                pageList.add(gtasksView);
                if (CAMApp.isNonsupportMap) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setBackgroundResource(R.drawable.home_pic);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                    pageList.add(imageView);
                } else {
                    pageList.add(mMapView);
                }

                adapter = new PageAdapter(mActivity, pageList);
                page.setAdapter(adapter);
            }

            gtasksView.setList(todolist);
            if (mMapView != null) {
                // The map is resumed after the pager changes so it renders again; mMapView is null
                // after mapDestroy, hence the check.
                mMapView.onResume();
            }

            if (indexLay != null) {
                indexLay.setVisibility(View.VISIBLE);
            }
        } else {
            if (CAMApp.isNonsupportMap == false) {
                locBtn.setVisibility(View.VISIBLE);
            } else {
                locBtn.setVisibility(View.GONE);
            }
            if (gtasksView != null) {
                // After this removal the map page sits at index 0, while currentIndex keeps its
                // old value.
                pageList.remove(gtasksView);
                gtasksView = null;
                adapter.notifyDataSetChanged();
                if (mMapView != null) {
                    mMapView.onResume();
                }

            }
            if (indexLay != null) {
                // With the dots hidden, onPageSelected ignores page changes, because it acts only
                // while indexLay is visible.
                indexLay.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 为一些需要动态设置长度的控件，添加长度
     */
    private void initLayoutParams() {

        // 地图
        mapLay.getLayoutParams().height = proportion.checkedMap_h;
        // 时间条和功能条
        int h = (int) (proportion.timeLay_h * 1.3);
        aboveCheckedTitleTv.getLayoutParams().height = h;
        aboveFunctionTitleTv.getLayoutParams().height = h;

        // 任务轮播
        indexLay.getLayoutParams().height = proportion.timeLay_h;
        // 已打次数
        ViewGroup.LayoutParams params = todayCheckedLay.getLayoutParams();
        params.width = (int) (proportion.layoutW * 0.4);
        // The second argument keeps a 72:76 ratio to the first; with mapCheckLocBtnH 76 it is 72.
        // The spinner image is half the button height on both sides.
        Helper.setHeightAndWidth(locBtn, proportion.mapCheckLocBtnH,
                proportion.mapCheckLocBtnH * 72 / 76);
        Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH / 2,
                proportion.mapCheckLocBtnH / 2);

        // 上下班卡
        params = checkInBtn.getLayoutParams();
        params.width = (int) (proportion.layoutW * 0.4);
        params = checkInBtn.getLayoutParams();
        // The 0.1 factors cancel, leaving width × 108 / 302. For example, layoutW 1080 gives width
        // 432 and height (int)(432 × 108 / 302) = 154, so the buttons keep a 302:108 shape.
        params.height = (int) ((int) (proportion.layoutW * 0.4) * 108 * 0.1 / 302 / 0.1);

        params = checkOutBtn.getLayoutParams();
        params.width = (int) (proportion.layoutW * 0.4);
        params = checkOutBtn.getLayoutParams();
        params.height = (int) ((int) (proportion.layoutW * 0.4) * 108 * 0.1 / 302 / 0.1);

        // 退出编辑按钮
        btn_exit_edit.getLayoutParams().height = proportion.submitH;
        btn_exit_edit.getLayoutParams().width = proportion.submitW;

    }

    /**
     * The two check buttons share one listener class, with true meaning check-in and false meaning
     * check-out.
     */
    private void registerCheckBtnClickListener() {
        checkInBtn.setOnClickListener(new CheckClickListener(true));
        checkOutBtn.setOnClickListener(new CheckClickListener(false));
        locBtn.setOnClickListener(new mapLocListener());
        todayCheckedLay.setOnClickListener(new GoCheckListListener());
        btn_exit_edit.setOnClickListener(new ExitEditListener());
    }

    /**
     * Changes visibility only when the requested state differs from the current one, and does
     * nothing while customToast is null.
     */
    private void showOpenWifiGPSTip(boolean isshow) {
        if (customToast != null) {
            if (isshow && customToast.getVisibility() == View.GONE) {
                customToast.setVisibility(View.VISIBLE);
            } else if (!isshow && customToast.getVisibility() == View.VISIBLE) {
                customToast.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理按钮的显示
     */
    public void showButtonPermission(int id) {
        CheckRule checkRule = rules[id];
        if (checkRule.isAvaiable()) {
            checkInBtn.setClickable(true);
            checkOutBtn.setClickable(true);
            if (checkRule.getPermission()) {
                if (checkRule.needcheckin) {
                    checkInBtn.setBackgroundResource(R.drawable.checked_btn_bg);
                } else {
                    checkInBtn
                            .setBackgroundResource(R.drawable.checked_btn_bg_p);
                }
                if (checkRule.needcheckout) {

                    checkOutBtn
                            .setBackgroundResource(R.drawable.checked_btn_bg);
                } else {

                    checkOutBtn
                            .setBackgroundResource(R.drawable.checked_btn_bg_p);
                }
            } else {
                checkButtonUnailable();
            }
        } else {
            checkButtonUnailable();
            checkInBtn.setClickable(false);
            checkOutBtn.setClickable(false);
        }

    }

    /**
     * 设置上下班打卡按钮不可用
     */
    private void checkButtonUnailable() {
        checkInBtn.setBackgroundResource(R.drawable.checked_btn_bg_p);
        checkOutBtn.setBackgroundResource(R.drawable.checked_btn_bg_p);
    }

    /**
     * checkType is true for check-in. The debounce time belongs to each listener instance, so the
     * check-in and check-out buttons are debounced separately.
     */
    class CheckClickListener implements android.view.View.OnClickListener {
        boolean checkType;
        private long time = 0;

        CheckClickListener(boolean b) {
            checkType = b;
        }

        @Override
        public void onClick(View arg0) {
            // The global flag is written before the debounce test, so even a tap that is then
            // ignored updates it.
            CAMApp.isCheckedIn = checkType;
            // time is updated on every tap, including ignored ones. Taps at 0, 600 and 1700 ms run
            // only the first and the third, because 1700 − 600 = 1100 ≥ 1000; steady taps every
            // 800 ms run only the first.
            boolean isFastDoubleClick = System.currentTimeMillis() - time < 1000;
            time = System.currentTimeMillis();
            if (!isFastDoubleClick) {
                if (CAMApp.isProjectOpen) {
                    // The project query is started here and not waited for, so checkFace runs
                    // straight after it.
                    new QueryAlwayShowProjTask(mContext, null, null).query();
                }
                checkFace(checkType);
            }
        }
    }
    private class mapLocListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            activeLoc();
        }

    }

    private class GoCheckListListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            gotoCheckList(null);
        }

    }

    /**
     * Leaves edit mode in two places: the activity-wide flag and the function grid's own baffle.
     */
    private class ExitEditListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            CAMActivity.EditBaffler(false);
            functionlay.hideBaffler();
        }

    }

    /**
     * Reuses a single dialog instance, refilling its message each time. It cannot be cancelled by
     * back or an outside tap, so the OK button is the only way to close it.
     */
    private void showCustomDialog(String msg) {
        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialog(mActivity);
        }

        mCustomDialog.setCancelable(false);
        mCustomDialog.setTitle("提示");
        mCustomDialog.setMessage(msg);
        mCustomDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.showDialog();
    }

    /**
     * The guard lets the check go ahead unless all of these hold: no push check, no finished map
     * refresh, less than 6.5 s since the request started, and no cached location. For example, a
     * tap 2 s after activeLoc with no fix and no cache only shows a wait toast; at 7 s the same
     * tap goes ahead; with isPushChek true it goes ahead at once.
     */
    public void checkedIn(Boolean isSuccess) {

        if (!((!isPushChek && !isFinishRefreshMap)
                && (System.currentTimeMillis() - startLocTime < OUTOFTIME2LOC) && !isHasLocation())) {
            // Shows the blocking plate. The mock-location and no-network branches switch it off
            // again, while the connected branch leaves it on here.
            Helper.waitingOn(((CheckedActivity) mContext).bafflePlate);
            try {
                T.hideToast();
            }
            catch (Throwable e) {}
            if (listener != null) {
                listener.setCheckType(isSuccess);
            }
            // The push flag is used up once, so the next tap goes through the location guard
            // again.
            isPushChek = false;
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification with id 153 before checking.
            notificationManager.cancel(153);
            boolean isMockOn = app.isUserMockLocation();
            // The check is sent only when app.cd reports a connection and mock location is off;
            // mock location takes priority over the network message.
            if (app.cd.isConnected() && !isMockOn) {
                // The listener's location attempt count is reset before each new check.
                listener.resetLocationTimes();
                listener.check();
            } else if (isMockOn) {
                Helper.waitingOff(((CheckedActivity) mContext).bafflePlate);
                Helper.showShutOffFakeLoaction(mContext, "不签了");
            } else {
                Helper.waitingOff(((CheckedActivity) mContext).bafflePlate);
                new AlertDialog.Builder(mContext).setTitle("请打开网络").show();
            }
        } else {
            T.showShort(mContext, "正在定位,请稍候...");
        }

    }

    /**
     * A cached fix counts only when getIntervalTime is within the last 10 minutes (600000 ms),
     * both coordinates are non-zero and the address is non-empty. A fix 9 minutes old qualifies;
     * one 11 minutes old does not. Any context other than CheckedActivity gives false.
     */
    private boolean isHasLocation() {
        if (mContext instanceof CheckedActivity) {
            boolean isInsidetime = System.currentTimeMillis()
                    - ((CheckedActivity) mContext).getIntervalTime() < 10 * 60 * 1000;
            return isInsidetime
                    && !Helper.isZero(((CheckedActivity) mContext).getLatitude())
                    && !Helper.isZero(((CheckedActivity) mContext)
                            .getLongitude())
                    && !StringUtil.isEmpty(((CheckedActivity) mContext)
                            .getAddrStr());
        }
        return false;
    }

    /**
     * Clears the app's cached attendance data before opening a record screen. With neither audit
     * nor check open it always opens the list; otherwise the default-check-list setting chooses
     * between the list and the map screen. type goes in the turnname extra and is null from the
     * today tap.
     */
    public void gotoCheckList(String type) {
        Intent intent = new Intent();
        app.setDataAttendList(null);
        app.setDataAttend(null);

        if (!CAMApp.isAttendAuditOpen && !CAMApp.isAttendCheckOpen) {
            intent.setClass(mContext, CheckListActivity.class);
            intent.putExtra("turnname", type);
        } else {
            if (CAMApp.getInstance().getConfigDefaultCheckList() == true) {
                intent.setClass(mContext, CheckListActivity.class);
                intent.putExtra("turnname", type);
            } else {
                intent.setClass(mContext, CheckMapActivity.class);
                intent.putExtra("turnname", type);
            }
        }

        mContext.startActivity(intent);
    }

    /**
     * The 20 s timeout: stops the spinner, clears the listener's map-location flag and makes the
     * locate button clickable again.
     */
    private class OutOfTime2StopLocAnim implements Runnable {

        @Override
        public void run() {
            stopLocProgressAnimation();
            listener.disableMapLocFlag();
            locBtn.setClickable(true);
        }

    }

    /**
     * On success, islocregulate true increases the check-in count and false increases the
     * check-out count. The count labels are then refreshed and every rule's buttons are
     * re-evaluated, with setCheckFinish called once per rule, so an empty rules array never calls
     * it.
     */
    private class MapCheckFinishListener implements
            DoCheck.CheckFinishListener {

        @Override
        public void onCheckSuccess(boolean islocregulate,
                boolean iswifiregulate, boolean mapCheckIsSuccess) {
            if (islocregulate) {
                CheckedActivity.checkinCount++;
            } else {
                CheckedActivity.checkOutCount++;
            }
            setCheckCount();
            for (int i = 0; i < rules.length; i++) {
                showButtonPermission(i);
                if (listener != null) {
                    listener.setCheckFinish();
                }

            }

        }

        @Override
        public void onCheckFail() {
        }

    }

    /**
     * With mock location on, only the dialog to turn it off is shown. Otherwise, on the UI thread,
     * it starts the spinner, blocks further taps and restarts the same request state that
     * setMapLoc sets.
     */
    private void activeLoc() {
        boolean isMockOn = app.isUserMockLocation();
        if (isMockOn) {
            Helper.showShutOffFakeLoaction(mContext, "取消");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLocProgressAnimation();
                    locBtn.setClickable(false);
                    isFinishRefreshMap = false;
                    startLocTime = System.currentTimeMillis();
                    listener.setIsMapLoc(true);
                }
            });
        }
    }

    /**
     * Resumes the map view. When neither the loc view nor the check-list loc view is running, it
     * redraws from the activity's cached fix, provided that fix has valid coordinates and an
     * address. The false mock flag passed here is still checked against app.isUserMockLocation
     * inside setLocInfo.
     */
    public void mapResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        boolean isCheckLocViewRun = app.isLocViewRun() || app
                .isCheckListLocViewRun();

        if (!isCheckLocViewRun && mContext != null && mContext instanceof CheckedActivity) {
            String addrStr = ((CheckedActivity) mContext).getAddrStr();
            double latitude = ((CheckedActivity) mContext).getLatitude();
            double longitude = ((CheckedActivity) mContext).getLongitude();
            float accuracy = ((CheckedActivity) mContext).getRadius();
            if (!Helper.isLocFailed(latitude, longitude)
                    && !StringUtil.isEmpty(addrStr)) {
                setLocInfo(latitude, longitude, accuracy, addrStr, false);
            }
        }
    }

    /**
     * Stops both location sources, turns off the my-location layer and pauses the map.
     */
    public void mapPause() {
        stopPosition();
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
    }
    /**
     * INVISIBLE hides the map but keeps its space in the layout, so the pager size does not
     * change.
     */
    public void hideMapview(){
        if(mMapView!=null){
            mMapView.setVisibility(View.INVISIBLE);
        }
    }
    public void showMapview(){
        if(mMapView!=null){
            mMapView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Stops the shared client, turns off the my-location layer, and destroys the map while
     * ignoring any failure. mMapView is then nulled so the null checks elsewhere skip it, and the
     * marker icon is recycled.
     */
    public void mapDestroy() {
        if (position != null) {
            position.stop();
        }
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        try {
            if (mMapView != null) {
                mMapView.onDestroy();
            }
        }
        catch (Throwable e) {}
        mMapView = null;
        if (dingweiBitmap != null) {
            dingweiBitmap.recycle();
        }
    }

    // 标识本类非运行
    public void setMapCheckIsNotRun() {
        app.setLocViewRun(true);
    }

    // 刷新地图
    private void setLocInfo(final double latitude, final double longitude,
            final float accuracy, final String addrStr,
            final boolean userMockLocation) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLocProgressAnimation();
                locBtn.setClickable(true);
                if (Helper.isLocFailed(latitude, longitude)) {
                    if (app.getCurrentViewIndex() == 0
                            && app.getConfigDefaultCheckView()) {
                        Toast.makeText(mContext,
                                "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试",
                                Toast.LENGTH_LONG).show();
                    }
                } else if (!app.isUserMockLocation() && !userMockLocation) {
                    CAMLog.v("respone mapcheck UI", latitude + " " + longitude);
                    LatLng ll = new LatLng(latitude, longitude);
                    try {
                        setOverLay(ll, addrStr, accuracy);
                        // The popup is anchored at the fix with a vertical offset of −13 from the
                        // point.
                        dingweiWindow = new InfoWindow(mPopOverlay, ll, -13);
                        setDingweiMark(ll);
                        // The early returns here and in the catch block skip the
                        // isFinishRefreshMap assignment at the end.
                        if (baiduMap == null) {
                            return;
                        }
                        // 定位提示
                        baiduMap.showInfoWindow(dingweiWindow);
                        show = true;
                        // The camera follows the fix only when no other location view is running;
                        // the centre moves and the zoom stays.
                        if (!app.isLocViewRun()
                                && !app.isCheckListLocViewRun()) {
                            // 移动地图
                            MapStatusUpdate u = MapStatusUpdateFactory
                                    .newLatLng(ll);
                            baiduMap.animateMapStatus(u);
                        } else {
                            baiduMap.showInfoWindow(dingweiWindow);
                        }
                    }
                    catch (Throwable e) {
                        CAMLog.e("respone bodymapcheck setlocinfo",
                                "baidulocation" + e.toString());
                        return;
                    }

                }
                else if (app.isUserMockLocation() || userMockLocation) {
                    // 模拟位置
                    moveToGrayWorld();
                    if (mContext instanceof CheckedActivity) {
                        ((CheckedActivity) mContext).clearLocationData();
                    }
                }
                // Marks the request as done, which lets checkedIn go ahead without waiting for the
                // 6.5 s window.
                isFinishRefreshMap = true;
            }

        });

    }

    /**
     * When another location view is running, it only hides the info window. Otherwise it fills the
     * position popup: the accuracy label ends up hidden, the Wi-Fi/GPS tip is requested for a zero
     * accuracy with a stored radius of 20 or more, or for an accuracy of 1000 or more, and the
     * address is shown without commas and wrapped when it is too wide.
     */
    private void setOverLay(LatLng ll, String addStr, float accuracy) {

        if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
            baiduMap.hideInfoWindow();
        }
        else {
            TextView accrucy = (TextView) mPopOverlay
                    .findViewById(R.id.map_popup_view_accrucy);
            TextView addr = (TextView) mPopOverlay
                    .findViewById(R.id.map_popup_view_addr);

            // The label is made visible and filled, then hidden again, so its net state is hidden.
            accrucy.setVisibility(View.VISIBLE);
            accrucy.setText("我的位置");
            accrucy.setVisibility(View.GONE);
            if (Helper.isZero(accuracy)) {
                if (mContext instanceof CheckedActivity
                        && !Helper
                                .isZero(((CheckedActivity) mContext)
                                        .getRadius())) {
                    if (((CheckedActivity) mContext).getRadius() >= 20) {
                        showOpenWifiGPSTip(true);
                    }
                }
            }
            else if (accuracy >= 1000) {
                showOpenWifiGPSTip(true);
            }

            String newAddStr = addStr;
            if (addStr == null || addStr.trim().length() == 0) {
                addr.setVisibility(View.GONE);
            }
            else {
                try {
                    // replaceAll treats "," as a regular expression that matches only ASCII
                    // commas, so "A, B" becomes "A B".
                    newAddStr = addStr.replaceAll(",", "");
                }
                catch (Throwable e) {
                    newAddStr = addStr;
                }
                addr.setVisibility(View.VISIBLE);

                addr.setText(newAddStr);
                addr.setGravity(Gravity.CENTER);
                int addW = (int) addr.getPaint()
                        .measureText(addr.getText().toString());
                // The address wraps only when it is wider than 80% of the screen; with screenW
                // 1080 the limit is 864 px and the view is then fixed at that width.
                if (addW > (int) (proportion.screenW * 0.8)) {
                    addr.setSingleLine(false);
                    addr.getLayoutParams().width = (int) (proportion.screenW * 0.8);
                }
            }
        }
    }

    /**
     * Starts the spin and restarts the 20 s timeout. The callback is removed before it is posted
     * again, so repeated taps never stack timeouts and only the latest start counts.
     */
    private void startLocProgressAnimation() {
        locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
        locProImage.setVisibility(View.VISIBLE);
        locProImage.startAnimation(operatingAnim);

        outOfTimeHandler.removeCallbacks(stopLocAnim);
        outOfTimeHandler.postDelayed(stopLocAnim, 20000L);
    }

    private void stopLocProgressAnimation() {
        locProImage.clearAnimation();
        locProImage.setVisibility(View.GONE);
        locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
    }

    /**
     * Stops the shared Baidu client and unregisters the listener from it and from the Tencent
     * manager. Any failure is logged rather than thrown.
     */
    public void stopPosition() {
        try {
            if (position != null) {
                position.stop();
                position.unRegisterLocationListener(listener);
            }
            // 腾讯 定位
            if (tencentLocManager != null) {
                tencentLocManager.removeUpdates(listener);

            }
        }
        catch (Throwable e) {
            CAMLog.e("respone bodymapcheck", "stopPosition" + e.toString());
        }
    }

    /**
     * Only marks a new map-location request through setMapLoc, and only once the listener exists;
     * it does not start either location client itself.
     */
    public void startPosition() {
        if (listener != null) {
            setMapLoc();
        }

    }

    /**
     * Latitude 91 and longitude 181 lie outside the valid ranges of ±90 and ±180, so the camera is
     * pointed at no real place while a mock location is active.
     */
    public void moveToGrayWorld() {

        try {
            if (mMapView != null && baiduMap != null) {
                LatLng distant = new LatLng(91, 181);
                MapStatusUpdate f = MapStatusUpdateFactory.newLatLng(distant);
                baiduMap.animateMapStatus(f);
            }
        }
        catch (Throwable e) {
            CAMLog.e("respone bodymapcheck", e.toString());
        }
    }

    // 设置打卡按钮状态
    public void setCheckBtnStatus(boolean isDoCheckIn) {
        if (isDoCheckIn == true) {
            CheckedActivity.checkinCount += 1;
            checkInBtn.setBackgroundResource(R.drawable.checked_btn_bg_p);
        }
        else {
            CheckedActivity.checkOutCount += 1;
            checkOutBtn.setBackgroundResource(R.drawable.checked_btn_bg_p);
        }
    }

    /**
     * Map mode: the locate button appears if maps are supported, and the default-check-view
     * setting becomes true, which setLocInfo needs before it shows its failure toast.
     */
    public void setMapView() {
        if (CAMApp.isNonsupportMap == false) {
            locBtn.setVisibility(View.VISIBLE);
        } else {
            locBtn.setVisibility(View.GONE);
        }
        app.setConfigDefaultCheckView(true);
        if(clockTimer!=null){
            clockTimer.cancel();
        }
        isMapCheck = true;
    }

    /**
     * Clock mode: the locate button is hidden and the default-check-view setting becomes false.
     */
    public void setClockView() {
        locBtn.setVisibility(View.GONE);
        app.setConfigDefaultCheckView(false);
        if(clockTimer!=null){
            clockTimer.cancel();
        }
        isMapCheck = false;
    }

    /**
     * Sets the width to the smaller of the text width and 40% of the screen. With screenW 1080 the
     * cap is 432, so text 300 px wide gets 300 and text 500 px wide gets 432.
     */
    public void setwidth(TextView tv) {
        int addW = (int) tv.getPaint().measureText(tv.getText().toString());
        if (addW < (int) (proportion.screenW * 0.4)) {
            tv.getLayoutParams().width = addW;
        }
        else {
            tv.getLayoutParams().width = (int) (proportion.screenW * 0.4);
        }

    }

    /**
     * Posts the address to setWidthHandler with what set to CLOCKVIEW and the string in obj.
     */
    public void setAdress(String address) {
        Message message = new Message();
        message.what = CLOCKVIEW;
        message.obj = address;
        setWidthHandler.sendMessage(message);
    }

    /**
     * Clears every overlay on the map, the position marker included, and then adds one house
     * marker for each scope the app holds; a null or empty list leaves the map empty.
     */
    public void setCheckedScope() {
        ArrayList<CheckedScope> scopeList = app.getCheckedScope();
        baiduMap.clear();
        if (scopeList != null && scopeList.size() > 0) {

            for (int i = 0; i < scopeList.size(); i++) {
                CheckedScope scope = scopeList.get(i);
                drawOverlay(scope.getLat(), scope.getLng(),
                        scope.getAccuracy(), mMapView);
            }
        }
    }

    /**
     * Builds a new house icon and marker at the scope's coordinates on each call.
     */
    private void drawOverlay(double latitude, double lontitude, int radius,
            TextureMapView view) {
        LatLng ll = new LatLng(latitude, lontitude);
        BitmapDescriptor scopeBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_house);
        OverlayOptions overlayOptions = new MarkerOptions().position(ll)
                .icon(scopeBitmap).zIndex(9).draggable(true);
        baiduMap.addOverlay(overlayOptions);
    }

    /**
     * Finds the scope by exact double equality with the tapped marker's position. This matches
     * because drawOverlay placed each marker at those same values. With no match, nothing is
     * shown.
     */
    private void showWindow(LatLng ll) {
        ArrayList<CheckedScope> scopeList = app.getCheckedScope();
        if (scopeList != null && scopeList.size() > 0) {
            for (int i = 0; i < scopeList.size(); i++) {
                CheckedScope scope = scopeList.get(i);
                if (ll.latitude == scope.getLat()
                        && ll.longitude == scope.getLng()) {
                    setView(scope.getName());
                    scopeWindow = new InfoWindow(scopeOverlay, ll, -10);
                    baiduMap.showInfoWindow(scopeWindow);
                    return;
                }
            }
        }
    }

    /**
     * Fills the scope popup with a fixed label and the scope name, using the same 80%-of-screen
     * wrapping rule as the position popup.
     */
    public void setView(String address) {
        TextView accrucy = (TextView) scopeOverlay
                .findViewById(R.id.map_popup_view_accrucy);
        TextView addr = (TextView) scopeOverlay
                .findViewById(R.id.map_popup_view_addr);
        accrucy.setVisibility(View.VISIBLE);
        accrucy.setText("打卡位置");
        addr.setVisibility(View.VISIBLE);
        addr.setText(address);
        addr.setGravity(Gravity.CENTER);
        int addW = (int) addr.getPaint().measureText(addr.getText().toString());
        if (addW > (int) (proportion.screenW * 0.8)) {
            addr.setSingleLine(false);
            addr.getLayoutParams().width = (int) (proportion.screenW * 0.8);
        }
    }

    /**
     * Refuses to check when both checkOp calls (with 0 and with 1) return false, or when no SIM is
     * present. faceSetting 0 checks directly unless isVirtual returns a non-zero code, which is
     * shown in a dialog. Settings 1 and 3 check directly. Setting 2 shows the plate and hands over
     * to FaceUtil to take a photo. Any other value does nothing.
     */
    public void checkFace(boolean isSuccess) {
        if (!PermissionUtil.checkOp(mContext, 0)
                && !PermissionUtil.checkOp(mContext, 1)) {
            T.showShort(CAMApp.getInstance(), "请开启定位权限后再打卡");
            return;
            }
        if (!SimUtil.isSimInPhone(mContext)) {
            T.showLong(CAMApp.getInstance(), "请插入手机卡后再打卡");
            return;
        }

        CAMLog.e("mface", "facesetting=" + CAMApp.faceSetting);
        if (CAMApp.faceSetting == 0) {
            int virtual = Helper.isVirtual(mContext);
            if(virtual != 0){
                showCustomDialog("当前机型不支持打卡(" + virtual + ")");
            }else{
                checkedIn(isSuccess);
            }
        }
        else if (CAMApp.faceSetting == 1
                || CAMApp.faceSetting == 3) {
            checkedIn(isSuccess);
        }
        else if (CAMApp.faceSetting == 2) {
            Helper.waitingOn(((CheckedActivity) mContext).bafflePlate);
            // The global checking flag and the check type are set before the photo is taken, so
            // that the photo flow knows which check it belongs to.
            CAMApp.checking = true;
            photoUtil.setCheckType(isSuccess);
            photoUtil.doTakePhoto();
        }
    }

    /**
     * Sets the static badge flag and passes 3 to DragView.changeShowRedDot to refresh that red
     * dot.
     */
    public void showLeaveProBadge(boolean show) {
        CAMActivity.has_wait_prove = show;
        DragView.changeShowRedDot(3);
    }

    /**
     * Same as showLeaveProBadge, but for the photo flag, passing 0.
     */
    public void showMyAttendProBadge(boolean show) {
        CAMActivity.has_wait_photo = show;
        DragView.changeShowRedDot(0);
    }

    public FaceUtil getPhotoUtil() {
        return photoUtil;
    }

    /**
     * Forwards all arguments unchanged to doCheck.
     */
    public void postCheck(final String memo, final ArrayList<String> photosPaths,
            final ArrayList<ProjectWork> works, final boolean isCheck, String projectId,
            final ArrayList<String> fileIds) {
        doCheck(memo, photosPaths, works, isCheck, projectId, fileIds);
    }

    /**
     * Builds the check JSON, wraps it in a UTF-8 POST to the Check path, and hands it to DoCheck
     * with the server time and the uploaded file ids. A JSONException is only printed, so whatever
     * fields were already added are still sent.
     */
    public void doCheck(String memo, ArrayList<String> photosPaths,
            ArrayList<ProjectWork> workList, boolean isCheck, String projectId,
            ArrayList<String> fileIds) {
        JSONObject json2 = new JSONObject();
        try {
            // 0 means check-in and 1 means check-out; for example, isCheck true gives 0.
            json2.put("checktype", isCheck ? 0 : 1);
            // Invalid coordinates are sent as 0 rather than as the raw value.
            json2.put(
                    "lng",
                    Helper.isLatOrLngFailed(mActivity.getLongitude()) ? 0.000000
                            : mActivity.getLongitude());
            json2.put(
                    "lat",
                    Helper.isLatOrLngFailed(mActivity.getLatitude()) ? 0.000000
                            : mActivity.getLatitude());
            json2.put("mockprobability", mActivity.mockGpsProbability);
            json2.put("location", (mActivity.getAddrStr() != null) ? mActivity
                    .getAddrStr().replaceAll(",", "") : "");
            // projectid is sent only for check-in, as an empty string when none is chosen.
            if (isCheck) {
                if (projectId == null || projectId.equals("")) {
                    json2.put("projectid", "");
                }
                else {
                    json2.put("projectid", projectId);
                }
            }

            // fileids is added only when there is at least one id; a null or empty list omits the
            // key.
            if (fileIds != null && fileIds.size() != 0) {
                JSONArray fileidsArray = new JSONArray();
                for (int i = 0; i < fileIds.size(); i++) {
                    fileidsArray.put(i, fileIds.get(i));
                }
                json2.put("fileids", fileidsArray);
            }
            if (app.getFaceUtil() != null) {
                json2.put("facestate", app.getFaceUtil().getFaceState());
            }

            JSONArray projectJsonArray = new JSONArray();
            // Only selected works are sent. Each entry omits id when the work's id is null or
            // empty, and carries hours, remark and project id.
            if (workList != null && workList.size() > 0) {
                for (int i = 0; i < workList.size(); i++) {
                    ProjectWork work = workList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    if (work.isSelected()) {
                        if (!(work.getId() == null || work.getId().equals(""))) {
                            jsonObject.put("id", work.getId());
                        }
                        jsonObject.put("hours", work.getHours());
                        jsonObject.put("remark", work.getRemark());
                        jsonObject.put("projectid", work.getProject().getId());
                        projectJsonArray.put(jsonObject);
                    }
                }
            }
            // The works array is sent only for check-out, even though it is built for both check
            // types.
            if (!isCheck) {
                json2.put("works", projectJsonArray);
            }
            json2.put("turnname", "");
            json2.put("method",
                    LocationConverter.convertLocMethod(CAMApp
                            .getLocationMethod()));
            // As with the coordinates, an invalid radius is sent as 0.
            json2.put(
                    "accuracy",
                    Helper.isAccuracyFailed(mActivity.getRadius()) ? 0.000000
                            : mActivity.getRadius());
            if (memo != null) {
                json2.put("memo", memo);
            }
            // 0 when photosPaths is null, otherwise the number of paths.
            json2.put("picnum", (photosPaths == null || photosPaths.size() < 0
                    || photosPaths == null) ? 0 : photosPaths.size());
            // ssid and mac are added only when they are non-empty.
            String ssid = CAMApp.getInstance().getSSID();
            if (!StringUtil.isEmpty(ssid)) {
                json2.put("ssid", ssid);
            }

            String mac = app.getWifiMac();
            if (!TextUtils.isEmpty(mac)) {
                json2.put("mac", mac);
            }

            json2.put("version", 120);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity s = null;
        try {
            s = new StringEntity(json2.toString(), "utf-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost postMethod = new HttpPost(
                app.getRequestUrl().req(RequestURL.Path.Check));
        postMethod.setEntity(s);
        HttpJson doJson = new HttpJson(postMethod);
        // The server clock from CAMApp, not the device clock, is passed to DoCheck.
        long serverTime = CAMApp.getServerTime().getTime();
        DoCheck dc = new DoCheck(mActivity, isCheck, serverTime,
                new MapCheckFinishListener(), null, true);

        dc.setUploadSuccess(true);
        dc.setPicsId(fileIds);
        dc.setReCodeAddr(mActivity.getAddrStr());
        dc.execute(new HttpJson[] { doJson });

    }

    /**
     * A count is shown as "N次" only when it is above 1; for example, 2 shows "2次", while 0 or 1
     * leaves the label blank.
     */
    public void setCheckCount() {
        if (CheckedActivity.checkinCount > 1) {
            checkedInCountTv
                    .setText(CheckedActivity.checkinCount + "次");
        } else {
            checkedInCountTv.setText("");
        }

        if (CheckedActivity.checkOutCount > 1) {
            checkedOutCountTv.setText(CheckedActivity.checkOutCount
                    + "次");
        } else {
            checkedOutCountTv.setText("");
        }
    }

    /**
     * The grid edits are delegated to the DragView function grid.
     */
    public void addFunction(ArrayList<FunctionBean> newFunction) {
        functionlay.addFunction(newFunction);
    }

    public void delFunction(ArrayList<FunctionBean> delFunction,
            boolean showOpTip) {
        functionlay.delFunction(delFunction, showOpTip);
    }

    public void updateReadDot() {
        functionlay.update();
    }

    /**
     * An alpha of 63 out of 255 makes both baffles about 25% opaque while edit mode is on.
     */
    public void editBaffler(boolean turnOn) {
        if (turnOn) {
            aboveBaffler.setVisibility(View.VISIBLE);
            blowBaffler.setVisibility(View.VISIBLE);
            aboveBaffler.getBackground().setAlpha(63);
            blowBaffler.getBackground().setAlpha(63);
        }
        else {
            aboveBaffler.setVisibility(View.GONE);
            blowBaffler.setVisibility(View.GONE);
        }
    }

    /**
     * Index starts at −1, so the first selection always switches mode. A page change is handled
     * only while the dots are visible: swiping to 1 enables map mode and swiping back to 0
     * restores clock mode. Re-selecting the same page does nothing, because setCurDot returns
     * early and Index already matches.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        int Index = -1;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            if (indexLay.getVisibility() == View.VISIBLE) {
                setCurDot(index);
                if (Index != index) {
                    Index = index;
                    switch (index) {
                    case 0:
                        setClockView();
                        break;
                    case 1:
                        setMapView();
                        break;

                    default:
                        break;
                    }
                }
                
            }

        }
    }

    public interface MapTouchListener {
        void onTouch();
    }
}
