/*
 * Receives fixes from the Baidu and Tencent location SDKs and reports a chosen fix through
 * RefreshMapLocListener as coordinates, accuracy radius, address text and mock-GNSS probability.
 * startLocByMethod picks the provider, and a usable fix on one side can stop the other. When
 * neither the SDK address nor the POI text is usable, the coordinates are saved in fields and
 * Baidu reverse geocoding supplies the address later. Both provider callbacks and the geocoder
 * listener share mapRequestLocation, isMapLoc, bdLocation, lat, lng and accuracy. The callback
 * listener must be set before any fix arrives, because every report path calls it without a null
 * check.
 */
package com.cyvonia.cam.android.phone.check;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MessyCodeCheck;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.LocationConverter;
import com.cyvonia.cam.android.utils.other.LogWriter;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class AutoCheckLocationListtener extends BDAbstractLocationListener
        implements TencentLocationListener {
    private final String TAG = "AutoCheckLocationListtener";
    /**
     * Address text reported with zero coordinates when map mode sees a fourth failed fix in a row.
     */
    public static final String NO_REC_ADDR = "未取到地址";
    /** 定位等待时间(ms) 5分钟 */
    public static final long LOCATING_WAIT_TIME = 300000;
    private RefreshMapLocListener mRefreshMapLocListener;
    private CAMApp app;
    private Context mContext;
    /**
     * Counts failed or null fixes; the Baidu and Tencent callbacks both use it, so failures from
     * either provider add to the same count.
     */
    private int mapRequestLocation = 0;
    private CheckRule rule;
    private LocationClient position;
    private TencentLocationManager locationManager;
    private TencentLocationRequest tencentLocRequest;
    private GeoCoder mSearch;
    private MyOnGetGeoCoderResultListener getGeoCoderResultListener;
    /**
     * Map mode turns on failed-fix counting in both callbacks; it is cleared after a failed-fix
     * report, a Tencent address report or a successful reverse geocode.
     */
    private boolean isMapLoc;
    private LogWriter logWriter;
    /**
     * Last valid Baidu fix; the geocoder callback reads its mock-GNSS probability, so a geocode
     * started from a Tencent fix reports the most recent Baidu fix's probability, or 0 if there
     * was none.
     */
    private BDLocation bdLocation;
    /**
     * Valid Baidu fixes since the last startLocByMethod; only the sixth one reports an address.
     */
    private int sucessCount = 0;
    
    /**
     * Coordinates saved just before a reverse geocode starts; the geocoder callback reports them
     * when the lookup fails or returns an empty address.
     */
    private double lat, lng;
    private float accuracy;
    
    /**
     * Either client may be null: a null Baidu client makes the Baidu start and stop do nothing,
     * and a null Tencent manager is obtained on the first Tencent start.
     */
    public AutoCheckLocationListtener(Context context,
            LocationClient position, TencentLocationManager locationManager, LogWriter logWriter) {
        this.mContext = context;
        app = CAMApp.getInstance();
        initTencentLocReqInstance();
        this.position = position;
        this.locationManager = locationManager;
        this.logWriter = logWriter;
    }
    
    /**
     * Builds the Tencent request only once, asking for a fix every 5000 ms with cached fixes
     * disallowed; later calls keep the first request.
     */
    public void initTencentLocReqInstance(){
        if(tencentLocRequest == null){
            tencentLocRequest = TencentLocationRequest.create();
            tencentLocRequest.setInterval(5000);
            tencentLocRequest.setAllowCache(false);
        }
    }
    
    public void setIsMapLoc(boolean isMapLoc, int apiCode){
        this.isMapLoc = isMapLoc;
        startLocByMethod(apiCode);
    }
    
    /**
     * Resets the Baidu success count first; codes 0, 1 and 3 start Baidu and 2 starts Tencent,
     * while any other code starts nothing but still resets the count.
     */
    public void startLocByMethod(int apiCode){
        sucessCount = 0;
        switch(apiCode){
        case 0:
            logWriter.print("start baidu");
            startBdLoc();
            break;
        case 2:
            logWriter.print("start tengxun");
            startTencentLoc();
            break;
        case 1:
            logWriter.print("start baidu");
            startBdLoc();
            break;
        case 3:
            logWriter.print("start baidu");
            startBdLoc();
            break;
        }
    }
    
    private void startAssistLocMethod(){
        startTencentLoc();
    }
        
    private void startTencentLoc(){
        // Removing this listener first keeps it from being registered twice when Tencent is
        // restarted.
        stopTencentLoc();
        if(locationManager == null){
            TencentLocationManager.setUserAgreePrivacy(true);
            locationManager = TencentLocationManager
                    .getInstance(CAMApp.getInstance());
        }
        locationManager.requestLocationUpdates(tencentLocRequest, this);
    }
    
    private void stopTencentLoc(){
        if(locationManager != null){
            locationManager.removeUpdates(this);
        }
    }
    
    private void startBdLoc(){
        if(position != null){
            position.registerLocationListener(this);
            position.start();
        }
    }
    
    private void stopBdLoc(){
        if(position != null){
            position.stop();
            position.unRegisterLocationListener(this);
        }
    }
    
    public void setRefreshMapLocListener(RefreshMapLocListener refreshMapLocListener){
        this.mRefreshMapLocListener = refreshMapLocListener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // On a failed fix in map mode the post-increment compares the old count: counts 0, 1
            // and 2 only advance it, and the fourth failure in a row (old count 3) resets it and
            // reports zeros with NO_REC_ADDR; outside map mode failures are ignored.
            if(Helper.isLocFailed(location.getLatitude(), location.getLongitude())){
                if(isMapLoc){
                    if (mapRequestLocation++ == 3) {
                        mapRequestLocation = 0;
                        mRefreshMapLocListener.onRefreshMap(0, 0, 0, NO_REC_ADDR, 0);
                        isMapLoc = false;
                    }
                }
            }else{
                if(isMapLoc){
                    mapRequestLocation = 0;
                }
                this.bdLocation = location;
                accuracy = bdLocation.getRadius();
                // A fix inside the check scope stops Tencent updates; Baidu keeps running either
                // way.
                if(CheckHitUtil.isHitCheckScope(location.getLatitude(), location
                        .getLongitude())){
                    CAMLog.d("respone baidu", "命中");
                    stopTencentLoc();
                }else{
                    CAMLog.d("respone baidu", "未命中");
                }
                // Post-increment gate: the first five valid fixes (old counts 0 to 4) return here,
                // the sixth (old count 5) goes on, and later ones (6 and up) return again, so each
                // start gives at most one Baidu address report, while bdLocation and accuracy
                // above still update on every fix.
                if(sucessCount++ != 5){
                    return;
                }
                String addr = location.getAddrStr();
                String poiAddr = LocationConverter.buildBaiduPoiAddress(location);
                // A usable SDK address gets the POI text appended when that is usable too; without
                // a usable SDK address the POI text alone is reported; when neither is usable the
                // coordinates go to reverse geocoding and nothing is reported here.
                if(StringUtil.isEmpty(addr) || MessyCodeCheck.isMessyCode(addr)){
                    if (StringUtil.isEmpty(poiAddr) || MessyCodeCheck.isMessyCode(poiAddr)) {
                        lat = bdLocation.getLatitude();
                        lng = bdLocation.getLongitude();
                        accuracy = bdLocation.getRadius();
                        startGeoDecode(bdLocation.getLatitude(), bdLocation.getLongitude());
                    }else{
                        CAMLog.v("respone",
                                    "loctype" + bdLocation.getLocType() 
                                        + "lat:" + bdLocation.getLatitude()
                                        + "lng:" + bdLocation.getLongitude() 
                                        + "addr:" + poiAddr
                                        + "radius"+bdLocation.getRadius());
                        logWriter.print("get loc success by baidu");
                        mRefreshMapLocListener.onRefreshMap(bdLocation.getLatitude(),
                                bdLocation.getLongitude(), bdLocation.getRadius(), poiAddr, bdLocation.getMockGnssProbability());
                    }
                }else{
                    if (!StringUtil.isEmpty(poiAddr) && !MessyCodeCheck.isMessyCode(poiAddr)) {
                        addr += poiAddr;
                    }
                    CAMLog.v("respone",
                                "loctype" + bdLocation.getLocType() 
                                    + "lat:" + bdLocation.getLatitude()
                                    + "lng:" + bdLocation.getLongitude() 
                                    + "addr:" + addr
                                    + "radius"+bdLocation.getRadius());
                    logWriter.print("get loc success by baidu");
                    mRefreshMapLocListener.onRefreshMap(bdLocation.getLatitude(),
                            bdLocation.getLongitude(), bdLocation.getRadius(), addr, bdLocation.getMockGnssProbability());
                }
            }
        } else {
            // A null fix advances the shared counter after the check, so from zero the fifth null
            // in a row (count 4) reports zeros with an empty address and leaves the count at 1;
            // after that, every fourth null reports.
            if (mapRequestLocation > 3) {
                mapRequestLocation = 0;
                mRefreshMapLocListener.onRefreshMap(0, 0, 0, "", 0);
            }
            mapRequestLocation++;
        }
    }

    public void onReceivePoi(BDLocation arg0) {
    }
    
    /**
     * Creates a new GeoCoder and listener for each lookup, replacing the previous references; the
     * result arrives later on the listener.
     */
    private void startGeoDecode(double lat, double lng) {
        LatLng location = new LatLng(lat, lng);
        getGeoCoderResultListener = new MyOnGetGeoCoderResultListener();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }
    
    class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener{
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            int mockGnssQality = 0;
            if(bdLocation != null){
                mockGnssQality = bdLocation.getMockGnssProbability();
            }
            // On a null result, an error or an empty address, the saved coordinates and accuracy
            // are reported with an empty address; on success the geocoder's own coordinates are
            // reported with the saved accuracy.
            if (reverseGeoCodeResult == null
                    || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                mRefreshMapLocListener.onRefreshMap(lat, lng, accuracy, "", mockGnssQality);
                return;
            }
            
            String reverseAddr = reverseGeoCodeResult.getAddress();
            if (!StringUtil.isEmpty(reverseAddr)) {
                String poiInfo = LocationConverter
                        .buildBaiduPoiAddress(reverseGeoCodeResult);
                if (!StringUtil.isEmpty(poiInfo) && !MessyCodeCheck.isMessyCode(poiInfo)) {
                    reverseAddr += poiInfo;
                }
                mRefreshMapLocListener.onRefreshMap(reverseGeoCodeResult.getLocation().latitude,
                        reverseGeoCodeResult.getLocation().longitude, accuracy, reverseAddr, mockGnssQality);
                if (isMapLoc) {
                    isMapLoc = false;
                }
            }else{
                mRefreshMapLocListener.onRefreshMap(lat, lng, accuracy, "", mockGnssQality);
            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            
        }
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLoc, int error,
            String desciption) {
        // Tencent failures are counted the same way as Baidu ones, but every valid Tencent fix
        // reports without a success gate, the mock-GNSS value is 0 on the direct path, and the
        // error code and description are not read.
        if (tencentLoc != null) {
            if(Helper.isLocFailed(tencentLoc.getLatitude(), tencentLoc.getLongitude())){
                if(isMapLoc){
                    if (mapRequestLocation++ == 3) {
                        mapRequestLocation = 0;
                        mRefreshMapLocListener.onRefreshMap(0, 0, 0, NO_REC_ADDR, 0);
                        isMapLoc = false;
                    }
                }
            }else{
                if(isMapLoc){
                    mapRequestLocation = 0;
                }
                // Every later step uses this converted LatLng, not the raw Tencent coordinates.
                LatLng ll = LocationConverter
                        .tencentLatLng2BdLatLng(tencentLoc);
                String addrStr = LocationConverter
                        .buildTencentAddress(tencentLoc);
                CAMLog.v("respone tencent ismap", "lat:" + ll.latitude
                        + "lng:" + ll.longitude + "addr:"
                        + (!StringUtil.isEmpty(addrStr) ? addrStr 
                                : "") + "radius" + tencentLoc.getAccuracy());
                CAMLog.d("respone tencent", "命中");
                
                if(StringUtil.isEmpty(addrStr) || MessyCodeCheck.isMessyCode(addrStr)){
                    lat = ll.latitude;
                    lng = ll.longitude;
                    accuracy = tencentLoc.getAccuracy();
                    startGeoDecode(ll.latitude,ll.longitude);
                }else{
                    logWriter.print("get loc success by tengxun");
                    mRefreshMapLocListener.onRefreshMap(ll.latitude,
                            ll.longitude, tencentLoc.getAccuracy(), addrStr, 0);
                    if (isMapLoc) {
                        isMapLoc = false;
                    }
                }
                // Any valid Tencent fix stops Baidu, even while its address is still being
                // geocoded; Tencent updates keep arriving every 5000 ms, and each valid one
                // reports again.
                stopBdLoc();    
            }
        } else {
            if (mapRequestLocation > 3) {
                mapRequestLocation = 0;
                mRefreshMapLocListener.onRefreshMap(0, 0, 0, "", 0);
            }
            mapRequestLocation++;
        }
    }

    @Override
    public void onStatusUpdate(String arg0, int arg1, String arg2) {
        
    }
    
    /**
     * Receives each location result; zero coordinates mark failure, and addr is NO_REC_ADDR,
     * empty, or the chosen address text.
     */
    public interface RefreshMapLocListener {
        public void onRefreshMap(double lat, double lng, float radius,
                String addr, int mockGnssQality);
    }
    
}
