/*
 * Shows colleagues' reported positions as avatar markers on a Baidu map, uploads the phone's own
 * location fix, and lets the user search located colleagues by name, pinyin or mobile number.
 * Startup asks for colleague locations, and coworkerHandler sorts the reply into located and
 * failed staff and builds the search indexes. It then starts a one-shot location fix;
 * MyLocationListenner uploads it, reverse-geocoding first when the fix has no usable address.
 * uploadLocHander merges the user's own position and then either centres on it (relocate button)
 * or has DisplayTypeAsyncTask group staff for the current zoom, which displayTypeHandler draws.
 * The fields single and people must match what drawMapTags last drew, because a tapped marker's
 * z-index is used as an index into them.
 */
package com.cyvonia.cam.android.communication.mates.activity;

import android.text.TextUtils;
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
import android.text.TextWatcher;
import android.util.Log;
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
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.BitmapBean;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.communication.mates.bean.StaffType;
import com.cyvonia.cam.android.communication.mates.bul.ColleagueLoc;
import com.cyvonia.cam.android.communication.mates.bul.DisplayTypeAsyncTask;
import com.cyvonia.cam.android.communication.mates.http.RequestMatesLoaction;
import com.cyvonia.cam.android.communication.mates.http.RequestUplaodMyLoc;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.util.BitmapUtils;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.PropertiesUtil;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.JudgePrivacyValue;
import com.cyvonia.cam.android.phone.util.MessyCodeCheck;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose map state lives in fields shared by the handlers and listeners below. Each
 * handler is built as a field initializer on the main thread, so replies from
 * RequestMatesLoaction, RequestUplaodMyLoc and DisplayTypeAsyncTask are handled one at a time on
 * that thread. isActLoc separates a relocate-button fix from the automatic fix after a colleague
 * load, and isSearching switches zoom redraws from grouped markers to plain search results.
 */
public class MatesMainActivity extends BaseWatcherActivity {

    // 主体
    private RelativeLayout mainLayout = null;

    // 头部
    private RelativeLayout titleLayout = null;
    // 搜索框布局
    private RelativeLayout searchLayout = null;
    private RelativeLayout searchBgLayout = null;
    // 点击查询
    private EditText et_search = null;
    // 返回图像
    private ImageView back = null;
    private RelativeLayout backLayout = null;
    // 放大镜
    private ImageView iv_search = null;
    // 删除符号
    private ImageView iv_delete = null;
    // 刷新同事位置
    private ImageView map_refresh = null;
    // 重定位
    private ImageView me_refresh = null;
    // 百度地图
    private MapView mMapView = null;
    // 百度地图中的"+"按钮
    private Button zoomIn = null;
    // 百度地图中的"-"按钮
    private Button zoomOut = null;

    private RelativeLayout mapLayout = null;

    private RelativeLayout emptyPageLayout = null;
    private View empPage = null;
    private TextView tv_load = null;
    private RelativeLayout progressbar = null;

    // 屏幕宽高等的适配
    private LayoutProportion ss = null;
    private CAMApp app = null;
    // 定位成功的人员数据
    private ArrayList<Staff> locSucStaff = null;
    // 定位失败的人员数据
    private ArrayList<Staff> locFailStaff = null;
    // 定位成功的位置数据
    private HashMap<String, Location> locMap = null;

    // 单人信息列表
    private ArrayList<Staff> single = null;
    // <ArrayList<Staff>> 表示作为 Staff对象数组的元素，多个ArrayList<Staff>一起组成外层的ArrayList，
    // 目的是为得到 ArrayList<Staff> people[],但是ArrayList<Staff> people[]无法编译通过，
    // 所以用ArrayList<ArrayList<Staff>> people;间接得到.
    // 多人信息列表
    private ArrayList<ArrayList<Staff>> people = null;

    // 单人信息默认列表(不随地图放大缩小而改变)
    private ArrayList<Staff> singleDefault = null;
    // 多人信息默认列表(不随地图放大缩小而改变)
    private ArrayList<ArrayList<Staff>> peopleDefault = null;
    /**
     * Total markers last drawn (single markers plus groups); drawMapTags uses it to choose a scale
     * override at very low or very high zoom.
     */
    private int markerNO = 0;

    /**
     * Height in pixels of the most recently drawn single-person marker bitmap. Marker taps pass
     * its negative as the InfoWindow y offset, so the window opens above the marker point.
     */
    int yOffset = 0;
    /**
     * Staff map captured when the activity is constructed. uploadLocHander looks the current user
     * up here, while coworkerHandler fetches a fresh map from CAMApp for each reply.
     */
    HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(
            CAMApp.getInstance().getTenant(), false);
    /**
     * Zoom level at which markers were last regrouped. Map status changes of less than one level
     * from it are ignored, so panning does not trigger a regroup.
     */
    private float lastZoom = 0;

    private MyLocationListenner mLocListener = null;
    private LocationClient mLocClient;
    private BDLocation mBdLocation = null;

    // 百度地图
    private BaiduMap mBaiduMap;
    private GeoCoder mSearch = null;
    private MyOnGetGeoCoderResultListener mGeoCoderListener = null;

    // 搜索结果
    private ArrayList<Staff> result = null;

    /**
     * Own position, built by MyLocationListenner from a valid fix. Its address comes from the fix
     * or from reverse geocoding. uploadLocHander adds the server update time before storing it in
     * locMap and on the user's Staff.
     */
    Location uLoc = null;
    /**
     * Last reverse-geocoded address. onGetReverseGeoCodeResult compares the initial text
     * literally, so it is never uploaded. A failed lookup leaves the previous successful address
     * here.
     */
    String currAddr = "未获取到地址";
    int uPosition = -1;

    private final String LOC_UPDATE_SUCCESS = "更新我的位置成功！";
    private final String LOC_UPDATE_FAIL = "未成功更新我的位置，点击定位按钮再次更新";

    /**
     * These values must match the codes returned by JudgeSearchType.judgeType, since
     * afterTextChanged switches on them.
     */
    private final int TYPE_CHINESE = 0;
    private final int TYPE_PHONETIC = 1;
    private final int TYPE_MOBILE = 2;
    private final int TYPE_OTHER = 3;

    // 是否由定位按钮触发定位
    private boolean isActLoc = false;

    private boolean isOnPause = false;

    /**
     * True until the first DisplayTypeAsyncTask result after a colleague load is handled. That
     * result becomes singleDefault and peopleDefault and fits the map to all located staff. The
     * colleague refresh button sets it back to true.
     */
    private boolean isFirstTime = true;
    // 点击搜索
    private boolean isSearching = false;

