/*
 * Gathers location fixes from both the Baidu and Tencent SDKs while the check-in or map-check page
 * is in front, and drives the check-in or check-out request that uses them. Each fix's
 * coordinates, accuracy and address are cached into the hosting CheckBaseActivity and pushed to a
 * RefreshMapLocListener; when no usable address arrives, a Baidu reverse geocode fills it in
 * later. check() starts a background poll that waits for valid coordinates or a 10-second flag,
 * then locFinishHandler posts through DoCheck. showCheckPicDialog and postCheck instead collect a
 * memo and photos, build the JSON request and hand it to DoCheck. isChecking freezes the cached
 * location from posting until setCheckFinish, and lastCheckTime is compared on submit against
 * LOCATING_WAIT_TIME.
 */
package com.cyvonia.cam.android.phone.check;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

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
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckBaseActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.subview.TransProDialog;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckLogUtil;
import com.cyvonia.cam.android.phone.util.CheckRule;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MessyCodeCheck;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.CheckMemoView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.LocationConverter;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.ysbing.ypermission.MobileSettingUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both SDK listener types, so the same instance is registered with the Baidu
 * LocationClient and the Tencent manager, and both callbacks write the same cached state.
 */
public class CheckLocationListener extends BDAbstractLocationListener
        implements TencentLocationListener {
    public static final int CHECK_NO_LOC = 1;
    public static final int CHECK_WITH_LOC = 0;
    /**
     * Milliseconds: 300000 ms is five minutes, the longest gap allowed between lastCheckTime and a
     * memo-dialog submit before the location is rejected as stale.
     */
    public static final long LOCATING_WAIT_TIME = 300000L;
    /**
     * Same text as the literal shown as the address when coordinates exist but no address could be
     * resolved.
     */
    public static final String NO_REC_ADDR = "未取到地址";

    /**
     * While true, both location callbacks skip caching and map refresh, so the values being posted
     * stay fixed; set in locFinishHandler, cleared by check() and setCheckFinish().
     */
    private boolean isChecking;
    private final String TAG = "CheckLocationListener";
    private BDLocation bdLocation;
    private TencentLocation tencentLocation;
    private CAMApp app;
    private TransProDialog dialog;
    private CustomDialog noLocPermDialog = null;     // 开启定位权限弹窗
    /**
     * Turned off when the user declines the permission dialog, after which permission-type
     * failures get the toast instead of the dialog for the rest of this instance's life.
     */
    private boolean isShowLocPermDialog = true;
    private RefreshMapLocListener mRefreshMapLocListener;

    private int whichRequestLocation = 0;
    /**
     * Consecutive failure count in map mode, shared by the Baidu and Tencent callbacks and reset
     * by any successful fix from either.
     */
    private int mapRequestLocation = 0;                 // 地图定位失败计数
    private int checkRequestLoaction = 0;
    private boolean isCheck;
    private boolean isMapLoc;// 在地图上定，还是在其他地点，打卡 定位
    /**
     * true means check-in (request checktype 0, "签到" titles and buttons), false means check-out
     * (checktype 1, "签退").
     */
    private boolean checkType;
    private boolean isMapCheck;
    private CheckBaseActivity pActivity;
    private CheckRule rule;
    /**
     * Server time in milliseconds at which the last check was posted from locFinishHandler; handed
     * to every DoCheck and used for the staleness test on submit.
     */
    private long lastCheckTime = 0;

    private GeoCoder mSearch;
    private MyOnGetGeoCoderResultListener getGeoCoderResultListener;

    /**
     * The page's own LocationClient, so stopping Baidu here also stops it for that page.
     */
    private LocationClient position;
    // 腾讯定位
    private TencentLocationManager locationManager;

    private DoCheck.CheckFinishListener checkFinishListener;

    /**
     * @param pLocPos    签到主页面定位使用的LocationClient实例
     * @param isMapCheck 是否地图签到
     */
    public CheckLocationListener(CheckBaseActivity act,
                                 DoCheck.CheckFinishListener lis, LocationClient pLocPos,
                                 TencentLocationManager locationManager,
                                 CheckRule pRule, boolean isMapCheck) {
        // Only stores references; no locating starts until setIsMapLoc or startLocByMethod is
        // called. setRefreshMapLocListener must be called before any fix arrives, because the
        // callbacks call that listener directly.
        this.pActivity = act;
        this.app = (CAMApp) act.getApplication();
        this.checkFinishListener = lis;
        this.position = pLocPos;
        this.locationManager = locationManager;
        this.rule = pRule;
        this.isMapCheck = isMapCheck;
    }

    public void setCheckType(boolean checkType) {
        this.checkType = checkType;
    }

    public void setRule(CheckRule pRule) {
        this.rule = pRule;
    }

    // 刷新地图地址等 接口回调方法
    public interface RefreshMapLocListener {
        void onRefreshMap(double lat, double lon, float locAcc, String addr, boolean isMock);
    }

    // 重置定位计数
    public void resetLocationTimes() {
        whichRequestLocation = 0;
    }

    public void setIsMapLoc(boolean flag) {
        // Setting the flag also starts locating with the app's configured method, so it is the
        // usual entry point on page open.
        this.isMapLoc = flag;
        startLocByMethod(CAMApp.getLocationMethod());
    }

    public void startLocByMethod(int pMethod) {
        // Methods 0 and 3 both use Baidu, 2 uses Tencent, and any other value starts nothing and
        // leaves any running provider untouched.
        switch (pMethod) {
            case 0:
            case 3: {
                startBdLoc();
                break;
            }
            case 2: {
                startTencentLoc();
                break;
            }
            default:
                break;
        }
    }

    // 辅助定位方法，使用腾讯定位
    private void startAssistLocMethod() {
        startTencentLoc();
    }

    private void startTencentLoc() {
        // Removing this listener first keeps repeated starts from leaving a second registration on
        // the Tencent manager.
        stopTencentLoc();
        if (locationManager == null) {
            // The privacy-agreement flag is set before the manager instance is obtained; the
            // manager is created lazily only when none was passed in.
            TencentLocationManager.setUserAgreePrivacy(true);
            locationManager = TencentLocationManager.getInstance(CAMApp.getInstance());
        }
        // The request settings come from the activity, so interval and accuracy options are
        // controlled by the page rather than here.
        locationManager.requestLocationUpdates(pActivity.getTencentLocReqInstance(), this);
    }

    private void stopTencentLoc() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    private void startBdLoc() {
        if (position != null) {
            // Registers before start() so the first fix after starting is delivered to this
            // listener.
            position.registerLocationListener(this);
            position.start();
        }
    }

    private void stopBdLoc() {
        if (position != null) {
            // Reverse of startBdLoc: stop the client, then detach this listener.
            position.stop();
            position.unRegisterLocationListener(this);
        }
    }

    // 取消地图定位标识
    public void disableMapLocFlag() {
        this.isMapLoc = false;
    }

    public void setIsCheck(boolean flag) {
        this.isCheck = flag;
    }

    public void setRefreshMapLocListener(
            RefreshMapLocListener pRefreshMapLocListener) {
        this.mRefreshMapLocListener = pRefreshMapLocListener;
    }

    // 代表本次签到完成
    public void setCheckFinish() {
        // Clearing isChecking lets later fixes update the cached location and the map again.
        this.isChecking = false;
    }

    @Override
    public void onReceiveLocation(BDLocation pBdLoc) {
        if (app != null && app.getCurrentViewIndex() != 0 && app.getCurrentViewIndex() != 1) {// 已非签到or地图打卡页面
            // Leaving the check pages stops Baidu updates; they only resume when a start method is
            // called again.
            stopBdLoc();
            return;
        }
        if (pBdLoc != null) {
            // Stored on the activity so postCheck can send it as mockprobability.
            this.pActivity.mockGpsProbability = pBdLoc.getMockGnssProbability();
            CAMLog.v(TAG, "作弊概率：" + pActivity.mockGpsProbability);
            CAMLog.v(TAG,
                    "baidu 定位内容 loctype:" + pBdLoc.getLocType() + " lat:" + pBdLoc.getLatitude()
                            + "lng:" + pBdLoc.getLongitude() + "addr:" + pBdLoc.getAddrStr() + "radius"
                            + pBdLoc.getRadius());
            // Sent to the map listener as its isMock flag: true when the mock probability exceeds
            // 2 or developer mode is on.
            boolean isEnableDevelopMode = pActivity.mockGpsProbability > 2 || Helper.isEnableDevelopModel();
            /*
             * 如果定位失败
             */
            if (Helper.isLocFailed(pBdLoc.getLatitude(), pBdLoc.getLongitude())) {
                if (isMapLoc) {//如果是地图打卡的情况
                    // Post-increment: in map mode the first three consecutive failures see 0, 1
                    // and 2 and return silently; the fourth sees 3, resets the counter and
                    // refreshes the map as having no address. In non-map mode every failure falls
                    // through.
                    if (mapRequestLocation++ != 3) {
                        return;
                    }
                    mapRequestLocation = 0;
                    // 地图定位连续失败，刷新为未取到地址
                    mRefreshMapLocListener.onRefreshMap(91.0, 181, 0f, "未取到地址", isEnableDevelopMode);
                }
                // 签到页面的定位的异常提醒dialog
                if ((this.app.getCurrentViewIndex() == 0 || this
                        .app.getCurrentViewIndex() == 1)
                        && this.app.getConfigDefaultCheckView()) {
                    // A toast with the error code is shown when the location type is not 69, 70 or
                    // 71, or when the user already declined the dialog; otherwise the permission
                    // dialog is shown.
                    if (69 != pBdLoc.getLocType()
                            && 70 != pBdLoc.getLocType()
                            && 71 != pBdLoc.getLocType()
                            || !isShowLocPermDialog) {
                        T.showLong(CAMApp.getInstance(), "暂时无法获取您的位置\n请打开WiFi、GPS或退出程序稍后再试"
                                + Helper.getErrCode(pBdLoc));
                    } else {
                        // Built once and reused; later failures only replace the message and show
                        // it again if it is not already on screen.
                        if (noLocPermDialog == null) {
                            noLocPermDialog = new CustomDialog(pActivity);
                            noLocPermDialog.setCanceledOnTouchOutside(true);
                            noLocPermDialog.setTitle("提示");
                            noLocPermDialog.setCancelable(false);
                            noLocPermDialog.setPositiveButton(
                                    R.string.dialog_yes,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the app's permission settings through the
                                            // library, passing 1024 as the request code.
                                            MobileSettingUtil.gotoPermissionSettings(pActivity, 1024);
                                            noLocPermDialog.dismiss();
                                        }
                                    });
                            noLocPermDialog.setNegativeButton(
                                    R.string.dialog_no, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Declining suppresses this dialog for the rest of
                                            // this instance's life.
                                            isShowLocPermDialog = false;
                                            noLocPermDialog.dismiss();
                                        }
                                    });
                        }

                        // Rebuilt on each failure so the dialog shows the latest location type
                        // code.
                        String dialogMessage = "已禁用了定位权限，无法获取位置信息，是否进行设置？(定位返回码"
                                + pBdLoc.getLocType() + "）";

                        noLocPermDialog.setMessage(dialogMessage);
                        if (!noLocPermDialog.isShowing()) {
                            noLocPermDialog.showDialog();
                        }
                    }
                }
                // 定位失败的情况下，设置该值为0
                if (69 == pBdLoc.getLocType()
                        || 70 == pBdLoc.getLocType()
                        || 71 == pBdLoc.getLocType()) {
                    // Only these three location types reset the static success count, so
                    // hasLocPermissionByLocSuccesTimes needs three more successes after one of
                    // them; other failures leave it unchanged.
                    locSuccessCount = 0;
                }

            } else {
                // 如果定位成功
                // 定位成功后，将标识位置为0
                locSuccessCount++;
                // A good fix breaks the failure run, so the next failure in map mode starts
                // counting from zero again.
                if (isMapLoc) {
                    mapRequestLocation = 0;
                }
                this.bdLocation = pBdLoc;
                // 如果在范围内
                if (CheckHitUtil.isHitCheckScope(bdLocation.getLatitude(),
                        bdLocation.getLongitude())) {
                    CAMLog.d("respone baidu", "命中");
                    // Only a fix inside the check scope stops Tencent and records method 0;
                    // outside the scope Tencent keeps running and may still supply the location.
                    stopTencentLoc();                                        // 命中范围，停止腾讯定位
                    cacheLocationMethod(0);

                } else {
                    CAMLog.d("respone baidu", "未命中");
                }
                // Once a check has been posted, fixes are still counted and stored in bdLocation
                // but no longer change the activity's cached location.
                if (!isChecking) {
                    // Invalid coordinates or accuracy are skipped inside cacheLocInfo, so the
                    // previous good values stay cached.
                    cacheLocInfo(bdLocation.getLatitude(), bdLocation.getLongitude(),
                            bdLocation.getRadius());
                    String checkAddr = pBdLoc.getAddrStr();
                    // The SDK address is preferred. If it is empty or garbled the POI address is
                    // used alone. If both are usable they are joined, so address "A" with POI "B"
                    // gives "AB".
                    String poiAddr = LocationConverter.buildBaiduPoiAddress(pBdLoc);
                    //利用百度的方法组装一下地址
                    if (StringUtil.isEmpty(checkAddr)
                            || MessyCodeCheck.isMessyCode(checkAddr)) {
                        //地址为空
                        if (StringUtil.isEmpty(poiAddr)
                                || MessyCodeCheck.isMessyCode(poiAddr)) {
                            //拼接的地址也是空
                            cacheAddress("");
                            // With no usable address at all, the map shows coordinates with an
                            // empty address, the cached address is cleared and a reverse geocode
                            // is started; the return skips the caching below, and the geocode
                            // callback supplies the address later.
                            mRefreshMapLocListener.onRefreshMap(
                                    bdLocation.getLatitude(),
                                    bdLocation.getLongitude(),
                                    bdLocation.getRadius(), "", isEnableDevelopMode);
                            // 经纬度反解析，结果在回调中更新地址
                            startGeoDecode(bdLocation.getLatitude(),
                                    bdLocation.getLongitude());
                            return;
                        } else {
                            //拼接的地址不为空
                            checkAddr = poiAddr;
                        }
                    } else {
                        //原来的地址不为空，拼接的地址也不为空时追加
                        if (!StringUtil.isEmpty(poiAddr)
                                && !MessyCodeCheck.isMessyCode(poiAddr)) {
                            checkAddr += poiAddr;
                        }
                    }
                    cacheAddress(checkAddr);
                    CAMLog.v("respone", "loctype" + bdLocation.getLocType() + "lat:"
                            + bdLocation.getLatitude() + "lng:"
                            + bdLocation.getLongitude() + "addr:"
                            + checkAddr + "radius"
                            + bdLocation.getRadius());
                    // The map gets the same address string that was cached, before comma removal.
                    mRefreshMapLocListener.onRefreshMap(bdLocation.getLatitude(),
                            bdLocation.getLongitude(), bdLocation.getRadius(),
                            checkAddr, isEnableDevelopMode);
                }
            }
        }
    }

    public void onReceivePoi(BDLocation poiLocation) {

    }

    public void check() {
        // Clears isChecking so fixes keep updating the cache until the poll decides, and marks the
        // activity as checking.
        setIsCheck(true);
        isChecking = false;
        pActivity.setCheck(true);                                           // 打卡
        // The flag is reset first, then set true 10000 ms later, so the poll below waits at most
        // about ten seconds for coordinates.
        isOutOfTime4Loc = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isOutOfTime4Loc = true;
            }
        }, 10000);
        // Polls off the main thread; the result returns to the main thread through
        // locFinishHandler.
        new Thread(new TryLocRunnable()).start();
    }

    // 无定位时显示签到说明dialog
    private void checkWithNoLocation() {
        // Opens the memo dialog with a reason required, since there is no location to back the
        // check.
        showCheckPicDialog(true);
    }

    /*
     * 显示签到备注提交的dialog
     */
    private void showCheckPicDialog(boolean isNeedMemo) {
        // 菊花影藏
        if (pActivity instanceof CheckedActivity) {
            // Hides the waiting overlay of whichever known activity type hosts this listener;
            // other activity types have none hidden.
            Helper.waitingOff(((CheckedActivity) pActivity).baffle_lay);
        } else if (pActivity instanceof OfficeActivity) {
            Helper.waitingOff(((OfficeActivity) pActivity).baffleLayout);
        }

        CheckMemoView memoView = new CheckMemoView(pActivity);
        String addr = "";
        if (!StringUtil.isEmpty(pActivity.getAddrStr())) {
            try {
                // Commas are removed from the shown and submitted address, e.g. "A,B" becomes
                // "AB"; on any failure the raw address is used.
                addr = pActivity.getAddrStr().replaceAll(",", "");
            } catch (Throwable e) {
                addr = pActivity.getAddrStr();
            }
            memoView.setLocation(addr);
        } else {
            // An empty cached address is shown as the no-address text, but addr stays "", which
            // makes the submit listener take its no-location path.
            memoView.setLocation("未取到地址");
        }
        CustomDialog memoDialog = new CustomDialog(pActivity);
        memoDialog.setCancelable(false);

        // Title is "签到说明" for check-in or "签退说明" for check-out.
        memoDialog.setTitle((checkType ? "签到" : "签退") + "说明");

        // 设置签到提示内容
        memoView.setCheckTipTextContent(true, checkType, 322);
        // The submit listener receives the comma-stripped addr, which decides whether a progress
        // dialog and dismiss handler are used.
        memoDialog.setView(memoView)
                .setPositiveButton(
                        checkType ? R.string.check_in_submit
                                : R.string.check_out_submit,
                        new SubmitOnCliclListener(memoDialog, memoView,
                                isNeedMemo, addr))
                .setNegativeButton(R.string.check_submit_cancel,
                        new CancelOnCliclListener(memoDialog, memoView))
                .showDialog();
        // The memo view gets its dialog reference only after the dialog is shown, and
        // decideBottomLayout runs last.
        memoView.setCustomDialog(memoDialog);
        memoDialog.decideBottomLayout();
    }

    /**
     * 提交签到请求
     */
    public void postCheck(String memo, String addr, int picNum,
                          Handler dismissDialog) {
        JSONObject json = new JSONObject();
        try {
            // 0 for check-in, 1 for check-out.
            json.put("checktype", checkType ? 0 : 1);
            // Coordinates and accuracy that fail validation are sent as 0 rather than as the
            // cached invalid values.
            json.put("lng", Helper.isLatOrLngFailed(pActivity.getLongitude()) ? 0 : pActivity.getLongitude());
            json.put("lat", Helper.isLatOrLngFailed(pActivity.getLatitude()) ? 0 : pActivity.getLatitude());
            json.put("mockprobability", pActivity.mockGpsProbability);
            json.put("turnname", rule != null ? rule.getTurnName() : "");
            json.put("method", LocationConverter.convertLocMethod(CAMApp.getLocationMethod()));
            json.put("accuracy", Helper.isAccuracyFailed(pActivity.getRadius()) ? 0 : pActivity.getRadius());
            json.put("location", addr);
            if (!StringUtil.isEmpty(memo)) {
                json.put("memo", memo);
            }
            // A count of 0 is still sent; only a negative count is left out.
            if (picNum >= 0) {
                json.put("picnum", picNum);
            }
            //wifi信息
            String ssid = CAMApp.getInstance().getSSID();
            // 非null且非空串
            if (!StringUtil.isEmpty(ssid)) {
                json.put("ssid", ssid);
            }
            String mac = app.getWifiMac();
            if (!TextUtils.isEmpty(mac)) {
                json.put("mac", mac);
            }
            // phoneabnormal is sent only when the device was flagged as rooted; otherwise the key
            // is absent.
            if (CAMApp.isRoot) {
                json.put("phoneabnormal", 1);
            }
            json.put("phonetype", Build.MODEL);
            // 打卡版本号
            json.put("version", 120);
            // The JSON is saved to the check log before sending; a JSONException stops filling
            // fields but the partly filled JSON is still sent.
            CheckLogUtil.saveCheckLog(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If UTF-8 encoding fails, the entity stays null and the request is sent without a body.
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpPost request = new HttpPost(app.getRequestUrl().req(
                RequestURL.Path.Check));
        request.setEntity(entity);
        HttpJson hj = new HttpJson(request);
        // 开始菊花
        if (pActivity instanceof CheckedActivity) {
            // Shows the waiting overlay for the request; showCheckPicDialog hides the same
            // overlay.
            Helper.waitingOn(((CheckedActivity) pActivity).baffle_lay);
        } else if (pActivity instanceof OfficeActivity) {
            Helper.waitingOn(((OfficeActivity) pActivity).baffleLayout);
        }
        // The request runs in DoCheck with the lastCheckTime of the last posted check, the
        // recognised address and, when given, the handler that closes the memo dialog.
        DoCheck dc = new DoCheck(pActivity, checkType, lastCheckTime,
                checkFinishListener, rule, isMapCheck);
        dc.setReCodeAddr(addr);
        dc.setDismissDialogHandler(dismissDialog);
        dc.execute(hj);
    }


    private class CancelOnCliclListener implements View.OnClickListener {

        private CheckMemoView checkMemoView;
        private CustomDialog mDialog;

        public CancelOnCliclListener(CustomDialog pDialog,
                                     CheckMemoView pMemoView) {
            this.mDialog = pDialog;
            this.checkMemoView = pMemoView;
        }

        @Override
        public void onClick(View v) {
            // Cancelling releases the dialog and image observers and clears the activity's
            // checking flag so a new check can start.
            DialogReflect.distoryDialog(mDialog);
            this.checkMemoView.unregisterNotifyImageAdapter();
            this.mDialog.dismiss();
            T.hideToast();
            pActivity.setCheck(false);
        }
    }

    /**
     * 提交签到说明
     */
    private class SubmitOnCliclListener implements View.OnClickListener {

        private CheckMemoView checkMemoView;
        private CustomDialog mDialog;
        private boolean isNeedMemo;
        private String addr;
        private View submitBtn = null;

        public SubmitOnCliclListener(CustomDialog pDialog,
                                     CheckMemoView pMemoView, boolean isNeedMemo, String addr) {
            this.mDialog = pDialog;
            this.checkMemoView = pMemoView;
            this.isNeedMemo = isNeedMemo;
            this.addr = addr;
        }

        @Override
        public void onClick(View v) {
            submitBtn = v;
            // The button is disabled to block repeated taps; every early return below re-enables
            // it, or closes the dialog.
            submitBtn.setClickable(false);
            DialogReflect.keepDialog(mDialog);
            // Rejects a submit more than 300000 ms after the last posted check: posted at t and
            // submitted at t+301000 gives 301000 > 300000, so the dialog closes, an
            // invalid-location alert shows and checking is cleared.
            if (CAMApp.getServerTime().getTime() - lastCheckTime > LOCATING_WAIT_TIME) {
                DialogReflect.distoryDialog(mDialog);
                this.checkMemoView.unregisterNotifyImageAdapter();
                this.mDialog.dismiss();
                new AlertDialog.Builder(pActivity).setTitle("无效的定位")
                        .setMessage("上次定位离本次打卡时间过久，请重新打卡")
                        .setPositiveButton(R.string.dialog_positive, null)
                        .show();
                pActivity.setCheck(false);
                return;
            }
            String memo = this.checkMemoView.getMemo();
            // With no typed memo, the selected checkbox text is used. When a reason is required
            // and none is selected, a toast asks for one. When no reason is required, memo may end
            // up null and is then left out of the request.
            if (StringUtil.isEmpty(memo)) {
                if (isNeedMemo) {
                    if (this.checkMemoView.getSelectCheckBoxText() == null) {
                        showToast("请说明原因");
                        submitBtn.setClickable(true);
                        return;
                    } else {
                        memo = this.checkMemoView.getSelectCheckBoxText();
                    }
                } else {
                    memo = this.checkMemoView.getSelectCheckBoxText();
                }
            } else {
                // Only typed memos are added to the history list.
                setConfigHistoryItems(memo);
            }
            DialogReflect.distoryDialog(mDialog);
            // 获取图片张数
            int picNum = 0;
            ArrayList<String> mImagePathList = this.checkMemoView.getImagePathList();
            if (null != mImagePathList) {
                picNum = mImagePathList.size();
            }

            // With forced photos enabled, zero pictures blocks submission with a toast.
            if (picNum == 0 && app.isForcedPic()) {
                showToast("请拍照上传");
                submitBtn.setClickable(true);
                return;
            }
            // 保存待上传图片路径
            app.setBeforeRenamePhotoList(mImagePathList);

            // Without an address, the memo dialog is torn down at once and no dismiss handler is
            // passed. With an address, a progress dialog shows and dismissHandler lets the request
            // decide when to tear down.
            if (StringUtil.isEmpty(addr)) {// 无位置信息:dialog消失、状态修改后提交
                doUnregister();
                postCheck(memo, addr, picNum, null);
            } else {
                // 开始转圈圈
                dialog = new TransProDialog(pActivity, R.style.TransDialog);
                dialog.show();
                postCheck(memo, addr, picNum, dismissHandler);
            }
        }

        // 延迟关闭dialog的机制
        private Handler dismissHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 fully tears down the memo dialog and clears checking; what 1 only hides
                // the progress dialog and re-enables the button, leaving the memo dialog open.
                switch (msg.what) {
                    case 0:
                        doUnregister();          // 注销通知图片
                        break;
                    case 1:
                        hideBaffle();
                        break;
                    default:
                        break;
                }
            }
        };

        private void doUnregister() {
            // Teardown runs only when the dialog, memo view and activity are all present;
            // otherwise nothing changes, including the checking flag.
            if (mDialog != null && checkMemoView != null && pActivity != null) {
                hideBaffle();
                checkMemoView.unregisterNotifyImageAdapter();
                mDialog.dismiss();
                pActivity.setCheck(false);
            }
        }

        private void hideBaffle() {
            // dialog 消失
            if (dialog != null) {
                dialog.dismiss();
            }
            // Re-enables submit so the user can retry after a what 1 message.
            if (submitBtn != null) {
                submitBtn.setClickable(true);
            }
        }
    }

    /**
     * Written by the timeout Runnable and read by the polling thread.
     */
    private volatile boolean isOutOfTime4Loc;

    /**
     * Busy-waits without sleeping until both cached coordinates are valid or isOutOfTime4Loc turns
     * true, then picks the address to post.
     */
    private class TryLocRunnable implements Runnable {
        @Override
        public void run() {
            // 等待取到经纬度或超时
            while (true) {
                if (!Helper.isLatOrLngFailed(pActivity.getLatitude()) && !Helper.isLatOrLngFailed(pActivity.getLongitude())) {
                    break;
                } else {
                    if (isOutOfTime4Loc) {
                        break;
                    }
                }
            }
            // A non-blank cached address is posted as is. Valid coordinates without an address
            // post the no-address text. Neither posts an empty address. locFinishHandler ignores
            // msg.what, so messages 0 and 1 lead to the same posting.
            if (pActivity.getAddrStr() != null && pActivity.getAddrStr().trim().length() != 0) {
                locFinishHandler.sendEmptyMessage(0);
                return;
            }
            if (!Helper.isLatOrLngFailed(pActivity.getLatitude()) && !Helper.isLatOrLngFailed(pActivity.getLongitude())) {
                //有经纬度尚未反解成地址
                pActivity.setAddrStr("未取到地址");
                locFinishHandler.sendEmptyMessage(0);
            } else {
                //连经纬度都没取到
                pActivity.setAddrStr("");
                locFinishHandler.sendEmptyMessage(1);
            }
        }
    }

    private Handler locFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the listener. isChecking is set before posting so
            // later fixes cannot change the location being sent, and lastCheckTime records this
            // post for the staleness test.
            isCheck = false;
            isChecking = true;
            lastCheckTime = CAMApp.getServerTime().getTime();
            DoCheck dc = new DoCheck(pActivity, checkType, lastCheckTime,
                    checkFinishListener, rule, isMapCheck);
            dc.setReCodeAddr(pActivity.getAddrStr());
            // Posts directly without the memo dialog; the dialog path goes through postCheck
            // instead.
            dc.postCheck(null);
            super.handleMessage(msg);
        }
    };

    private void showToast(String txt) {
        T.showShort(pActivity, txt);
    }

    /**
     * 设置签到历史记录item
     */
    private void setConfigHistoryItems(String pMem) {
        PropertiesConfig propertyConfig = new PropertiesConfig();
        String oldStrs = propertyConfig.loadConfig(
                pActivity.getApplicationContext()).getProperty("history_memo");
        // History is a "/"-separated property. The last two old entries are kept and the new memo
        // is appended: "a/b/c/" keeps "b/c/", and memo "d" saves "b/c/d/", so at most three
        // remain.
        ArrayList<String> oldHistory = new ArrayList<String>(3);
        StringBuffer newHistoryBuffer = new StringBuffer();
        if (oldStrs != null && oldStrs.contains("/")) {
            for (String oldMemo : oldStrs.split("/")) {
                oldHistory.add(oldMemo);
                if (oldHistory.size() > 2) {
                    oldHistory.remove(0);
                }
            }
            for (int i = 0; i < oldHistory.size(); i++) {
                newHistoryBuffer.append(oldHistory.get(i) + "/");
            }
        }
        // With no stored value, the memo becomes the only entry. A stored value with no "/" leaves
        // the buffer empty, so the old content is replaced by the new memo.
        if (oldStrs == null) {
            propertyConfig.saveProperty(pActivity.getApplicationContext(),
                    "history_memo", pMem + "/");
        } else {
            // The duplicate test is a substring test on the kept entries only: "b" is skipped for
            // "b/c/", and so is a memo that is part of an entry, while "a", dropped above, is
            // appended again as "b/c/a/".
            if (!newHistoryBuffer.toString().contains(pMem)) {// 如果签到历史中不包含此备注
                propertyConfig.saveProperty(pActivity
                        .getApplicationContext(), "history_memo",
                        newHistoryBuffer.toString() + pMem + "/");
            }
        }
    }

    /**
     * 缓存经纬度及精度
     */
    private void cacheLocInfo(double latitude, double longitude, float radius) {
        // Each value is written only if it passes its check, so one bad field does not overwrite
        // the other cached values.
        if (!Helper.isLatOrLngFailed(longitude)) {
            pActivity.setLongitude(longitude);
        }
        if (!Helper.isLatOrLngFailed(latitude)) {
            pActivity.setLatitude(latitude);
        }
        if (!Helper.isAccuracyFailed(radius)) {
            pActivity.setRadius(radius);
        }
    }

    /**
     * 缓存地址到页面中（去掉逗号）
     */
    private void cacheAddress(String addr) {
        try {
            // Removes every comma, e.g. "A,B" becomes "AB"; if that throws, the unmodified value
            // is stored.
            this.pActivity.setAddrStr(addr.replaceAll(",", ""));
        } catch (Throwable e) {
            pActivity.setAddrStr(addr);
        }
    }

    /**
     * 缓存定位方法到页面中
     */
    private void cacheLocationMethod(int locationMethod) {
        if (pActivity != null) {
            // Records which provider supplied the fix used: 0 from a Baidu fix inside the check
            // scope, 2 from any Tencent success.
            pActivity.locationMethod = locationMethod;
        }
    }

    /**
     * 经纬度反解析
     */
    private void startGeoDecode(double lat, double lon) {
        LatLng latLng = new LatLng(lat, lon);
        // Each call makes a new GeoCoder and result listener; the address arrives asynchronously
        // in MyOnGetGeoCoderResultListener.
        getGeoCoderResultListener = new MyOnGetGeoCoderResultListener();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    // 定位成功次数，用于判断是否有定位权限
    private static int locSuccessCount = 0;

    /**
     * 定位成功三次及以上，则认为用户有定位权限
     */
    public static boolean hasLocPermissionByLocSuccesTimes() {
        // locSuccessCount is static, so successes from every instance and from both providers add
        // up; three or more means true.
        return (locSuccessCount >= 3 ? true : false);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Same page guard as the Baidu callback, but it stops only Tencent updates.
        if (app != null && (app.getCurrentViewIndex() != 0 && app.getCurrentViewIndex() != 1)) {// 已非签到or地图打卡页面
            stopTencentLoc();
            return;
        }
        if (location != null) {
            /*
             * 如果定位失败
             */
            if (Helper.isLocFailed(location.getLatitude(), location.getLongitude())) {
                // Failure is judged only from the coordinates; error and reason are not read, and
                // Tencent failures show no toast or permission dialog. The map-mode failure
                // counting matches the Baidu path.
                if (isMapLoc) {//如果是地图打卡的情况
                    if (mapRequestLocation++ != 3) {
                        return;
                    }
                    mapRequestLocation = 0;
                    // 地图定位连续失败，刷新为未取到地址
                    mRefreshMapLocListener.onRefreshMap(91.0, 181, 0f, "未取到地址", false);
                }
            } else {//腾讯定位成功
                // 定位成功后，将标识位置为0
                locSuccessCount++;//定位成功次数加1
                if (isMapLoc) {
                    mapRequestLocation = 0;
                }

                this.tencentLocation = location;
                // Tencent coordinates are converted to Baidu's system so cached values and the map
                // match those from Baidu fixes.
                LatLng tencentLatlngConveredBaidu = LocationConverter.tencentLatLng2BdLatLng(location);//腾讯经纬度转百度经纬度
                String addr = LocationConverter.buildTencentAddress(location);//腾讯定位地址描述
                CAMLog.v("respone tencent ismap", "lat:" + tencentLatlngConveredBaidu.latitude + "lng:"
                        + tencentLatlngConveredBaidu.longitude + "addr:"
                        + (!StringUtil.isEmpty(addr) ? addr : "") + "radius"
                        + location.getAccuracy());
                CAMLog.d("respone tencent", "命中");
                // Tencent gives no mock probability here, so isMock reflects developer mode alone.
                boolean isEnableDevelopMode = Helper.isEnableDevelopModel();
                // As in the Baidu path: an empty or garbled address caches "", refreshes the map
                // without an address and starts a reverse geocode; otherwise the Tencent address
                // is cached and shown.
                if (!isChecking) {
                    cacheLocInfo(tencentLatlngConveredBaidu.latitude, tencentLatlngConveredBaidu.longitude, location.getAccuracy());
                    if (StringUtil.isEmpty(addr) || MessyCodeCheck.isMessyCode(addr)) {
                        //地址为空
                        cacheAddress("");
                        mRefreshMapLocListener.onRefreshMap(tencentLatlngConveredBaidu.latitude, tencentLatlngConveredBaidu.longitude, location.getAccuracy(), "", isEnableDevelopMode);
                        // 经纬度反解析，结果在回调中更新地址
                        startGeoDecode(tencentLatlngConveredBaidu.latitude, tencentLatlngConveredBaidu.longitude);
                    } else {
                        //腾讯给的地址不为空
                        cacheAddress(addr);
                        mRefreshMapLocListener.onRefreshMap(tencentLatlngConveredBaidu.latitude,
                                tencentLatlngConveredBaidu.longitude, location.getAccuracy(), addr, isEnableDevelopMode);
                    }
                }
                // Every Tencent success stops Baidu and records method 2, even while isChecking
                // blocks caching, so Tencent stays the source until a start method is called
                // again.
                stopBdLoc();
                cacheLocationMethod(2);
            }
        }
    }

    class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // Failed or empty results are dropped, so the cached address stays "" from the
            // location callback.
            if (reverseGeoCodeResult != null
                    && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                String addrStr = reverseGeoCodeResult.getAddress();
                if (!StringUtil.isEmpty(addrStr)) {
                    String poiAddress = LocationConverter.buildBaiduPoiAddress(reverseGeoCodeResult);
                    if (!StringUtil.isEmpty(poiAddress) && !MessyCodeCheck.isMessyCode(poiAddress)) {
                        addrStr = addrStr + poiAddress;
                    }
                    cacheAddress(addrStr);
                    CAMLog.v("respone checklocationlistener", "反解析地址为" + addrStr);
                    // The map refresh uses the activity's cached coordinates rather than the
                    // result's, and always passes false for isMock.
                    mRefreshMapLocListener.onRefreshMap(
                            pActivity.getLatitude(),
                            pActivity.getLongitude(),
                            pActivity.getRadius(), addrStr, false);
                }
            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0) {

        }

    }

    @Override
    public void onStatusUpdate(String str, int i, String s) {
    }

}
