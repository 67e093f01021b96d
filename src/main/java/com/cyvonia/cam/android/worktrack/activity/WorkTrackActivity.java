/*
 * Loads one staff member's work track for a chosen day and shows it either as map markers with a
 * driving route or as a list, while also keeping a marker at the device's own location. onResume
 * calls query, which sends the staff id and date to QueryTrackTask. queryHandler copies the
 * returned track and check lists into shared fields, then initRoute draws them or the adapter
 * redraws the list. Check records become route nodes for RoutePlanSearch, whose answer arrives in
 * onGetDrivingRouteResult. The selectStaff and date fields hold the filter; in manager mode
 * (CAMApp.isMR) changes wait for Submit, otherwise a new date reloads at once.
 */
package com.cyvonia.cam.android.worktrack.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customervisit.task.RequestVisitList;
import com.cyvonia.cam.android.evaluatestaff.task.EnableStaffTask;
import com.cyvonia.cam.android.mission.task.MissionListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.worktrack.adapter.WorkTrackAdapter;
import com.cyvonia.cam.android.worktrack.bean.CheckModul;
import com.cyvonia.cam.android.worktrack.bean.MapPoint;
import com.cyvonia.cam.android.worktrack.bean.TrackBean;
import com.cyvonia.cam.android.worktrack.task.QueryTrackTask;
import com.cyvonia.cam.android.worktrack.utils.DrivingRouteOverlay;
import com.cyvonia.cam.android.worktrack.utils.WorkTrackUtils;
import com.cyvonia.cam.android.worktrack.view.TrackOverLay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 工作轨迹
 */