    /**
     * Handles the colleague-location reply. It splits staff into located and failed lists,
     * rebuilds the search indexes, then starts the phone's own location fix. A null message
     * hides the progress overlay, makes both buttons clickable again and stops there.
     */
    private Handler coworkerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden first so that the null-reply branch ends with it hidden. A
            // usable reply shows it again, because a location fix and an upload still follow.
            progressbar.setVisibility(View.GONE);
            if (msg != null && msg.obj != null) {
                progressbar.setVisibility(View.VISIBLE);
                ColleagueLoc colleg = (ColleagueLoc) msg.obj;
                locSucStaff = new ArrayList<Staff>();
                locFailStaff = new ArrayList<Staff>();
                // Reset for every reply, so an index from an earlier reply is not used to update
                // the new locSucStaff.
                uPosition = -1;
                if (colleg != null) {
                    locMap = colleg.getCollLocMap();
                    if (locMap != null) {
                        Iterator<?> iter = locMap.entrySet().iterator();
                        // 如果返回的locMap中包含name,staff不能为null
                        // 在locSucStaff添加的满足locMap中key的各项staff
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String) entry.getKey();
                            // Only ids present in the tenant's staff map are kept; a located id
                            // with no Staff entry, or with a null Location, lands in neither list.
                            // Points that fail isNomalGeoPoint, such as 0,0, go to locFailStaff
                            // instead of being drawn.
                            Staff staff = CAMApp.getInstance().getStaffMap(
                                    CAMApp.getInstance().getTenant(), false)
                                    .get(key);
                            if (staff != null && locMap.get(key) != null) {
                                if (isNomalGeoPoint(locMap.get(key).getLat(),
                                        locMap.get(key).getLng())) {
                                    staff.setLocation(locMap.get(key));
                                    locSucStaff.add(staff);
                                    if (staff.getId().equals(
                                            CAMApp.getInstance().getSelfId())) {
                                        // uPosition records where the current user sits in
                                        // locSucStaff. uploadLocHander then updates that entry
                                        // instead of appending a duplicate. It stays -1 if the
                                        // user is absent from this reply.
                                        uPosition = locSucStaff.size() - 1;
                                    }
                                } else {
                                    locFailStaff.add(staff);
                                }
                            }
                        }
                    }
                }
                // The indexes are rebuilt from the new locSucStaff, so the search in
                // afterTextChanged only finds colleagues who have a drawable position.
                index4phonetic = new Index4phonetic();
                index4name = new Index4Str();
                ci = new CreIndex(locSucStaff, index4phonetic, index4name);
                try {
                    // Privacy consent is declared before the LocationClient is constructed. If
                    // construction throws, mLocClient keeps any earlier instance or stays null.
                    LocationClient.setAgreePrivacy(true);
                    mLocClient = new LocationClient(CAMApp.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 定位成功请求:获取自己定位信息
                mLocClient.registerLocationListener(mLocListener);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);

                // bd09ll asks the location SDK for Baidu latitude/longitude coordinates, the same
                // system the markers are placed in.
                option.setCoorType("bd09ll");
                mLocClient.setLocOption(option);
                // The fix arrives in MyLocationListenner.onReceiveLocation, which carries the
                // chain on toward uploadLocHander.
                mLocClient.start();
                tv_load.setText("定位中，请稍候...");
            } else {
                clickable();
            }
        }
    };

    /**
     * Search indexes over locSucStaff, replaced on every colleague reply; afterTextChanged reads
     * index4name and index4phonetic.
     */
    private Index4phonetic index4phonetic;
    private Index4Str index4name;
    private CreIndex ci;

    /**
     * Handles the reply to uploading the user's own position. On success it stores uLoc, with the
     * server's updatetime, in locMap and on the user's Staff, either updating the entry at
     * uPosition or appending one. After a relocate-button fix it then zooms to 17 on the user and
     * redraws the default markers; otherwise it regroups staff for the current zoom. A failure
     * shows LOC_UPDATE_FAIL, yet the regroup still runs when the fix was not triggered by the
     * button.
     */
    private Handler uploadLocHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;
            clickable();
            if (json != null) {
                // retcode 0 marks success; any other code, or a null reply, takes the failure
                // branch.
                if (json.optInt("retcode") == 0) {
                    JSONObject result = json.optJSONObject("result");
                    long updatetime = result.optLong("updatetime");
                    uLoc.setUpdatetime(updatetime);
                    if (locMap == null) {
                        locMap = new HashMap<String, Location>();
                    }
                    locMap.put(CAMApp.getInstance().getSelfId(), uLoc);

                    // coworkerHandler set uPosition when the user appeared in the colleague reply.
                    // Otherwise the user's Staff is appended, creating locSucStaff first if no
                    // reply has built it.
                    if (uPosition != -1) {
                        locSucStaff.get(uPosition).setLocation(uLoc);
                    } else {
                        Staff staff = staffMap.get(CAMApp.getInstance()
                                .getSelfId());
                        if (staff != null) {
                            staff.setLocation(uLoc);
                            if (locSucStaff == null) {
                                locSucStaff = new ArrayList<Staff>();
                            }
                            locSucStaff.add(staff);
                        }
                    }

                    // Relocate button: the view centres on the user at zoom 17, and markers are
                    // drawn from the defaults stored at the last colleague load rather than
                    // regrouped for the new zoom.
                    if (isActLoc) {
                        progressbar.setVisibility(View.GONE);
                        clickable();
                        if (!isOnPause) {
                            T.showShort(MatesMainActivity.this,
                                    LOC_UPDATE_SUCCESS);
                        }
                        Staff staff = staffMap.get(CAMApp.getInstance()
                                .getSelfId());
                        staff.setLocation(uLoc);
                        ArrayList<Staff> myList = new ArrayList<Staff>();
                        myList.add(staff);
                        try {
                            // A missing map, or a map call that throws, returns before drawing, so
                            // the overlay is hidden and the markers stay as they were.
                            if (mBaiduMap == null) {
                                return;
                            }
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory
                                    .zoomTo(17));
                            mBaiduMap
                                    .animateMapStatus(MapStatusUpdateFactory
                                            .newLatLng(new LatLng(staff
                                                    .getLocation().getLat(),
                                                    staff.getLocation()
                                                            .getLng())));
                        } catch (Throwable e) {
                            return;
                        }

                        // single and people are set to the same default lists just drawn, so
                        // marker z-indexes still point into the lists shown.
                        drawMapTags(singleDefault, peopleDefault, 17);
                        single = null;
                        people = null;
                        single = singleDefault;
                        getPrivacy(single);
                        people = peopleDefault;
                    }
                } else {
                    progressbar.setVisibility(View.GONE);
                    clickable();
                    T.showShort(MatesMainActivity.this, LOC_UPDATE_FAIL);
                }
            } else {
                progressbar.setVisibility(View.GONE);
                clickable();
                T.showShort(MatesMainActivity.this, LOC_UPDATE_FAIL);
            }
            // Automatic fix after a colleague load: locSucStaff, now including the user, is
            // regrouped for the current zoom. The overlay stays up until displayTypeHandler hides
            // it.
            if (!isActLoc) {
                try {
                    if (mBaiduMap != null) {
                        DisplayTypeAsyncTask asy = new DisplayTypeAsyncTask(
                                displayTypeHandler, locSucStaff, mBaiduMap
                                        .getMapStatus().zoom);
                        asy.execute(0);
                    }
                } catch (Throwable e) {

                }
            }
        }
    };

    /**
     * Receives the StaffType that DisplayTypeAsyncTask computed for a zoom level, stores its
     * individual and grouped lists as single and people, and draws them. Privacy flags are
     * requested for the new single list each time.
     */
    private Handler displayTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressbar.setVisibility(View.GONE);
            clickable();
            StaffType st = (StaffType) msg.obj;
            if (st != null) {
                single = st.getSingle();
                getPrivacy(single);
                people = st.getPeople();
                // The first grouping after a colleague load becomes the default lists, reused when
                // a search is cleared or the relocate button is used.
                if (isFirstTime) {
                    singleDefault = st.getSingle();
                    peopleDefault = st.getPeople();
                }
            }
            if (isFirstTime) {
                isFirstTime = false;
                // Fitting the map to every located colleague happens only for this first result;
                // later regroupings keep the user's zoom.
                justRightZoomLevel(locSucStaff);
            }
            try {
                if (mBaiduMap != null) {
                    drawMapTags(single, people, mBaiduMap.getMapStatus().zoom);
                }
            } catch (Throwable e) {
            }
            // Setting the same text again fires afterTextChanged, which reruns the search and
            // redraws the matches in place of the grouped markers just drawn; the keyboard is then
            // hidden.
            if (et_search != null
                    && !StringUtil
                            .isEmpty(et_search.getText().toString())) {
                String key = et_search.getText().toString();
                et_search.setText(key);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
        }
    };
    /**
     * Rebuilt in onResume before showNoNetworkDialog uses it.
     */
    AlertDialog.Builder mDialog;

    private ImageView searchImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mates_main_layout);
        app = (CAMApp) getApplication();
        initView();
        // With mates location switched off, only the empty page set up by initView is shown: no
        // geocoder, no colleague request and no map or button listeners are created.
        if (CAMApp.isMatesLocationOpen) {
            mSearch = GeoCoder.newInstance();
            // mGeoCoderListener must already exist; initView creates it before this point.
            mSearch.setOnGetGeoCodeResultListener(mGeoCoderListener);
            // Without a connection no colleague request is sent; onResume shows the no-network
            // dialog instead.
            if (app.cd.isConnected()) {
                progressbar.setVisibility(View.VISIBLE);
                unclickable();
                tv_load.setText("正在载入同事们位置信息，请稍候...");
                RequestMatesLoaction.post(this, coworkerHandler, null);
            }
            listener();
        }
        // Avatar loader shared through CAMApp, switched to thumbnails without fade-in for the
        // marker bitmaps that drawMapTags builds.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        mImageWorker.restore();
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(this);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        setBackListener();
    }

    /**
     * 为返回按钮设置监听
     */
    private void setBackListener() {
        // Hides the soft keyboard before finishing, as onKeyDown does for the hardware back key.
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                }
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops any pending location fix while paused and forwards the pause to the MapView.
        stopLoc();
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }

        // A fresh non-cancelable builder is made on every resume, so the no-network dialog appears
        // each time the activity returns without a connection.
        mDialog = new AlertDialog.Builder(MatesMainActivity.this);
        mDialog.setCancelable(false);
        if (!app.cd.isConnected()) {
            showNoNetworkDialog();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and releases the MapView; errors during this teardown are
        // ignored.
        stopLoc();
        try {
            mMapView.onDestroy();
        } catch (Throwable e) {

        }
        super.onDestroy();
    }

    /**
     * Gives two choices: the Setting button starts the intent from getNetWorkSettingIntent(), and
     * the Exit button ends the whole process through System.exit(0). Because the builder is
     * non-cancelable, the back key cannot dismiss the dialog.
     */
    private void showNoNetworkDialog() {
        mDialog.setTitle("没有检测到网络连接").setMessage(null).setView(null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(app.cd
                                .getNetWorkSettingIntent());
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).show();
    }

    /**
     * Clears the map and redraws every marker: one avatar marker per entry of single with z-index
     * i, then one combined-avatar marker per group in people with z-index single.size() + n,
     * placed at the group's first member. onMarkerClick relies on that numbering, so callers must
     * store the lists they pass here in single and people.
     */
    private void drawMapTags(ArrayList<Staff> single,
            ArrayList<ArrayList<Staff>> people, float zoom) {
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        if (single != null) {
            markerNO = single.size();
        }
        if (people != null) {
            markerNO += people.size();
        }
        // Marker scale grows with zoom as (2 + zoom) / 17, e.g. 15/17 ≈ 0.88 at zoom 13 and 1.0 at
        // zoom 15. Below zoom 6 with fewer than 100 markers it is fixed at 7/17 ≈ 0.41. Above zoom
        // 16 with more than 100 markers it is held at 19/17, so zoom 18 gives 1.12 instead of
        // 20/17 ≈ 1.18.
        double zoomConstant = (2 + zoom) / 17;
        if (zoom < 6) {
            if (markerNO < 100) {
                zoomConstant = 7.0F / 17;
            }
        } else if (zoom > 16) {
            if (markerNO > 100) {
                zoomConstant = 19.0F / 17;
            }
        }

        // 画单个标签
        if (single != null) {
            for (int i = 0; i < single.size(); i++) {
                Staff staff = single.get(i);
                View contentView = LayoutInflater.from(this).inflate(
                        R.layout.marker, null);
                CircleTextImageView face = (CircleTextImageView) contentView
                        .findViewById(R.id.iv_mark_image);
                face.setTextColor(0xFFFFFFFF);
                ImageView imgV = (ImageView) contentView
                        .findViewById(R.id.iv_mark_image1);
                imgV.setVisibility(View.GONE);
                TextView tv = (TextView) contentView
                        .findViewById(R.id.tv_mark_text);
                // Type 2 avatars load the stored photo into the circle. Other types show the
                // name's last two characters on a CAMApp.osFaceImg colour chosen by the avatar
                // name read as a 1-based number, so name "3" picks osFaceImg[2].
                if (staff.getIconCustom().getType() == 2) {
                    setHeadImage(face, staff.getIconCustom(), i - 1,
                            staff.getId(), staff);
                } else {
                    String tvName = staff.getName();
                    // Only the last two characters are kept, so a four-character name ABCD shows
                    // as CD.
                    if (tvName.length() > 2) {
                        tvName = tvName.substring(tvName.length() - 2);
                    }
                    face.setText(tvName);
                    face.setFillColorResource(CAMApp.osFaceImg[Integer
                            .parseInt(staff.getIconCustom().getName()) - 1]);
                    face.setImageDrawable(null);
                }
                tv.setVisibility(View.GONE);
                Bitmap bitMap = null;
                // Single markers are drawn at 5/8 of zoomConstant above zoom 6, e.g. 0.625 at zoom
                // 15, and at the full zoomConstant at zoom 6 or below.
                if (zoom <= 6) {
                    bitMap = smaller(convertViewToBitmap(contentView),
                            zoomConstant);
                } else {
                    bitMap = smaller(convertViewToBitmap(contentView), 5.0
                            * zoomConstant / 8);
                }
                // Records this bitmap's height for the InfoWindow offset; after the loop it holds
                // the last single marker's height.
                yOffset = bitMap.getHeight();
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromBitmap(bitMap);
                LatLng point = new LatLng(staff.getLocation().getLat(), staff
                        .getLocation().getLng());
                // 构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions().position(point)
                        .icon(bitmap).zIndex(i).draggable(true);
                // 在地图上添加Marker，并显示
                Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
            }
        }
        // 画多人的标签
        if (people != null) {
            for (int n = 0; n < people.size(); n++) {
                ArrayList<Staff> list = people.get(n);
                Staff staff = people.get(n).get(0);
                View contentView = LayoutInflater.from(this).inflate(
                        R.layout.marker, null);
                ImageView face = (ImageView) contentView
                        .findViewById(R.id.iv_mark_image1);
                CircleTextImageView circleTextImageView = (CircleTextImageView) contentView
                        .findViewById(R.id.iv_mark_image);
                circleTextImageView.setVisibility(View.GONE);
                TextView tv = (TextView) contentView
                        .findViewById(R.id.tv_mark_text);
                tv.setVisibility(View.GONE);
                List<Bitmap> bms = new ArrayList<Bitmap>();

                List<Staff> slist = new ArrayList<Staff>();
                // A group shows at most four avatars: the first four non-null members when it has
                // more than four, otherwise every non-null member. getBitmapEntitys supplies the
                // slot layout for that count.
                if (list.size() > 4) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null) {
                            if (slist.size() == 4) {
                                break;
                            } else {
                                slist.add(list.get(i));
                            }
                        }
                    }
                    bitmapBeans = getBitmapEntitys(slist.size());
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null) {
                            slist.add(list.get(i));
                        }
                    }
                    bitmapBeans = getBitmapEntitys(slist.size());
                }
                for (int i = 0; i < slist.size(); i++) {
                    Bitmap blb = null;
                    View subView = LayoutInflater.from(this).inflate(
                            R.layout.header_img, null);
                    Staff st = slist.get(i);
                    AvatarImage avatarImage = st.getIconCustom();
                    PicInfo pic = new PicInfo();
                    // The upload time is parsed from the avatar file name, from after the first
                    // underscore up to the first dot (or to the end if there is no dot), so
                    // x_1500.jpg gives 1500. A non-numeric part throws, is swallowed, and leaves
                    // whatever time PicInfo already held.
                    String fileName = avatarImage.getName();
                    int indexOf = fileName.indexOf(".");
                    pic.setPicName(fileName);
                    try {
                        if (indexOf == -1) {
                            pic.setUploadTime(Long.valueOf(fileName
                                    .substring(fileName.indexOf("_") + 1,
                                            fileName.length())));
                        } else {
                            pic.setUploadTime(Long.valueOf(fileName
                                    .substring(fileName.indexOf("_") + 1,
                                            indexOf)));
                        }
                    } catch (Exception e) {
                    }
                    // Each avatar is cut to a square whose side is the width of the first layout
                    // slot, then rounded. Type 1 draws initials on a palette colour. Type 2 uses
                    // the face18 drawable when the parsed upload time is 1, and otherwise the
                    // bitmap returned by mImageWorker.loadImage. Any other type adds a null
                    // bitmap.
                    if (avatarImage.getType() == 1) {
                        String name = st.getName();
                        if (name.length() > 2) {
                            name = name.substring(name.length() - 2);
                        }
                        blb = BitmapUtils
                                .GetRoundedCornerBitmap(ThumbnailUtils
                                        .extractThumbnail(getViewBitmap(
                                                subView,
                                                name,
                                                CAMApp.osFaceImg[Integer
                                                        .valueOf(avatarImage
                                                                .getName()) - 1]),
                                                (int) bitmapBeans.get(0)
                                                        .getWidth(),
                                                (int) bitmapBeans.get(0)
                                                        .getWidth()));
                    } else if (avatarImage.getType() == 2) {

                        if (pic.getUploadTime() == 1) {
                            blb = BitmapUtils
                                    .GetRoundedCornerBitmap(ThumbnailUtils
                                            .extractThumbnail(BitmapUtils
                                                    .getScaleBitmap(
                                                            getResources(),
                                                            R.drawable.face18),
                                                    (int) bitmapBeans.get(0)
                                                            .getWidth(),
                                                    (int) bitmapBeans.get(0)
                                                            .getWidth()));
                        } else {
                            pic.setStaffID(slist.get(i).getId());
                            blb = BitmapUtils
                                    .GetRoundedCornerBitmap(ThumbnailUtils
                                            .extractThumbnail(mImageWorker
                                                    .loadImage(i, pic, null,
                                                            "small", null, 5),
                                                    (int) bitmapBeans.get(0)
                                                            .getWidth(),
                                                    (int) bitmapBeans.get(0)
                                                            .getWidth()));
                        }
                    }
                    bms.add(blb);
                }

                // BitmapUtils.getCombineBitmaps merges the avatars into one group image using the
                // slot list.
                Bitmap[] groupBms = bms.toArray(new Bitmap[slist.size()]);
                Bitmap resultb = BitmapUtils.getCombineBitmaps(bitmapBeans,
                        groupBms);
                face.setImageBitmap(resultb);

                Bitmap bitMap = null;
                // Group markers use 1.5 times zoomConstant at zoom 6 or below and zoomConstant
                // above it, so their scale factor stays above that of single markers at every
                // zoom.
                if (zoom <= 6) {
                    bitMap = smaller(
                            convertViewToBitmap(contentView),
                            1.5 * zoomConstant);
                } else {
                    bitMap = smaller(convertViewToBitmap(contentView),
                            zoomConstant);
                }
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromBitmap(bitMap);

                LatLng point = new LatLng(staff.getLocation().getLat(), staff
                        .getLocation().getLng());
                // Group z-indexes continue after the single markers, so the n-th group gets
                // single.size() + n; with a null single they start at 0.
                int k = 0;
                if (single != null) {
                    k = single.size();
                }
                // 构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions().position(point)
                        .icon(bitmap).zIndex(k + n).draggable(true);
                // 在地图上添加Marker，并显示
                Marker mMarker = (Marker) (mBaiduMap.addOverlay(option));
            }
        }
    }

    /**
     * 设置头像
     */
    private void setHeadImage(CircleTextImageView face,
            AvatarImage avatarImage, int i, String staffID, Staff st) {
        // Fills a marker circle for a photo avatar. Without a file id, or with an empty file name,
        // the circle shows the name's last two characters on the header6 colour. With a file id
        // the upload time is parsed from the name as in drawMapTags. A time of 0 only sets the
        // header6 colour; any other value clears the text and passes the circle to
        // mImageWorker.loadImage with the staff id.
        String fileName = avatarImage.getName();
        int indexOf;
        String tvName;
        if (st.getName().length() > 2) {
            tvName = st.getName().substring(st.getName().length() - 2);
        } else {
            tvName = st.getName();
        }
        if (!StringUtil.isEmpty(fileName)) {
            indexOf = fileName.indexOf(".");
            PicInfo pic = new PicInfo();
            pic.setPicName(fileName);
            if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                pic.setFileId(avatarImage.getFileId());
                try {
                    if (indexOf == -1) {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, fileName.length())));
                    } else {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, indexOf)));
                    }
                } catch (Exception e) {
                }
                if (pic.getUploadTime() == 0) {
                    face.setFillColorResource(R.color.header6);
                } else {
                    face.setText("");
                    pic.setStaffID(st.getId());
                    mImageWorker.loadImage(i, pic, face, null, "small", null, 5);
                }
            } else {
                face.setFillColorResource(R.color.header6);
                face.setText(tvName);
                face.setImageDrawable(null);
            }
        } else {
            face.setFillColorResource(R.color.header6);
            face.setText(tvName);
            face.setImageDrawable(null);
        }

    }

    /**
     * 将view转换为bitmap
     * 
     * @return
     */
    private Bitmap getViewBitmap(View view, String str, int color) {
        // Measures the header_img view at its natural size with UNSPECIFIED specs and lays it out,
        // because a view that was never attached has no size. The circle then gets white initials
        // on the given colour resource before the drawing cache is built and passed to
        // Bitmap.createBitmap.
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        CircleTextImageView circleImageView = (CircleTextImageView) view
                .findViewById(R.id.circleImg);
        CircleTextImageView circleTextView = circleImageView;
        circleTextView.setText(str);
        circleTextView.setTextColor(0xFFFFFFFF);
        circleTextView.setFillColorResource(color);
        circleTextView.setImageDrawable(null);
        view.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        return bmp;
    }

    /**
     * Slot layout of the group avatar currently being built. drawMapTags and drawPopViewOfPeople
     * both overwrite it before use, and the first slot's width sets the side of every avatar
     * thumbnail.
     */
    List<BitmapBean> bitmapBeans;

    /**
     * 获取头像位置信息
     * 
     * @return
     */
    private List<BitmapBean> getBitmapEntitys(int number) {
        // Builds the layout for a group of the given number of avatars from the text that
        // PropertiesUtil.readData returns. Semicolons separate the segments, one per avatar slot,
        // and each segment holds comma-separated x, y, width and height. A segment a,b,c,d yields
        // one BitmapBean with those four floats, so a two-slot entry gives a two-element list. A
        // non-numeric field throws NumberFormatException.
        List<BitmapBean> list = new ArrayList<BitmapBean>();
        BitmapBean bmEntity = null;
        String str = PropertiesUtil.readData(number);
        String[] strs = str.split(";");
        for (String subStr : strs) {
            bmEntity = null;
            String[] str1 = subStr.split(",");
            for (int i = 0; i < str1.length; i++) {
                bmEntity = new BitmapBean();
                bmEntity.setX(Float.valueOf(str1[0]));
                bmEntity.setY(Float.valueOf(str1[1]));
                bmEntity.setWidth(Float.valueOf(str1[2]));
                bmEntity.setHeight(Float.valueOf(str1[3]));
            }
            list.add(bmEntity);
        }
        return list;
    }

    /**
     * Returns a new bitmap scaled by the same factor on both axes, with filtering; a
     * 100-pixel-wide bitmap at factor 0.625 becomes about 63 pixels wide. The source bitmap is
     * left as it is.
     */
    public static Bitmap smaller(Bitmap bitmap, double zoomConstant) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) zoomConstant, (float) zoomConstant);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return result;
    }

    /**
     * Measures and lays out an unattached view at its wrapped size and returns its drawing cache.
     * drawMapTags passes the result straight to smaller, which makes the bitmap handed to the map.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Rejects a point when both coordinates lie within 0.001 of Double.MIN_VALUE, which amounts to
     * 0,0, and also whenever either coordinate is zero or negative. So 31.2,121.5 passes, while
     * 0,0 or any point with a negative latitude or longitude counts as a failed fix.
     */
    public boolean isNomalGeoPoint(double latitude, double longitude) {
        boolean isNormal = true;
        if (Math.abs(latitude - Double.MIN_VALUE) < 0.001
                && Math.abs(longitude - Double.MIN_VALUE) < 0.001) {
            isNormal = false;
        }
        if (latitude <= 0 || longitude <= 0) {

            isNormal = false;
        }
        return isNormal;
    }

    /**
     * Fits the map view to the bounding box of the given staff. The first point seeds all four
     * extremes and later points widen them. Two opposite corners built from the extremes go to
     * LatLngBounds.Builder, so points 30,120 and 31,121 give a box from 30 to 31 latitude and 120
     * to 121 longitude. A null or empty list leaves the map unchanged; every Staff must carry a
     * Location.
     */
    public void justRightZoomLevel(ArrayList<Staff> points) {
        if (points == null || points.size() == 0)
            return;
        double maxLat = 0;
        double maxLng = 0;
        double minLat = 0;
        double minLng = 0;

        for (int i = 0; i < points.size(); i++) {
            Staff staff = points.get(i);
            double lat = staff.getLocation().getLat();
            double lng = staff.getLocation().getLng();
            if (i == 0) {
                minLat = lat;
                maxLat = minLat;
                minLng = lng;
                maxLng = minLng;
            }
            if (lng < minLng) {
                minLng = lng;
            }
            if (lng > maxLng) {
                maxLng = lng;
            }
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lat < minLat) {
                minLat = lat;
            }
        }

        LatLng southwest = new LatLng(maxLat, minLng);
        LatLng northeast = new LatLng(minLat, maxLng);

        LatLngBounds bounds = new LatLngBounds.Builder().include(southwest)
                .include(northeast).build();

        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));

    }

    /**
     * Input method service from the application context, used to show and hide the keyboard for
     * et_search.
     */
    private InputMethodManager imm = null;

    /**
     * 界面部分的初始化
     */
    private void initView() {
        // Both SDK listeners are created here, before onCreate hands mGeoCoderListener to the
        // GeoCoder and before any location fix can use mLocListener.
        mLocListener = new MyLocationListenner();
        mGeoCoderListener = new MyOnGetGeoCoderResultListener();

        imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // 初始化LayoutProportion
        ss = CAMApp.getInstance().getProportion();
        // 获取加载控件
        tv_load = (TextView) findViewById(R.id.progressbar_text);
        progressbar = (RelativeLayout) findViewById(R.id.baffle_plater_layout);
        ProgressBar b = (ProgressBar) findViewById(R.id.progressbar);
        Helper.setProgressFor6(b);
        mainLayout = (RelativeLayout) findViewById(R.id.rela_main);

        // 设置progressbar不可点击
        progressbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // 获取头部
        titleLayout = (RelativeLayout) findViewById(R.id.rela_main_title);

        // 获取返回键
        back = (ImageView) findViewById(R.id.mates_title_left_image);
        backLayout = (RelativeLayout) findViewById(R.id.mates_title_left_layout);

        // 获取空白页
        emptyPageLayout = (RelativeLayout) findViewById(R.id.mate_empty_layout);
        // 加载空白页
        empPage = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.body_no_data, null);
        // 获取空白页头部信息
        LinearLayout empPageHead = (LinearLayout) empPage
                .findViewById(R.id.body_no_data_height);
        // 获取空白页图片信息
        ImageView empPageIcon = (ImageView) empPage
                .findViewById(R.id.body_no_data_icon);
        // 得到空白页文字信息
        TextView empPageInfo = (TextView) empPage
                .findViewById(R.id.body_no_data_text);

        // 设置空白页头部的高度
        empPageHead.getLayoutParams().height = (ss.layoutH / 2)
                - (+ss.itemH + ss.face * 2) / 2;

        // The height set just above centres the empty-page icon vertically: half of layoutH minus
        // half of (itemH + face * 2). For example, layoutH 1000, itemH 100 and face 50 give 500 -
        // 100 = 400 pixels. The head and the icon are face * 2 wide.
        empPageHead.getLayoutParams().width = ss.face * 2;
        // 设置图片的宽高约等于未开启页的大小
        empPageIcon.getLayoutParams().height = ss.face * 2;
        empPageIcon.getLayoutParams().width = ss.face * 2;

        // 将空白页加载到内容布局中
        emptyPageLayout.addView(empPage);

        // With mates location off, the empty page shows the commu_no_chat text and onCreate skips
        // all map setup.
        if (!CAMApp.isMatesLocationOpen) {
            empPageInfo.setText(R.string.commu_no_chat);
            emptyPageLayout.setVisibility(View.VISIBLE);
        }

        // 获取搜索框页面
        searchLayout = (RelativeLayout) findViewById(R.id.rela_main_search);
        searchBgLayout = (RelativeLayout) findViewById(R.id.rela_main_search_bg);
        iv_search = (ImageView) findViewById(R.id.iv_main_search);
        et_search = (EditText) findViewById(R.id.et_main_search);
        iv_delete = (ImageView) findViewById(R.id.iv_main_delete);
        searchImg = (ImageView) findViewById(R.id.iv_main_search);
        searchBgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_search.requestFocus();
                Helper.showInputMethod(MatesMainActivity.this, et_search);
            }
        });
        // On focus, the search icon moves to the left edge with a 10-pixel margin and the text
        // field sits to its right. On losing focus, the field is centred with the icon just left
        // of it.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.setMargins(10, 0, 0, 0);
                    searchImg.setLayoutParams(lp);
                    RelativeLayout.LayoutParams lm = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lm.addRule(RelativeLayout.RIGHT_OF, R.id.iv_main_search);
                    lm.addRule(RelativeLayout.CENTER_VERTICAL);
                    et_search.setLayoutParams(lm);
                } else {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.et_main_search);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchImg.setLayoutParams(lp);
                    RelativeLayout.LayoutParams lm = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lm.addRule(RelativeLayout.CENTER_IN_PARENT);
                    et_search.setLayoutParams(lm);
                }
            }
        });

        // 地图容器
        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);

        // The map is built in code with the compass, overlook and rotate gestures, scale bar and
        // built-in zoom controls disabled; the zoomIn and zoomOut buttons replace the zoom
        // controls.
        BaiduMapOptions options = new BaiduMapOptions();
        options.compassEnabled(false);
        options.overlookingGesturesEnabled(false);
        options.rotateGesturesEnabled(false);
        options.scaleControlEnabled(false);
        options.zoomControlsEnabled(false);

        mMapView = new MapView(this, options);
        mapLayout.addView(mMapView);

        // 声明mBaiduMap
        mBaiduMap = mMapView.getMap();

        map_refresh = (ImageView) findViewById(R.id.iv_main_mates_refresh);
        me_refresh = (ImageView) findViewById(R.id.iv_main_me_refresh);
        zoomIn = (Button) findViewById(R.id.btn_main_zoomIn);
        zoomOut = (Button) findViewById(R.id.btn_main_zoomOut);

        // 给内容头部设置大小
        titleLayout.getLayoutParams().height = ss.titleLayoutH;
        Helper.setHeightAndWidth(back, ss.title_backH, ss.title_backW);

        // 搜索框布局
        searchLayout.getLayoutParams().height = ss.phonebookSearchRowH;
        searchBgLayout.getLayoutParams().height = ss.searchH;
        iv_search.getLayoutParams().width = ss.iv_search;
        iv_search.getLayoutParams().height = ss.iv_search;
        et_search.getLayoutParams().height = ss.et_searchH;

        // 地图恢复按钮
        map_refresh.getLayoutParams().height = ss.mapCheckLocBtnH;
        // Keeps a 72:76 width-to-height ratio: a height of 76 gives width 72, and 100 gives 94
        // after integer division.
        map_refresh.getLayoutParams().width = ss.mapCheckLocBtnH * 72 / 76;

        // 重定位按钮
        me_refresh.getLayoutParams().height = ss.mapCheckLocBtnH;
        me_refresh.getLayoutParams().width = ss.mapCheckLocBtnH * 72 / 76;

        zoomIn.getLayoutParams().width = ss.zoom;
        zoomIn.getLayoutParams().height = ss.zoom;
        zoomOut.getLayoutParams().width = ss.zoom;
        zoomOut.getLayoutParams().height = ss.zoom;

    }

    /**
     * Applies the privacy reply to the Staff objects it was given, changing their show-age and
     * show-telephone flags in place. With privacy 1, only staff whose ids appear in the reply's
     * staffs array change. With privacy 0, every given staff gets the same flags. Any other value,
     * or a nonzero retcode, only logs. A missing privacyitem counts as nothing hidden, so the
     * flags are set to shown.
     */
    class GetPrivacyTask extends BaseAsyncTask {
        ArrayList<Staff> staffs;

        public GetPrivacyTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
                ArrayList<Staff> staffs) {
            super(context, handler, map);
            this.staffs = staffs;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result.optInt("retcode") == 0) {
                int privacy = result.optInt("privacy", -1);
                if (privacy == 1) {
                    try {
                        JSONObject privacyItem = result
                                .optJSONObject("privacyitem");
                        boolean isHideAge = privacyItem != null && privacyItem.optBoolean("age");
                        boolean isHideTel = privacyItem != null && privacyItem
                                .optBoolean("telephone");
                        // Each listed id is compared with every staff, so 3 ids against a list of
                        // 10 staff make 30 comparisons; ids not in the list are ignored.
                        JSONArray array = result.getJSONArray("staffs");
                        for (int i = 0; i < array.length(); i++) {
                            String id = array.getString(i);
                            for (int j = 0; j < staffs.size(); j++) {
                                if (staffs.get(j).getId().equals(id)) {
                                    if (isHideAge) {
                                        staffs.get(j).setShowAge(false);
                                        Log.e("staffName", staffs.get(j)
                                                .getName());
                                    } else {
                                        staffs.get(j).setShowAge(true);
                                    }
                                    if (isHideTel) {
                                        staffs.get(j).setShowTelephone(false);
                                        Log.e("staffName", staffs.get(j)
                                                .getName());
                                    } else {
                                        staffs.get(j).setShowTelephone(true);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (privacy == 0) {
                    JSONObject privacyItem = result
                            .optJSONObject("privacyitem");
                    boolean isHideAge = privacyItem != null && privacyItem.optBoolean("age");
                    boolean isHideTel = privacyItem != null && privacyItem.optBoolean("telephone");
                    for (int i = 0; i < staffs.size(); i++) {
                        if (isHideAge) {
                            staffs.get(i).setShowAge(false);
                        } else {
                            staffs.get(i).setShowAge(true);
                        }
                        if (isHideTel) {
                            staffs.get(i).setShowTelephone(false);
                        } else {
                            staffs.get(i).setShowTelephone(true);
                        }
                    }
                } else {
                    Log.i("noprivacysetting", "无隐私项设置");
                }
            } else {
                Log.e("error", result.optString("explanation"));
            }
        }
    }

    /**
     * Posts a privacy request for the given list without a result handler; when GetPrivacyTask
     * finishes, the reply updates flags on those same Staff objects.
     */
    private void getPrivacy(ArrayList<Staff> staffs) {
        GetPrivacyTask task = new GetPrivacyTask(MatesMainActivity.this, null,
                null, staffs);
        HttpPost request = new HttpPost(
                app.getRequestUrl().req(RequestURL.Path.Privacy));
        task.execute(new HttpJson(request));
    }

    /**
     * 获取监听
     */
    private void listener() {
        // 给marker设置点击事件
        mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener(this));
        // 给放大缩小按钮设置监听
        zoomIn.setOnClickListener(new MyZoomBtnOnClickListener());
        // Both zoom buttons share one listener class, which tells them apart by view id.
        zoomOut.setOnClickListener(new MyZoomBtnOnClickListener());

        // 给刷新按钮设置监听
        map_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A colleague refresh is not a relocate. isActLoc false sends the next fix down
                // the regrouping path, and isFirstTime true makes its first grouping the new
                // defaults and refits the map.
                isActLoc = false;
                tv_load.setText("正在载入同事们最新位置信息，请稍候...");
                progressbar.setVisibility(View.VISIBLE);
                unclickable();
                RequestMatesLoaction.post(MatesMainActivity.this,
                        coworkerHandler, null);
                isFirstTime = true;
            }
        });

        me_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击定位
                clearEditSearch();
                // Clearing the search just above restores the default markers. isActLoc true then
                // makes uploadLocHander centre on the user at zoom 17 instead of regrouping.
                isActLoc = true;
                // A client is created here only if no colleague reply has made one already.
                if (mLocClient == null) {
                    try {
                        mLocClient = new LocationClient(CAMApp.getInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mLocClient.registerLocationListener(mLocListener);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);

                option.setCoorType("bd09ll");
                mLocClient.setLocOption(option);
                tv_load.setText("正在重定位，请稍候...");
                progressbar.setVisibility(View.VISIBLE);
                unclickable();
                mLocClient.start();
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

                // Regrouping happens only when the zoom has moved at least one level since the
                // last regroup. Starting from 12, a finish at 12.6 returns, while one at 13.2
                // continues and becomes the new lastZoom.
                if (Math.abs(lastZoom - mBaiduMap.getMapStatus().zoom) < 1) {
                    return;
                }
                lastZoom = mBaiduMap.getMapStatus().zoom;

                // At the zoom limits 19 and 3, only the matching button gets its disabled image;
                // neither the regroup nor the isActLoc reset happens there.
                if (mBaiduMap.getMapStatus().zoom == 19) {
                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoom_in_d);
                } else if (mBaiduMap.getMapStatus().zoom == 3) {
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoom_out_d);
                } else {
                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);
                    zoomIn.setBackgroundResource(R.drawable.mapcheck_zoomin_x);
                    zoomOut.setBackgroundResource(R.drawable.mapcheck_zoomout_x);

                    // Outside a search and a relocate, staff are regrouped for the new zoom in the
                    // background and drawn by displayTypeHandler. During a search, the results are
                    // only redrawn at the new scale.
                    if (!isActLoc && !isSearching) {
                        DisplayTypeAsyncTask asy = new DisplayTypeAsyncTask(
                                displayTypeHandler, locSucStaff, mBaiduMap
                                        .getMapStatus().zoom);
                        progressbar.setVisibility(View.VISIBLE);
                        tv_load.setText("请稍等...");
                        unclickable();
                        asy.execute(0);
                    }
                    if (isSearching) {
                        drawMapTags(result, null, mBaiduMap.getMapStatus().zoom);
                    }
                    // A status change that arrives while isActLoc is true, such as the zoom to 17
                    // after a relocate, skips the regroup; clearing the flag lets later zooms
                    // regroup again.
                    isActLoc = false;
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                // Tapping empty map closes any open marker pop-up and hides the keyboard.
                mBaiduMap.hideInfoWindow();
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });

        // 加搜索监听addChangedListener
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Keeps the soft keyboard up while the search text is being edited.
                imm.showSoftInput(et_search, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框中有内容
                if (s != null && s.length() != 0) {
                    // 进行搜索，并标注
                    String keyword = s.toString().toLowerCase();

                    iv_delete.setVisibility(View.VISIBLE);
                    // 判断搜索词的类型(0:中文、1:拼音、2:手机号、3:其他)
                    int type = new JudgeSearchType().judgeType(keyword);
                    // 进行搜素
                    SearchByType s1 = new SearchByType(locSucStaff);
                    // Each type searches locSucStaff through the indexes built in coworkerHandler:
                    // names through index4name, pinyin split by PinYin.splitConsecutiveSpell and
                    // joined with semicolons through index4phonetic, and mobile numbers directly.
                    // TYPE_OTHER runs no search, so result keeps the list from the previous
                    // search.
                    switch (type) {
                    case TYPE_CHINESE:
                        result = s1.getByName(keyword, index4name);
                        break;
                    case TYPE_PHONETIC:
                        result = s1.getByPhonetic(
                                TextUtils.join(";", PinYin.splitConsecutiveSpell(keyword)),
                                index4phonetic);
                        break;
                    case TYPE_MOBILE:
                        result = s1.getByMobile(keyword);
                        break;
                    case TYPE_OTHER:
                        break;
                    default:
                        break;
                    }
                    // isSearching stays true until the field is emptied, which makes zoom changes
                    // redraw result instead of regrouping.
                    isSearching = true;

                    // 标注结果并调整地图最佳位
                    if (result != null && result.size() != 0) {
                        // A single match is shown at zoom 17, centred on it; several matches are
                        // fitted with justRightZoomLevel. single then becomes result and people
                        // null, so marker taps index into the matches.
                        if (result.size() == 1) {
                            // 放大并移动到该点
                            mBaiduMap
                                    .setMapStatus(MapStatusUpdateFactory
                                            .zoomTo(17));
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                    .newLatLng(new LatLng(result.get(0)
                                            .getLocation().getLat(), result
                                            .get(0).getLocation().getLng())));
                        } else {
                            // 调整地图显示最佳位

                            justRightZoomLevel(result);

                        }
                        drawMapTags(result, null, mBaiduMap.getMapStatus().zoom);
                        single = null;
                        single = result;
                        getPrivacy(single);
                        people = null;
                    } else {
                        // 清除地图标注
                        mBaiduMap.clear();
                    }
                } else {
                    // 输入框中无内容
                    iv_delete.setVisibility(View.GONE);
                    if (single != null) {
                        single = null;
                    }
                    if (people != null) {
                        people = null;
                    }
                    // Emptying the field restores the default lists, drops the old matches, refits
                    // the map to all located staff and redraws the defaults. lastZoom takes the
                    // fitted zoom, so a later status-change callback at that zoom returns without
                    // regrouping.
                    single = singleDefault;
                    getPrivacy(single);
                    people = peopleDefault;
                    if (result != null) {
                        result.clear();
                    }

                    isSearching = false;

                    // 调整放大等级到“最佳”，并显示所有标注
                    justRightZoomLevel(locSucStaff);
                    lastZoom = mBaiduMap.getMapStatus().zoom;
                    drawMapTags(singleDefault, peopleDefault, mBaiduMap
                            .getMapStatus().zoom);

                }
            }
        });
    }

    /**
     * Steps the zoom one level in or out, then repeats the logic of onMapStatusChangeFinish.
     * Nothing happens when the zoom did not change, for example zooming in at the maximum.
     * Otherwise the button images are updated and markers are regrouped, or search results
     * redrawn. Because lastZoom is updated here, a status-change callback at the same zoom returns
     * without a second regroup.
     */
    private class MyZoomBtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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
                    DisplayTypeAsyncTask asy = new DisplayTypeAsyncTask(
                            displayTypeHandler, locSucStaff, mBaiduMap
                                    .getMapStatus().zoom);
                    progressbar.setVisibility(View.VISIBLE);
                    tv_load.setText("请稍等...");
                    unclickable();
                    asy.execute(0);
                }
                if (isSearching) {
                    drawMapTags(result, null, mBaiduMap.getMapStatus().zoom);
                }
            }
        }
    }

    /**
     * 定义marker点击的监听类
     */
    private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
        private View popView_single = null;
        private View popView_people = null;
        private Context mContext;
        private ImageWorker mImageWorker;

        /**
         * Uses the shared avatar loader, with face18 as the placeholder image for photos in the
         * pop-ups.
         */
        public MyOnMarkerClickListener(Context context) {
            mContext = context;
            mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
            mImageWorker.restore();
            if (mImageWorker == null) {
                mImageWorker = ImageWorker
                        .getInstance(CAMApp.getInstance());
            }
            mImageWorker.setIsThumb(true);
            mImageWorker.setImageFadeIn(false);
            mImageWorker.setLoadingImage(R.drawable.face18);
        }

        /**
         * Reads the tapped marker's z-index using the numbering from drawMapTags. Below
         * single.size() it indexes one person; otherwise the index minus single.size() picks a
         * group, so with 5 single markers z-index 7 opens people.get(2). The map pans to the point
         * and the InfoWindow appears 500 ms later, lifted yOffset pixels above it.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {

            // 取得该点击content所对应的人员单人数组的id
            int n = marker.getZIndex();

            if (n < single.size()) {

                Staff myStaff = single.get(n);
                popView_single = drawPopOfSingle(myStaff);
                // 在地图上显示面板
                LatLng ll = new LatLng(myStaff.getLocation().getLat(), myStaff
                        .getLocation().getLng());

                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newLatLng(ll));
                // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量

                final InfoWindow sInfoWindow = new InfoWindow(popView_single,
                        ll, -yOffset);
                // 显示InfoWindow
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBaiduMap.showInfoWindow(sInfoWindow);
                    }
                }, 500);
            } else {
                // With no groups, a z-index past the single list has nothing to show, so no window
                // opens.
                if (people == null || people.size() == 0) {
                    return false;
                }
                // 取得单个多人数组
                final ArrayList<Staff> similar = people.get(n - single.size());
                popView_people = drawPopViewOfPeople(similar);
                // 在地图上显示面板
                LatLng ll = new LatLng(similar.get(0).getLocation().getLat(),
                        similar.get(0).getLocation().getLng());
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newLatLng(ll));
                // 为弹出的InfoWindow添加点击事件
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    // Tapping the group window opens LocDetailActivity with the ids of every
                    // member, not only the four avatars shown, under peoplelist, and closes the
                    // window.
                    public void onInfoWindowClick() {
                        Intent intent = new Intent(mContext,
                                LocDetailActivity.class);
                        ArrayList<String> staffIdList = new ArrayList<String>();
                        for (int i = 0; i < similar.size(); i++) {
                            staffIdList.add(similar.get(i).getId());
                        }
                        intent.putExtra("peoplelist", staffIdList);
                        mContext.startActivity(intent);
                        mBaiduMap.hideInfoWindow();// 隐藏InfoWindow
                    }
                };

                // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
                final InfoWindow pInfoWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(popView_people), ll,
                        -yOffset, listener);

                // 显示InfoWindow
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
         * 动态创建单个人员的pop面板
         */
        private View drawPopOfSingle(final Staff staff) {
            // Builds the pop-up for one person: the avatar, the full name capped at 30% of screen
            // width, the last update time and the address. SMS, call and chat actions appear only
            // when the phonebook feature is on; otherwise the action row is hidden and the body
            // loses its click listener.
            popView_single = LayoutInflater.from(mContext).inflate(
                    R.layout.popview_single, null);
            LinearLayout mainLayout = (LinearLayout) popView_single
                    .findViewById(R.id.rela_popview_single);
            CircleTextImageView image = (CircleTextImageView) popView_single
                    .findViewById(R.id.iv_popview_single_face);
            TextView tv_name = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_name);
            TextView tv_date = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_date);
            TextView tv_addr = (TextView) popView_single
                    .findViewById(R.id.tv_popview_single_addr);
            LinearLayout SingleLayout = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_layout);
            LinearLayout wechat = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_wechat);
            LinearLayout phone = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_dial);
            LinearLayout message = (LinearLayout) popView_single
                    .findViewById(R.id.line_popview_single_sms);
            ImageView wechatImage = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_wechat);
            ImageView dialImage = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_dial);
            ImageView smsImage = (ImageView) popView_single
                    .findViewById(R.id.iv_popview_single_sms);

            image.getLayoutParams().width = ss.popview_face;
            image.getLayoutParams().height = ss.popview_face;
            wechatImage.getLayoutParams().width = ss.popview_image * 2;
            wechatImage.getLayoutParams().height = (int) (ss.popview_image * 0.853);
            dialImage.getLayoutParams().width = ss.popview_image * 2;
            dialImage.getLayoutParams().height = (int) (ss.popview_image * 0.853);
            smsImage.getLayoutParams().width = ss.popview_image * 2;
            smsImage.getLayoutParams().height = (int) (ss.popview_image * 0.853);

            String tvName;
            if (staff.getName().length() > 2) {
                tvName = staff.getName()
                        .substring(staff.getName().length() - 2);
            } else {
                tvName = staff.getName();
            }
            if (staff != null) {
                AvatarImage avatarImage = staff.getIconCustom();
                if (avatarImage != null) {
                    // Type 0 uses the first palette colour with initials, type 1 the palette
                    // colour numbered by the avatar name, and type 2 the stored photo. A missing
                    // avatar falls back to chat_default_head, and other types leave the view as
                    // inflated.
                    switch (avatarImage.getType()) {
                    // 默认头像
                    case 0:
                        image.setFillColorResource(CAMApp.osFaceImg[0]);
                        image.setText(tvName);
                        image.setTextColor(0xFFFFFFFF);
                        break;
                    // 头像图片
                    case 1:
                        image.setText(tvName);
                        image.setFillColorResource(CAMApp.osFaceImg[Integer
                                .valueOf(avatarImage.getName()) - 1]);
                        image.setImageDrawable(null);
                        image.setTextColor(0xFFFFFFFF);
                        break;
                    // 拍摄的照片
                    case 2:
                        setHeadImage(staff, image, avatarImage, 0, staff.getId());
                        break;
                    default:
                        break;
                    }
                } else {
                    image.setImageResource(R.drawable.chat_default_head);
                }
                tv_name.setText(staff.getName().toString());
                tv_name.setMaxWidth((int) (ss.screenW * 0.3));
                tv_date.setText(transferLongToDate(staff.getLocation()
                        .getUpdatetime()));
                tv_addr.setText(staff.getLocation().getAddress());
            }

            SingleLayout.getLayoutParams().width = ss.popview_image * 6;
            if (CAMApp.isPhonebookOpen) {
                // 主体点击
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // 短信点击
                message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Call and SMS are refused with a toast only when
                        // JudgePrivacyValue.isContainId returns 1 for the id and app.isShowTel is
                        // true; in every other case the staff's default mobile number is used.
                        if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
                            if (app.isShowTel) {
                                Toast.makeText(MatesMainActivity.this,
                                        staff.getName() + "手机号已设为隐私",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                sendSMS(staff.getDefaultMobile());
                            }
                        } else {
                            sendSMS(staff.getDefaultMobile());
                        }
                    }
                });
                // 拨打电话点击
                phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (JudgePrivacyValue.isContainId(staff.getId()) == 1) {
                            if (app.isShowTel) {
                                Toast.makeText(MatesMainActivity.this,
                                        staff.getName() + "手机号已设为隐私",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                CellPhoneApplication.takeCall(
                                        MatesMainActivity.this,
                                        staff.getDefaultMobile());
                            }
                        } else {
                            CellPhoneApplication.takeCall(
                                    MatesMainActivity.this,
                                    staff.getDefaultMobile());
                        }
                    }
                });
                // 微信点击
                if (!CAMApp.isChatOpen) {
                    wechat.setVisibility(View.GONE);
                }
                // The chat action is hidden when chat is off but keeps its listener. It opens
                // ChatActivity for another staff member with back_type 4 and receive_type 1,
                // sliding in from the left; tapping one's own marker shows a toast instead.
                wechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (staff != null
                                && !StringUtil.isEmpty(staff.getId())) {
                            if (!staff.getId().equals(
                                    CAMApp.getInstance().getSelfId())) {
                                Intent it = new Intent(mContext,
                                        ChatActivity.class);
                                it.putExtra("back_type", 4);
                                it.putExtra("user", staff.getId());
                                it.putExtra("receive_type", 1);
                                it.putExtra("user_name", GetUserUtil
                                        .getStaffName(CAMApp.getInstance()
                                                .getTenant(), staff.getId()));
                                mContext.startActivity(it);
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
                mainLayout.setOnClickListener(null);
                SingleLayout.setVisibility(View.GONE);
            }
            return popView_single;
        }

        /**
         * Opens an SMS composer addressed to the given value through an smsto: URI with
         * ACTION_SENDTO; when no app handles the intent, a toast is shown instead.
         */
        public void sendSMS(String smsBody) {
            Uri smsToUri = Uri.parse("smsto:" + smsBody);
            // 创建intent；
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                    smsToUri);
            // 手机启动
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                T.showShort(mContext, "没找到分享的应用");
            }
        }

        /**
         * 设置头像
         */
        private void setHeadImage(Staff staff, CircleTextImageView img,
                AvatarImage avatarImage, int i, String staffID) {
            // Pop-up variant of the outer setHeadImage. Here the file id is optional. A parsed
            // upload time of 0 shows initials on the first palette colour, and any other time
            // clears the text and passes the view to mImageWorker.loadImage with the staff id. An
            // empty file name shows initials over a background colour.
            String fileName = avatarImage.getName();
            int indexOf;
            String tvName;
            if (staff.getName().length() > 2) {
                tvName = staff.getName()
                        .substring(staff.getName().length() - 2);
            } else {
                tvName = staff.getName();
            }
            if (!StringUtil.isEmpty(fileName)) {
                indexOf = fileName.indexOf(".");
                PicInfo pic = new PicInfo();
                pic.setPicName(fileName);
                if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                    pic.setFileId(avatarImage.getFileId());
                }
                try {
                    if (indexOf == -1) {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, fileName.length())));
                    } else {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, indexOf)));
                    }
                } catch (Exception e) {
                }
                if (pic.getUploadTime() == 0) {
                    img.setFillColorResource(CAMApp.osFaceImg[0]);
                    img.setText(tvName);
                    img.setImageDrawable(null);
                } else {
                    img.setText("");
                    pic.setStaffID(staffID);
                    mImageWorker.loadImage(i, pic, img, null, "small", null, 5);
                }
            } else {
                img.setBackgroundColor(CAMApp.osFaceImg[0]);
                img.setText(tvName);
                img.setImageDrawable(null);
            }

        }

        /**
         * 动态创建人群的pop面板(多组选择)
         */
        private View drawPopViewOfPeople(final ArrayList<Staff> people) {
            // Builds the group pop-up: a combined image of at most the first four members, a line
            // with the full member count, and the first non-null address found among all members.
            popView_people = LayoutInflater.from(MatesMainActivity.this)
                    .inflate(R.layout.popview_people, null);
            LinearLayout mainLayout = (LinearLayout) popView_people
                    .findViewById(R.id.line_popview_people);

            ImageView face = (ImageView) popView_people
                    .findViewById(R.id.iv_popView_people_face);
            LinearLayout layout = (LinearLayout) popView_people
                    .findViewById(R.id.line_popView_people_right);
            TextView tv_details = (TextView) popView_people
                    .findViewById(R.id.tv_popView_people_details);
            TextView tv_addr = (TextView) popView_people
                    .findViewById(R.id.tv_popView_people_addr);

            face.getLayoutParams().width = ss.popview_face;
            face.getLayoutParams().height = ss.popview_face;
            Bitmap bm = null;
            List<Bitmap> bms = new ArrayList<Bitmap>();
            List<Staff> list = people;
            if (people.size() > 4) {
                // subList is a view of the first four members, and the slot layout is read for
                // that same count.
                list = people.subList(0, 4);
                bitmapBeans = getBitmapEntitys(4);
            } else {
                bitmapBeans = getBitmapEntitys(people.size());
            }

            for (int i = 0; i < list.size(); i++) {
                View view = LayoutInflater.from(MatesMainActivity.this)
                        .inflate(R.layout.header_img, null);
                Staff staff = list.get(i);
                AvatarImage avatarImage = staff.getIconCustom();

                PicInfo pic = new PicInfo();
                String fileName = avatarImage.getName();
                int indexOf = fileName.indexOf(".");
                pic.setPicName(fileName);
                try {
                    if (indexOf == -1) {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, fileName.length())));
                    } else {
                        pic.setUploadTime(Long.valueOf(fileName.substring(
                                fileName.indexOf("_") + 1, indexOf)));
                    }
                } catch (Exception e) {
                }

                // Avatars follow the rules used in drawMapTags, except that type 1 initials
                // thumbnails skip rounding here and other types add null.
                if (avatarImage.getType() == 1) {
                    String name = staff.getName();
                    if (name.length() > 2) {
                        name = name.substring(name.length() - 2);
                    }
                    bm = ThumbnailUtils.extractThumbnail(getViewBitmap(view,
                            name, CAMApp.osFaceImg[Integer
                                    .valueOf(avatarImage.getName()) - 1]),
                            (int) bitmapBeans.get(0).getWidth(),
                            (int) bitmapBeans.get(0).getWidth());
                } else if (avatarImage.getType() == 2) {
                    if (pic.getUploadTime() == 1) {
                        bm = BitmapUtils
                                .GetRoundedCornerBitmap(ThumbnailUtils
                                        .extractThumbnail(BitmapUtils
                                                .getScaleBitmap(getResources(),
                                                        R.drawable.face18),
                                                (int) bitmapBeans.get(0)
                                                        .getWidth(),
                                                (int) bitmapBeans.get(0)
                                                        .getWidth()));
                    } else {
                        pic.setStaffID(people.get(i).getId());
                        bm = BitmapUtils.GetRoundedCornerBitmap(ThumbnailUtils
                                .extractThumbnail(mImageWorker.loadImage(i, pic,
                                        null, "small", null, 5), (int) bitmapBeans
                                        .get(0).getWidth(),
                                        (int) bitmapBeans.get(0).getWidth()));
                    }
                } else {
                    bm = null;
                }

                bms.add(bm);
            }

            Bitmap[] groupBms = bms.toArray(new Bitmap[list.size()]);
            Bitmap resultb = BitmapUtils.getCombineBitmaps(bitmapBeans,
                    groupBms);
            face.setImageBitmap(resultb);
            // Shows the full member count, e.g. 6 for a group of six, although at most four
            // avatars are drawn.
            tv_details.setText("点击查看多人详情" + "(" + people.size() + "人)");

            for (int j = 0; j < people.size(); j++) {
                if (people.get(j).getLocation().getAddress() != null) {
                    tv_addr.setText(people.get(j).getLocation().getAddress());
                    break;
                }
            }
            return popView_people;
        }

        // 时间转换
        private String transferLongToDate(Long millSec) {
            // Formats epoch milliseconds with the pattern yyyy-MM-dd HH:mm in the device's default
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(millSec);
            return sdf.format(date);
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Handles each fix on the UI thread because it touches views and fields shared with the
         * handlers. The client is stopped at the first fix, so each start produces at most one fix
         * here. A valid point with a readable address is uploaded at once; a valid point without
         * one is reverse-geocoded first. An invalid point ends the chain, regrouping colleagues
         * after an automatic fix or showing LOC_UPDATE_FAIL after a relocate.
         */
        @Override
        public void onReceiveLocation(final BDLocation location) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (location == null || mMapView == null) {
                        return;
                    }
                    mBdLocation = location;
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }
                    String address = location.getAddrStr();
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();

                    if (isNomalGeoPoint(lat, lng)) {
                        uLoc = new Location();
                        uLoc.setLat(lat);
                        uLoc.setLng(lng);
                        if (address != null
                                && !MessyCodeCheck.isMessyCode(address)) {
                            // Full-width and ASCII commas are both removed from the address before
                            // it is stored and uploaded.
                            address = address.replaceAll("，", "");
                            address = address.replaceAll(",", "");
                            uLoc.setAddress(address);
                            unclickable();
                            RequestUplaodMyLoc.post(MatesMainActivity.this,
                                    uploadLocHander, lng, lat, address, null);
                        } else {
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                    .location(new LatLng(lat, lng)));
                        }
                    } else {
                        progressbar.setVisibility(View.GONE);
                        clickable();
                        if (isActLoc) {
                            T.showShort(MatesMainActivity.this,
                                    LOC_UPDATE_FAIL);
                        } else {
                            try {
                                if (mBaiduMap != null) {
                                    DisplayTypeAsyncTask asy = new DisplayTypeAsyncTask(
                                            displayTypeHandler, locSucStaff,
                                            mBaiduMap.getMapStatus().zoom);
                                    asy.execute(0);
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            });
        }
    }

    private class MyOnGetGeoCoderResultListener implements
            OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Only an error-free result replaces currAddr; otherwise the last good address, or the
            // initial placeholder, remains.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                currAddr = result.getAddress();
            }
            // A usable address is uploaded with the coordinates of the fix that started the
            // lookup, kept in mBdLocation. Otherwise an automatic fix still fits and regroups the
            // colleague markers without the user's position, and a relocate ends with
            // LOC_UPDATE_FAIL.
            if (currAddr != null
                    && !MessyCodeCheck.isMessyCode(currAddr)
                    && !currAddr.equals("未获取到地址")) {
                uLoc.setAddress(currAddr);
                RequestUplaodMyLoc.post(MatesMainActivity.this, uploadLocHander,
                        mBdLocation.getLongitude(), mBdLocation.getLatitude(),
                        currAddr, null);
            } else {
                if (!isActLoc) {
                    justRightZoomLevel(locSucStaff);
                    try {
                        if (mBaiduMap != null) {
                            DisplayTypeAsyncTask asy = new DisplayTypeAsyncTask(
                                    displayTypeHandler, locSucStaff, mBaiduMap
                                            .getMapStatus().zoom);
                            asy.execute(0);
                        }
                    } catch (Throwable e) {
                    }
                } else {
                    progressbar.setVisibility(View.GONE);
                    clickable();
                    T.showShort(MatesMainActivity.this, LOC_UPDATE_FAIL);
                }
            }
        }

    }

    /**
     * Acts only when the field has text; emptying it runs afterTextChanged, which restores the
     * default markers and ends search mode.
     */
    private void clearEditSearch() {
        if (et_search != null
                && !StringUtil.isEmpty(et_search.getText().toString())) {
            et_search.setText("");
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        }
    }

    /**
     * Called from onPause and onDestroy; errors from stopping the client are ignored so teardown
     * continues.
     */
    private void stopLoc() {
        try {
            if (mLocClient != null) {
                mLocClient.stop();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Back hides the keyboard and finishes at once, consuming the key; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Blocks only the colleague refresh and relocate buttons, so a new request cannot start while
     * one is in progress; clickable undoes this once the work finishes.
     */
    private void unclickable() {
        map_refresh.setClickable(false);
        me_refresh.setClickable(false);
    }

    private void clickable() {
        map_refresh.setClickable(true);
        me_refresh.setClickable(true);
    }

    /**
     * Avatar loader configured in onCreate and used by drawMapTags and the outer setHeadImage; the
     * marker-click listener keeps its own reference.
     */
    private ImageWorker mImageWorker;
}
