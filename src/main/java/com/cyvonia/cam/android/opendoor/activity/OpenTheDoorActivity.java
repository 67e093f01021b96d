/*
 * Shows the doors a server returns in a pull-to-refresh grid and runs a chosen door operation from
 * a popup toolbar. onCreate builds the views and calls SeachDoor, whose task reports to the
 * SearchDoor handler, which installs a DoorAdapter. That adapter is given getOpenDoorIDHandler so
 * it can store the picked door's id in openDoorID. A toolbar tap calls checkPower with that id and
 * an operation name; on success checkPowerHandler stores the door server IP, closes the popup and
 * calls openDoor, which posts the user's details to that server, and on failure it reloads the
 * list. bafflaLayout is the shared waiting overlay: each request turns it on and each handler
 * turns it off.
 */
package com.cyvonia.cam.android.opendoor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.opendoor.adapter.DoorAdapter;
import com.cyvonia.cam.android.opendoor.bean.TheDoorBean;
import com.cyvonia.cam.android.opendoor.bean.TheDoorList;
import com.cyvonia.cam.android.opendoor.bean.TheDoorOperation;
import com.cyvonia.cam.android.opendoor.task.CheckDoorPowerTask;
import com.cyvonia.cam.android.opendoor.task.OpenDoorTask;
import com.cyvonia.cam.android.opendoor.task.SeachTheDoorTask;
import com.cyvonia.cam.android.opendoor.util.RequestOpenDoorURL;
import com.cyvonia.cam.android.opendoor.view.PullToRefreshGridView;
import com.cyvonia.cam.android.opendoor.view.PullToRefreshView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 首页开门类
 */

