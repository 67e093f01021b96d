/*
 * Shows one recorded location on a Baidu map with a text popup, opened from several screens whose
 * origin code (type) picks the title texts and popup details. onCreate reads every value once from
 * the launching intent through LocationViewActivityIntent, then builds a title bar and a MapView
 * beneath it. onStart and onResume both call constructOverlay, which clears the map and redraws
 * the circle, marker and info window, filling the shared popUpView through showPopUpView. Leaving
 * through the title button or the back key reopens CheckListActivity when the screen came from a
 * push. For type 6 the popup offers navigation through ChooseMapDialog, whose choice returns
 * through mapChooseHandler.
 */
package com.cyvonia.cam.android.phone.activity;

import java.io.InputStream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.cyvonia.cam.android.customerinfo.view.ChooseMapDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

/**
 * Covers the deprecated BitmapDrawable(Bitmap) constructor and Display.getWidth() used below.
 */
@SuppressWarnings("deprecation")
public class LocationViewActivity extends BaseWatcherActivity {
    private RelativeLayout mainView;
    private RelativeLayout titleBar;
    /**
     * Set once in onCreate from the intent and read by constructOverlay and the navigation
     * handler; both being zero counts as no position.
     */
    private double lat;
    private double lng;
    private String memo;
    private String addr;
    private String checkTime;
    /**
     * Drawn as the circle radius, raised to at least 20, and shown truncated to an int in the
     * popup's time line.
     */
    private double radius;
    /**
     * When true, leaving the screen starts CheckListActivity instead of only finishing.
     */
    private boolean isFromPush = false;
    private String pushStaffId;
    private LayoutProportion proportion;
    /**
     * Origin code: 1 to 7 choose title texts, 6 adds the navigation button, 4 changes the address
     * prefix, 7 switches the time line to check-in or check-out text.
     */
    private int type;
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Replaced on every constructOverlay call; onDestroy recycles whichever descriptor was made
     * last.
     */
    private BitmapDescriptor dingweiBitmap;
    private OverlayOptions markerOptions;
    private InfoWindow dingweiWindow;
    private boolean hasError = false;
    /**
     * Inflated once in onCreate and reused in every new InfoWindow, so showPopUpView rewrites its
     * texts each redraw.
     */
    private View popUpView = null;
    private static final float Center_Point_Radius = 4;// 圆点半径
    /**
     * Read only when type is 7: 0 picks the check-in label, any other value the check-out label.
     */
    private int checkType;
    /**
     * Created on the first navigation tap and reused afterwards.
     */
    private ChooseMapDialog chooseNavMap = null;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        LocationViewActivityIntent locationViewActivityIntent = new LocationViewActivityIntent();
        // Copies the launching intent's extras into the wrapper so its getters below read them.
        locationViewActivityIntent.replaceExtras(getIntent());
        this.lat = locationViewActivityIntent.getLat();
        this.lng = locationViewActivityIntent.getLng();
        this.radius = locationViewActivityIntent.getRadius();
        this.memo = locationViewActivityIntent.getMemo();
        this.addr = locationViewActivityIntent.getAddr();
        this.checkTime = locationViewActivityIntent.getCheckTime();
        this.isFromPush = locationViewActivityIntent.isFromPush();
        this.pushStaffId = locationViewActivityIntent.getPushStaffId();
        this.type = locationViewActivityIntent.getFromType();
        this.checkType = locationViewActivityIntent.getCheckType();

        locationViewActivityIntent.getName();

        mainView = new RelativeLayout(this);
        mainView.setClipToPadding(true);
        // setFitsSystemWindows exists only from API 14, hence the guard; it pads the content clear
        // of the system bars.
        if (Build.VERSION.SDK_INT >= 14) {
            mainView.setFitsSystemWindows(true);
        }
        // Supplies screen-scaled sizes: title height, back icon size and the screen width used to
        // wrap popup lines.
        proportion = ((CAMApp)getApplication()).getProportion();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so its size comes from titleLayout when it is added to
        // mainView.
        titleBar = (RelativeLayout)inflater.inflate(
                R.layout.location_view_activity_title, null);
        // 初始化标题，加入事件监听等
        ImageView leftImage = (ImageView) titleBar
                .findViewById(R.id.location_view_title_left_image);
        RelativeLayout leftLayout = (RelativeLayout) titleBar
                .findViewById(R.id.location_view_title_left_layout);
        RelativeLayout rightLayout = (RelativeLayout) titleBar
                .findViewById(R.id.location_view_title_right_layout);

