/*
 * Hosts a Baidu TextureMapView card that marks the user's located point and the attendance-scope
 * centres held by CAMApp, and lets the user ask for a new fix. The constructor runs initMap,
 * initOverLay, initView, initParam and initEvent in that order because each later step uses the
 * map, markers or views made by an earlier one. A tap on the locate button goes through activeLoc,
 * which starts a spinner with a 20-second timeout and hands the request to the
 * CheckLocationListener. setMapLoc then takes a result, stops the spinner, redraws the
 * own-position marker and popup, and re-enables the button. The marker click handler and the show
 * flag together toggle the own-position popup, while other markers open a scope popup.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.check.CheckLocationListener;
import com.cyvonia.cam.android.phone.modle.CheckedScope;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class MapCardView extends RelativeLayout
{
    private RelativeLayout locBtn, mapLay, grey_lay, customToast;
    private ImageView locProImage;

    /**
     * Taken from mMapView in initMap; nothing in this class sets either field back to null after
     * the constructor.
     */
    private BaiduMap baiduMap = null;
    private TextureMapView mMapView = null;
    private Context mContext;
    private CheckLocationListener listener;

    /**
     * One icon shared by every own-position marker that setDingweiMark creates, loaded once in
     * initOverLay.
     */
    private BitmapDescriptor dingweiBitmap;
    /**
     * Current own-position marker; the click handler compares markers to it by reference, so it
     * has to point at the marker that is actually on the map.
     */
    private Marker dingweiMarker;
    private OverlayOptions dingweiOptions;
    /**
     * Built in setMapLoc before setDingweiMark adds the marker, so it already exists by the time
     * the marker can be tapped.
     */
    private InfoWindow dingweiWindow;
    private Animation operatingAnim = null;
    private CAMApp app;
    /**
     * Whether the own-position popup is taken to be open; set true each time setMapLoc shows it
     * and flipped by each tap on the own marker.
     */
    private boolean show = true;
    /**
     * Two separate inflations of the same popup layout, so the scope popup and the own-position
     * popup can hold different texts at once.
     */
    private View scopeOverlay = null, mPopOverlay = null;
    private LayoutProportion proportion;
    private CheckedActivity mActivity;
    private InfoWindow scopeWindow;
    /**
     * False while a location request is pending, true once setMapLoc completes without an
     * exception.
     */
    private boolean isFinishRefreshMap;
    
    /**
     * Tapping empty map closes whichever popup is open; POI taps do nothing.
     */
    BaiduMap.OnMapClickListener touchListener = new BaiduMap.OnMapClickListener()
    {
        @Override
        public void onMapPoiClick(MapPoi arg0)
        {
        }
        
        @Override
        public void onMapClick(LatLng arg0)
        {
            baiduMap.hideInfoWindow();
        }
    };

    public MapCardView(Context context, CheckLocationListener listener)
    {
        super(context);
        mContext = context;
        this.listener = listener;
        app = CAMApp.getInstance();
        proportion = app.getProportion();
        inflate(context, R.layout.cardview_map, this);
        // mActivity stays null for any other context, and activeLoc relies on it.
        if (mContext instanceof CheckedActivity)
        {
            mActivity = (CheckedActivity) mContext;
        }
        initMap();
        initOverLay();
        initView();
        initParam();
        initEvent();
    }

    private void initParam()
    {
        // Button is 80% of mapCheckLocBtnH square and the spinner half of it; mapCheckLocBtnH 100
        // gives an 80 px button and a 50 px spinner.
        Helper.setHeightAndWidth(locBtn, (int) (proportion.mapCheckLocBtnH * 0.8),
                (int) (proportion.mapCheckLocBtnH * 0.8));
        Helper.setHeightAndWidth(locProImage, proportion.mapCheckLocBtnH / 2,
                proportion.mapCheckLocBtnH / 2);
    }

    private void initEvent()
    {
        locBtn.setOnClickListener(new MapLocListener());
    }

    /**
     * 设置编辑颜色
     * 
     * @param isEdit
     */
    public void setEtditModel(boolean isEdit)
    {
        if (isEdit)
        {
            grey_lay.setVisibility(View.VISIBLE);
            // Drawable alpha runs 0 to 255, so 63 gives a roughly quarter-opaque grey layer.
            grey_lay.getBackground().setAlpha(63);
            // Setting a listener, even an empty one, makes the layer clickable so it swallows taps
            // meant for the card underneath.
            grey_lay.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                }
            });
        }
        else
        {
            grey_lay.setVisibility(View.GONE);
        }
    }

    /**
     * 设置定位信息
     * 
     * @param lat
     * @param lng
     * @param radius
     * @param locAddress
     */
    public void setMapLoc(double lat, double lng, float radius, String locAddress)
    {
        // The spinner stops first so it ends even when the drawing below throws.
        stopLocProgressAnimation();
        LatLng point;
        locBtn.setClickable(true);
        point = new LatLng(lat, lng);
        try
        {
            // setOverLay fills the popup text before the InfoWindow wraps mPopOverlay; -13 is the
            // popup's vertical pixel offset from the point.
            setOverLay(point, locAddress, radius);
            dingweiWindow = new InfoWindow(mPopOverlay, point, -13);
            setDingweiMark(point);
            if(baiduMap == null){
                return;
            }
            
            baiduMap.showInfoWindow(dingweiWindow);

            show = true;
            
            // With either locating-screen flag in CAMApp set the camera stays put; otherwise it
            // pans to the new point and keeps the zoom set in initMap.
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
            // Any failure is logged and returns early, leaving isFinishRefreshMap false and the
            // button clickable again.
            CAMLog.e("respone bodymapcheck setlocinfo", "baidulocation" + e.toString());
            return;
        }
        isFinishRefreshMap = true;
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        scopeOverlay = inflater.inflate(R.layout.map_popup_view, null);
        mPopOverlay = inflater.inflate(R.layout.map_popup_view, null);
        mapLay = findViewById(R.id.map_lay);
        locBtn = findViewById(R.id.map_loc_btn);
        locProImage = findViewById(R.id.map_loc_progress);
        grey_lay = findViewById(R.id.map_grey_lay);
        // mMapView only exists after initMap, which is why the constructor calls initMap first.
        mapLay.addView(mMapView);
    }

    private void setOverLay(LatLng point, String locAddress, float radius)
    {
        // With a locating-screen flag set the popup is hidden and its text is left unchanged.
        if(app.isLocViewRun() || app.isCheckListLocViewRun()){
            baiduMap.hideInfoWindow();
            return;
        }
        TextView textCache = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_accrucy);
        TextView textCache1 = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_addr);
        textCache.setVisibility(View.VISIBLE);
        textCache.setText("我的位置");
        textCache.setVisibility(View.GONE);
        // A null or blank address hides the address line and the popup.
        if (locAddress == null || locAddress.trim().length() == 0)
        {
            textCache1.setVisibility(View.GONE);
            baiduMap.hideInfoWindow();
        }
        else
        {
            try
            {
                // Commas are stripped, so "A, B" becomes "A B".
                locAddress = locAddress.replaceAll(",", "");
            }
            catch (Throwable e)
            {
            }
            textCache1.setVisibility(View.VISIBLE);
            textCache1.setText(locAddress);
            textCache1.setGravity(Gravity.CENTER);
            // Text wider than 80% of the screen wraps at that width: with screenW 1080 the limit
            // is 864 px, so a 900 px address becomes multi-line at 864 px.
            if (((int) textCache1.getPaint().measureText(textCache1.getText().toString())) > ((int) (0.8 * proportion.screenW)))
            {
                textCache1.setSingleLine(false);
                ViewGroup.LayoutParams lp = textCache1.getLayoutParams();
                lp.width = (int) (0.8 * proportion.screenW);
            }
        }
    }

    /**
     * 将地图移动到超出范围的坐标
     */
    public void moveToGrayWorld()
    {
        try
        {
            if (mMapView != null && baiduMap != null)
            {
                // Latitude 91 and longitude 181 lie outside the valid ±90 and ±180 ranges, so the
                // map centres where no real place is shown.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(91, 181));
                baiduMap.animateMapStatus(u);
            }
        }
        catch (Throwable e)
        {
            CAMLog.e("respone bodymapcheck", e.toString());
        }
    }

    /**
     * 初始化地图
     */
    public void initMap()
    {
        CAMLog.v("respone", "初始化baiduMap");
        // 初始化地图
        BaiduMapOptions options = new BaiduMapOptions();
        // Tilt, rotation and the scale bar are switched off, and the starting zoom is level 16.
        options.overlookingGesturesEnabled(false);
        options.rotateGesturesEnabled(false);
        options.scaleControlEnabled(false);

        mMapView = new TextureMapView(mContext, options);
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        baiduMap.setMapStatus(u);
        baiduMap.setOnMapClickListener(touchListener);
        baiduMap.setMyLocationEnabled(true);
        // The spinner animation is loaded once and reused; the LinearInterpolator keeps the
        // rotation speed constant.
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_progress);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /**
     * 初始化overlay
     */
    public void initOverLay()
    {
        dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_dingwei_a);

        // Needs baiduMap from initMap, so initOverLay has to run after it.
        setCheckedScope();

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {

            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // The own marker toggles its popup through show; returning true consumes the
                // click.
                if (marker == dingweiMarker)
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
                else
                {
                    // Any other marker is treated as a scope centre and looked up by its position.
                    showWindow(marker.getPosition());
                }
                return true;
            }
        });
    }

    /**
     * 考勤组位置overlay
     */
    public void setCheckedScope()
    {
        ArrayList<CheckedScope> list = app.getCheckedScope();
        // clear() removes every overlay, so all scope markers are redrawn from the current list; a
        // null or empty list leaves the map without markers.
        baiduMap.clear();
        if (list != null && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                CheckedScope item = list.get(i);
                drawOverlay(item.getLat(), item.getLng(), item.getAccuracy(),
                        mMapView);
            }
        }
    }

    /**
     * 画工作组范围
     */
    private void drawOverlay(double x, double y, int rad, TextureMapView mapView)
    {
        LatLng point = new LatLng(x, y);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_house);
        // Every scope centre gets the same house icon, at zIndex 9 like the own-position marker.
        OverlayOptions option = new MarkerOptions().position(point)
                .icon(bitmap).zIndex(9).draggable(true);
        baiduMap.addOverlay(option);
    }

    // 显示InfoWindow
    private void showWindow(LatLng location)
    {
        ArrayList<CheckedScope> list = app.getCheckedScope();
        if (list != null && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                CheckedScope item = list.get(i);
                // Exact double equality works because drawOverlay placed the marker at these same
                // coordinates; the first matching scope wins.
                if (location.latitude == item.getLat()
                        && location.longitude == item.getLng())
                {
                    setView(item.getName());
                    // -10 is the scope popup's vertical pixel offset from the marker.
                    scopeWindow = new InfoWindow(scopeOverlay, location, -10);
                    baiduMap.showInfoWindow(scopeWindow);
                    break;
                }
            }
        }
    }

    // 设置考勤组中心点的信息
    public void setView(String locAddress)
    {
        // Fills scopeOverlay only, using the same 80%-of-screen wrapping rule as setOverLay.
        TextView textCache = (TextView) scopeOverlay.findViewById(R.id.map_popup_view_accrucy);
        TextView textCache1 = (TextView) scopeOverlay.findViewById(R.id.map_popup_view_addr);
        textCache.setVisibility(View.VISIBLE);
        textCache.setText("打卡位置");
        textCache1.setVisibility(View.VISIBLE);
        textCache1.setText(locAddress);
        textCache1.setGravity(Gravity.CENTER);
        if (((int) textCache1.getPaint().measureText(textCache1.getText().toString())) > ((int) (0.8 * proportion.screenW)))
        {
            textCache1.setSingleLine(false);
            ViewGroup.LayoutParams lp = textCache1.getLayoutParams();
            lp.width = (int) (0.8 * proportion.screenW);
        }
    }

    public void setDingweiMark(LatLng point)
    {
        try
        {
            // Markers are replaced rather than moved, which keeps dingweiMarker pointing at the
            // live marker for the click handler; any failure is silently ignored.
            if (dingweiMarker == null)
            {
                dingweiOptions = new MarkerOptions().position(point)
                        .icon(dingweiBitmap).zIndex(9).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(dingweiOptions);
            }
            else
            {
                // 移除旧的mark，构造新的mark实现更新
                dingweiMarker.remove();
                dingweiOptions = new MarkerOptions().position(point)
                        .icon(dingweiBitmap).zIndex(9).draggable(true);
                dingweiMarker = (Marker) baiduMap.addOverlay(dingweiOptions);
            }
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * 主动触发定位
     */
    private void activeLoc()
    {
        // A detected mock location blocks the request and shows a prompt instead.
        if (app.isUserMockLocation())
        {
            Helper.showShutOffFakeLoaction(mContext, "取消");
        }
        else
        {
            if (mActivity.isLocAccess())
            {
                // The spinner starts and the button is disabled so repeated taps cannot stack
                // requests; then the listener is asked for a map location.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startLocProgressAnimation();
                        locBtn.setClickable(false);
                        isFinishRefreshMap = false;
                        listener.setIsMapLoc(true);
                    }
                });
            }
            else
            {
                // Without location access a dialog asks first; the start sequence runs only after
                // the permission is granted, and declining leaves the button as it was.
                final CustomDialog mDialog = new CustomDialog(mActivity);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                mDialog.setMessage("\n获取定位需要定位权限，是否申请定位权限？\n");
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(R.string.dialog_yes, new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mDialog.dismiss();
                        Helper.getPermission(CAMApp.getInstance(),
                                mActivity.locPermissions,
                                new PermissionManager.PermissionsListener()
                        {
                            @Override
                            public void onPermissionGranted()
                            {
                                mActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        startLocProgressAnimation();
                                        locBtn.setClickable(false);
                                        isFinishRefreshMap = false;
                                        listener.setIsMapLoc(true);
                                    }
                                });
                            }

                            @Override
                            public void onPermissionDenied(
                                    @NonNull List<PermissionManager.NoPermission> noPermissionList)
                            {
                                super.onPermissionDenied(noPermissionList);
                            }
                        });
                    }
                });
                mDialog.setNegativeButton(R.string.dialog_no, new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mDialog.dismiss();
                    }
                });
                mDialog.showDialog();
            }
        }
    }

    public void mapResume()
    {
        // Forwards the host's resume to the map, and shows the map view only after it has resumed.
        if (mMapView != null)
        {
            mMapView.onResume();
            mMapView.setVisibility(View.VISIBLE);
        }
    }

    public void mapPause()
    {
        if (mMapView != null)
        {
            // The map is hidden before it pauses, mirroring mapResume.
            mMapView.setVisibility(View.INVISIBLE);
            mMapView.onPause();
        }
    }

    /**
     * 定位转圈动画
     */
    private void startLocProgressAnimation()
    {
        locBtn.setBackgroundResource(R.drawable.mapcheck_btn_pure);
        locProImage.setVisibility(View.VISIBLE);
        locProImage.startAnimation(operatingAnim);
        // Reposting replaces any earlier timeout, so after 20000 ms without a reset the spinner
        // stops and the button is re-enabled.
        outOfTimeHandler.removeCallbacks(stopLocAnim);
        outOfTimeHandler.postDelayed(stopLocAnim, 1000 * 20);
    }

    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler outOfTimeHandler = new Handler();
    private OutOfTime2StopLocAnim stopLocAnim = new OutOfTime2StopLocAnim();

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
     * 结束定位转圈动画
     */
    private void stopLocProgressAnimation()
    {
        // Shared by setMapLoc and the timeout; it also restores the normal button background.
        locProImage.clearAnimation();
        locProImage.setVisibility(View.GONE);
        locBtn.setBackgroundResource(R.drawable.mapcheck_loc_btn_x);
    }
    
    private class MapLocListener implements OnClickListener
    {
        @Override
        public void onClick(View v){
            activeLoc();
        }
    }
}