public class OpenTheDoorActivity extends BaseWatcherActivity implements
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Created once by getPopupWindowInstance around the popupWindow view and reused;
	 * checkPowerHandler dismisses it, so it is expected to exist by the time a permission reply
	 * arrives.
	 */
	private PopupWindow mPopupWindow;
	private String backStr;
	private CAMApp openDoorApp;
	/**
	 * Fixed at 1 in onCreate and sent as verifytype, with deviceCode as verifycontent, in both the
	 * search and the permission requests.
	 */
	private int verify_type;
	private GridView doorGV;
	private DoorAdapter doorAdapter;
	public TextView noneTv;
	private PullToRefreshView doorPTRView;

	private RelativeLayout opendoor_layout, oneway_layout, halfopen_layout,
			longopen_layout, lockdoor_layout;
	private RelativeLayout toolbar_layout;
	private RelativeLayout nodataLayout, bafflaLayout, BackMoreRL, nodataTop_layout, doorTittle;
	private ImageView goBackMoreImv;
	private TextView doorOfRecordTv, backText;
	private View popupWindow;
	private String deviceCode;
	private String doorID;
	private String openDoorIP;
	private String openDoorURL;
	private String tenantid;
	/**
	 * Written only by getOpenDoorIDHandler when the adapter reports a door, and read by checkPower
	 * as the door_id to verify.
	 */
	private String openDoorID;
	/**
	 * These labels are both sent to the server as operation_name and compared with equals against
	 * TheDoorOperation names in setOperationIsShow, so a toolbar entry appears only when the
	 * server's name matches exactly.
	 */
	private String OPEN_DOOR = "开门";
	private String LONG_OPEN = "长开";
	private String ONE_WAY = "单向";
	private String HALF_OPEN = "半开";
	private String LOCK_DOOR = "锁门";
	private List<TheDoorBean> doorListData;
	private TheDoorList doorData;
	private ArrayList<TheDoorOperation> doorOperation = new ArrayList<TheDoorOperation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openthedoor);
		// Optional label for the back control; initView falls back to "返回" when it is empty.
		backStr = getIntent().getStringExtra("back");
		tenantid = CAMApp.getInstance().getTenant();
		deviceCode = CAMApp.getInstance().getDeviceCode();
		verify_type = 1;
		// initView has to run before SeachDoor, because SeachDoor turns on the bafflaLayout
		// overlay that initView looks up.
		initView();
		SeachDoor();
	}

	public static void cleanDatabaseByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	private PullToRefreshGridView gridview;
	private LinearLayout gridViewHead;

	public void initView() {
		CAMApp app = openDoorApp;
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Waiting overlay with a progress bar. It is added to bafflaLayout further down and then
		// switched off until a request starts.
		View baffle1 = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar pr1 = (ProgressBar) baffle1
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pr1);
		// The popup content is inflated here so that initPopupView can find the toolbar entries
		// inside it.
		popupWindow = inflater.inflate(R.layout.doorbar_popupview, null);

		// 开门操作弹出窗的控件初始化
		initPopupView();
		doorTittle = (RelativeLayout) findViewById(R.id.opendoor_title);
		nodataLayout = (RelativeLayout) findViewById(R.id.opendoor_none_layout);
		nodataTop_layout = (RelativeLayout) findViewById(R.id.opendoor_top);
		noneTv = (TextView) findViewById(R.id.opendoor_none_text);
		ImageView noneImg = (ImageView) findViewById(R.id.opendoor_none_img);
		bafflaLayout = (RelativeLayout) findViewById(R.id.opendoor_list_baffle);
		backText = (TextView) findViewById(R.id.history_goback_list_tv);
		gridview = (PullToRefreshGridView) findViewById(R.id.opendoor_pulltorefreshview);
		gridViewHead = (LinearLayout) findViewById(R.id.head);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// The pull-to-refresh grid supplies its own view, which is placed centred and full width
		// in the head frame.
		gridViewHead.addView(gridview.getView(), param);
		// Top area is 0.196 of screen height, e.g. 1920 px high gives (int) 376.47 = 376 px.
		nodataTop_layout.getLayoutParams().height = (int) (proportion.screenH * 0.1960784f);

		if (!StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		} else {
			backText.setText("返回");
		}

		// Row spacing is a ninth of screen width, e.g. 1080 px wide gives 120 px.
		gridview.setVerticalSpacing(proportion.screenW / 9);
		gridview.setonRefreshListener(new PullToRefreshGridView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Hides the empty-state panel before reloading; the SearchDoor handler shows it
				// again if the new list is empty.
				if (nodataLayout.getVisibility() == View.VISIBLE) {
					nodataLayout.setVisibility(View.GONE);
				}
				SeachDoor();
				// Refreshes the current adapter right away; the reply then replaces it with a new
				// adapter built from the fresh list.
				if (doorAdapter != null) {
					doorAdapter.notifyDataSetChanged();
				}
			}

		});

		bafflaLayout.addView(baffle1);
		Helper.waitingOff(bafflaLayout);
		BackMoreRL = (RelativeLayout) findViewById(R.id.opendoor_goback_more_list);
		goBackMoreImv = (ImageView) findViewById(R.id.history_goback_list_img);
		doorOfRecordTv = (TextView) findViewById(R.id.title_doorrecord_text);

		DisplayMetrics dm = new DisplayMetrics();

		BackMoreRL.setOnClickListener(new toMore());
		doorOfRecordTv.setOnClickListener(new toRecord());

		Helper.setHeightAndWidth(goBackMoreImv, (int) (proportion.title_backH),
				proportion.title_backW);
		// Empty-state image is 0.3488 of screen width, with height at five sixths of that: 1080 px
		// gives 376 x 313 px.
		noneImg.getLayoutParams().width = (int) (proportion.screenW * 0.34883672f);
		noneImg.getLayoutParams().height = (int) (noneImg.getLayoutParams().width * 0.8333333f);
		doorTittle.getLayoutParams().height = proportion.titleH;
	}

	/**
	 * Closes the screen: it runs the normal back handling, then finishes the activity.
	 */
	public class toMore implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
			finish();
		}
	}

	public class toRecord implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(OpenTheDoorActivity.this,
					DoorOfRecordActivity.class);
			startActivity(intent);

		}

	}

	/**
	 * Receives the door search result: what 0 carries a TheDoorList under "doorInfo", and what 1
	 * is the failure path.
	 */
	public Handler SearchDoor = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 获取服务器返回的门禁列表
			case 0:
				Helper.waitingOff(bafflaLayout);
				gridview.onRefreshComplete();
				Bundle bundle = msg.getData();
				doorData = (TheDoorList) bundle.getSerializable("doorInfo");
				doorListData = doorData.getDoorData();

				// When the list is empty, the adapter gets no id handler, so nothing can report a
				// door; the empty-state text is shown instead.
				if ((doorListData == null) || (doorListData.size() == 0)) {
					doorListData = new ArrayList<TheDoorBean>();
					doorAdapter = new DoorAdapter(OpenTheDoorActivity.this,
							doorListData, null);
					gridview.setAdapter(doorAdapter);
					noneTv.setText("暂无可以开的门");
					nodataLayout.setVisibility(View.VISIBLE);

				} else {
					nodataLayout.setVisibility(View.GONE);
					// Passing getOpenDoorIDHandler lets the adapter push the selected door's id
					// into openDoorID.
					doorAdapter = new DoorAdapter(OpenTheDoorActivity.this,
							doorListData, getOpenDoorIDHandler);
					gridview.setAdapter(doorAdapter);

				}
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String str = formatter.format(curDate);
				gridview.onRefreshComplete();
				break;

			// On failure the grid is rebuilt from the previously loaded list, or an empty one,
			// with no id handler. The empty-state panel appears only when that list is empty.
			case 1:
				Helper.waitingOff(bafflaLayout);
				if (doorListData == null) {
					doorListData = new ArrayList<TheDoorBean>();
				}
				gridview.onRefreshComplete();
				doorAdapter = new DoorAdapter(OpenTheDoorActivity.this,
						doorListData, null);
				gridview.setAdapter(doorAdapter);

				if ((doorListData.size() == 0) || (doorListData == null)) {
					noneTv.setText("暂无可以开的门");
					nodataLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);

		}

	};
	/**
	 * Stores the door id the adapter sends with what 0 under "door_id"; checkPower reads it later.
	 */
	public Handler getOpenDoorIDHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				openDoorID = bundle.getString("door_id");
				Log.v("opendoorid", openDoorID);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * what 0 means the server allowed the operation and returned door_server_ip, which openDoor
	 * uses as its host. what 1 means it was refused.
	 */
	public Handler checkPowerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 验证权限成功，连接门禁服务
			case 0:
				Helper.waitingOff(bafflaLayout);
				Bundle bundle_openIP = msg.getData();
				openDoorIP = bundle_openIP.getString("door_server_ip");
				// The popup is closed before the open request goes out, so the toolbar is gone
				// while the overlay is showing.
				mPopupWindow.dismiss();
				openDoor();
				break;
			// 验证权限失败
			case 1:
				Helper.waitingOff(bafflaLayout);
				mPopupWindow.dismiss();
				// A refusal reloads the door list from the server.
				SeachDoor();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Both outcomes do the same thing: hide the overlay and re-enable the back and record controls
	 * that openDoor disabled.
	 */
	public Handler openDoorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Helper.waitingOff(bafflaLayout);
				BackMoreRL.setClickable(true);
				doorOfRecordTv.setClickable(true);
				break;

			case 1:
				Helper.waitingOff(bafflaLayout);
				BackMoreRL.setClickable(true);
				doorOfRecordTv.setClickable(true);
				break;
			}
			super.handleMessage(msg);

		}

	};

	/**
	 * Maps each toolbar entry's view id to its operation label and starts the permission check
	 * with it.
	 */
	private class ClickOpenDoorButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_opendoor_layout:
				checkPower(OPEN_DOOR);
				break;
			case R.id.toolbar_longopen_layout:
				checkPower(LONG_OPEN);
				break;
			case R.id.toolbar_oneway_layout:
				checkPower(ONE_WAY);
				break;
			case R.id.toolbar_halfopen_layout:
				checkPower(HALF_OPEN);
				break;
			case R.id.toolbar_lockdoor_layout:
				checkPower(LOCK_DOOR);
				break;
			}

		}
	}

	/**
	 * Binds the five toolbar entries and the toolbar container from the popup content, so
	 * popupWindow must already be inflated. Every entry gets a ClickOpenDoorButton listener.
	 */
	public void initPopupView() {
		opendoor_layout = (RelativeLayout) popupWindow
				.findViewById(R.id.toolbar_opendoor_layout);
		halfopen_layout = (RelativeLayout) popupWindow
				.findViewById(R.id.toolbar_halfopen_layout);
		oneway_layout = (RelativeLayout) popupWindow
				.findViewById(R.id.toolbar_oneway_layout);
		longopen_layout = (RelativeLayout) popupWindow
				.findViewById(R.id.toolbar_longopen_layout);
		lockdoor_layout = (RelativeLayout) popupWindow
				.findViewById(R.id.toolbar_lockdoor_layout);
		toolbar_layout = (RelativeLayout) popupWindow
				.findViewById(R.id.toolbar_layout);
		ImageView openIv = (ImageView) popupWindow
				.findViewById(R.id.toolbar_open_iv);
		ImageView halfopenIv = (ImageView) popupWindow
				.findViewById(R.id.toolbar_halfopen_iv);
		ImageView onewayIv = (ImageView) popupWindow
				.findViewById(R.id.toolbar_oneway_iv);
		ImageView longopenIv = (ImageView) popupWindow
				.findViewById(R.id.toolbar_longopen_iv);
		ImageView lockdoorIv = (ImageView) popupWindow
				.findViewById(R.id.toolbar_lockdoor_iv);
		TextView openTv = (TextView) popupWindow
				.findViewById(R.id.toolbar_open_tv);
		TextView halfopenTv = (TextView) popupWindow
				.findViewById(R.id.toolbar_halfopen_tv);
		TextView onewayTv = (TextView) popupWindow
				.findViewById(R.id.toolbar_oneway_tv);
		TextView longopenTv = (TextView) popupWindow
				.findViewById(R.id.toolbar_longopen_tv);
		TextView lockdoorTv = (TextView) popupWindow
				.findViewById(R.id.toolbar_lockdoor_tv);

		opendoor_layout.setOnClickListener(new ClickOpenDoorButton());
		halfopen_layout.setOnClickListener(new ClickOpenDoorButton());
		oneway_layout.setOnClickListener(new ClickOpenDoorButton());
		longopen_layout.setOnClickListener(new ClickOpenDoorButton());
		lockdoor_layout.setOnClickListener(new ClickOpenDoorButton());
	}

	public void SeachDoor() {
		// Request body: tenantid, verifytype and verifycontent (the device code). A failing put or
		// entity build is only printed, and the post is still sent.
		JSONObject ServNotice = new JSONObject();
		try {
			ServNotice.put("tenantid", tenantid);
			ServNotice.put("verifytype", verify_type);
			ServNotice.put("verifycontent", deviceCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(ServNotice.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The overlay goes on here; the SearchDoor handler switches it off for both outcomes.
		Helper.waitingOn(bafflaLayout);
		HttpPost myPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.SearchDoor));
		myPost.setEntity(entity);

		SeachTheDoorTask task = new SeachTheDoorTask(OpenTheDoorActivity.this,
				SearchDoor);
		task.execute(new HttpJson(myPost));
	}

	/**
	 * 操作开门权限验证
	 */
	public void checkPower(String operationName) {
		JSONObject ServNotice = new JSONObject();
		Helper.waitingOn(bafflaLayout);
		Log.v("openDoorId", openDoorID);
		// Keeps a copy of the currently selected id in doorID before the request is built.
		doorID = openDoorID;
		Log.v("doorid", doorID);
		try {
			ServNotice.put("tenantid", tenantid);
			ServNotice.put("verifytype", verify_type);
			ServNotice.put("verifycontent", deviceCode);
			ServNotice.put("door_id", openDoorID);
			// The operation label chosen in the toolbar, e.g. "长开" for the long-open entry.
			ServNotice.put("operation_name", operationName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(ServNotice.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost myPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CheckPower));
		myPost.setEntity(entity);
		CheckDoorPowerTask task = new CheckDoorPowerTask(
				OpenTheDoorActivity.this, checkPowerHandler);
		task.execute(new HttpJson(myPost));
	}

	/**
	 * 连接门禁服务器开门
	 */
	public void openDoor() {
		JSONObject ServNotice = new JSONObject();
		String token = CAMApp.getInstance().getToken();
		JSONObject User = new JSONObject();
		RequestOpenDoorURL mapPost = new RequestOpenDoorURL();
		// The scheme follows the app's SSL setting and is prefixed to the door_server_ip stored by
		// checkPowerHandler; "/mobile/door/opendoor" is appended below.
		openDoorURL = (CAMApp.getInstance().isRequestBySSLClient() ? "https://" : "http://") + openDoorIP;
		try {
			// Looks up the current user's staff record in the tenant's staff map. Any exception,
			// such as a missing record, is printed and leaves userinfo only partly filled.
			Map<?, ?> staffMap = CAMApp.getInstance().getStaffMap(
					CAMApp.getInstance().getTenant(), false);
			Staff selfStaff = (Staff) staffMap.get(CAMApp.getInstance().getSelfId());
			User.put("username", selfStaff.getName());
			User.put("phone_num", selfStaff.getDefaultMobile());
			User.put("phone_imei", CAMApp.getInstance().getPhoneDeviceInfo());
			User.put("phone_type", Build.MODEL);
			User.put("phone_macoridfa", getLocalMacAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ServNotice.put("token", token);
			ServNotice.put("userinfo", User);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(ServNotice.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost myPost = new HttpPost(openDoorURL + "/mobile/door/opendoor");

		Helper.waitingOn(bafflaLayout);
		// Back and record controls stay disabled until openDoorHandler restores them, so the
		// screen cannot be left mid-request through them.
		BackMoreRL.setClickable(false);
		doorOfRecordTv.setClickable(false);
		myPost.setEntity(entity);

		OpenDoorTask task = new OpenDoorTask(OpenTheDoorActivity.this,
				openDoorHandler);
		task.execute(new HttpJson(myPost));

	}

	/**
	 * 获取本机的Mac地址
	 */
	public String getLocalMacAddress() {
		// Reads the MAC address from the Wi-Fi service's current connection info; openDoor sends
		// it as phone_macoridfa.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Splits each door's full time string on "-" and stores the parts, e.g. "08:00-18:00" becomes
	 * ["08:00", "18:00"]. The beans are changed in place and the same list is returned.
	 */
	public List<TheDoorBean> setOpenDoorTime(List<TheDoorBean> doorData) {

		for (int i = 0; i < doorData.size(); i++) {
			String[] temp = doorData.get(i).getAllDoorTime().split("-");
			doorData.get(i).setDoorTime(temp);
		}
		return doorData;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (nodataLayout.getVisibility() == View.VISIBLE) {
			nodataLayout.setVisibility(View.GONE);
		}
		SeachDoor();
		doorAdapter.notifyDataSetChanged();
	}

	/**
	 * 生成一个PopupWindow
	 */
	public void getPopupWindowInstance() {
		if (null != mPopupWindow) {
		} else {
			mPopupWindow = new PopupWindow(popupWindow,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setTouchable(true);// 设置可以点击事件
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);// 点击外部，消失
		}
	}

	public void leftShowDoorOperation(View locationAnchor) {
		getPopupWindowInstance();
		int popupWidth = 0, popupHeight = 0, x = 0, y = 0;
		// measure(0, 0) measures with UNSPECIFIED in both dimensions, giving the content's natural
		// width.
		mPopupWindow.getContentView().measure(0, 0); // 测量下控件大小。如果不调用
																// popupView.getMeasuredWidth()为0
		popupWidth = mPopupWindow.getContentView().getMeasuredWidth();
		// The window was created with WRAP_CONTENT, so getHeight returns -2 and popupHeight / 2 is
		// -1. For a 200 px anchor, y = -(-1 + 200) = -199, which lifts the drop-down to about the
		// anchor's top.
		popupHeight = mPopupWindow.getHeight();
		int width = locationAnchor.getWidth();
		int top = locationAnchor.getHeight();
		// A negative popup width shifts the popup left, so its right edge meets the anchor's left
		// edge.
		x = -popupWidth;
		y = -(popupHeight / 2 + top);

		mPopupWindow.showAsDropDown(locationAnchor, x, y);
	}

	public void rightShowDoorOperation(View locationAnchor) {
		getPopupWindowInstance();
		int popupWidth = 0, popupHeight = 0, x = 0, y = 0;
		popupWidth = mPopupWindow.getWidth();
		popupHeight = mPopupWindow.getHeight();
		int width = locationAnchor.getWidth();
		int top = locationAnchor.getHeight();
		// Places the popup 10 px past the anchor's right edge. The vertical offset works the same
		// way as in leftShowDoorOperation.
		x = width + 10;
		y = -(popupHeight / 2 + top);

		mPopupWindow.showAsDropDown(locationAnchor, x, y);

	}

	/**
	 * Only makes entries visible and never hides them, so hideOperation is expected to run first.
	 * It counts each enabled operation whose name matches one of the five labels, and a duplicate
	 * counts twice. A count of zero shows a short toast (duration 0) and returns false.
	 */
	public boolean setOperationIsShow(ArrayList<TheDoorOperation> doorOperationList) {
		int opendoor = 0;
		for (int flag = 0; flag < doorOperationList.size(); flag++) {
			if (doorOperationList.get(flag).getOperationName().equals(OPEN_DOOR)) {

				if (doorOperationList.get(flag).isOperationIsused()) {
					opendoor_layout.setVisibility(View.VISIBLE);
					opendoor++;
				}
			}

			if (doorOperationList.get(flag).getOperationName().equals(HALF_OPEN)) {

				if (doorOperationList.get(flag).isOperationIsused()) {
					halfopen_layout.setVisibility(View.VISIBLE);
					opendoor++;
				}
			}

			if (doorOperationList.get(flag).getOperationName().equals(ONE_WAY)) {

				if (doorOperationList.get(flag).isOperationIsused()) {
					oneway_layout.setVisibility(View.VISIBLE);
					opendoor++;
				}
			}

			if (doorOperationList.get(flag).getOperationName().equals(LONG_OPEN)) {

				if (doorOperationList.get(flag).isOperationIsused()) {
					longopen_layout.setVisibility(View.VISIBLE);
					opendoor++;
				}
			}

			if (doorOperationList.get(flag).getOperationName().equals(LOCK_DOOR)) {

				if (doorOperationList.get(flag).isOperationIsused()) {
					lockdoor_layout.setVisibility(View.VISIBLE);
					opendoor++;
				}
			}

		}
		if (opendoor > 0) {
			return true;

		} else {
			Toast.makeText(this, "该门无可操作方式，请联系管理员", 0).show();
			return false;
		}

	}

	/**
	 * Resets all five toolbar entries to GONE, so that setOperationIsShow can reveal only the
	 * operations the current door allows.
	 */
	public void hideOperation() {
		opendoor_layout.setVisibility(View.GONE);
		halfopen_layout.setVisibility(View.GONE);
		oneway_layout.setVisibility(View.GONE);
		longopen_layout.setVisibility(View.GONE);
		lockdoor_layout.setVisibility(View.GONE);
	}

	public void setOperationBackGround() {
		// Swaps the toolbar container's background to the rectangle_fan_new drawable;
		// setOperationBackGroundNormal switches it back to rectangle_new.
		toolbar_layout.setBackgroundResource(R.drawable.rectangle_fan_new);
	}

	public void setOperationBackGroundNormal() {
		toolbar_layout.setBackgroundResource(R.drawable.rectangle_new);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the popup is showing, any key press closes it and is consumed; otherwise,
		// including back with no popup, the default handling applies.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& mPopupWindow != null
				&& mPopupWindow.isShowing()) {
			mPopupWindow.dismiss(); // 关闭弹出窗
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