        TextView leftTextView = (TextView) titleBar
                .findViewById(R.id.location_view_title_left_text);
        TextView titleName = (TextView) titleBar
                .findViewById(R.id.location_view_titleName);
        // Codes 4, 5 and 7 give the same title; any code outside 1 to 7 hides the title text.
        switch (type) {
        case 1:
            leftTextView.setText(R.string.check_list);
            titleName.setVisibility(View.VISIBLE);
            titleName.setText(R.string.checklocation);
            break;
        case 2:
            leftTextView.setText(R.string.commu_chat);
            titleName.setVisibility(View.VISIBLE);
            titleName.setText(R.string.commu_loc_view);
            break;
        case 3:
            leftTextView.setText(R.string.back);
            titleName.setVisibility(View.VISIBLE);
            titleName.setText(R.string.checklocation);
            break;
        case 4:
            leftTextView.setText(R.string.back);
            titleName.setVisibility(View.VISIBLE);
            titleName.setText("位置");
            break;
        case 5:
            leftTextView.setText(R.string.back);
            titleName.setVisibility(View.VISIBLE);
            titleName.setText("位置");
            break;
        case 6:
            leftTextView.setText("客户详情");
            titleName.setVisibility(View.VISIBLE);
            titleName.setText("位置查看");
            break;
        case 7:
            leftTextView.setText(R.string.back);
            titleName.setVisibility(View.VISIBLE);
            titleName.setText("位置");
            break;
        default:
            leftTextView.setText(R.string.back);
            titleName.setVisibility(View.GONE);
            break;

        }
        // INVISIBLE rather than GONE, so the right area keeps its space in the title layout.
        rightLayout.setVisibility(View.INVISIBLE);
        Helper.setHeightAndWidth(leftImage, proportion.title_backH,
                proportion.title_backW);