public class WorkTrackActivity extends BaseWatcherActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
	/**
	 * Values for page; page starts at 0, so the map tab is the first view and queryHandler draws
	 * results on the map until switchTime runs.
	 */
	private final int PAGE_OF_MAP = 0; // 标记返回时所进的页
	private final int PAGE_OF_TIME = 1;
	private RelativeLayout mapBody;// 地图容器
	/**
	 * Bundle key under which each track marker carries its MapPoint; MarkOnclick reads it back to
	 * build the info window.
	 */
	private final String MARK_KEY = "track";
	private CAMApp app;
	private RelativeLayout mapLay; // 地图标签布局
	private RelativeLayout timeLay; // 时间标签布局
	private RelativeLayout backLay; // 返回
	private RelativeLayout mapTag; // 地图标签底色
	private RelativeLayout timeTag; // 时间标签底色
	private RelativeLayout titleLay;
	private LayoutProportion lp; // 比例计算
	private TextView backTv; // 返回文字
	private TextView msgTv; // 显示信息
	private ImageView backImg; // 返回的箭头
	private RelativeLayout nodataLay; // 没有内容的布局
	private ImageView nodataImg; // 没有内容
	private ImageView filterImg; // 筛选
	/**
	 * Day to query, in epoch milliseconds; it starts at the current time and is replaced from the
	 * date dialog; query sends it and setTopValue prints it.
	 */
	private long date; // 保存的时间
	private String backStr; // 跳入调用此页面时的页面标题
	private DatePickerDialog dateDialog;
	/**
	 * Set by the dialog's negative button so that the next onDateSet call is ignored and the flag
	 * is reset.
	 */
	private boolean cancel;
	/**
	 * Set in onActivityResult after a staff member is picked so onResume skips one automatic
	 * query; the new staff's track loads only on Submit.
	 */
	private boolean staffPicked; // 刚从选人页面返回

	private View popupWindowLay; // 筛选
	private RelativeLayout pwStaffLay; // 选人
	private RelativeLayout pwTimeLay; // 时间
	private RelativeLayout pwButtonLay; // 按钮

	private TextView pwStaffTv; // 选人内容
	private TextView pwTimeTv; // 时间内容
	private ImageView pwStaffEnter; // 右指向标
	private Button pwResetBtn; // 重置
	private Button pwSubmitBtn; // 提交
	private PopupWindow popupWindow;
	private RelativeLayout popupWindowBlank; // popupWindow外侧空白
	private RelativeLayout bafflerLay; // 遮罩
	// 数据
	private Staff selectStaff; // 选中的员工

	private XListView listView; // 目标列表

	/**
	 * Receives the picked day from showDate as a zero-padded year-month-day string, shows it in
	 * the popup and stores it in date through ApplyUtil.getLongDate. In manager mode only the
	 * popup text and date change and the query waits for Submit; otherwise the overlay, the title
	 * and the track reload immediately.
	 */
	Handler dateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String str = (String) msg.obj;
			pwTimeTv.setText(str.trim());
			pwTimeTv.setTextColor(Color.rgb(0x44, 0x44, 0x44));

			date = ApplyUtil.getLongDate(str);
			if (!CAMApp.isMR) {
				bafflerLay.setVisibility(View.VISIBLE);
				setTopValue();
				query(true);
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Ids of the staff the user manages, filled by StaffHandler; null means no reply yet and empty
	 * means none, and the staff row checks both cases before opening the picker.
	 */
	private ArrayList<String> staIdList;
	/**
	 * Id-to-Staff lookup built from staIdList and handed to SelectStaffActivity through
	 * app.setManagerStaffMap.
	 */
	private HashMap<String, Staff> staffMap = null;


	private MapView mMapView;
	private BaiduMap baiduMap = null;
	private OverlayOptions ooA;
	private LocationListener mListener = null;
	/**
	 * Static, so one LocationClient is shared across instances of this screen; created in
	 * initLocation and stopped in setLocInfo after the first usable fix and again in onDestroy.
	 */
	private static LocationClient position;
	private Animation operatingAnim = null;

	// 覆盖物弹窗
	private BitmapDescriptor dingweiBitmap;
	/**
	 * Current own-location marker; setDingweiMark removes it and adds a new one on each fix
	 * instead of moving it.
	 */
	private Marker dingweiMarker;
	private View mPopOverlay = null;
	private InfoWindow dingweiWindow;
	/**
	 * Whether the location info window is showing; the location marker's click listener toggles it
	 * and setLocInfo sets it back to true.
	 */
	private boolean show = true;
	private TrackOverLay trackOverlay = null;
	// 路线规划
	// 引入检索对象
	private RoutePlanSearch mSearch = null;
	private DrivingRouteResult nowResultdrive = null;
	private RouteLine route = null;
	boolean useDefaultIcon = false;
	private DrivingRouteOverlay DROverlay;
	/**
	 * First and last MapPoint of the filtered track, set by setMapPoint and passed to
	 * MyDrivingRouteOverlay when a route comes back.
	 */
	private MapPoint startTrack;
	private MapPoint endTrack;

	private ChatLocation chatLocation;
	/**
	 * Check records from the last query; setNewPlanNode uses them as route nodes, with the first
	 * as start, the last as end and any others as pass-by points.
	 */
	private ArrayList<CheckModul> checkList;
	/**
	 * The adapter holds this same list instance, so queryHandler refills it with clear and addAll
	 * rather than assigning a new list.
	 */
	private ArrayList<TrackBean> trackList;
	private WorkTrackAdapter adapter;
	/**
	 * Current tab, PAGE_OF_MAP or PAGE_OF_TIME; queryHandler uses it to decide between drawing the
	 * map and refreshing the list.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle arg0) {
		// The no-title feature must be requested before setContentView, or the window rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		CheckHitUtil.initSystemBar(this);
		super.onCreate(arg0);
		setContentView(R.layout.activity_work_track);
		app = (CAMApp) getApplication();
		lp = app.getProportion();
		// The signed-in staff member is the default filter until someone else is picked.
		selectStaff = app.getSelfStaff();
		date = System.currentTimeMillis();
		checkList = new ArrayList<CheckModul>();

		backStr = getIntent().getStringExtra("back");

		// Order matters here: views must exist before setTopValue writes msgTv, the map must exist
		// before initOverLay and initLocation use baiduMap, and the popup views must be inflated
		// before initEvent attaches listeners to them.
		initView(); // 初始化视图
		setTopValue(); // 对页面上方内容赋值
		initMap(); // 初始化地图
		initOverLay();// 初始化标识层
		initLocation(); // 初始化定位
		initListview();
		initpPopupWindow(); // 初始化筛选的popupwindow
		initEvent(); // 控件点击事件
		initParams(); // 右上角的筛选的icon
		// Starts the visit and mission sync; the track query itself is left to onResume.
		update();
		// Managers also fetch the staff they manage so the staff row in the filter popup can open
		// the picker.
		if (CAMApp.isMR) {
			queryManagerStaff();
		}
	}

	@Override
	protected void onResume() {

		// The first track query happens here rather than in onCreate, so it also repeats each time
		// the screen comes back to the foreground, except right after the staff picker returns.
		if (staffPicked) {
			staffPicked = false;
		} else {
			query(true);
		}
		super.onResume();
		// The MapView has to receive the activity's resume and pause calls so it can run and
		// suspend its rendering.
		mMapView.onResume();

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	private void queryManagerStaff() {
		// StaffHandler receives the managed staff ids when the task answers.
		EnableStaffTask task = new EnableStaffTask(this, new StaffHandler(), null);
		task.exe();
	};

	/**
	 * Sends visit-list and mission-list sync requests, each with the version stored for the
	 * current tenant, and passes null callbacks, so nothing on this screen waits for them.
	 */
	public void update() {

		final long visitVersion = CAMApp.getInstance().getSpVisitVersionUtil(CAMApp.getInstance().getTenant()).getVersion();
		RequestVisitList.post(this, visitVersion, null);

		// MissionListTask任务列表同步
		final long version = CAMApp.getInstance().getSpMissionVersionUtil(CAMApp.getInstance().getTenant()).getVersion();
		new MissionListTask(this, null, null).exe(version);

	}

	/** 对页面上方内容赋值 */
	private void setTopValue() {
		// The title is the formatted date, a space and the staff name when a staff member is
		// selected, followed by the fixed work-track suffix; without a staff the space and name
		// are left out.
		String dateStr = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(date));
		String staffStr = "";
		if (selectStaff != null) {
			staffStr = dateStr + " " + selectStaff.getName();
		} else {
			staffStr = dateStr;
		}
		staffStr += "工作轨迹";
		msgTv.setText(staffStr);
	}

	/** 画路线，分发数据 */
	private void initRoute() {
		// Only records of type 0, and records of type 4 whose coordinates pass Helper.isLocFailed,
		// are drawn; other types stay in trackList for the list tab only.
		ArrayList<TrackBean> list = new ArrayList<TrackBean>();
		if (trackList != null && trackList.size() > 0) {
			for (int i = 0; i < trackList.size(); i++) {
				TrackBean bean = trackList.get(i);
				if (bean.getType() == 0) {
					list.add(bean);
				}
				if (bean.getType() == 4) {
					if (!Helper.isLocFailed(bean.getLat(), bean.getLng())) {
						list.add(bean);
					}
				}
			}
			// With nothing drawable the map stays as queryHandler cleared it. The route search
			// starts only when check records exist, so without them only the middle markers from
			// setMapPoint appear.
			if (list.size() > 0) {
				ArrayList<MapPoint> mapPonits = WorkTrackUtils.getMapPoint(list);
				setMapPoint(mapPonits);
				if (checkList.size() > 0) {
					setNewPlanNode(mapPonits);
				}
			}
		}
	}

	/**
	 * 重新设置所有节点,检索路线
	 * 
	 * @param list
	 */
	private void setNewPlanNode(ArrayList<MapPoint> list) {
		DrivingRoutePlanOption planOption = new DrivingRoutePlanOption();
		PlanNode sNode = null;
		PlanNode tNode = null;
		List<PlanNode> wayNodes = new ArrayList<PlanNode>();
		CheckModul startModul = null;
		PlanNode n;

		// Trace with four checks: index 0 is the start, 1 and 2 become pass-by nodes, and 3 is the
		// end. With two checks index 1 is the end; with one there is no end, and the single-marker
		// branch below runs.
		for (int i = 0; i < checkList.size(); i++) {
			CheckModul obj = checkList.get(i);
			n = PlanNode.withLocation(new LatLng(obj.getLat(), obj.getLng()));

			LatLng point = new LatLng(obj.getLat(), obj.getLng());
			if (i == 0) {// 起点
				startModul = obj;
				sNode = n;
			} else if (checkList.size() > 2) {// 超过两个点 第一节和最后段分离
				if (i == checkList.size() - 1) {// 当前最后一点
					tNode = n;
				} else {
					wayNodes.add(n);
				}
			} else { // 两个点的终点，绘制
				tNode = n;
			}
		}

		// The branch depends on the number of track points, not checks: two or more try a route or
		// a start marker, exactly one gets a lone marker, and zero does nothing.
		if (list.size() > 1) {

			if (sNode != null) { // 定位
				planOption.from(sNode);
				if (wayNodes.size() > 0) { // 途经点
					planOption.passBy(wayNodes);
				}
				if (tNode != null) { // 自动绘制路线
					planOption.to(tNode);
					// The search is asynchronous; its route arrives in onGetDrivingRouteResult,
					// which draws it.
					mSearch.drivingSearch(planOption);
				} else { // 只有起点绘制
					// With only one check the marker sits on the first track point, not on the
					// check, and its icon follows the check's type.
					MapPoint tmp = list.get(0);
					LatLng ll = new LatLng(tmp.getLat(), tmp.getLng());
					Bundle bundle = new Bundle();
					bundle.putSerializable(MARK_KEY, tmp);
					// 构建MarkerOption，用于在地图上添加Marker
					if (startModul.getType() == 0) {
						normalBitmap = BitmapDescriptorFactory.fromAssetWithDpi("Icon_start.png");
					} else {
						normalBitmap = BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.checklist_locationview_stop)));
					}
					OverlayOptions option = new MarkerOptions().position(ll).icon(normalBitmap).extraInfo(bundle).zIndex(10).draggable(true);
					baiduMap.addOverlay(option);
					// 更新地图的位置
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
					baiduMap.animateMapStatus(msu);
				}
			}

		} else if (list.size() == 1) {// 设置唯一的定位
			MapPoint tmp = list.get(0);
			LatLng ll = new LatLng(tmp.getLat(), tmp.getLng());
			Bundle bundle = new Bundle();
			bundle.putSerializable(MARK_KEY, tmp);
			// The icon depends on the point's type and its first/end flags: a point flagged both
			// first and end gets the plain map mark; otherwise type 101 gets the end icon and
			// other types get the start icon.
			if (tmp.getType() == 101) {
				if (tmp.isFirst() && tmp.isEnd()) {
					normalBitmap = BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.worktrack_map_mark)));
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(ll).icon(normalBitmap).extraInfo(bundle).zIndex(10).draggable(true);
					baiduMap.addOverlay(option);
				} else {
					normalBitmap = BitmapDescriptorFactory.fromAssetWithDpi("Icon_end.png");
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(ll).icon(normalBitmap).extraInfo(bundle).zIndex(10).draggable(true);
					baiduMap.addOverlay(option);
				}

			} else {
				if (tmp.isFirst() && tmp.isEnd()) {
					normalBitmap = BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.worktrack_map_mark)));
					OverlayOptions option = new MarkerOptions().position(ll).icon(normalBitmap).extraInfo(bundle).zIndex(10).draggable(true);
					baiduMap.addOverlay(option);
				} else {
					normalBitmap = BitmapDescriptorFactory.fromAssetWithDpi("Icon_start.png");
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(ll).icon(normalBitmap).extraInfo(bundle).zIndex(10).draggable(true);

					baiduMap.addOverlay(option);
				}
			}
			// 更新地图的位置
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
			// Centers on the lone point without changing the zoom.
			baiduMap.animateMapStatus(msu);
		}

	}

	/** 存放key，绘制地图上的点 */
	private void setMapPoint(ArrayList<MapPoint> list) {
		// Splits the points the same way setNewPlanNode splits checks: the first goes to
		// startTrack, the last to endTrack when there are at least two, and only the points in
		// between get markers here, all with icon kind 1. With a single point only startTrack
		// changes.
		for (int i = 0; i < list.size(); i++) {
			MapPoint obj = list.get(i);
			PlanNode n = PlanNode.withLocation(new LatLng(obj.getLat(), obj.getLng()));
			LatLng point = new LatLng(obj.getLat(), obj.getLng());
			if (i == 0) {
				startTrack = obj;
			} else if (list.size() > 2) {// 超过两个点 第一节和最后段分离
				if (i == list.size() - 1) {// 当前最后一点
					endTrack = obj;
				} else {
					setOverLay(obj, point, 1);
				}
			} else {// 两个点
				endTrack = obj;
			}
		}
	}

	/** 设置轨迹点标识，图标随地图缩放级别缩放 */
	private void setOverLay(MapPoint obj, LatLng point, int type) {
		// The icon is decoded at full size and scaled by (zoom - 2) / 17, so at the initial zoom
		// of 16 it is drawn at 14/17, about 0.82 of its size. The scale uses the zoom at drawing
		// time, so markers already placed keep their size when the user zooms.
		Bitmap bm = null;
		if (type == 0) {
			bm = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.checklist_locationview_checkin));
			bm = smaller(bm, (baiduMap.getMapStatus().zoom - 2) / 17);
		} else if (type == 1) {
			bm = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.checklist_locationview_checkout));
			bm = smaller(bm, (baiduMap.getMapStatus().zoom - 2) / 17);
		} else {
			bm = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.checklist_locationview_check_x));
			bm = smaller(bm, (baiduMap.getMapStatus().zoom - 2) / 17);
		}
		normalBitmap = BitmapDescriptorFactory.fromBitmap(bm);
		Bundle bundle = new Bundle();
		bundle.putSerializable(MARK_KEY, obj);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(normalBitmap).anchor(0.5f, 0.5f).extraInfo(bundle).zIndex(9).draggable(true);
		baiduMap.addOverlay(option);
	}

	/**
	 * 百度地图图标缩放
	 * 
	 * @param bm
	 * @param bili
	 */
	private static Bitmap smaller(Bitmap bm, double bili) {
		// Scales bm by bili on both axes with filtering turned on; for example, a 64-pixel icon at
		// 0.82 comes out about 52 pixels wide.
		Matrix mat = new Matrix();
		mat.postScale((float) bili, (float) bili);
		Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);
		return result;
	}

	/**
	 * 初始化列表视图
	 */
	private void initListview() {
		listView.setDividerHeight(0);
		// Load-more stays off; pull-to-refresh and load-more both rerun the same query for the
		// current staff and day, without the overlay.
		listView.setPullLoadEnable(false);
		trackList = new ArrayList<TrackBean>();
		// The adapter keeps this exact list object, which is why later updates change trackList in
		// place.
		adapter = new WorkTrackAdapter(this, trackList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				query(false);
			}

			@Override
			public void onLoadMore() {
				query(false);
			}

		});
	}

	/** 请求数据接口 */
	private void query(boolean showBaffle) {
		// queryHandler hides the overlay again once the task answers.
		if (showBaffle) {
			bafflerLay.setVisibility(View.VISIBLE);
		}
		// No request is sent unless there is a staff member with a non-empty id; otherwise a toast
		// explains which check failed.
		if (selectStaff == null) {
			T.showShort(this, "选择的员工异常");
			return;
		}
		if (selectStaff == null || StringUtil.isEmpty(selectStaff.getId())) {
			T.showShort(this, "选择的员工id异常");
			return;
		}
		// The task reports back on queryHandler: what 0 carries a map of lists, and what 1 carries
		// an error message.
		QueryTrackTask task = new QueryTrackTask(this, queryHandler, null);
		task.setStaff(selectStaff.getId());
		task.setDate(date);
		task.query();
	}

	/**
	 * 请求数据完成之后的handle
	 */
	private Handler queryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 成功
				// Removes the old markers, routes and the location marker before new data is
				// drawn.
				baiduMap.clear();
				HashMap<String, ArrayList<?>> map = (HashMap<String, ArrayList<?>>) msg.obj;
				// These locals shadow the fields; the fields are refilled from them so the
				// adapter's list reference stays valid.
				ArrayList<TrackBean> trackList = (ArrayList<TrackBean>) map.get("track");
				ArrayList<CheckModul> checkList = (ArrayList<CheckModul>) map.get("checks");
				WorkTrackActivity.this.checkList.clear();
				WorkTrackActivity.this.trackList.clear();
				WorkTrackActivity.this.checkList.addAll(checkList);
				WorkTrackActivity.this.trackList.addAll(trackList);
				// On the map tab an empty track gets a toast; on the list tab the empty layout is
				// toggled instead.
				if (page == PAGE_OF_MAP) {
					if (trackList.size() > 0) {
						initRoute();
					} else {
						T.showShort(WorkTrackActivity.this, "没有数据哦");
					}

				} else if (page == PAGE_OF_TIME) {
					listView.setPullLoadEnable(false);
					listView.stopRefresh();
					if (trackList.size() > 0) {
						nodataLay.setVisibility(View.GONE);
					} else {
						nodataLay.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}

				break;
			case 1: // 失败
				// On failure both lists are emptied, so switching tabs later shows no stale data.
				T.showShort(WorkTrackActivity.this, (String) msg.obj);
				WorkTrackActivity.this.checkList.clear();
				WorkTrackActivity.this.trackList.clear();
				if (page == PAGE_OF_TIME) {
					listView.stopRefresh();
					nodataLay.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					// Clearing the map is wrapped in a try so that an error there does not stop
					// the overlay from being hidden below.
					try {
						baiduMap.clear();
					} catch (Exception e) {

					}
				}
				break;
			}
			// Runs after every message code, so the overlay is dismissed after any reply.
			bafflerLay.setVisibility(View.GONE);
		};
	};


	@Override
	public void onMapPoiClick(MapPoi arg0) {

	}

	/**
	 * 设置地图
	 */
	public void initMap() {
		CAMLog.v("respone", "初始化baiduMap");
		// Overlook and rotate gestures are off and the scale bar is on; the map starts at zoom 16,
		// which also feeds the (zoom - 2) / 17 icon scale in setOverLay.
		BaiduMapOptions bo = new BaiduMapOptions();
		bo.overlookingGesturesEnabled(false);
		bo.rotateGesturesEnabled(false);
		bo.scaleControlEnabled(true);
		// The map view is created in code and placed inside mapBody, so the tab switch hides the
		// map by hiding mapBody.
		mMapView = new MapView(this, bo);
		baiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		baiduMap.setMapStatus(msu);
		/** 地图容器添加地图 */
		mapBody.addView(mMapView);
		baiduMap.setOnMapClickListener(this);
		baiduMap.setOnMarkerClickListener(new MarkOnclick());

	}

	/**
	 * 设置覆盖物弹窗
	 */
	public void initOverLay() {
		dingweiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.loc_mark);
		// Marker taps go to whichever listener was set last; this one replaces initMap's listener,
		// toggles the own-location info window and consumes clicks on every marker.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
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

	/**
	 * 定位
	 */
	public void initLocation() {
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		// 声明LocationClient类
		// 定位初始化
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with GPS, bd09ll coordinates to match the map, a fix every 4000 ms
		// and address text in each result.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(4000);// 设置发起定位请求的间隔时间为4000ms
		option.setTimeOut(20);
		option.setOpenGps(true);// 使用gps
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		try {
			// Consent is set before the client is built, and the client gets the application
			// context rather than this activity.
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// LocationListener forwards fixes to RefreshLocation, which updates the map through
		// setLocInfo.
		mListener = new LocationListener(this, position);
		mListener.setRefreshLocationistener(new RefreshLocation());
		position.registerLocationListener(mListener); // 注册监听函数
		position.setLocOption(option);
		// 初始化检索对象
		mSearch = RoutePlanSearch.newInstance();
		// 设置检索的回调监听器
		mSearch.setOnGetRoutePlanResultListener(this);
	}

	/*
	 * 定位位置图层
	 */
	public void setDingweiMark(LatLng location) {
		// zIndex -1 keeps the own-location marker below the track markers; any error while adding
		// it is ignored.
		try {

			if (dingweiMarker == null) {

				ooA = new MarkerOptions().position(location).icon(dingweiBitmap).zIndex(-1).draggable(true);
				dingweiMarker = (Marker) baiduMap.addOverlay(ooA);
			} else {
				dingweiMarker.remove();
				ooA = new MarkerOptions().position(location).icon(dingweiBitmap).zIndex(-1).draggable(true);

				dingweiMarker = (Marker) baiduMap.addOverlay(ooA);
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Fills the shared popup view used by the location info window: a fixed label, then the
	 * address with commas removed, hidden when the address is blank. If the text is wider than 80%
	 * of the screen, for example 864 px on a 1080 px screen, it wraps at that width.
	 */
	private void setOverLay(LatLng point, String afdres, float roceny) {
		TextView accrucyView = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_accrucy);
		TextView addrView = (TextView) mPopOverlay.findViewById(R.id.map_popup_view_addr);

		accrucyView.setVisibility(View.VISIBLE);
		accrucyView.setText("客户位置");
		if (afdres == null || afdres.trim().length() == 0) {
			addrView.setVisibility(View.GONE);
			return;
		}
		String str;
		try {
			str = afdres.replaceAll(",", "");

		} catch (Throwable e) {
			str = afdres;
		}
		addrView.setVisibility(View.VISIBLE);
		addrView.setText(str);
		addrView.setGravity(Gravity.CENTER);
		int locCount = (int) addrView.getPaint().measureText(addrView.getText().toString());
		if (locCount > (int) (lp.screenW * 0.8)) {
			addrView.setSingleLine(false);
			addrView.getLayoutParams().width = (int) (lp.screenW * 0.8);
		}
	}

	/**
	 * Tapping the empty map hides whichever info window is open, for the own location or for a
	 * track point.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		// 对被点击的点进行响应
		baiduMap.hideInfoWindow();

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

		// A toast appears for any failed or missing result, including the ambiguous-address case,
		// which then returns.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (result.getRouteLines().size() < 1) {
				return;
			}
			// Only the first returned route line is drawn.
			route = result.getRouteLines().get(0);

			// A new overlay is built for each result from the track's first and last points, and
			// it becomes the marker-click listener so that its markers answer taps.
			DROverlay = new MyDrivingRouteOverlay(baiduMap, startTrack, endTrack);

			baiduMap.setOnMarkerClickListener(DROverlay);
			DROverlay.setData(result.getRouteLines().get(0));
			DROverlay.addToMap();
			// Zooms and pans the map so the whole route fits on screen.
			DROverlay.zoomToSpan();
		}
	}

	/**
	 * Scratch descriptor shared by the marker-drawing methods; each one sets it just before adding
	 * a marker.
	 */
	private BitmapDescriptor normalBitmap;// 普通轨迹的图标

	private void setLocInfo(BDLocation location, String desc) {
		if (location == null) {
			return;
		}
		// 位置信息不能转译
		if (Helper.isZero(location.getLatitude()) && Helper.isZero(location.getLongitude())) {

			// A latitude and longitude of zero mean there is no fix; the toast appears only when
			// the app's current view index is 1 and the default check view is configured, and it
			// ends with the SDK error code.
			if (app.getCurrentViewIndex() == 1 && (app.getConfigDefaultCheckView())) {
				Toast.makeText(this, "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试" + Helper.getErrCode(location), Toast.LENGTH_LONG).show();
			}

		} else {
			double lat = location.getLatitude(); // 纬度
			double lng = location.getLongitude(); // 经度
			float rocy = location.getRadius(); // 精度
			String addr = CustomerToolKit.getLocAddress(location);
			// The latest good fix is kept as a ChatLocation with its latitude, longitude, radius
			// and address.
			chatLocation = new ChatLocation(lat, lng, rocy, addr);

			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			LatLng llA = new LatLng(latitude, longitude);

			setOverLay(llA, location.getAddrStr(), location.getRadius());
			// The info window sits above the point by 4% of the screen height, for example 76 px
			// on a 1920 px screen.
			dingweiWindow = new InfoWindow(mPopOverlay, llA, -(int) (lp.screenH * 0.04));
			// 增加位置标识
			setDingweiMark(llA);
			try {
				baiduMap.showInfoWindow(dingweiWindow);
				show = true;
				// If one of the app's location views is running, the window is shown again;
				// otherwise the map pans to the fix.
				if (app.isLocViewRun() || app.isCheckListLocViewRun()) {
					baiduMap.showInfoWindow(dingweiWindow);
				} else {
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(llA);
					baiduMap.animateMapStatus(msu);
				}
				// Location updates stop after the first usable fix, so the marker does not move
				// every 4 s.
				position.stop();
			} catch (Throwable e) {

			}
		}
	}

	/**
	 * Route overlay for driving results; the start and terminal icons are null unless
	 * useDefaultIcon is true, and nothing in this class sets it.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap map, MapPoint start, MapPoint end) {
			super(WorkTrackActivity.this, map, start, end);
		}

		// 开始节点的覆盖物
		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.checklist_locationview_start);
			}
			return null;
		}

		// 终点节点的覆盖物
		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.checklist_locationview_stop);
			}
			return null;
		}
	}

	/**
	 * Passes each fix from LocationListener to setLocInfo; runOnUiThread puts the map and view
	 * updates on the main thread, whatever thread the callback runs on.
	 */
	public class RefreshLocation implements LocationListener.RefreshLocationListener {

		@Override
		public void onRefreshMap(final BDLocation location, final String addr) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setLocInfo(location, addr);
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped and the listener removed before the search object and the
		// map view are released.
		if (position != null) {
			position.stop();
			position.unRegisterLocationListener(mListener);
		}
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}


	@Override
	public void onGetBikingRouteResult(BikingRouteResult arg0) {

	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult arg0) {

	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}
	/**
	 * 打点类 点击弹出popupwindow
	 *
	 */
	class MarkOnclick implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Reads the MapPoint that the marker-drawing methods stored under MARK_KEY; if a
			// marker's bundle lacks that key, nothing is shown, but the click is still consumed.
			Bundle b = marker.getExtraInfo();
			MapPoint track = (MapPoint) b.getSerializable(MARK_KEY); // 获取overlay对应的track对象
			if (track != null) {
				trackOverlay = new TrackOverLay(WorkTrackActivity.this, baiduMap, track);
				// Shows the point's TrackOverLay view 10 px above the marker and centers the map
				// on it.
				dingweiWindow = new InfoWindow(trackOverlay, marker.getPosition(), -10);
				baiduMap.showInfoWindow(dingweiWindow);
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(marker.getPosition());
				baiduMap.animateMapStatus(msu);
			}
			return true;
		}
	}

	/** 控件点击事件 */
	private void initEvent() {
		/** 切换时间 tab */
		timeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTime();
			}
		});
		/** 切换到map tab */
		mapLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchMap();
			}
		});
		/** 点击返回按钮 */
		backLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		});
		/** 筛选图标的点击事件 */
		filterImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Managers get the filter popup; other users go straight to the date dialog.
				if (CAMApp.isMR) {
					if (popupWindow == null) {
						// The window is created on first use and built again after
						// closePopupWindow drops it.
						getPopupWindowInstance();
					}
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						popupWindow.setOnDismissListener(new poponDismissListener());

						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int x = dm.widthPixels;
						int y = dm.heightPixels;
						// Measured against the screen size before showing; showAsDropDown then
						// places it right below the title bar.
						popupWindowLay.measure(x, y);
						popupWindow.setFocusable(true);

						/**
						 * popwindows是在这个anchor view的左下角；anchor view的左下角坐标是（x
						 * location of the anchor view + x offset），（y location of the anchor
						 * view + y offset + height of the anchor view）
						 */
						popupWindow.showAsDropDown(titleLay);
						popupWindow.update();
					}
				} else {
					showDate();
				}
			}
		});
		/** 点击popupwindow外面的空白代表cancel */
		popupWindowBlank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The blank area below the form belongs to the popup layout, so tapping it works
				// as cancel.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		/** 选择人 */
		pwStaffLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Guards that depend on the StaffHandler reply: null means the list is still
				// loading, and empty means the user manages nobody.
				if (staIdList == null) {
					T.showShort(WorkTrackActivity.this, "正在获取所管理的员工，请稍等..");
					return;
				}
				if (staIdList.size() == 0) {
					T.showShort(WorkTrackActivity.this, "您没有所管理的员工");
					return;
				}

				Intent intent = new Intent(WorkTrackActivity.this, SelectStaffActivity.class);
				// The picker reads the managed-staff map from the application object, not from the
				// intent.
				app.setManagerStaffMap(staffMap);
				intent.putExtra("is_manager", true);// 取得是管理员
				intent.putExtra("hasSelf", false);
				intent.putExtra("type", 1);
				ArrayList<Staff> newList = new ArrayList<Staff>();
				if (selectStaff != null) {
					newList.add(selectStaff);
				}
				intent.putExtra("newList", newList);
				// hasSelf and type are each put twice; Intent keeps the last value, so hasSelf
				// goes out as true and type as 1.
				intent.putExtra("hasSelf", true);
				intent.putExtra("type", 1);// 单选
				// Request code 9527 is matched in onActivityResult.
				startActivityForResult(intent, 9527);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		/** 选择时间 */
		pwTimeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showDate();
			}
		});
		/** 提交 */
		pwSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit applies both staged filters, staff and date, then refreshes the title and
				// reloads the track.
				if (popupWindow != null) {
					closePopupWindow();
				}
				bafflerLay.setVisibility(View.VISIBLE);
				setTopValue();
				query(true);
			}
		});
		/** 重置 */
		pwResetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset button is labelled as cancel and only closes the popup; the staff and
				// date already staged stay as they are.
				if (popupWindow != null) {
					closePopupWindow();
				}
			}
		});

	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// 弹出框消失时调用
		}
	}

	/**
	 * Dismisses the popup and drops the reference; getPopupWindowInstance builds a new window on
	 * the same inflated layout next time.
	 */
	private void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/** 筛选按钮的popupwindow的初始化 */
	private void initpPopupWindow() {
		popupWindowLay = (View) LayoutInflater.from(this).inflate(R.layout.work_track_screen_popupwindow, null);
		pwStaffLay = (RelativeLayout) popupWindowLay.findViewById(R.id.work_tack_screen_staff);
		pwTimeLay = (RelativeLayout) popupWindowLay.findViewById(R.id.work_tack_screen_time);
		pwButtonLay = (RelativeLayout) popupWindowLay.findViewById(R.id.work_tack_screen_button);

		pwStaffTv = (TextView) popupWindowLay.findViewById(R.id.work_tack_screen_staff_name);
		pwTimeTv = (TextView) popupWindowLay.findViewById(R.id.work_tack_screen_time_tv);
		pwStaffEnter = (ImageView) popupWindowLay.findViewById(R.id.work_tack_screen_staff_enter);
		pwResetBtn = (Button) popupWindowLay.findViewById(R.id.work_tack_screen_reset_btn);
		pwSubmitBtn = (Button) popupWindowLay.findViewById(R.id.work_tack_screen_submit_btn);
		popupWindowBlank = (RelativeLayout) popupWindowLay.findViewById(R.id.popupwindow_blank);

		// The time row starts at today in the popup's format, just as the date field starts at the
		// current time.
		pwTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis())));
		if (selectStaff != null) {
			pwStaffTv.setText(selectStaff.getName());
		}
		pwResetBtn.setText("取消");
		// 比例
		pwStaffLay.getLayoutParams().height = (int) (lp.tableRowH * 0.8f);
		pwTimeLay.getLayoutParams().height = (int) (lp.tableRowH * 0.8f);
		pwButtonLay.getLayoutParams().height = (int) (lp.tableRowH * 1.4f);
		Helper.setHeightAndWidth(pwStaffEnter, lp.item_enter, lp.item_enter);
		pwResetBtn.getLayoutParams().height = (int) (lp.submitH * 0.8);
		pwSubmitBtn.getLayoutParams().height = (int) (lp.submitH * 0.8);

	}

	public void getPopupWindowInstance() {
		if (null != popupWindow) {
			return;
		} else {
			/** 生成新的popupwindow */
			popupWindow = new PopupWindow(popupWindowLay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOnDismissListener(new poponDismissListener());

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			popupWindowLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			int x = dm.widthPixels;
			int y = dm.heightPixels;
			popupWindowLay.measure(x, y);

			popupWindow.setTouchable(true);
			// A background drawable is required for touches outside the window to dismiss it;
			// together with setOutsideTouchable, a tap outside closes the popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
		}
	}

	/** 设置窗口背景透明度 */
	public void backgroundAlpha(float bgAlpha) {
		// Window alpha runs from 0 (transparent) to 1 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/** 显示dateDialog */
	public void showDate() {
		// cancel is reset every time the dialog opens.
		cancel = false;
		final DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				String mMonth, mDay;

				if (!cancel) {
					String f = new String();
					f = f + (year) + "-";
					// DatePicker months are 0-based, so month 2 becomes 3; month and day are
					// zero-padded, so 3 and 7 give "-03-07" after the year.
					month++;
					if (month <= 9) {
						mMonth = "0" + (month);
						f = f + mMonth + "-";
					} else {
						f = f + (month) + "-";
					}

					if (day <= 9) {
						mDay = "0" + day;
						f = f + mDay;
					} else {
						f = f + day;
					}

					// The string is applied through dateHandler rather than directly here.
					Message msg = new Message();
					msg.obj = f;
					dateHandler.sendMessage(msg);
				} else {
					cancel = false;
				}
				dateDialog.dismiss();
			}
		};

		// The dialog opens on the stored date, or on today if date is not positive.
		if (date > 0) {
			Calendar calendar = Calendar.getInstance();
			Date dateValue = new Date(date);
			calendar.setTime(dateValue);
			dateDialog = new DatePickerDialog(this, l, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			Calendar calendar = Calendar.getInstance();
			dateDialog = new DatePickerDialog(this, l, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}

		// The custom negative button only raises cancel, which onDateSet then checks.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel = true;
			}
		});
		dateDialog.show();
	}

	/** 切换到地图 */
	public void switchMap() {
		page = PAGE_OF_MAP;
		nodataLay.setVisibility(View.GONE);
		mapBody.setVisibility(View.VISIBLE);
		mapTag.setVisibility(View.VISIBLE);
		timeTag.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		// Draws the route and markers again from the current trackList and checkList, without a
		// new query.
		initRoute();
	}

	/** 切换到时间列表 */
	public void switchTime() {
		page = PAGE_OF_TIME;
		mapBody.setVisibility(View.GONE);
		mapTag.setVisibility(View.GONE);
		timeTag.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		// The list tab picks the empty layout directly from trackList, without a new query.
		if (trackList.size() > 0) {
			nodataLay.setVisibility(View.GONE);
		} else {
			nodataLay.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 初始化各种View */
	private void initView() {
		// layout
		titleLay = (RelativeLayout) findViewById(R.id.work_track_title_lay);
		backLay = (RelativeLayout) findViewById(R.id.work_track_back_lay);
		mapLay = (RelativeLayout) findViewById(R.id.work_track_map_lay);
		timeLay = (RelativeLayout) findViewById(R.id.work_track_time_lay);

		mapTag = (RelativeLayout) findViewById(R.id.work_track_map_tag);
		timeTag = (RelativeLayout) findViewById(R.id.work_track_time_tag);

		mapBody = (RelativeLayout) findViewById(R.id.work_track_map_body);
		nodataLay = (RelativeLayout) findViewById(R.id.work_track_none_layout);
		bafflerLay = (RelativeLayout) findViewById(R.id.work_track_baffle);
		listView = (XListView) findViewById(R.id.work_track_time_list);

		// textview
		backTv = (TextView) findViewById(R.id.work_track_back_tv);
		msgTv = (TextView) findViewById(R.id.work_track_msg_tv);
		// imageview
		backImg = (ImageView) findViewById(R.id.work_track_back_img);
		nodataImg = (ImageView) findViewById(R.id.work_track_none_img);
		filterImg = (ImageView) findViewById(R.id.work_track_filter_img);
		if (!CAMApp.isMR) {
			filterImg.setBackgroundResource(R.drawable.filter_time);
		}
		// 赋值
		if (!StringUtil.isEmpty(backStr)) {
			backTv.setText(backStr);
		} else {
			backTv.setText("返回");
		}

		/** 初始化mPopOverlay */
		mPopOverlay = LayoutInflater.from(this).inflate(R.layout.map_popup_view, null);
		// bafflerLay 覆盖
		RelativeLayout bafflerLayBack = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		// The loading overlay's content is inflated into bafflerLay, which query shows and
		// queryHandler hides.
		bafflerLay.addView(bafflerLayBack);
		ProgressBar progressBar = (ProgressBar) bafflerLayBack.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		Helper.setHeightAndWidth(nodataImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
	}

	/** 初始化控件长宽高 */
	private void initParams() {
		if (CAMApp.isMR) {
			// Only managers get this filter icon size; other users got the date icon in initView.
			Helper.setHeightAndWidth(filterImg, (int) (lp.screenH * 0.028387096f), (int) (lp.screenH * 0.028387096f));
		}
		Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
		mapLay.getLayoutParams().width = lp.titleW;
		mapLay.getLayoutParams().height = lp.topH;
		timeLay.getLayoutParams().width = lp.titleW;
		timeLay.getLayoutParams().height = lp.topH;
	}

	public Staff getSelectStaff() {
		return selectStaff;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, such as backing out of the picker, leaves the filter
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 9527) {
			// The picked staff member is only staged; the title and track update after Submit.
			selectStaff = (Staff) data.getSerializableExtra("staff");
			staffPicked = true;
			pwStaffTv.setVisibility(View.VISIBLE);
			pwStaffTv.setText(selectStaff.getName());
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private class StaffHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// obj is the list of managed staff ids; a null list becomes an empty one, so the
				// picker reports that there is no staff.
				staIdList = (ArrayList<String>) msg.obj;
				if (staIdList == null) {
					staIdList = new ArrayList<String>();
				} else {
					Staff staff;
					staffMap = new HashMap<String, Staff>();
					for (int index = 0; index < staIdList.size(); index++) {
						// Ids with no entry in the tenant's cached staff map are left out of
						// staffMap, so the picker may offer fewer people than staIdList holds.
						staff = (Staff) CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(staIdList.get(index));
						if (staff != null) {
							staffMap.put(staIdList.get(index), staff);
						}
					}
				}

				break;
			}
		};
	};
}