        // Same exit path as the back key in onKeyDown.
        leftLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isFromPush) {
                    Intent intent = new Intent();
                    intent.setClass(LocationViewActivity.this,
                            CheckListActivity.class);
                    // The staff id goes along under "pushstaffid" only when one was supplied.
                    if (pushStaffId != null) {
                        intent.putExtra("pushstaffid", pushStaffId);
                    }
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Overrides WRAP_CONTENT with the scaled title height.
        titleLayout.height = proportion.titleH;
        mainView.addView(titleBar, titleLayout);

        // Gestures and scale control must be set on the options before the MapView is built, since
        // the constructor takes them.
        BaiduMapOptions options = new BaiduMapOptions();
        options.overlookingGesturesEnabled(false);
        options.rotateGesturesEnabled(false);
        options.scaleControlEnabled(false);
        mapView = new MapView(this, options);
        baiduMap = mapView.getMap();
        // Zoom is set once here; constructOverlay only moves the centre, so the zoom level is kept
        // across redraws.
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(18);
        baiduMap.setMapStatus(update);

        InputStream is = getResources().openRawResource(
                R.drawable.invisible_itemoverlay);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        BitmapDrawable invisible = new BitmapDrawable(bitmap);

        popUpView = LayoutInflater.from(this).inflate(
                R.layout.map_popup_view_4checkrecord, null);
        // Only the customer-detail origin (type 6) shows and wires the navigation button in the
        // popup.
        if (type == 6) {
            RelativeLayout navLayout = (RelativeLayout) popUpView
                    .findViewById(R.id.navLayout);
            navLayout.setVisibility(View.VISIBLE);
            navLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMapDialog();
                }
            });
        }

        RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The map fills the space under the title bar.
        mapParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        mainView.addView(mapView, mapParams);

        setContentView(mainView);
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    protected boolean isLocationDisplayed() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first launch onStart and onResume both draw the overlay; constructOverlay clears the
        // map first, so nothing is doubled.
        if (!hasError) {
            constructOverlay(lat, lng);
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions from the map view's teardown are swallowed so super.onDestroy still runs.
        dingweiBitmap.recycle();
        try {
            mapView.onDestroy();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ((CAMApp)this.getApplication()).setLocViewRun(false);
        // The MapView must receive the activity's pause and resume calls.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((CAMApp)this.getApplication()).setLocViewRun(true);
        mapView.onResume();
        baiduMap.setMyLocationEnabled(true);
        // 重新加载一次图标
        constructOverlay(lat, lng);
        super.onResume();
    }

    private void constructOverlay(double latitude, double longitude) {
        // Removes the previous overlays so repeated calls do not stack circles and markers.
        baiduMap.clear();

        LatLng center = new LatLng(latitude, longitude);

        // Clamps and truncates: radius 5 becomes 20, radius 35.7 becomes 35.
        int radiusPx = (int) (radius < 20 ? 20 : radius);
        // The fill's alpha byte is zero, so only the 1-width outline is visible.
        CircleOptions radiusOptions = new CircleOptions().fillColor(0x000000FF)
                .center(center).stroke(new Stroke(1, 0xAA6FB8FD))
                .radius(radiusPx).visible(true);
        baiduMap.addOverlay(radiusOptions);

        // Any failure while building the marker or info window is swallowed, leaving just the
        // circle on the map.
        try {
            dingweiBitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.map_dingwei_a);
            // Anchor (0.5, 0.5) centres the icon on the point; zIndex 9 keeps it above the circle.
            markerOptions = new MarkerOptions().position(center)
                    .icon(dingweiBitmap).anchor(0.5f, 0.5f).zIndex(9)
                    .draggable(true);
            // add marker overlay
            baiduMap.addOverlay(markerOptions);
            // The popup text must be filled before the view is wrapped in the InfoWindow.
            showPopUpView();
            // The window sits at the point with a vertical offset of -10.
            dingweiWindow = new InfoWindow(popUpView, center, -10);
            // Pans to the point at the current zoom before the info window is shown.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(center);
            baiduMap.animateMapStatus(update);
            baiduMap.showInfoWindow(dingweiWindow);
        } catch (Throwable e) {

        }

    }

    private void showPopUpView() {
        TextView checkInOutView = (TextView) popUpView
                .findViewById(R.id.map_popup_view_check_inorout);
        TextView memoView = (TextView) popUpView
                .findViewById(R.id.map_popup_view_check_memo);
        TextView addrView = (TextView) popUpView
                .findViewById(R.id.map_popup_view_check_addr);

        // With no check time the time line is hidden entirely.
        if (StringUtil.isEmpty(checkTime)) {
            checkInOutView.setVisibility(View.GONE);
        } else {
            // 位置详情加上签到签退
            if (type == 7) {
                if (!StringUtil.isEmpty(checkTime)) {
                    if (checkType == 0) {
                        checkInOutView.setText("签到：" + checkTime);
                    } else {
                        checkInOutView.setText("签退：" + checkTime);
                    }
                }
            } else {
                // The ternary binds as checkTime == null ? "" : (checkTime + ...); e.g. time
                // "09:00" with radius 35.7 gives "09:00 (位置精确到35米)".
                checkInOutView
                        .setText(checkTime == null ? "" : checkTime
                                + " (位置精确到" + String.valueOf((int) radius) + "米)");
            }
        }

        // An address that is null or only whitespace hides the address line.
        if (addr != null && addr.trim().length() != 0) {
            addrView.setVisibility(View.VISIBLE);
            if (type == 4) {
                addrView.setText("拜访地址：" + addr);
            } else {
                addrView.setText("地址：" + addr);
            }
            // Text wider than 80% of the screen wraps at that width; on a 1080-wide screen the
            // limit is 864, so a 900-wide line becomes multi-line at 864.
            int tvWidth = (int) addrView.getPaint().measureText(
                    addrView.getText().toString());
            if (tvWidth > (int) (proportion.screenW * 0.8)) {
                addrView.setSingleLine(false);
                addrView.getLayoutParams().width = (int) (proportion.screenW * 0.8);
            }
        } else {
            addrView.setVisibility(View.GONE);
        }

        // Same blank check and 80% wrapping rule as the address line.
        if (memo != null && memo.trim().length() != 0) {
            memoView.setVisibility(View.VISIBLE);
            memoView.setText("备注：" + memo);
            int tvWidth = (int) memoView.getPaint().measureText(
                    memoView.getText().toString());
            if (tvWidth > (int) (proportion.screenW * 0.8)) {
                memoView.setSingleLine(false);
                memoView.getLayoutParams().width = (int) (proportion.screenW * 0.8);
            }
        } else {
            memoView.setVisibility(View.GONE);
        }
    }

    /**
     * 监听回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title button: optionally reopens the check list, finishes, then still passes
        // the key to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isFromPush) {
                Intent intent = new Intent();
                intent.setClass(this, CheckListActivity.class);
                if (pushStaffId != null) {
                    intent.putExtra("pushstaffid", pushStaffId);
                }
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showMapDialog() {
        // The first tap builds the dialog, sets bottom gravity and animation, shows it, then
        // widens it to the display width; later taps only show it again.
        if (chooseNavMap == null) {
            chooseNavMap = new ChooseMapDialog(LocationViewActivity.this,
                    R.style.Dialog, mapChooseHandler);
            Window window = chooseNavMap.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.selectdatestyle);
            chooseNavMap.show();
            // 获取屏幕宽度
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Attributes are changed after show() and written back with setAttributes for the
            // width to apply.
            WindowManager.LayoutParams params = chooseNavMap.getWindow()
                    .getAttributes();
            params.gravity = Gravity.BOTTOM; // 设置显示对话框的位置为底端
            params.width = display.getWidth(); // 设置对话框的宽度
            window.setAttributes(params);
        } else {
            chooseNavMap.show();
        }

    }

    /**
     * Receives the dialog's choice as msg.what and passes it to goNav with this screen's
     * coordinates and address.
     */
    private Handler mapChooseHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only when both coordinates are zero is navigation refused with a toast; a single
            // zero coordinate still navigates.
            if (Helper.isZero(lat) && Helper.isZero(lng)) {
                T.showShort(LocationViewActivity.this, "请重新获取位置再尝试");
            } else {
                chooseNavMap.goNav(msg.what, lat, lng, addr);

            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
